package com.obvitro.router;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * AbstractRouter is an abstract class for mapping a URL to an output value.
 *
 * @param <O> The type of the output from the router
 * @param <P> The type of the extras that the map function takes in
 */
public abstract class AbstractRouter<O, P> {
  /**
   * Applied to every outputFor call, but only for keys that the matched URL, its query string and
   * the route's default params did not already set.
   */
  private HashMap<String, Object> globalParams = new HashMap<String, Object>();

  // The base routes (eg. /seasons/:season/:context)
  private final Map<String, RouterOptions> _routes = new LinkedHashMap<String, RouterOptions>();

  // The wildcard routes (eg. /:type/:type_id/show)
  private final Map<String, RouterOptions> _wildcardRoutes = new LinkedHashMap<String, RouterOptions>();

  // The root URL
  private String _rootUrl = null;

  // A map of urls to their opened output (RouterParams)
  private final Map<String, RouterParams<O, P>> _cachedRoutes = new HashMap<String, RouterParams<O, P>>();

  /**
   * Map function to generate the URL. Example:
   *
   * <pre><code>
   * router.map("/photo", new OutputBuilder<Presenter, Object>() {
   *   public Presenter outputFor(RouteContext context) {
   *     return new Presenter();
   *   }
   * });
   * </code></pre>
   *
   * @param route The route map key
   * @param builder An output builder
   */
  public void map(String route, OutputBuilder<O, P> builder) {
    RouterOptions<O, P> options = new RouterOptions<O, P>();
    options.setOutputBuilder(builder);
    map(route, options);
  }

  /**
   * Map function to generate the URL with custom RouterOptions.
   *
   * @param route The route map key
   * @param options A RouterOptions object
   */
  public void map(String route, RouterOptions options) {
    if (options == null) {
      options = new RouterOptions<O, P>();
    }

    // Wildcard routes are checked only after every base route has failed. Within each set the
    // first match in insertion order wins, and re-mapping an existing key replaces its options but
    // keeps its original position.
    if (RouterUtils.isWildcard(route))
      _wildcardRoutes.put(route, options);
    else
      _routes.put(route, options);
  }

  /**
   * Sets the root URL
   *
   * @param url The root URL
   */
  public void setRootUrl(String url) {
    _rootUrl = url;
  }

  /**
   * Returns the current root URL
   *
   * @return Root URL
   */
  public String getRootUrl() {
    return _rootUrl;
  }

  /**
   * Opens a URL, passing the `openParams` to the registered map
   * function and returning the output.
   *
   * Example:
   *
   * <pre><code>
   * Presenter presenter = router.outputFor("/photo/123");
   * </code></pre>
   *
   * @param url The URL to open
   * @return The output value
   */
  public O outputFor(String url) {
    return outputFor(url, null);
  }

  /**
   * Opens a URL, passing the `openParams` and `extras` to the registered map
   * function and returning the output.
   *
   * Example:
   *
   * <pre><code>
   * Presenter presenter = router.outputFor("/photo/123");
   * </code></pre>
   *
   * @param url The URL to open
   * @param extras Params to pass to the OutputBuilder
   * @return The output value
   */
  public O outputFor(String url, P extras) {
    // Throws RouteNotFoundException when neither route set matches.
    RouterParams<O, P> routerParams = paramsForUrl(url);

    RouterOptions<O, P> routerOptions = routerParams.routerOptions;
    // A route mapped with null options or without a builder still matches, but yields null.
    if (routerOptions.getOutputBuilder() == null) return null;

    // work on a copy so the cached params stay untouched
    final Map openParams = (Map) AbstractRouterLoader.copy((Serializable) routerParams.openParams);

    // Route default params fill in keys the URL path and query did not set.
    Map<String, String> defaultParams = routerOptions.getDefaultParams();
    if (defaultParams != null) {
      for (Map.Entry<String, String> entry : defaultParams.entrySet()) {
        if (!openParams.containsKey(entry.getKey())) {
          openParams.put(entry.getKey(), entry.getValue());
        }
      }
    }

    // URL path and query values take precedence over global params with the same key.
    for (Map.Entry<String, Object> entry : globalParams.entrySet()) {
      if (!openParams.containsKey(entry.getKey())) {
        openParams.put(entry.getKey(), entry.getValue());
      }
    }

    // The context gets the per-call copy, so a builder changing getParams() does not alter the
    // cached route.
    RouteContext context = new RouteContext(openParams, extras, url);
    return routerOptions.getOutputBuilder().outputFor(context);
  }

