/*
 * Turns a route's "activity" config map into Bundle entries: it picks the activity class to
 * launch, gathers theme style resource ids, and adds decorator classes to a
 * DecoratedActivity.Builder. The class, styleIds, decorators and dialog steps run in that order
 * and share one builder, which getPresenterBuilder creates only when a step first needs it. The
 * builder is written back to the bundle only at the end, and only if some step created it. The
 * dialog step runs last, so its activity class and style ids replace any set earlier.
 */
package com.obvitro.router;

import android.os.Bundle;

import com.obvitro.activity.DecoratedActivity;
import com.obvitro.activity.ThemeDecorator;
import com.obvitro.base.App;
import com.obvitro.deviceinfo.DeviceInfo;

import java.util.ArrayList;
import java.util.Map;

public class ActivityPlugin extends RouterLoader.Plugin {

    private static final String ACTIVITY_PACKAGE = "com.cybetor.obvitro.plus";
    private static final String DECORATOR_PACKAGE = "com.obvitro.activity";

    public ActivityPlugin() {
        super("activity");
    }

    @Override
    public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object value, Bundle bundle) {
        // Values that are not a Map leave the bundle unchanged.
        if (!(value instanceof Map)) return;
        Map<String, Object> map = (Map<String, Object>) value;

        if (map.containsKey("class")) {
            // "tutorial" depends on the device: tablets get the translucent main activity and
            // other devices get the portrait activity.
            if(map.get("class").toString().equals("tutorial")) {
                if(DeviceInfo.get(App.the()).isTablet) {
                    Class translucentActivityCls = App.delegate().getMainActivityTranslucentClass();
                    bundle.putSerializable("NavigationIntent.key.activityClass", translucentActivityCls);
                }
                else {
                    bundle.putSerializable("NavigationIntent.key.activityClass", App.delegate().getPortraitActivityClass());
                }
            }
            else if(map.get("class").toString().equals("tutorial_parent")) {
                bundle.putSerializable("NavigationIntent.key.activityClass", App.delegate().getPortraitNonTranslucentActivityClass());
            }
            else {
                // Any other name is looked up as a class inside the fixed activity package.
                bundle.putSerializable("NavigationIntent.key.activityClass", RouterUtils.classForName(ACTIVITY_PACKAGE, map.get("class").toString()));
            }
        }

        // Stays null until a step needs a builder; if it is still null at the end, no decorator
        // entry is written.
        DecoratedActivity.Builder builder = null;

        // load and add theme styles
        Object styleIdsObj = map.get("styleIds");
        if (styleIdsObj instanceof ArrayList) {
            ArrayList<Object> styleNamesList = (ArrayList<Object>) styleIdsObj;
            ArrayList<Integer> styleIds = new ArrayList<>();
            int t = styleNamesList.size();
            for(int i = 0; i < t; ++i) {
                Object obj = styleNamesList.get(i);
                if(obj instanceof String) {
                    String name = (String) obj;
                    // getIdentifier returns 0 for an unknown style name. The resId > 0 check drops
                    // those names, and the contains check drops repeats, so ["A", "A", "Missing"]
                    // yields one id.
                    int resId = App.the().getResources().getIdentifier(name, "style", App.the().getPackageName());
                    if(resId > 0 && !styleIds.contains(resId)) {
                        styleIds.add(resId);
                    }
                }
            }
            if(styleIds.size()>0) {
                // Passing null makes getPresenterBuilder start from the builder already stored in
                // the bundle, or from a new one.
                builder = getPresenterBuilder(bundle, null); // load
                builder.addDecorator(ThemeDecorator.class);
                // Overwrites any style id list already under this key.
                bundle.putIntegerArrayList(ThemeDecorator.KEY_STYLE_IDS, styleIds);
            }
        }

        // add decorators
        Object decoratorListObj = map.get("decorators");
        if (decoratorListObj instanceof ArrayList) {
            ArrayList<Object> decoratorsList = (ArrayList<Object>) decoratorListObj;
            int t = decoratorsList.size();
            for(int i = 0; i < t; ++i) {
                Object obj = decoratorsList.get(i);
                // Entries that are not strings are skipped; names are resolved as classes inside
                // the decorator package.
                if(obj instanceof String) {
                    Class cls = RouterUtils.classForName(DECORATOR_PACKAGE, (String) obj);
                    builder = getPresenterBuilder(bundle, builder); // load
                    builder.addDecorator(cls);
                }
            }
        }

        // add dialog decorators
        Object dialogObj = map.get("dialog");
        // Only the string "true" turns on the dialog; a Boolean true fails the instanceof check
        // and is ignored.
        if (dialogObj instanceof String && "true".equals(dialogObj)) {
            bundle.putSerializable("NavigationIntent.key.activityClass", RouterUtils.classForName(ACTIVITY_PACKAGE, "MainActivityTranslucent"));
            builder = getPresenterBuilder(bundle, builder); // load
            builder.addDecorator(ThemeDecorator.class);
            ArrayList<Integer> styleIds = new ArrayList<>();
            // This list replaces the ids from the styleIds step, so a dialog route ends up with
            // only the dialog theme.
            styleIds.add(com.obvitro.features.base.R.style.ObviTro_Theme_Dialog);
            bundle.putIntegerArrayList(ThemeDecorator.KEY_STYLE_IDS, styleIds);
        }

        if(builder != null) {
            bundle.putSerializable("NavigationIntent.key.activityDecorators", builder);
        }
    }

    /**
     * Returns a non-null builder as it is. Otherwise it returns copy() of the builder stored in
     * args, or a new Builder when args is null or holds none.
     */
    public static DecoratedActivity.Builder getPresenterBuilder(Bundle args, DecoratedActivity.Builder builder) {
        if(builder != null)
            return builder;

        if(args != null)
            builder = (DecoratedActivity.Builder) args.getSerializable("NavigationIntent.key.activityDecorators");

        if(builder == null) builder = new DecoratedActivity.Builder();
        else builder = builder.copy();

        return builder;
    }
}
