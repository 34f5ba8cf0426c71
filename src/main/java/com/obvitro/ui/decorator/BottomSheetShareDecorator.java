/*
 * Shows a bottom sheet listing the apps that can receive a plain-text send intent, ranks them by
 * caller priority and past taps, and forwards the chosen one. onEnterScope builds the send intent
 * and opens the usage store. onTakeView binds views and posts dataLoader to a background thread;
 * dataLoader filters, scores and sorts the resolved activities, puts the caller's own intents
 * first, then posts dataLoadComplete to the UI thread to size the sheet and attach the adapter. A
 * tap records usage, sets the activity result, launches, posts an Event and hides the sheet, and
 * the hidden state finishes the activity. onDropView cancels pending runnables and unbinds, and
 * both runnables stop once recycler is null. Static helpers keep priority and blacklist package
 * lists in persistence, refreshed from a remote configuration at most once a day.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.adapter.Fixed;
import com.cybetor.obvitro.plus.etc.ObvitroAppSettings;
import com.cybetor.obvitro.plus.navi.Navigate;
import com.cybetor.obvitro.plus.utils.Log;
import com.cybetor.obvitro.plus.utils.Persistence;
import com.obvitro.bus.BusService;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.recyclerviewtools.ItemOffsetDecoration;
import com.obvitro.recyclerviewtools.OnItemClickListener;
import com.obvitro.recyclerviewtools.RecyclerViewTools;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.router.AbstractRouter;
import com.obvitro.router.RouterLoader;
import com.obvitro.sdk.ObviTro;
import com.obvitro.storage.Storage;
import com.obvitro.transition.AnimDefaults;
import com.obvitro.utils.Threading;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.otto.Bus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mortar.MortarScope;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use this for a native sharedialog
 */
