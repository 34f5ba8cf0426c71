package com.obvitro.storage;

import java.lang.ref.WeakReference;

/**
 * A weak reference that is equal to another one holding the same referent, so it can be found
 * and removed from sets with a new reference to the same object.
 */
public class WeakEqualReference<T> extends WeakReference<T> {

    private final int hash;

    public WeakEqualReference(T referent) {
        super(referent);
        // The hash is fixed at construction, so it stays the same after the referent is collected
        // and the reference can still be found and removed from a hash set.
        hash = referent == null ? 0 : referent.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WeakEqualReference)) return false;
        Object mine = get();
        // Once cleared, a reference equals only itself.
        return mine != null && mine.equals(((WeakEqualReference<?>) o).get());
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
