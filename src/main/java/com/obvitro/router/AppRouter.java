package com.obvitro.router;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.obvitro.deviceinfo.DeviceInfo;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to centralize building the app-wide Router
 * Simplifies handling app-wide Router related tasks
 * 
 * EE specific
 */
public class AppRouter {
  
  public static final String NAVIGATION_FILE = "navigation.kryo";
  private static final String TAG = "router";

  /**
   * Process-wide state. buildRouter may run only once, and the diff is applied at most once unless
   * forced.
   */
  private static boolean diffApplied;
  private static RouterLoader sLoader;

  /**
   * Builds a Router instance, which opens URLs into output objects. Example:
   *
   * <pre><code>
   * Router router = buildRouter(this, plugins, null);
   * Presenter presenter = (Presenter) router.outputFor("/photo/1");
   * </code></pre>
   * @param app Application instance
   * @param plugins Plugins to register with the loader
   * @param params Additional global params, may be null
   * @return A Router instance
   */
  public static Router buildRouter(Application app, List<RouterLoader.Plugin> plugins, Map<String, Object> params) {
    if(sLoader != null)
      throw new IllegalStateException("Router has been built already!");

    sLoader = RouterLoader.prepare();

    for (RouterLoader.Plugin plugin : plugins)
      sLoader.plugin(plugin);

    Map<String, Object> routerMap = defaultRouterMap(app);

    // Load up the basics
    Router router = sLoader.load(routerMap)
            .globalParam("isTablet", DeviceInfo.get(app).isTablet)
            .globalParam("isPhone",  DeviceInfo.get(app).isPhone);

    // user provided params
    if(params != null) {
      for(Map.Entry<String, Object> entry : params.entrySet()) {
        String key = entry.getKey();
        Object value = entry.getValue();
        router.globalParam(key, value);
      }
    }

    return router;
  }

  private static Map<String, Object> defaultRouterMap(Application app) {
    return loadSync(app, NAVIGATION_FILE);
  }

  /**
   * Synchronously decode kryo
   */
  static HashMap loadSync(Context app, String file) {
    // Returns null on any failure; a missing asset is only logged as a warning.
    Kryo kryo = new Kryo();
    try {
      Input in = new Input(app.getAssets().open(file));
      return kryo.readObject(in, LinkedHashMap.class);
    } catch (FileNotFoundException e) {
      Log.w(TAG, "load() error: file missing");
    } catch (Throwable t) {
      Log.e(TAG, "load() error", t);
    }
    return null;
  }
  
  public static void applyDiffToExistingRouter(Router router, Map<String, Object> value) {
    // Does nothing before buildRouter has run or when either argument is null. The flag is set
    // only after the diff loads without throwing.
    if(diffApplied || value == null || sLoader == null || router == null) return;
    forceApplyDiffToExistingRouter(router, value);
    Log.d(TAG, "router diff applied");
    diffApplied = true;
  }

  /** 
   * Ignores the diffApplied flag
   */
  public static void forceApplyDiffToExistingRouter(Router router, Map<String, Object> value) {
    // Cleared first so URLs already opened under the old routes are matched again.
    router.clearCache();
    sLoader.loadInto(value, router);
  }

  public static boolean isDiffApplied() {
    return diffApplied;
  }
}
