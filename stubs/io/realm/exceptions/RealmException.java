// In-memory stand-in for Realm: thrown for a class outside the schema or a primary key clash.
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}
