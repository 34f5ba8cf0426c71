/*
 * Builds the value once through create() on the first get(), rechecking under the lock, then
 * returns it.
 */
package com.obvitro.mortar;

public abstract class LazyInitializer<T> {

    private T service;

    public T get(){
        if (service == null) syncInit();
        return service;
    }

    private synchronized void syncInit(){
        if (service == null) service = create();
    }

    protected abstract T create();
}