  /**
   * Results are cached by the cleaned URL, query string included, and map() does not clear the
   * cache. Call clearCache() after re-mapping a URL that was already opened.
   */
  private RouterParams<O, P> paramsForUrl(String url) {
    // Clean the URL first
    String cleanUrl = RouterUtils.cleanUrl(url);

    // We set a fake base URI so the parser doesn't think the first path part is the host
    String fullUri = "http://tempuri.org/" + cleanUrl;

    Uri uri = Uri.parse(fullUri);
    // The path always starts with "/" after the fake host, e.g. "/photo/123" becomes "photo/123".
    String path = uri.getPath().substring(1);

    // Check route map -- use cached route if available.
    if (_cachedRoutes.get(cleanUrl) != null) {
      return _cachedRoutes.get(cleanUrl);
    } else {
      RouterParams<O, P> routerParams = null;

      // Parse the route
      String parts[] = path.split("/");

      // Check base routes
      routerParams = checkRouteSet(_routes.entrySet(), parts, false);

      // If we didn't find a route, try the wildcards
      if (routerParams == null)
        routerParams = checkRouteSet(_wildcardRoutes.entrySet(), parts, true);

      // We have no route matches -- throw an exception
      if (routerParams == null)
        throw new RouteNotFoundException("No route found for url " + url);

      // Load any GET params in the URL
      for (String key : uri.getQueryParameterNames()) {
        String val = uri.getQueryParameter(key);
        // A query key overwrites a path param of the same name, e.g. "/photo/1?id=2" on
        // "/photo/:id" yields id=2. Only the first value of a repeated key is kept.
        routerParams.openParams.put(key, val);
      }

      // Cache this params for later
      _cachedRoutes.put(cleanUrl, routerParams);

      return routerParams;
    }
  }

  /**
   * Base routes must have exactly as many segments as the URL. Wildcard routes are tried whatever
   * the count, and the first entry that yields params is returned.
   */
  private static <O, P> RouterParams<O, P> checkRouteSet(Set<Map.Entry<String, RouterOptions>> routeSet, String[] parts, boolean isWildcard) {
    RouterParams<O, P> routerParams;

    // Iterate through each route provided and compare it to the route
    for (Map.Entry<String, RouterOptions> routerParamEntry : routeSet) {

      // Strip slash from the route map value
      String cleanMapKey = RouterUtils.cleanUrl(routerParamEntry.getKey());

      // Extract the output builder
      RouterOptions<O, P> routerOptions = routerParamEntry.getValue();

      // Break the map key into its components
      String basicMapKeyComponents[] = cleanMapKey.split("/");

      // Check if the two routes match
      if (isWildcard || basicMapKeyComponents.length == parts.length) {
        Map<String, String> openParamsWithExtraValues = urlToParamsMap(parts, basicMapKeyComponents, isWildcard);

        // If the params could be extracted, we have a route match!
        if (openParamsWithExtraValues == null) continue;

        routerParams = new RouterParams<O, P>();
        routerParams.openParams = openParamsWithExtraValues;
        routerParams.routerOptions = routerOptions;
        return routerParams;
      }
    }

    return null;
  }

  /**
   * Extracts the params from the route and builds up a params mapping.
   *
   * @param parts The parts of the opened URL
   * @param routeParts The parts of the route map key
   * @param isWildcard Whether greedy parameters are allowed
   * @return A parameters hash, or null if the route does not match
   */
  private static Map<String, String> urlToParamsMap(String[] parts, String[] routeParts, boolean isWildcard) {
    // The loop ends when either array runs out, so for wildcard routes any unmatched trailing
    // parts on either side are not compared. Base routes always arrive here with equal lengths.
    Map<String, String> paramsMap = new HashMap<String, String>();

    //Iterates through the provided config URL parts
    int partsIndex = 0;
    for (int routePartsIndex = 0; routePartsIndex < routeParts.length && partsIndex < parts.length; routePartsIndex++) {
      String routePart = routeParts[routePartsIndex];

      String part = parts[partsIndex];

      // A leading ':' marks a param. An empty route part, as from "//", must match an empty URL
      // part literally.
      if (!routePart.isEmpty() && routePart.charAt(0) == ':') {

        String paramKey = routePart.substring(1, routePart.length());
        boolean isGreedy = false;

        // A trailing ':' marks a greedy param, honoured only in wildcard routes, e.g. ":path:"
        // gives the key "path".
        if (isWildcard) {
          if (paramKey.charAt(paramKey.length() - 1) == ':') {
            isGreedy = true;
            paramKey = paramKey.substring(0, paramKey.length() - 1);
          }
        }


        if (isGreedy) {
          String nextRoutePart = null;
          if (routePartsIndex + 1 < routeParts.length) {
            nextRoutePart = routeParts[routePartsIndex + 1];
          }
          // Is second-to-last param greedy too?
          if (!TextUtils.isEmpty(nextRoutePart) && nextRoutePart.charAt(0) == ':') {
            // A greedy param needs a literal part after it to know where to stop, so it cannot be
            // followed by another param.
            throw new IllegalStateException(String.format(Locale.US, "Wildcard parameter %1$s cannot be directly followed by a parameter %2$s", routePart, nextRoutePart));
          }

          List<String> paramPart = new ArrayList<>();
          // Consumes parts up to, but not including, the next literal route part, which the next
          // iteration then matches. Example: "/:type/:rest:/show" against "photo/a/b/show" gives
          // type=photo, rest="a/b". If the literal never appears, every remaining part is taken.
          for (;partsIndex < parts.length; partsIndex++) {
            String currentPart = parts[partsIndex];
            if (currentPart.equals(nextRoutePart)) {
              break;
            }
            paramPart.add(currentPart);
          }
          // No consumed parts yields an empty string rather than a missing key.
          paramsMap.put(paramKey, TextUtils.join("/", paramPart));
        } else {
          paramsMap.put(paramKey, part);
          partsIndex++;
        }
      } else if (routePart.equals(part)) {
        partsIndex++;

      } else {
        return null;
      }
    }

    return paramsMap;
  }

