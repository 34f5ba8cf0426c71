package com.obvitro.decorator.base_classes;

import com.obvitro.ui.decorator.Decorators;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one instance of each decorator class listed by a Builder, in the Builder's order.
 * Subclasses fan the callbacks out over decorators; calls whose interface is listed as
 * non-composable go to the single decorator implementing it, found with getInstigator.
 *
 * @param <DECORATED> the type of the decorated object
 * @param <DECORATOR> the base type of the decorators
 */
public abstract class AbstractDecorators<DECORATED, DECORATOR extends AbstractDecorator<DECORATED>> {

    protected final List<DECORATOR> decorators;
    protected final int size;

    /**
     * Each non-composable interface mapped to its one implementing decorator; filled in the
     * constructor only.
     */
    private final HashMap<Class, Object> instigators = new HashMap<>();

    /**
     * Creates every decorator of the builder through its no-argument constructor.
     *
     * @throws IllegalStateException when two decorators implement the same non-composable
     *                               interface
     */
    public AbstractDecorators(Builder<DECORATED, DECORATOR> builder) throws InstantiationException, IllegalAccessException {
        ArrayList<DECORATOR> list = new ArrayList<>(builder.decorators.size());
        for (Class<? extends DECORATOR> clazz : builder.decorators) {
            // Needs an accessible no-argument constructor; otherwise the exception reaches the
            // caller.
            DECORATOR decorator = clazz.newInstance();
            // Only a Decorators subclass fills this field; other subclasses leave it null.
            if (this instanceof Decorators) decorator.decorators = (Decorators) this;
            list.add(decorator);
        }
        decorators = Collections.unmodifiableList(list);
        // The list is fixed from here on, so its size is kept.
        size = list.size();

        // Called from this constructor, before subclass fields are set, so implementations must
        // not read them.
        Class[] nonComposable = getNonComposable();
        // Null means no interface is restricted.
        if (nonComposable != null) {
            for (Class type : nonComposable) {
                for (DECORATOR decorator : decorators) {
                    if (!type.isInstance(decorator)) continue;
                    Object previous = instigators.get(type);
                    // Fails at the second implementer, naming both classes.
                    if (previous != null) {
                        throw new IllegalStateException(type.getName() + " is non-composable but is implemented by both "
                                + previous.getClass().getName() + " and " + decorator.getClass().getName());
                    }
                    instigators.put(type, decorator);
                }
            }
        }
    }

    /**
     * The interfaces that only one decorator may implement.
     */
    protected abstract Class[] getNonComposable();

    /**
     * The decorator implementing the non-composable interface, or null when none does.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getInstigator(Class<T> type) {
        // Also null for an interface not listed as non-composable.
        return (T) instigators.get(type);
    }

    public void bind(DECORATED decorated) {
        for (int i = 0; i < size; i++) {
            DECORATOR decorator = decorators.get(i);
            // Set before bind so bind already sees it; both run in the Builder's order.
            decorator.decorated = decorated;
            decorator.bind();
        }
    }

    public void unbind() {
        for (int i = 0; i < size; i++) {
            DECORATOR decorator = decorators.get(i);
            // unbind still sees decorated; it is cleared after.
            decorator.unbind();
            decorator.decorated = null;
        }
    }

    /**
     * The first decorator that is an instance of type (a class or an interface), or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getFirstDecoratorOfType(Class<T> type) {
        for (int i = 0; i < size; i++) {
            DECORATOR decorator = decorators.get(i);
            if (type.isInstance(decorator)) return (T) decorator;
        }
        return null;
    }

    public boolean hasDecorator(Class type) {
        return getFirstDecoratorOfType(type) != null;
    }

    /**
     * The ordered list of decorator classes from which an AbstractDecorators is built. It is
     * Serializable so it can travel in a Bundle or an Intent.
     */
    public static abstract class Builder<DECORATED, DECORATOR extends AbstractDecorator<DECORATED>> implements Serializable {

        private final Class<? extends AbstractDecorators> decoratorsClass;
        /**
         * Ordered and, through addDecorator, free of duplicates.
         */
        private final ArrayList<Class<? extends DECORATOR>> decorators = new ArrayList<>();

        public Builder(Class<? extends AbstractDecorators> decoratorsClass) {
            this.decoratorsClass = decoratorsClass;
        }

        /**
         * Adds a decorator class at the end; a class that is already listed keeps its place.
         */
        public Builder<DECORATED, DECORATOR> addDecorator(Class<? extends DECORATOR> clazz) {
            if (!decorators.contains(clazz)) decorators.add(clazz);
            return this;
        }

        public Builder<DECORATED, DECORATOR> removeDecorator(Class<? extends DECORATOR> clazz) {
            // No effect when the class is not listed.
            decorators.remove(clazz);
            return this;
        }

        /**
         * Whether a listed decorator class is, extends or implements type.
         */
        public boolean hasDecorator(Class type) {
            for (Class<? extends DECORATOR> clazz : decorators) {
                // Matches supertypes too: any listed class makes
                // hasDecorator(AbstractDecorator.class) true.
                if (type.isAssignableFrom(clazz)) return true;
            }
            return false;
        }

        /**
         * Same as hasDecorator.
         */
        public boolean contains(Class type) {
            return hasDecorator(type);
        }

        /**
         * Creates the decorators object through its constructor taking a Builder.
         */
        public AbstractDecorators<DECORATED, DECORATOR> build() throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
            // Needs a public constructor declared with a Builder parameter exactly, else
            // NoSuchMethodException.
            @SuppressWarnings("unchecked")
            AbstractDecorators<DECORATED, DECORATOR> built = decoratorsClass.getConstructor(Builder.class).newInstance(this);
            return built;
        }

        public abstract Builder<DECORATED, DECORATOR> copy();

        /**
         * Makes the other builder list the same decorator classes as this one, in the same order.
         */
        protected void copyTo(Builder<DECORATED, DECORATOR> other) {
            // Cleared first, so the other list is replaced, not merged.
            other.decorators.clear();
            other.decorators.addAll(decorators);
        }
    }
}
