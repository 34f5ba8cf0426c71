// In-memory stand-in for Realm: implemented by the proxy subclasses whose instances are the managed
// objects of a module with a mediator.
package io.realm.internal;

import io.realm.RealmModel;

/**
 * Realm's also declares proxy-state accessors; none here.
 */
public interface RealmObjectProxy {

    /**
     * A detached copy and the smallest depth at which it was reached, so an object met again
     * deeper down reuses the copy and one met higher up gets its links filled further.
     */
    class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
