/*
 * outputFor applies the options in a fixed order: path and account, host and jsonpath, dev
 * overrides, method, typed then encoded params, pagination, declutter, list name, defaults, and
 * last the query parameters copied from the route URL. Later steps read or overwrite what earlier
 * ones set. The static helpers turn map values into request parameters and create objects from
 * class names.
 */
package com.obvitro.router;

import android.os.Bundle;
import android.text.TextUtils;

import com.cybetor.obvitro.plus.AccountUtils;
import com.obvitro.base.App;
import com.obvitro.mjolnir.ListStorageRequestExecutor;
import com.obvitro.mjolnir.Pagination;
import com.obvitro.mjolnir.PathDeclutter;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.pagination.IDPagination;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * Plugin for the "request" key. It builds an ObviTro request from a map of route options and stores
 * it in the result as a Serializable.
 */
public class RequestPlugin extends RouterLoader.Plugin {
    public RequestPlugin() {
        super("request");
    }

    @Override
    public void outputFor(AbstractRouter.RouteContext context, Object param, Bundle result) {
        if (!(param instanceof Map)) {
            return; // silently fail
        }

        Map params = (Map) param;

        // Init
        ObviTro request = (ObviTro) ObviTro.path((String) params.get("path")).with(AccountUtils.compactAccount());

        // Set endpoint
        if (params.containsKey("host")) {
            request.host = (String) params.get("host");
        }

        // add jsonpath
        if(params.containsKey("jsonpath")) {
            request.jsonpath((String) params.get("jsonpath"));
        }

        // check if dev endpoint is used
        if (App.delegate().getUseDevEndpoint()) {
            // Set endpoint
            if (params.containsKey("devHost")) {
                // Applied after host, so devHost wins when the dev endpoint is on; devPath
                // replaces the path given at creation.
                request.host = (String) params.get("devHost");
            }
            if (params.containsKey("devPath")) {
                request.path = (String) params.get("devPath");
            }
        }

        // Set method: GET or POST.
        if (params.containsKey("method")) {
            // Lower-cased with Locale.US so "GET" or "Post" match; any other value leaves the
            // method unchanged.
            final String method = params.get("method").toString().toLowerCase(Locale.US);
            switch (method) {
                case "get": {
                    request.get();
                    break;
                }
                case "post": {
                    request.post();
                    break;
                }
            }
        }

        // Add necessary params
        if (params.containsKey("params")) {
            parseParams((Map<String, Object>) params.get("params"), request);
        }
        if (params.containsKey("paramsEncoded")) {
            parseParamsEncoded((Map<String, Object>) params.get("paramsEncoded"), request);
        }

        // Add pagination
        if (params.containsKey("pagination")) {
            // pagination takes precedence over idPagination; if the class can't be created,
            // objectForName's null is passed on as is.
            request.pagination((Pagination) objectForName(params, "pagination"));
        } else if (params.containsKey("idPagination")) {
            final String pages = (String) params.get("idPagination");
            // IDs are split on commas, so "5,9,12" gives three entries.
            final String[] pagesSplit = pages.split(",");
            request.pagination(new IDPagination(Arrays.asList(pagesSplit), 30));
            // The key is the request URL as built so far plus itemId, so options applied below are
            // not part of it.
            if (params.containsKey("itemId")) {
                // set list name to cache the list
                ListStorageRequestExecutor.setExecutorListName(request.toUrl() + params.get("itemId"), request);
            }
        }

        // Add Declutter
        if (params.containsKey("declutter")) {
            request.declutter((PathDeclutter) objectForName(params, "declutter"));
        }

        // Set list name if any
        if (params.containsKey("listName")) {
            // Key is the absolute URL hash followed by listName, e.g. hash -42 and "feed" give
            // "42feed".
            ListStorageRequestExecutor.setExecutorListName(String.valueOf(Math.abs(request.toUrl().hashCode())) + params.get("listName"), request);
        }

        // further simplify routes by adding default, limit and filters
        if (RouterLoader.optBoolean(params, "defaults", true)) {
            // On unless the map sets defaults to false; the list-name keys above were taken before
            // these params were added.
            request.defaults().limit(30).param("marketStatus", 1).param("releases", 1).param("market", 1);
            if ("/v2/search/photos".equals(request.path)) {
                // marketStatus is not sent to this endpoint
                request.params.remove("marketStatus");
            }
        }

        // Copy the parameters from the string
        if (RouterLoader.optBoolean(params, "copyParams", false)) {
            try {
                // Needs a literal "?" in the route URL; each name=value pair is added as already
                // encoded, so ?q=a%20b adds q as "a%20b".
                String[] paramsRaw = context._url.split("\\?")[1].split("&");
                for (String p : paramsRaw) {
                    String[] breakdown = p.split("=");
                    // A pair without "=" throws here and the catch ends the loop, keeping earlier
                    // pairs but skipping later ones; "a=b=c" adds only "b".
                    request.paramEncoded(breakdown[0], breakdown[1]);
                }
            } catch (Throwable ignored) {
                // malformed query strings are ignored
            }
        }

        result.putSerializable("NavigationIntent.key.requestBuilder", request);
    }

    /**
     * Uses the named class's no-argument constructor; any failure, including an unknown class,
     * yields null.
     */
    static Object objectForName(Map params, String key) {
        try {
            return Class.forName((String) params.get(key)).newInstance();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Numbers are truncated to int (2.7 becomes 2), ArrayLists are joined with commas, and values
     * of other types are skipped.
     */
    static void parseParams(Map<String, Object> paramsMap, ObviTro request) {
        for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
            String key = entry.getKey();

            if (entry.getValue() instanceof Number) {
                request.param(key, ((Number) entry.getValue()).intValue());
            } else if (entry.getValue() instanceof String) {
                request.param(key, (String) entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                request.param(key, (boolean) entry.getValue());
            } else if (entry.getValue() instanceof ArrayList) {
                request.param(key, TextUtils.join(",", (ArrayList) entry.getValue()));
            }
        }
    }

    /**
     * Same dispatch as parseParams, but values become strings: 2.7 stays "2.7" and booleans become
     * "1" or "0".
     */
    static void parseParamsEncoded(Map<String, Object> paramsMap, ObviTro request) {
        for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
            String key = entry.getKey();

            if (entry.getValue() instanceof Number) {
                request.paramEncoded(key, String.valueOf(entry.getValue()));
            } else if (entry.getValue() instanceof String) {
                request.paramEncoded(key, (String) entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                request.paramEncoded(key, ((boolean) entry.getValue()) ? "1" : "0");
            } else if (entry.getValue() instanceof ArrayList) {
                request.paramEncoded(key, TextUtils.join(",", (ArrayList) entry.getValue()));
            }
        }
    }
}
