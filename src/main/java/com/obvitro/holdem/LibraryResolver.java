/*
 * Keeps a static table that maps holder classes to factories, and each factory builds a fresh
 * LayoutClassBuilder on every lookup. The static block registers two holders with their layouts
 * when the class loads. register works out each holder's data class and optional SubType value
 * once and captures them in the factory. get checks each unseen holder class for a LibraryHolder
 * annotation only once and passes annotated ones to asLayoutBuilder before reading the table.
 */
package com.obvitro.holdem;

import com.obvitro.extensions.XGenericResolverKt;
import com.obvitro.features.base.R;
import com.obvitro.holders.BlogCardHolder;
import com.obvitro.holders.UserHolder;

import java.util.HashMap;
import java.util.HashSet;

public class LibraryResolver {

    private static final HashMap<Class<? extends GenericHolder<?>>, Producer> map = new HashMap<Class<? extends GenericHolder<?>>, Producer>();
    /**
     * Holder classes already registered or already checked by get, so the annotation check runs at
     * most once per class.
     */
    private static final HashSet<Class<? extends GenericHolder<?>>> known = new HashSet<Class<? extends GenericHolder<?>>>();

    private interface Producer {
        public LayoutClassBuilder get();
    }

    static {
        register(UserHolder.class,
                R.layout.view_user_album,
                R.layout.recycler_item_divider);
        register(BlogCardHolder.class,
                R.layout.card_blog,
                0);
    }

    public static void register(Class<? extends GenericHolder<?>> holder, final int layout, final int layoutWrapper) {
        final Class<?> data = GenericResolver.holderToData(holder);
        final SubType type = holder.getAnnotation(SubType.class);
        final String subType = type != null ? type.value() : null;

        final Class<? extends GenericHolder<?>> holderClass = holder;
        Producer builder = new Producer() {
            @Override
            public LayoutClassBuilder get() {
                return new LayoutClassBuilder(layout, layoutWrapper, holderClass, data, subType);
            }
        };

        // Registering the same holder again replaces its earlier factory.
        map.put(holder, builder);
        known.add(holder);
    }

    public static LayoutClassBuilder get(Class<? extends GenericHolder<?>> holder) {
        // holders annotated as library holders get registered lazily on first lookup
        if(!known.contains(holder)) {
            // The class is marked known before the annotation check, so later lookups skip the
            // check even if nothing was registered.
            known.add(holder);
            if(holder.getAnnotation(LibraryHolder.class) != null) {
                XGenericResolverKt.asLayoutBuilder(holder);
            }
        }

        Producer prod = map.get(holder);
        // A holder with no factory gives null.
        return prod != null ? prod.get() : null;
    }
}
