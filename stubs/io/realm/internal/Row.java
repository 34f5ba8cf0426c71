// In-memory stand-in for Realm: the row type a mediator hands to new proxies. The stand-in keeps
// the objects themselves as rows, so this type carries nothing.
package io.realm.internal;

public interface Row {
}
