/*
 * Turns a route's decorators list into a Presenter.Builder stored in the output Bundle under
 * KEY_PRESENTER_DECORATORS. outputFor reads any builder already stored there, works on a copy of
 * it, adds one decorator class per usable list entry and writes the copy back. append follows the
 * same read-copy-write steps for a single class. An entry is either a plain class name or a
 * single-entry map from a name to its config. A configured decorator is added only when its
 * class's static configFor method agrees.
 */
package com.obvitro.router.plugin;

import android.os.Bundle;

import com.obvitro.router.AbstractRouter;
import com.obvitro.router.RouterLoader;
import com.obvitro.router.RouterUtils;
import com.obvitro.ui.decorator.Presenter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DecoratorsPlugin extends RouterLoader.Plugin {

    public static final String KEY_PRESENTER_DECORATORS = "NavigationIntent.key.presenterDecorators";

    /**
     * Caches the configFor Method for each decorator class. Only successful lookups are stored, so
     * a class without the method is looked up again on every route.
     */
    private static final HashMap<Class, Method> methods = new HashMap<>();

    public final String decoratorsPackage;

    public DecoratorsPlugin(String decoratorsPackage) {
        super("decorators");
        this.decoratorsPackage = decoratorsPackage;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object object, Bundle out) {
        if (!(object instanceof ArrayList)) {
            return; /* wrong param type */
        }

        ArrayList<Object> decoratorsList = (ArrayList<Object>) object;
        Presenter.Builder builder = getPresenterBuilder(out);
        for (Object o : decoratorsList) {
            // Maps with more than one entry, map entries whose config is null, and values of any
            // other type add nothing.
            if (o instanceof Map && RouterLoader.isTuple(o)) { /* single element map */
                Map.Entry entry = RouterLoader.tuple(o);
                String decoratorName = (String) entry.getKey();
                Object config = entry.getValue();
                if (config != null) {
                    onDecoratorConfig(out, decoratorName, RouterUtils.classForName(decoratorsPackage, decoratorName), builder, config, context);
                }
            } else if (o instanceof String) {
                String decoratorName = (String) o;
                onDecoratorSimple(out, builder, RouterUtils.classForName(decoratorsPackage, decoratorName));
            }
        }
        setPresenterBuilder(out, builder);
    }

    public static Presenter.Builder getPresenterBuilder(Bundle bundle) {
        Presenter.Builder builder = (Presenter.Builder) bundle.getSerializable(KEY_PRESENTER_DECORATORS);
        if (builder == null) {
            builder = new Presenter.Builder();
        } else {
            builder = builder.copy();
        }
        return builder;
    }

    public static void setPresenterBuilder(Bundle bundle, Presenter.Builder builder) {
        bundle.putSerializable(KEY_PRESENTER_DECORATORS, builder);
    }

    public static void append(Bundle bundle, Class clazz) {
        Presenter.Builder builder = getPresenterBuilder(bundle);
        builder.addDecorator(clazz);
        setPresenterBuilder(bundle, builder);
    }

    /**
     * A name that classForName could not resolve arrives here as null and is skipped. Because out
     * is passed on as configFor's Bundle, configFor may add its own values to the route output.
     */
    protected void onDecoratorConfig(Bundle out, String decoratorName, Class decoratorClass, Presenter.Builder builder, Object config, AbstractRouter<Bundle, Bundle>.RouteContext context) {
        if (decoratorClass != null && dynamicConfigFor(decoratorClass, context, config, out)) {
            builder.addDecorator(decoratorClass);
        }
    }

    protected void onDecoratorSimple(Bundle out, Presenter.Builder builder, Class decoratorClass) {
        if (decoratorClass != null) {
            builder.addDecorator(decoratorClass);
        }
    }

    /**
     * Invokes a static configFor(RouteContext, Object, Bundle) on the class with a null receiver.
     * Any failure yields true, so the decorator is still added: a missing or non-static method, an
     * exception thrown inside it, or a null result that fails to unbox. Only an explicit false
     * leaves the decorator out.
     */
    protected static boolean dynamicConfigFor(Class clazz, AbstractRouter<Bundle, Bundle>.RouteContext context, Object config, Bundle toAppend) {
        try {
            Method method = methods.get(clazz);
            if (method == null) {
                method = clazz.getMethod("configFor", AbstractRouter.RouteContext.class, Object.class, Bundle.class);
                methods.put(clazz, method);
            }
            return (Boolean) method.invoke(null, context, config, toAppend);
        } catch (Throwable e) {
            return true;
        }
    }
}
