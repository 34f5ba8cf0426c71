// In-memory stand-in for Realm: that one object changed (or was deleted) at a commit. The app's
// listeners take it but read nothing from it.
package io.realm;

public final class ObjectChangeSet {

    ObjectChangeSet() {
    }
}
