package com.obvitro.holdem;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds named services for holders. Each holder gets a context from {@link #setUpContext(Context)}
 * whose getSystemService answers the names registered here first and asks its base context for
 * everything else, so contexts of nested lists see the services of the outer ones too.
 * Services registered later are seen by contexts made earlier.
 */
public class GenericContextFactory implements GenericResolver.ContextFactory {

    /**
     * Every access to services is synchronized on the map itself.
     */
    private final HashMap<String, Object> services = new HashMap<String, Object>();
    /**
     * Weak keys, so contexts no longer used drop out without tearDown.
     */
    private final Set<ServiceContext> contexts = Collections.newSetFromMap(new WeakHashMap<ServiceContext, Boolean>());

    /**
     * Registering a name again replaces the service; a null service hides the one of an outer
     * context under that name.
     */
    public GenericContextFactory registerService(String name, Object service) {
        synchronized (services) {
            services.put(name, service);
        }
        return this;
    }

    /**
     * The service named in the holder's context, or null when there is none.
     */
    public static Object getService(Context context, String name) {
        // A null context gives null.
        if (context == null) return null;
        return context.getSystemService(name);
    }

    /**
     * The service registered here under name, typed as the caller asks; null when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T> T getService(String name) {
        return (T) service(name);
    }

    /**
     * Wraps base in a context serving this factory's services.
     */
    @Override
    public Context setUpContext(Context base) {
        // Each context is tracked, so tearDown can cut it off.
        ServiceContext context = new ServiceContext(base, this);
        synchronized (contexts) {
            contexts.add(context);
        }
        return context;
    }

    /**
     * Drops every registered service; contexts made earlier keep using this factory.
     */
    public void tearDownServices() {
        synchronized (services) {
            // Contexts still point at this factory, so services registered later are seen by them.
            services.clear();
        }
    }

    /**
     * Drops every registered service and cuts the contexts made so far off this factory, so they
     * only answer with their base context from now on.
     */
    public void tearDown() {
        tearDownServices();
        synchronized (contexts) {
            for (ServiceContext context : contexts) {
                // Without a factory, a context only answers from its base context.
                context.factory = null;
            }
            contexts.clear();
        }
    }

    private boolean hasService(String name) {
        synchronized (services) {
            // containsKey, not get, so a name registered with null answers null rather than
            // falling through to the base context.
            return services.containsKey(name);
        }
    }

    private Object service(String name) {
        synchronized (services) {
            return services.get(name);
        }
    }

    private static class ServiceContext extends ContextWrapper {
        GenericContextFactory factory;
        private LayoutInflater inflater;

        ServiceContext(Context base, GenericContextFactory factory) {
            super(base);
            this.factory = factory;
        }

        @Override
        public Object getSystemService(String name) {
            // Read once into a local, so tearDown clearing the field during this call can't cause
            // a null dereference.
            GenericContextFactory factory = this.factory;
            if (factory != null && factory.hasService(name)) {
                return factory.service(name);
            }
            // Views inflated through this context must see this context, not the base one.
            if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
                // Built once from the base context's inflater. LayoutInflater.from(this) here
                // would call this method again without end.
                if (inflater == null) {
                    inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
                }
                return inflater;
            }
            // Everything else, including names the factory dropped, goes to the base context.
            return super.getSystemService(name);
        }
    }
}