public class BottomSheetShareDecorator extends Deco
        implements OnItemClickListener,
        Deco.InstigateGetLayoutId {

    /**
     * Extras read from the caller's own intents in EXTRA_INITIAL_INTENTS: KEY_NAME gives the
     * label, KEY_ICON a drawable resource id and KEY_VC_ICON a vector resource id, with KEY_ICON
     * tried first.
     */
    public static final String KEY_TRACK_METHOD = "Navigate.KEY_TRACK_METHOD";
    public static final String KEY_ICON = "Navigate.KEY_ICON";
    public static final String KEY_VC_ICON = "Navigate.KEY_VC_ICON";
    public static final String KEY_NAME = "Navigate.KEY_NAME";

    /**
     * SYNC_TIME holds the last sync time in epoch seconds; the other two keys hold a comma-joined
     * package list written by saveApps.
     */
    private static final String SYNC_TIME = Persistence.key(BottomSheetShareDecorator.class, "syncTime");
    private static final String PRIORITY_LIST_KEY = Persistence.key(BottomSheetShareDecorator.class, "priority");
    private static final String BLACK_LIST_KEY = Persistence.key(BottomSheetShareDecorator.class, "blacklist");
    /**
     * Returned by getPriorityList while persistence holds no synced priority list.
     */
    private static final List<String> DEFAULT_PRIORITY =
            Arrays.asList("com.google.android.gm" // gmail
                    , "com.google.android.apps.inbox"
                    , "com.facebook.orca" // messenger
                    , "org.telegram.messenger"
                    , "com.google.android.apps.fireball"
                    , "com.google.android.apps.messaging"
                    , "com.whatsapp"
                    , "com.yahoo.mobile.client.android.im"
                    , "jp.naver.line.android"
                    , "com.imo.android.imoim"
                    , "kik.android"
                    , "com.viber.voip"
                    , "com.skype.raider"
                    , "com.tencent.mm"
                    , "com.nimbuzz"
                    , "com.kakao.talk"
                    , "com.p1.chompsms"
                    , "com.jb.gosms"
                    , "com.textra"
                    , "com.jb.zerosms"
            );
    /**
     * Returned by getBlackList while persistence holds no synced blacklist; an entry with a slash
     * names package/activity, the same form dataLoader parses from its blacklist argument.
     */
    private static final List<String> DEFAULT_BLACKLIST =
            Arrays.asList("com.facebook.katana" // facebook
                    , "com.android.bluetooth" // bluetooth
                    , "com.tumblr" // tumblr
                    , "com.pinterest" // pinterest
                    , "com.evernote" // evernote
                    , "com.google.android.keep"
                    , "com.google.android.apps.docs"
                    , "com.google.android.apps.plus"
                    , "org.wikipedia"
                    , "com.android.nfc" // nfc
                    , "com.microsoft.office.onenote"
                    , "com.wunderkinder.wunderlistandroid"
                    , "com.ideashower.readitlater.pro"
                    , "com.yahoo.mobile.client.android.flickr"
                    , "com.snapchat.android"
                    , "com.twitter.android/com.twitter.android.composer.ComposerActivity"
                    , "com.google.android.apps.translate"
                    , "ch.teamtasks.tasks"
                    , "ch.teamtasks.tasks.paid"
                    , "com.todoist"
                    , "com.anydo"
                    , "flipboard.app"
                    , "com.dropbox.android"
            );
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(butterknife.R.id.title)
    TextView title;

    /**
     * Set in onTakeView and cleared in onDropView; unbinding nulls the bound views, which is how
     * the runnables notice the view is gone.
     */
    protected Unbinder unbinder;
    /**
     * Usage records keyed by activity name; dataLoader reads them and onItemClick updates and
     * saves them.
     */
    private Storage<AppUsageData>.List appUsageData;
    /**
     * ACTION_SEND text/plain intent built in onEnterScope; used both to query matching activities
     * and as the template copied on each tap.
     */
    private Intent targetIntent;
    /**
     * True only when the view was taken without saved state, so the list slides in on a first show
     * but not after recreation.
     */
    private boolean animate = false;
    /**
     * Written on the background thread by dataLoader and read on the UI thread after the handoff;
     * when already set in onTakeView it is reused instead of reloading.
     */
    private List<AdapterData> dataList;
    private BottomSheetBehavior behavior;

    /**
     * Runs on Threading.BG: builds dataList from the installed activities matching targetIntent,
     * then hands off to the UI thread.
     */
    private Runnable dataLoader = new Runnable() {
        @Override
        public void run() {
            // recycler becomes null when onDropView unbinds, so a load that starts after the view
            // is gone exits early.
            if (recycler == null) { // check if view went kaputt
                return;
            }
            // Reads the stored usage records synchronously only while the in-memory list is empty.
            if (appUsageData.size() <= 0) {
                appUsageData.loadSync();
            }

            // Two separately sorted copies, most tapped first and most recent first; an app's
            // index in each becomes part of its score.
            ArrayList<AppUsageData> allUsageDataByTapCount = new ArrayList<>(appUsageData);
            Collections.sort(allUsageDataByTapCount, new AppUsageSortByTapCount());

            ArrayList<AppUsageData> allUsageDataByLastTap = new ArrayList<>(appUsageData);
            Collections.sort(allUsageDataByLastTap, new AppUsageSortByLastTap());

            PackageManager pm = App.the().getPackageManager();
            List<ResolveInfo> appList = pm.queryIntentActivities(targetIntent, 0);
            dataList = new ArrayList<>(appList.size());

            // Each blacklist entry is either a package name, which hides all its activities, or
            // package/activity, which hides only that activity.
            Bundle args = getDecorated().getArguments();
            List<String> blacklist = args.getStringArrayList("Navigate.KEY_BLACKLIST");
            if (blacklist == null) {
                blacklist = new ArrayList<>();
            }
            List<String> packageBlacklist = new ArrayList<>();
            Map<String, List<String>> activityBlacklist = new HashMap<>();

            // E.g. entries ["a.b", "c.d/c.d.Share"] give packageBlacklist ["a.b", "c.d/c.d.Share"]
            // and activityBlacklist {c.d: [c.d.Share]}.
            for (String classPath : blacklist) {
                if (classPath.contains("/")) {
                    final String packageName = classPath.split("/")[0];
                    final String activityName = classPath.split("/")[1];
                    if (!activityBlacklist.containsKey(packageName))
                        activityBlacklist.put(packageName, new ArrayList<String>());
                    activityBlacklist.get(packageName).add(activityName);
                    // The whole package/activity string never equals a bare package name, so for
                    // these entries only activityBlacklist has any effect.
                    packageBlacklist.add(classPath);
                } else {
                    packageBlacklist.add(classPath);
                }
            }

            List<String> packagePriorityList = args.getStringArrayList("Navigate.KEY_PRIORITY_LIST");

            int s = appList.size();
            for (int i = 0; i < s; i++) {
                // ----------- keep this sorted by weight ----------------

                ResolveInfo info = appList.get(i);
                final String packageName = info.activityInfo.packageName;
                final String activityName = info.activityInfo.name;
                // A plain package entry is ignored when that package also has activity entries;
                // then only the listed activities are skipped.
                if (packageBlacklist.contains(packageName) && !activityBlacklist.containsKey(packageName))
                    continue;
                if (activityBlacklist.containsKey(packageName) && activityBlacklist.get(packageName).contains(activityName)) {
                    continue;
                }

                // Each kept activity starts at priority 0 and gains points from the caller's
                // priority list (weight 1), tap-count order (1.3) and recency order (1.6); an app
                // first in all three scores 1 + 1.3 + 1.6 = 3.9, and a list that lacks it adds
                // nothing.
                AdapterData data = new AdapterData();
                dataList.add(data);
                data.resolveInfo = info;
                data.name = info.loadLabel(pm);
                data.drawable = info.loadIcon(pm);

                // custom priority
                if (packagePriorityList != null)
                    computePriorityForPackageName(data, packagePriorityList, info, 1);
                // as set by previous usage
                computePriorityForUsageData(data, allUsageDataByTapCount, info, 1.3f);
                // as set by previous usage
                computePriorityForUsageData(data, allUsageDataByLastTap, info, 1.6f);
            }

            // Highest priority first; ties keep their query order because Collections.sort is
            // stable.
            Collections.sort(dataList, new AdapterDataComparator());

            if (ObvitroAppSettings.DEBUG) {
                Log.d(BottomSheetShareDecorator.this, "Sorted share decorator data ------------------");
                s = dataList.size();
                for (int i = 0; i < s; i++) {
                    Log.d(BottomSheetShareDecorator.this, dataList.get(i).toString());
                }
            }

            // The caller's own intents are inserted at index 0, walking backwards, so they keep
            // their given order and sit before every resolved app. For these, resolveActivity is
            // called, and its label or icon is used, if the intent resolves, when KEY_NAME or both
            // icon extras are absent.
            Parcelable[] initialIntents = args.getParcelableArray(Intent.EXTRA_INITIAL_INTENTS);
            if (initialIntents != null) {
                s = initialIntents.length;
                for (int i = s - 1; i >= 0; i--) {
                    Intent intent = (Intent) initialIntents[i];
                    ResolveInfo info = pm.resolveActivity(intent, 0);

                    AdapterData data = new AdapterData();
                    // E.g. for intents [A, B], B is inserted at 0 first and A then goes in front
                    // of it, giving A, B, then the ranked apps.
                    dataList.add(0, data);

                    // A non-null intent marks a caller-supplied entry, which onItemClick launches
                    // unchanged and records no usage for.
                    data.intent = intent;
                    data.name = intent.getStringExtra(KEY_NAME);
                    if (data.name == null && info != null)
                        data.name = info.loadLabel(pm);

                    Resources resources = App.the().getResources();
                    // A value of 0 means the extra is absent; an intent that does not resolve and
                    // has neither icon extra ends up with no drawable.
                    int ivi = intent.getIntExtra(KEY_ICON, 0);
                    if (ivi > 0) {
                        data.drawable = resources.getDrawable(ivi);
                    } else {
                        ivi = intent.getIntExtra(KEY_VC_ICON, 0);
                        if (ivi > 0) {
                            data.drawable = VectorDrawableCompat.create(resources, ivi, null);
                        } else if (info != null) {
                            data.drawable = info.loadIcon(pm);
                        }
                    }
                }
            }

            // This check only saves a post; dataLoadComplete checks recycler again on the UI
            // thread because the view can be dropped in between.
            if (recycler != null) {
                Threading.UI.post(dataLoadComplete);
            }
        }
    };

    /**
     * Runs on the UI thread once dataList is ready, either posted by dataLoader or called directly
     * from onTakeView.
     */
    private Runnable dataLoadComplete = new Runnable() {
        @Override
        public void run() {
            if (recycler == null) {
                return;
            }

            DeviceInfo deviceInfo = DeviceInfo.get(recycler);

            // With more than 8 items in portrait, the peek height is the screen height minus a
            // 16:9 area of the width: a 1080x1920 screen gives 1920 - 1080*9/16 = 1920 - 607 =
            // 1313 pixels.
            if (dataList.size() > 8 &&
                    deviceInfo.isPortrait) {

                // 1.77777 = 16:9 = typical phone
                // 5.3333333 = 16:3 = typical hd tv
                // anything bigger then 1.77777 will need scroll down
                // so we just let it scroll down from the beginning

                int height = deviceInfo.heightPixels - (deviceInfo.widthPixels * 9 / 16);

                behavior.setPeekHeight(height);

                // When animating, the list starts pushed down by the new peek height so the
                // slide-in further below starts from there; otherwise any offset is cleared.
                if (animate) {
                    recycler.setTranslationY(height);
                } else {
                    recycler.setTranslationY(0);
                }
            }

            // The wrapper adds a title header row, so the grid takes its span sizes from the
            // wrapper rather than from the item adapter.
            WrapAdapter wrapAdapter = new Fixed.WrapAdapter(new Adapter(dataList));
            wrapAdapter.addHeaderFactory(new BottomSheetDecorator.HeaderTitleFactory(getDecorated().getArguments().getString(Intent.EXTRA_TITLE)));
            final GridLayoutManager layoutManager = (GridLayoutManager) recycler.getLayoutManager();
            layoutManager.setSpanSizeLookup(wrapAdapter.createSpanSizeLookup(layoutManager.getSpanCount()));
            wrapAdapter.setOnItemClickListener(recycler, BottomSheetShareDecorator.this);
            recycler.setAdapter(wrapAdapter);

            // Cleared first so that a later run, such as the direct call from onTakeView, does not
            // slide the list in again.
            if (animate) {
                animate = false;
                recycler.animate().translationY(0)
                        .setInterpolator(AnimDefaults.INTERPOLATOR_APPEAR)
                        .setDuration(300)
                        .start();
            }
        }
    };

    /**
     * Runs before any view exists: prepares the window background, the default result and the send
     * intent.
     */
    @Override protected void onEnterScope(MortarScope scope) {
        Activity activity = getDecorated().activity();
        activity.getWindow().setBackgroundDrawableResource(R.color.colorMaterialTranslucent);
        // Dismissing without a choice therefore reports a cancel; onItemClick replaces it with
        // RESULT_OK.
        activity.setResult(Activity.RESULT_CANCELED); // for callbacks
        Bundle args = getDecorated().getArguments();

        String text = args.getString(Intent.EXTRA_TEXT);
        // Empty text falls back to the site address; otherwise, with a URL argument present, text
        // is used as a format string, so "See %s" with url X becomes "See X".
        if (TextUtils.isEmpty(text)) {
            text = "https://www.obvitro.com";
        } else if (args.containsKey("NavigationIntent.key.url")) {
            text = String.format(text, args.getString("NavigationIntent.key.url"));
        }

        targetIntent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        targetIntent.putExtra(Intent.EXTRA_SUBJECT, args.getString(Intent.EXTRA_SUBJECT));
        targetIntent.putExtra(Intent.EXTRA_TEXT, text);

        appUsageData = AppUsageStorageData.getData();
    }

    /**
     * Binds views, wires the bottom sheet, and either shows data already loaded or starts the
     * background load.
     */
    @Override public void onTakeView(View view, Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);

        Context context = view.getContext();
        final Resources resources = context.getResources();
        int internalSpace = resources.getDimensionPixelOffset(R.dimen.bottomSheetInternalSpace);

        Bundle args = getDecorated().getArguments();
        title.setText(args.getString(Intent.EXTRA_TITLE));
        recycler.addItemDecoration(new ItemOffsetDecoration(0, internalSpace,
                0, internalSpace,
                0, 0,
                0, internalSpace,
                true));

        // BottomSheetBehavior.from throws unless recycler is a CoordinatorLayout child carrying a
        // bottom sheet behavior in the layout.
        behavior = BottomSheetBehavior.from(recycler);

        // The callback finishes the activity once the sheet is hidden and shows the app bar only
        // at full expansion.
        behavior.setBottomSheetCallback(bottomSheetCallback);

        animate = savedInstanceState == null;
        if (animate) {
            // Starts the list below the peek until dataLoadComplete animates it back to 0.
            recycler.setTranslationY(behavior.getPeekHeight());
        }

        // dataList lives as long as this decorator instance, so a view taken again skips the
        // reload.
        if (dataList != null) {
            dataLoadComplete.run();
        } else {
            Threading.BG.post(dataLoader);
        }
    }

    /**
     * Reverses onTakeView: the callback is detached before behavior is dropped, pending runnables
     * are cancelled so none runs against dropped views, then the views are unbound.
     */
    @Override public void onDropView(View view) {
        behavior.setBottomSheetCallback(null);
        behavior = null;

        Threading.BG.cancel(dataLoader);
        Threading.UI.cancel(dataLoadComplete);
        Threading.UI.cancel(setStateHidden);

        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Always consumes back: a sheet that is not fully expanded is hidden, which finishes the
     * activity through the callback, while an expanded one collapses and scrolls to the top.
     */
    @Override public boolean onBackPressed() { // animate out
        if (behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            RecyclerViewTools.smoothScrollToPositionWithOffset(recycler, 0, 0);
        }
        return true;
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id,
                            RecyclerView.ViewHolder holder) {
        Activity activity = getDecorated().activity();
        Intent intent = null;

        // Caller-supplied intents are launched as given; resolved apps get an explicit copy of
        // targetIntent aimed at the tapped activity.
        if (dataList.get(position).intent != null) {
            intent = dataList.get(position).intent;
        } else {
            ActivityInfo info = dataList.get(position).resolveInfo.activityInfo;
            ComponentName name = new ComponentName(info.applicationInfo.packageName, info.name);

            intent = new Intent(targetIntent);
            intent.setComponent(name);

            // collect data on app usage to give it more priority next time
            AppUsageData usageData = appUsageData.getById(info.name);
            // Records are keyed by activity name, so the first tap creates one; every tap updates
            // recency and count and saves at once, which changes the order on the next load.
            if (usageData == null) {
                usageData = new AppUsageData(info);
                appUsageData.add(usageData);
            }
            usageData.lastTap = System.currentTimeMillis();
            ++usageData.tapCount;
            appUsageData.save();
        }

        // if no clue - we return the intent
        activity.setResult(Activity.RESULT_OK, new Intent(intent));

        // An intent carrying a navigation path is routed inside the app instead of being started
        // as an activity.
        if (intent.hasExtra("NavIntent.key.path")) {
            String pathString = intent.getStringExtra("NavIntent.key.path");
            Navigate.from(activity).to(pathString).go();
        } else {
            activity.startActivity(intent);
        }

        // in case the caller wants to do some extra tasks upon selection
        Bus bus = BusService.get(activity);
        // Without a bus for this activity no event is posted.
        if (bus != null) {
            bus.post(new Event(intent, getDecorated().getArguments(), getDecorated().view().getContext()));
        }

        // Below Lollipop the sheet hides at once; a still-pending delayed hide is cancelled by
        // onDropView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // hide the sheet after a short delay
            Threading.UI.postDelayed(setStateHidden, 333);
        } else {
            setStateHidden.run();
        }
    }

    /**
     * A tap on the background outside the list hides the sheet, which finishes the activity.
     */
    @OnClick(R.id.bottom_sheet_background)
    public void onClick(View view) {
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * behavior is null once onDropView has run, so a late run does nothing.
     */
    private Runnable setStateHidden = new Runnable() {
        @Override
        public void run() {
            if (behavior != null) {
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
    };

    /**
     * more usage == more priority
     */
    private void computePriorityForUsageData(AdapterData data, List<AppUsageData> allValues, ResolveInfo info, float weight) {
        // The shared tempAppUsageData serves as the search key, so indexOf, through
        // AppUsageData.equals, finds the activity's rank by package and activity name.
        tempAppUsageData.setData(info.activityInfo);
        computeValuePercent(data, allValues.indexOf(tempAppUsageData), allValues.size(), weight);
    }

    // the less the index -> the more the priority
    private void computePriorityForPackageName(AdapterData data, List<String> allValues, ResolveInfo info, float weight) {
        // E.g. in a 4-entry list with weight 1, the package at index 1 adds (1 - 1/4) * 1 = 0.75.
        computeValuePercent(data, allValues.indexOf(info.activityInfo.packageName), allValues.size(), weight);
    }

    /**
     * Index 0 earns the full weight and the last index weight/size; -1, meaning not listed, adds
     * nothing. E.g. index 2 of 5 with weight 1.6 adds (1 - 2/5) * 1.6 = 0.96.
     */
    private void computeValuePercent(AdapterData data, float index, float size, float weight) {
        if (index < 0)
            return;
        float p = (1f - (index / size)) * weight;
        data.priority += p;
    }

    /**
     * Hiding the sheet by any path ends the screen: the activity finishes with no exit animation.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                Activity activity = getDecorated().activity();
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // The app bar is visible only at slideOffset 1, the fully expanded position, and
            // invisible at any other offset.
            appbar.setVisibility(slideOffset == 1 ? View.VISIBLE : View.INVISIBLE);
        }
    };

    @Override public int getLayoutId() {
        return R.layout.screen_bottom_sheet_share;
    }

    /**
     * Posted on the activity's bus after a selection, carrying the launched intent, the sheet's
     * arguments and the view context.
     */
    public static class Event {
        public final Intent intent;
        public final Bundle args;
        public final Context context;

        public Event(Intent intent, Bundle args, Context context) {
            this.intent = intent;
            this.args = args;
            this.context = context;
        }
    }

    /**
     * reused to look up entries in the usage lists
     */
    private AppUsageData tempAppUsageData = new AppUsageData();

    /**
     * sort more tapped first
     */
    private static class AppUsageSortByTapCount implements Comparator<AppUsageData> {
        @Override
        public int compare(AppUsageData o1, AppUsageData o2) {
            return o2.tapCount - o1.tapCount;
        }
    }

    /**
     * sort newer first
     */
    private static class AppUsageSortByLastTap implements Comparator<AppUsageData> {
        @Override
        public int compare(AppUsageData o1, AppUsageData o2) {
            return Long.compare(o2.lastTap, o1.lastTap);
        }
    }

    private static class AdapterDataComparator implements Comparator<AdapterData> {
        @Override public int compare(AdapterData lhs, AdapterData rhs) {
            // Higher priority sorts first; equal values compare as 0.
            if (rhs.priority == lhs.priority) {
                return 0;
            }
            return rhs.priority - lhs.priority > 0 ? 1 : -1;
        }
    }

    /**
     * Binds each entry's label and icon; the inflater is created on first use from the first
     * parent's context.
     */
    private static class Adapter extends RecyclerView.Adapter<BottomSheetShareDecorator.Holder> {
        private final List<AdapterData> dataList;
        private LayoutInflater inflater;

        private Adapter(List<AdapterData> dataList) {
            this.dataList = dataList;
        }

        @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            return new Holder(inflater.inflate(R.layout.view_share_item, parent, false));
        }

        @Override public void onBindViewHolder(Holder holder, int position) {
            AdapterData data = dataList.get(position);
            holder.text.setText(data.name);
            holder.image.setImageDrawable(data.drawable);
        }

        @Override public int getItemCount() {
            return dataList == null ? 0 : dataList.size();
        }
    }

    /**
     * The constructor binds image and text through the generated holder binding.
     */
    static class Holder extends RecyclerView.ViewHolder {

        @BindView(com.obvitro.addon.R.id.image) ImageView image;
        @BindView(butterknife.R.id.text) TextView text;

        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The target is named by resolveInfo, or by intent for caller-supplied entries.
     */
    private static class AdapterData {
        ResolveInfo resolveInfo;
        float priority;
        CharSequence name;
        Drawable drawable;
        Intent intent;

        @Override public String toString() {
            return String.format(Locale.ENGLISH, "%s:%.3f", name, priority);
        }
    }

    /**
     * Stored usage for one activity; equals matches on activity and package name, which lets
     * indexOf find an activity's rank in the sorted lists.
     */
    static class AppUsageData implements Serializable {
        private String packageName;
        private String activityName;
        private int tapCount;
        private long lastTap;

        private AppUsageData(ActivityInfo activityInfo) {
            setData(activityInfo);
        }

        private void setData(ActivityInfo activityInfo) {
            this.activityName = activityInfo.name;
            this.packageName = activityInfo.packageName;
        }

        AppUsageData() {
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof AppUsageData) {
                AppUsageData o = (AppUsageData) object;
                return activityName.equals(o.activityName) && packageName.equals(o.packageName);
            }
            return false;
        }
    }

    /**
     * Single storage instance created with double-checked locking: sInstance is volatile and
     * assigned only after init finishes, so a thread that reads it non-null gets an initialized
     * instance.
     */
    private static class AppUsageStorageData extends Storage<AppUsageData> {
        private static final String LIST_NAME = "AppUsageStorageData";
        private static volatile AppUsageStorageData sInstance;

        public static AppUsageStorageData getInstance() {
            if (sInstance == null) {
                initialize();
            }
            return sInstance;
        }

        private static synchronized void initialize() {
            if (sInstance == null) {
                AppUsageStorageData instance = new AppUsageStorageData(App.the());
                instance.init();
                sInstance = instance;
            }
        }

        public AppUsageStorageData(Context context) {
            super(context);
        }

        /**
         * Records are identified by activity name alone, which the getById lookup in onItemClick
         * relies on.
         */
        @Override
        public String id(AppUsageData appUsageData) {
            return appUsageData.activityName;
        }

        @Override
        public Class<AppUsageData> classname() {
            return AppUsageData.class;
        }

        static public Storage<AppUsageData>.List getData() {
            return getInstance().obtainList(LIST_NAME);
        }
    }

    //
    // prio stored
    //

    public static List<String> getPriorityList() {
        return getPersistentList(PRIORITY_LIST_KEY, DEFAULT_PRIORITY);
    }

    public static List<String> getBlackList() {
        return getPersistentList(BLACK_LIST_KEY, DEFAULT_BLACKLIST);
    }

    /**
     * Lists are stored comma-joined; an absent or empty value yields the default, and the split
     * result from Arrays.asList is fixed-size.
     */
    private static List<String> getPersistentList(String key, List<String> defaultValue) {
        String packageNames = Persistence.getS(key);
        if (packageNames == null || packageNames.length() <= 0) {
            return defaultValue;
        } else {
            return Arrays.asList(packageNames.split(","));
        }
    }

    /**
     * Refreshes both lists on a background thread at most once per 24 hours.
     */
    public static void syncPrioList() {
        Threading.BG.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Times are epoch seconds in an int; the fetch runs only when the last stored
                    // sync plus 86400 seconds is not later than now.
                    int now = (int) (System.currentTimeMillis() / 1000);
                    int nextSync = Persistence.getI(SYNC_TIME) + 24 * 3600; // once a day

                    if (nextSync > now) {
                        return;
                    }

                    JSONObject configuration = ObviTro.path("/v2/configuration/android/")
                            .jsonpath("configuration.sharing")
                            .get()
                            .sync()
                            .jsonFromPath();

                    // SYNC_TIME is written only after both lists are saved, so any failure,
                    // swallowed below, leaves the next call free to retry.
                    saveApps(PRIORITY_LIST_KEY, configuration.getJSONArray("priority"));
                    saveApps(BLACK_LIST_KEY, configuration.getJSONArray("blacklisted"));
                    Persistence.setI(SYNC_TIME, now);
                } catch (Exception e) {
                    // noop
                }
            }
        });
    }

    private static void saveApps(String key, JSONArray jsonArray) {
        List<String> packageNames = new ArrayList<>();
        if (jsonArray == null) {
            return;
        }
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            // Elements that read as empty or as the text "null" are dropped, so ["a", "", "b"] is
            // stored as "a,b".
            String str = jsonArray.optString(i, "");
            if (!"null".equals(str) && !TextUtils.isEmpty(str)) {
                packageNames.add(str);
            }
        }
        Persistence.setS(key, TextUtils.join(",", packageNames));
    }

    /**
     * When p is a map, its title and subject values are looked up as resource names, and its text
     * value is expanded to a name ending in _release_request_message; the three strings go into
     * args. Returns true in every case.
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext route, Object p, Bundle args) {
        if (p instanceof Map) {
            //noinspection unchecked
            Map<String, String> map = (Map<String, String>) p;
            Resources resources = App.the().getResources();
            args.putString(Intent.EXTRA_TITLE, resources.getString(RouterLoader.getResIDByName(App.the(), map.get("title"))));

            args.putString(Intent.EXTRA_SUBJECT, resources.getString(RouterLoader.getResIDByName(App.the(), map.get("subject"))));

            args.putString(Intent.EXTRA_TEXT, resources.getString(RouterLoader.getResIDByName(App.the(), "R.string." + map.get("text") + "_release_request_message")));
        }

        return true;
    }
}
