package com.obvitro.indexer.utils;

import java.lang.ref.WeakReference;

/**
 * Adds this functionality to {@link java.lang.ref.WeakReference}:
 * <p/>
 * <code>
 * Object obj1;
 * Reference<Object> ref1 = new WeakEqualReference<Object>(obj1);
 * <p/>
 * Object obj2;
 * Reference<Object> ref2 = new WeakEqualReference<Object>(obj2);
 * <p/>
 * if (ref1.get().equals(ref2.get()) {
 * // this will be true
 * }
 * <p/>
 * <p/>
 * if (ref1.equals(ref2)) {
 * // and this will be true too
 * }
 * <p/>
 * </code>
 */
public class WeakEqualReference<T> extends WeakReference<T> {

    public WeakEqualReference(T referent) {
        super(referent);
    }

    /**
     * Identity equality from WeakReference is tried first, then the referents are compared.
     */
    @Override public boolean equals(Object other) {
        boolean result = super.equals(other);
        if (result == false) {
            result = other instanceof WeakEqualReference;
            if (result) {
                final T t1 = this.get();
                // Once this referent is cleared, only the same reference instance is equal.
                result = t1 != null;
                if (result) {
                    final T t2 = ((WeakEqualReference<T>) other).get();
                    result = t1.equals(t2);
                }
            }
        }
        return result;
    }

    @Override public int hashCode() {
        T t = this.get();
        // After the referent is cleared the hash changes to the identity hash, so an instance
        // stored in a hash collection can no longer be found by its old hash.
        return t != null ? t.hashCode() : super.hashCode();
    }
}
