// In-memory stand-in for Realm: the interface every model class implements (through RealmObject).
package io.realm;

public interface RealmModel {
}
