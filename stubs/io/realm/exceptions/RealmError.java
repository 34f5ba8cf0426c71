// In-memory stand-in for Realm: the unrecoverable error type callers catch around getInstance.
package io.realm.exceptions;

public class RealmError extends Error {
    public RealmError(String detailMessage) {
        super(detailMessage);
    }
}
