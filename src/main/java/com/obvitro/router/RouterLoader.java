package com.obvitro.router;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps every route of a navigation map (route pattern -> options map) onto a Router. Opening a
 * route starts the output Bundle with the extras and then lets each plugin, in the order they were
 * added, fill it from the option under the plugin's key, with the route's params put in (see
 * withParams).
 */
public class RouterLoader extends AbstractRouterLoader {

    /**
     * Group 1 is the name without the colon; \w takes only letters, digits and "_", so in
     * ":id.json" the name is "id".
     */
    private static final Pattern PARAM = Pattern.compile(":(\\w+)");

    /**
     * Plugins run in the order they were added. Every builder made by loadInto keeps this same
     * list, so a plugin added after load still runs for routes already mapped.
     */
    private final ArrayList<Plugin> plugins = new ArrayList<>();

    private RouterLoader() {
    }

    public static RouterLoader prepare() {
        return new RouterLoader();
    }

    public RouterLoader plugin(Plugin plugin) {
        plugins.add(plugin);
        return this;
    }

    /**
     * A new Router holding every route of the map.
     */
    public Router load(Map<String, Object> routerMap) {
        Router router = new Router();
        loadInto(routerMap, router);
        return router;
    }

    /**
     * Maps every route of the map onto the router; a route already mapped is replaced.
     */
    public void loadInto(Map<String, Object> routerMap, Router router) {
        for (Map.Entry<String, Object> route : routerMap.entrySet()) {
            router.map(route.getKey(), new PluginOutputBuilder(plugins, route.getValue()));
        }
    }

    /**
     * Reads a Boolean, or a String "true"/"false"; anything else gives the default.
     */
    public static boolean optBoolean(Map map, String key, boolean defaultValue) {
        Object value = map.get(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof String) {
            if ("true".equalsIgnoreCase((String) value)) return true;
            if ("false".equalsIgnoreCase((String) value)) return false;
        }
        return defaultValue;
    }

    /**
     * The option with each ":name" in its strings, in maps and lists too, replaced by the route's
     * param of that name, as "/v2/users/:id/photos" opened as "user/2/photos"; a ":name" the route
     * has no param for stays, but a string that is only ":name" then reads as missing (its map
     * entry is left out).
     */
    static Object withParams(Object option, Map<String, ?> params) {
        if (option instanceof String) {
            String text = (String) option;
            Matcher name = PARAM.matcher(text);
            StringBuffer filled = new StringBuffer();
            while (name.find()) {
                Object value = params.get(name.group(1));
                // Only a string that is nothing but ":name" becomes null. ":id" with no "id" param
                // gives null, but "/users/:id" stays "/users/:id".
                if (value == null && name.group().length() == text.length()) return null;
                // quoteReplacement makes a "$" or "\" in a param value count as plain text, not as
                // a group reference.
                name.appendReplacement(filled, Matcher.quoteReplacement(value != null ? String.valueOf(value) : name.group()));
            }
            return name.appendTail(filled).toString();
        }
        if (option instanceof Map) {
            // The result is a new map in the option's key order, so the stored option stays
            // unfilled for the next open.
            LinkedHashMap<Object, Object> filled = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) option).entrySet()) {
                Object value = withParams(entry.getValue(), params);
                // An entry is left out only if it became null here; an entry that was already null
                // is kept as null.
                if (value != null || entry.getValue() == null) filled.put(entry.getKey(), value);
            }
            return filled;
        }
        if (option instanceof List) {
            ArrayList<Object> filled = new ArrayList<>();
            // Lists keep null items, so item positions do not shift.
            for (Object item : (List<?>) option) filled.add(withParams(item, params));
            return filled;
        }
        // Numbers, booleans and other values are returned as they are, as the same instance.
        return option;
    }

    /**
     * Whether the object is a map with exactly one entry, as in {"ClassName": config}.
     */
    public static boolean isTuple(Object object) {
        return object instanceof Map && ((Map) object).size() == 1;
    }

    /**
     * The single entry of a tuple (see isTuple).
     */
    @SuppressWarnings("unchecked")
    public static Map.Entry<String, Object> tuple(Object object) {
        // Call this only when isTuple holds; an empty map throws NoSuchElementException here.
        return ((Map<String, Object>) object).entrySet().iterator().next();
    }

    /**
     * Fills the output Bundle from the route option under its key; routes without that key never
     * reach it.
     */
    public static abstract class Plugin {
        public final String key;

        public Plugin(String key) {
            this.key = key;
        }

        /**
         * config already has the route params filled in. The bundle is shared by all plugins, so a
         * later plugin sees what earlier ones put and can overwrite it.
         */
        public abstract void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object config, Bundle bundle);
    }

    private static class PluginOutputBuilder extends AbstractRouter.OutputBuilder<Bundle, Bundle> {
        private final ArrayList<Plugin> plugins;
        private final Object options;

        PluginOutputBuilder(ArrayList<Plugin> plugins, Object options) {
            this.plugins = plugins;
            this.options = options;
        }

        @Override
        public Bundle outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context) {
            // a link's path ("/home_search/search") is the route's path as the map writes it
            context._url = RouterUtils.cleanUrl(context._url);
            Bundle out = new Bundle();
            // Extras go in first, so a plugin writing the same key replaces the extra.
            if (context.getExtras() != null) out.putAll(context.getExtras());
            // A route whose option is not a map, null included, yields only the extras.
            if (!(options instanceof Map)) return out;
            Map map = (Map) options;
            for (Plugin plugin : plugins) {
                // containsKey rather than a null check, so a key mapped to null still runs its
                // plugin, with a null config.
                if (map.containsKey(plugin.key)) {
                    plugin.outputFor(context, withParams(map.get(plugin.key), context.getParams()), out);
                }
            }
            return out;
        }
    }
}