  /**
   * Globally assign param will be available throughout all routes
   *
   *
   * @param key Param name
   * @param value Param value
   * @return this
   */
  public AbstractRouter globalParam(String key, Object value) {
    globalParams.put(key, value);
    return this;
  }

  /**
   * Clears the cache formed by opening URLs
   */
  public void clearCache() {
    _cachedRoutes.clear();
  }

  /**
   * When a route is unable to be found by outputFor, this exception
   * is raised.
   */
  public static class RouteNotFoundException extends RuntimeException {
    private static final long serialVersionUID = -2278644339983544651L;

    public RouteNotFoundException(String message) {
      super(message);
    }
  }

  /**
   * A place to define parameters specific to a route map.
   *
   * @param <O> The output type
   * @param <P> Extras passed to the output builder
   */
  public static class RouterOptions<O, P> {
    // The builder to output the value of the map
    OutputBuilder<O, P> _outputBuilder;

    // A set of default params
    Map<String, String> _defaultParams;

    public RouterOptions() {

    }

    public RouterOptions(Map<String, String> defaultParams) {
      setDefaultParams(defaultParams);
    }

    public OutputBuilder<O, P> getOutputBuilder() {
      return _outputBuilder;
    }

    public void setOutputBuilder(OutputBuilder<O, P> outputBuilder) {
      _outputBuilder = outputBuilder;
    }

    public void setDefaultParams(Map<String, String> defaultParams) {
      _defaultParams = defaultParams;
    }

    public Map<String, String> getDefaultParams() {
      return _defaultParams;
    }
  }

  /**
   * A place to store the router params data from opening a URL.
   *
   * @param <O> Output type
   * @param <P> Extras passed to the output builder
   */
  private static class RouterParams<O, P> {
    // Consists of the values parsed from the opened URL (path and GET params)
    public Map<String, String> openParams;

    // The RouterOptions for this route
    public RouterOptions<O, P> routerOptions;
  }

  /**
   * Output builder that generates the output for a route.
   *
   * @param <O> Output type
   * @param <P> Extras
   */
  public static abstract class OutputBuilder<O, P> {
    public abstract O outputFor(AbstractRouter<O, P>.RouteContext context);
  }

  /**
   * The context of a route request
   */
  public class RouteContext {
    Map<String, String> _params;
    P _extras;
    String _url;

    /**
     * Context which contains a wealth of useful information to pass to the map function
     *  @param params All params for the input URL combined (GET, and wildcard params)
     * @param extras Extras that came from the outputFor function
     * @param url The current URL
     */
    public RouteContext(Map<String, String> params, P extras, String url) {
      _params = params;
      _extras = extras;
      _url = url;
    }

    /**
     * All the params from the current route. Includes wildcard and GET params.
     *
     * @return A parameters object
     */
    public Map<String, String> getParams() {
      return _params;
    }

    /**
     * Extras passed to the outputFor call
     *
     * @return Extras object
     */
    public P getExtras() {
      return _extras;
    }

    /**
     * The url for the route.
     *
     * @return A URL string
     */
    public String url() {
      return _url;
    }
  }
}
