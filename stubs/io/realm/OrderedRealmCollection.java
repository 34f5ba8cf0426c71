// In-memory stand-in for Realm: what RealmResults and RealmList have in common.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {

    /** False once the collection can no longer be read: its Realm was closed or its owner deleted. */
    boolean isValid();
}
