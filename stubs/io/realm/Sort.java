// In-memory stand-in for Realm: the direction of a RealmQuery sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
