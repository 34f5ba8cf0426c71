package com.obvitro.holdem;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks the holder for each item: by the item's data class, and among the holders of that class
 * by the key a {@link SubResolver} gives (matched against the holders' SubType). Items nothing
 * matches go to the dummy holder. Every builder gets its own view type.
 */
public class GenericResolver {

    /**
     * Gives each holder its context (see {@link GenericContextFactory}).
     */
    public interface ContextFactory {
        Context setUpContext(Context base);
    }

    private final ContextFactory contextFactory;
    private Bundle bundle;

    // view type -> builder
    private final ArrayList<GenericHolder.Builder> builders = new ArrayList<GenericHolder.Builder>();
    // data class -> (subType or null -> view type)
    private final HashMap<Class<?>, HashMap<String, Integer>> types = new HashMap<Class<?>, HashMap<String, Integer>>();
    // subclass of a data class (e.g. a Realm proxy) -> the data class
    private final HashMap<Class<?>, Class<?>> subClasses = new HashMap<Class<?>, Class<?>>();
    private final HashMap<Class<?>, SubResolver> subResolvers = new HashMap<Class<?>, SubResolver>();
    /**
     * -1 means no dummy holder has been registered.
     */
    private int dummyType = -1;

    public GenericResolver(ContextFactory contextFactory) {
        this.contextFactory = contextFactory;
    }

    public ContextFactory getContextFactory() {
        return contextFactory;
    }

    /**
     * The bundle every holder made from now on gets through setBundle.
     */
    public GenericResolver setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Registers a holder class: from its {@link Layout} (with {@link LayoutWrapper} and
     * {@link SubType}) when annotated, else from LibraryResolver (registered or
     * {@link LibraryHolder} holders).
     */
    public GenericResolver registerHolder(Class<? extends GenericHolder> holder) {
        LayoutClassBuilder builder;
        Layout layout = holder.getAnnotation(Layout.class);
        if (layout != null) {
            LayoutWrapper wrapper = holder.getAnnotation(LayoutWrapper.class);
            SubType subType = holder.getAnnotation(SubType.class);
            builder = new LayoutClassBuilder(layout.value(),
                    wrapper != null ? wrapper.value() : 0,
                    holder,
                    holderToData(holder),
                    subType != null ? subType.value() : null);
        } else {
            //noinspection unchecked
            builder = LibraryResolver.get((Class<? extends GenericHolder<?>>) (Class) holder);
            if (builder == null) {
                throw new IllegalArgumentException("No layout known for " + holder.getName());
            }
        }
        return registerDataClass(builder.getDataClass(), builder.getSubType(), builder);
    }

    /**
     * Items of dataClass whose sub resolver key equals subType (null: no sub resolver or no key)
     * are shown by holders of builder. Registering the same pair again replaces the builder.
     */
    public GenericResolver registerDataClass(Class<?> dataClass, String subType, GenericHolder.Builder builder) {
        HashMap<String, Integer> byKey = types.get(dataClass);
        if (byKey == null) {
            byKey = new HashMap<String, Integer>();
            types.put(dataClass, byKey);
        }
        // Re-registering keeps the old index, so view types already handed to RecyclerView stay
        // valid; builders are never removed.
        Integer type = byKey.get(subType);
        if (type != null) {
            builders.set(type, builder);
        } else {
            builders.add(builder);
            // The view type is the builder's index in builders.
            byKey.put(subType, builders.size() - 1);
        }
        return this;
    }

    /**
     * Items of the given subclasses are resolved as items of dataClass.
     */
    public GenericResolver registerDataSubClass(Class<?> dataClass, List<Class> subs) {
        for (Class sub : subs) {
            // A subclass registered again for another data class is moved to the later one.
            subClasses.put(sub, dataClass);
        }
        return this;
    }

    /**
     * Adds the key function for the data class the sub resolver is declared for.
     */
    public GenericResolver subResolver(SubResolver subResolver) {
        // Only one sub resolver per data class; a later one replaces the earlier. Without a
        // declared type argument it is stored for Object.
        Class<?> dataClass = typeArgument(subResolver.getClass(), SubResolver.class);
        subResolvers.put(dataClass, subResolver);
        return this;
    }

    /**
     * The holder used for items nothing else matches, and for null items.
     */
    public GenericResolver dummyHolder(GenericHolder.Builder builder) {
        // Reuses the dummy's slot so its view type does not change.
        if (dummyType >= 0) {
            builders.set(dummyType, builder);
        } else {
            builders.add(builder);
            dummyType = builders.size() - 1;
        }
        return this;
    }

    /**
     * View type of the holder for item.
     */
    public int getViewType(Object item) {
        if (item == null) {
            if (dummyType >= 0) return dummyType;
            // A null item without a dummy holder goes to view type 0, the first builder
            // registered.
            if (builders.size() > 0) return 0;
            throw new IllegalStateException("No holder registered");
        }

        Class<?> dataClass = item.getClass();
        // Only the exact class is looked up; superclasses are not searched, only subclasses mapped
        // through registerDataSubClass.
        HashMap<String, Integer> byKey = types.get(dataClass);
        if (byKey == null) {
            Class<?> declared = subClasses.get(dataClass);
            if (declared != null) {
                dataClass = declared;
                byKey = types.get(declared);
            }
        }

        Integer type = null;
        if (byKey != null) {
            // Looked up by the declared data class, after a subclass has been mapped to it.
            SubResolver subResolver = subResolvers.get(dataClass);
            String key = null;
            boolean resolved = true;
            if (subResolver != null) {
                try {
                    //noinspection unchecked
                    key = subResolver.key(item);
                } catch (RuntimeException e) {
                    // a type this list cannot show: it goes to the dummy holder
                    resolved = false;
                }
            }
            // Without a sub resolver the key is null, matching holders registered without a
            // SubType; an unregistered key falls through to the dummy.
            if (resolved) type = byKey.get(key);
        }

        if (type != null) return type;
        if (dummyType >= 0) return dummyType;
        // No match and no dummy holder: the item cannot be shown.
        throw new IllegalStateException("No holder for " + item.getClass().getName());
    }

    public GenericHolder.Builder getBuilder(int viewType) {
        return builders.get(viewType);
    }

    /**
     * Stable id of item, as given by the builder of its holder.
     */
    public long getItemId(Object item) {
        //noinspection unchecked
        return getBuilder(getViewType(item)).id(item);
    }

    /**
     * The data class a holder shows: the type argument of GenericHolder in its declaration.
     */
    public static Class<?> holderToData(Class<?> holder) {
        return typeArgument(holder, GenericHolder.class);
    }

    /**
     * Resolves the first type argument of target as seen from cls, following type variables of
     * the classes in between; Object when it is not declared.
     */
    private static Class<?> typeArgument(Class<?> cls, Class<?> target) {
        // Maps each type parameter met on the way up to the argument it has as seen from cls.
        HashMap<TypeVariable<?>, Type> bound = new HashMap<TypeVariable<?>, Type>();
        Class<?> current = cls;
        while (current != null && current != target) {
            Type superType = current.getGenericSuperclass();
            Class<?> superClass = current.getSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] params = superClass.getTypeParameters();
                for (int i = 0; i < args.length && i < params.length; i++) {
                    Type arg = args[i];
                    // Follows variables already bound lower down. E.g. B extends A<Foo>, A<X>
                    // extends GenericHolder<X>: X is bound to Foo first, so GenericHolder's T
                    // resolves to Foo.
                    while (arg instanceof TypeVariable && bound.containsKey(arg)) {
                        arg = bound.get(arg);
                    }
                    bound.put(params[i], arg);
                }
            }
            current = superClass;
        }
        // target is not among the superclasses of cls.
        if (current == null) return Object.class;
        // Only the first type parameter is used; a raw declaration leaves it unbound, and
        // rawClass(null) gives Object.
        return rawClass(bound.get(target.getTypeParameters()[0]));
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return rawClass(((ParameterizedType) type).getRawType());
        if (type instanceof TypeVariable) {
            Type[] bounds = ((TypeVariable<?>) type).getBounds();
            // An unresolved variable falls back to its first bound, e.g. T extends Comment gives
            // Comment.
            return bounds.length > 0 ? rawClass(bounds[0]) : Object.class;
        }
        return Object.class;
    }

    /**
     * Gives the key that selects among the holders of one data class (their SubType value).
     *
     * @param <T> the data class it is used for
     */
    public static abstract class SubResolver<T> {
        /**
         * A RuntimeException thrown here sends the item to the dummy holder.
         */
        public abstract String key(T data);
    }
}
