/*
 * Decorates a photo list with a header banner of suggested photo groups, read from Realm and shown
 * in a horizontal, paged RecyclerView that supports swiping. On scope entry it registers on the
 * bus, opens Realm and runs two queries: a filtered one that feeds the banner, and an unfiltered
 * one that only tells whether any suggestions exist at all. The banner is built lazily, once its
 * views are inflated and the container width is known. After that, syncUI rebuilds a shuffled
 * list, shows or hides the banner and its coachmark, and posts a status text. Swipe and hint modes
 * fade header views, with only one AnimatorSet running at a time.
 */
package com.obvitro.ui.decorator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.tasks.UndoDismissedSuggestionTask;
import com.cybetor.obvitro.plus.utils.Persistence;
import com.cybetor.obvitro.plus.utils.Reflection;
import com.cybetor.obvitro.plus.utils.SafeViewTreeObserver;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.activity.BaseActivity;
import com.obvitro.bus.BusService;
import com.obvitro.flexibleindicator.FlexibleIndicatorDrawable;
import com.obvitro.flexibleindicator.FlexibleIndicatorProxy;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.holdem.GenericContextFactory;
import com.obvitro.holdem.GenericListAdapter;
import com.obvitro.holdem.GenericResolver;
import com.obvitro.holdem.realm.GenericRealmResolver;
import com.obvitro.holders.SuggestedPhotoHolder;
import com.obvitro.indexer.Roll;
import com.obvitro.indexer.model.Group;
import com.obvitro.indexer.model.Image;
import com.obvitro.indexer.utils.IndexProgress;
import com.obvitro.indexer.utils.Progress;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.router.AbstractRouter;
import com.obvitro.ui.adapters.SuggestedPhotosAdapter;
import com.obvitro.ui.adapters.SuggestedPhotosSwipeCallback;
import com.obvitro.ui.util.SuggestedSnapHelper;
import com.obvitro.ui.view.ExtTextView;
import com.obvitro.util.ResourceViewFactory;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mortar.MortarScope;

public class SuggestedPhotos extends Deco implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Preference key for the number of suggested groups; onPause writes it.
     */
    public static final String KEY_LATEST_COUNT_OF_PHOTOS = "SuggestedPhotos.KEY_LATEST_COUNT_OF_PHOTOS";
    public static final int MS_100 = 100;
    public static final int MS_500 = 500;
    public static final List<String> EXCLUDED_TAGS = Arrays.asList("baby", "two people");

    static List<String> MARKER_EXCLUDE_REASONS = Arrays.asList("dismiss", "uploaded");

    /**
     * Builds the group query: photos above a fixed minimum quality, minus EXCLUDED_TAGS, sorted
     * with sort(0). When excludeMarked is set, it also drops groups carrying this account's
     * markers with a reason listed in MARKER_EXCLUDE_REASONS. The caller registers listeners and
     * calls load itself.
     */
    public static RealmResults<Group> query(Realm realm, String obvitroId, boolean excludeMarked) {
        Roll.P photoQuery = Roll.photos(realm).minimumQuality(4000000L);
        if (excludeMarked) {
            photoQuery.excludeMarkers(obvitroId, MARKER_EXCLUDE_REASONS);
        }
        return photoQuery.excludeTags(EXCLUDED_TAGS).sort(0);
    }

    protected Bus bus;

    /**
     * The order matters. The bus registers first, per-scope state is reset, and then Realm is
     * opened. If Roll.canIHaz() is false, realm and both result sets stay null.
     */
    @Override protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        bus = scope.getService("com.cybetor.obvitro.plus.bus.BUS_SERVICE");
        if (bus != null) {
            bus.register(this);
        }

        accountId = AccountUtils.account().id;
        enterAt = System.currentTimeMillis();
        // A new list each scope, so locally removed IDs do not carry over into a later scope.
        removedIDs = new ArrayList<>();
        itemsLimit = App.the().getResources().getInteger(R.integer.smartpicker_photos_limit);
        realm = Roll.canIHaz() ? Roll.get() : null;
        if (realm != null) {
            // True as soon as at least one Image has been measured.
            hasAnyPictures = realm.where(Image.class)
                    .equalTo("isMeasured", true)
                    .findFirst() != null;

            suggestedPhotos = query(realm, accountId, true);
            suggestedPhotos.load();

            allSuggestedPhotos = query(realm, accountId, false);
            // Only this unfiltered result set keeps hasAnySuggestions current. StatusUpdate uses
            // that flag to tell "out of suggestions" apart from "none found".
            allSuggestedPhotos.addChangeListener(anySuggestionsListener);
            allSuggestedPhotos.load();
        }
    }

    OrderedRealmCollectionChangeListener anySuggestionsListener = new OrderedRealmCollectionChangeListener() {
        @Override public void onChange(Object o, OrderedCollectionChangeSet changeSet) {
            hasAnySuggestions = allSuggestedPhotos.size() > 0;
        }
    };

    BannerFactory banner;
    RealmResults<Group> suggestedPhotos;
    RealmResults<Group> allSuggestedPhotos;
    boolean isHidden;
    boolean hasAnyPictures;
    boolean hasAnySuggestions;
    VectorDrawableCompat groupDrawable;

    String accountId;
    int itemsPerPage;
    int itemsLimit;
    int itemsExternalPadding;
    int itemsInternalPadding;
    /**
     * IDs removed on the spot through quickRemoveGroup. getList skips them even while the Realm
     * query still returns them.
     */
    public ArrayList<String> removedIDs;

    Realm realm;
    long enterAt;

    /**
     * Unregisters from the bus, then removes both Realm listeners. Realm is closed last because
     * both result sets belong to it.
     */
    @Override protected void onExitScope() {
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
        super.onExitScope();
        if (allSuggestedPhotos != null && anySuggestionsListener != null) {
            allSuggestedPhotos.removeChangeListener(anySuggestionsListener);
        }
        if (uiSync != null && suggestedPhotos != null) {
            suggestedPhotos.removeChangeListener(uiSync);
            uiSync = null;
        }

        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    WrapAdapter wrapAdapter;
    /**
     * A new BannerFactory is created on every call. It is added as a header only while not hidden;
     * setHidden adds or removes it later.
     */
    @Override public void setupRecycler(RecyclerView rv, WrapAdapter wrap, GenericAdapter adapter) {
        Context context = rv.getContext();
        wrapAdapter = wrap;
        banner = new BannerFactory(this);
        if (!isHidden) {
            wrapAdapter.addHeaderFactory(banner);
        }
    }

    SafeViewTreeObserver svto;
    int containerWidth;
    OrderedRealmCollectionChangeListener uiSync;

    /**
     * Reads page size and paddings, then waits for a global layout to learn the container width.
     * It attaches uiSync to the filtered results and syncs once without posting a status.
     */
    @Override public void onTakeView(View view, Bundle savedInstanceState) {

        itemsPerPage = view.getResources().getInteger(R.integer.smartpicker_num_of_photos);
        itemsExternalPadding = view.getResources().getDimensionPixelSize(R.dimen.smartpicker_external_padding);
        itemsInternalPadding = view.getResources().getDimensionPixelSize(R.dimen.smartpicker_internal_padding);

        svto = new SafeViewTreeObserver(view, this);
        svto.register();

        if (uiSync == null) {
            uiSync = createListener();
        }
        suggestedPhotos.addChangeListener(uiSync);
        syncUI(false);
    }

    /**
     * Undoes onTakeView. containerWidth returns to 0, so the next onGlobalLayout must measure
     * again. The banner is unbound and its weak reference cleared; the next setupRecycler creates
     * a new one.
     */
    @Override public void onDropView(View view) {
        if (svto != null) {
            svto.unregister();
            svto = null;
        }
        containerWidth = 0;
        if (uiSync != null) {
            suggestedPhotos.removeChangeListener(uiSync);
            uiSync = null;
        }
        groupDrawable = null;
        swipeMode = false;
        hintMode = false;
        if (banner != null) {
            banner.unbind();
            banner._sp.clear();
            banner = null;
        }
    }

    /**
     * Saves the current number of suggested groups. Without a query, it writes back the stored
     * value, which defaults to 0.
     */
    @Subscribe
    public void onPause(BaseActivity.OnPause onPause) {
        int length = -1;
        if (suggestedPhotos != null) {
            length = suggestedPhotos.size();
        } else {
            length = Persistence.getI(KEY_LATEST_COUNT_OF_PHOTOS, 0);
        }
        Persistence.setI(KEY_LATEST_COUNT_OF_PHOTOS, length);
    }

    void populateUI() {
        try {
            banner.populateUI();
        } catch (Throwable ignored) {}
    }

    /**
     * Takes the group out of the adapter at once and records its ID, so later rebuilds from Realm
     * keep it out. syncUI(true, false) reuses the adapter's list and posts a status.
     */
    public void quickRemoveGroup(QGroup groupQ) {
        removedIDs.add(groupQ.id);
        banner.suggestedPhotosAdapter.remove(groupQ);
        syncUI(true, false);
    }

    /**
     * A snapshot of a Group's image fields as plain values, built in getList for the adapter.
     * score is the aesthetic score times 100, truncated; for example, 0.876 becomes 87.
     */
    public static class QGroup {
        public final String id;
        public final int colorBg;
        public final int width;
        public final int height;
        public final String path;
        public final boolean rotated;
        public final int score;
        public boolean shouldExclude;

        public QGroup(Group group) {
            Image image = group.image;
            this.id = group.id;
            this.colorBg = image.getColorBg();
            this.width = image.getWidth();
            this.height = image.getHeight();
            this.path = image.getPath();
            this.rotated = image.isRotated();
            this.score = (int) (100 * image.getAestheticScore());
        }
    }

    /**
     * Returns at once if the value is unchanged. When the adapter or banner is not there yet, only
     * the flag is stored, and setupRecycler honours it.
     */
    public void setHidden(boolean isHidden) {
        if (this.isHidden == isHidden) return;
        this.isHidden = isHidden;
        if (wrapAdapter != null && banner != null) try {
            if (isHidden) {
                wrapAdapter.removeHeaderFactory(banner, true);
            } else {
                wrapAdapter.addHeaderFactory(banner);
            }
        } catch (Throwable t) {
        }
    }

    private void syncUI(boolean postStatus) {
        syncUI(postStatus, true);
    }

    /**
     * Picks the list source. With updateRealmPhotos it rebuilds from Realm and pushes the result
     * into the adapter. Otherwise it reads the adapter's own list, or falls back to Realm when
     * there is no adapter yet. Any exception ends the sync silently.
     */
    private void syncUI(boolean postStatus, boolean updateRealmPhotos) {
        try {
            List<QGroup> list;

            if (updateRealmPhotos) {
                list = getList();
                if (banner.suggestedPhotosAdapter != null) banner.suggestedPhotosAdapter.replace(list);
            } else if (banner.suggestedPhotosAdapter != null) {
                list = banner.suggestedPhotosAdapter.getList();
            } else {
                list = getList();
            }

            if (list.size() > 0) {
                // container was hidden and an undo just happened: drop the stale item views
                boolean rvIsHidden = banner.getRvContainerVisibility() == View.GONE;
                if (rvIsHidden) {
                    // The undo task records its time in lastUndo. Within one second of an undo,
                    // the layout manager's views are cleared and a status post is forced.
                    if (Math.abs(System.currentTimeMillis() - UndoDismissedSuggestionTask.lastUndo) < 1000) {
                        banner.rv.getLayoutManager().removeAllViews();
                        postStatus = true;
                    }
                }

                // if we have suggestions, show them
                banner.setRvContainerVisibility(View.VISIBLE);
                // This reaches setHidden on this decorator too, so the header is re-added if it
                // had been hidden.
                setSuggestionsHidden(getDecorators(), false);
            } else {
                // no suggestions, hide this and the related decorators
                banner.setRvContainerVisibility(View.GONE);

                setSuggestionsHidden(getDecorators(), true);
            }

            // The dots appear only when the list overflows one page; with 3 per page, 4 items show
            // them and 3 do not.
            banner.indicator.setVisibility(list.size() > itemsPerPage ? View.VISIBLE : View.GONE);
            banner.indicatorListener.syncPosition(banner.rv);

            if (postStatus) {
                banner.currentStatus.post(new StatusUpdate(this));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Derives a stable item id from the hash of the group id. Non-QGroup items and empty ids get
     * 0.
     */
    public static class ImageID implements GenericListAdapter.Identifier {

        @Override public long getItemId(Object item) {
            if (item instanceof QGroup) {
                String id = ((QGroup) item).id;
                if (!TextUtils.isEmpty(id)) {
                    return Math.abs(id.hashCode());
                }
            }
            return 0; // RecyclerView.NO_ID == -1
        }
    }

    /**
     * Copies each Realm group not in removedIDs into a QGroup, skipping rows whose get throws. A
     * group's random sort key is drawn only the first time its id is seen. Because of that, the
     * order stays the same across rebuilds, and only new groups land at random places.
     */
    private List<QGroup> getList() {
        ArrayList<QGroup> list = new ArrayList<>(suggestedPhotos.size());
        for (int i = 0, count = suggestedPhotos.size(); i < count; i++) {
            Group group = null;
            try {
                group = suggestedPhotos.get(i);
            } catch (Throwable ignored) {}

            if (group != null && !removedIDs.contains(group.id)) {
                QGroup qGroup = new QGroup(group);
                list.add(qGroup);
                if (randomValuesPerId.get(qGroup.id) == null) randomValuesPerId.put(qGroup.id, Math.random());
            }
        }

        randomizeList(list, randomValuesPerId);
        return list;
    }

    /**
     * Random sort keys per group id, kept for the life of this decorator; this class only ever
     * adds entries.
     */
    private ConcurrentHashMap<String, Double> randomValuesPerId = new ConcurrentHashMap<>();

    /**
     * Sorts ascending by each id's stored key; for example, a=0.7, b=0.2, c=0.5 gives b, c, a. A
     * missing key makes the unboxing throw, which the comparator turns into "equal". Any failure
     * of the sort leaves the list as it was.
     */
    public static void randomizeList(ArrayList<QGroup> list, final Map<String, Double> randomValuesPerId) {
        try {
            Collections.sort(list, new Comparator<QGroup>() {
                @Override public int compare(QGroup o1, QGroup o2) {
                    try {
                        return java.lang.Double.compare(randomValuesPerId.get(o1.id), randomValuesPerId.get(o2.id));
                    } catch (Throwable ignored) {
                        return 0;
                    }
                }
            });
        } catch (Throwable ignored) {}
    }

    /**
     * hintMode is only entered while swipeMode is set; see enterHintMode.
     */
    boolean swipeMode = false;
    boolean hintMode = false;
    public static final Interpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR = new LinearOutSlowInInterpolator();
    public static final Interpolator FAST_OUT_LINEAR_IN_INTERPOLATOR = new FastOutLinearInInterpolator();
    /**
     * The single running fade set. It is cancelled before a new one starts, and nulled by
     * setClearListener when it ends.
     */
    AnimatorSet set;
    private static final int SLOW_DOWN_FACTOR = 1;

    /**
     * Cancels and drops the running set so that two fades never fight over the same alpha.
     */
    void cancelCurrentSet() {
        if (set == null) return;
        try {
            set.cancel();
            set = null;
        } catch (Throwable ignored) {}
    }

    /**
     * Clears set when it finishes, so cancelCurrentSet does not act on a set that has already
     * ended.
     */
    private Animator.AnimatorListener setClearListener() {
        return new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}

            @Override public void onAnimationEnd(Animator animation) {
                set = null;
            }

            @Override public void onAnimationCancel(Animator animation) {}

            @Override public void onAnimationRepeat(Animator animation) {}
        };
    }

    /**
     * Posted on the status switcher. It holds the decorator weakly, so a pending post does not
     * keep it alive. With no preset message, it shows the hint when items are present. With none,
     * it shows "out of suggestions" if the unfiltered query has any, or "none found" otherwise.
     * Any failure, such as a collected decorator or a missing banner, is swallowed.
     */
    public static class StatusUpdate implements Runnable {

        WeakReference<SuggestedPhotos> _sp;
        ExtTextView.Data message;

        public StatusUpdate(SuggestedPhotos deco) {
            _sp = new WeakReference<>(deco);
        }

        /**
         * A preset message skips the choice in run.
         */
        public StatusUpdate with(ExtTextView.Data data) {
            this.message = data;
            return this;
        }

        @Override public void run() {
            try {
                SuggestedPhotos deco = _sp.get();

                if (message == null) {
                    Resources res = App.the().getResources();
                    boolean isEmpty = deco.banner.suggestedPhotosAdapter.getRealItemCount() == 0 || (deco.banner.suggestedPhotosAdapter == null && deco.suggestedPhotos.size() == 0);
                    IndexProgress indexerProgress = (IndexProgress) Progress.getProgress("indexer");
                    if (!isEmpty) {
                        message = new ExtTextView.Data(res.getString(R.string.suggested_photos_hint));
                    } else {
                        if (deco.hasAnySuggestions) {
                            message = new ExtTextView.Data(res.getString(R.string.out_of_suggestions));
                        } else {
                            message = new ExtTextView.Data(res.getString(R.string.no_suggestions_found));
                        }
                    }
                }

                ((ExtTextView) deco.banner.currentStatus.getCurrentView()).setData(message);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Fades the title and dots to 0 over 100 ms, the title after a 500 ms delay. Each fade starts
     * from the view's current alpha, so interrupting a running fade causes no jump.
     */
    public void enterSwipeMode() {
        if (swipeMode) return;
        try {
            swipeMode = true;

            cancelCurrentSet();

            final ObjectAnimator hideTitle = ObjectAnimator.ofFloat(banner.header_title, View.ALPHA, banner.header_title.getAlpha(), 0.0f);
            hideTitle.setDuration(MS_100).setInterpolator(LINEAR_OUT_SLOW_IN_INTERPOLATOR);
            hideTitle.setStartDelay(MS_500);

            final ObjectAnimator hideIndicator = ObjectAnimator.ofFloat(banner.indicator, View.ALPHA, banner.indicator.getAlpha(), 0.0f);
            hideIndicator.setDuration(MS_100).setInterpolator(LINEAR_OUT_SLOW_IN_INTERPOLATOR);

            set = new AnimatorSet();
            set.playTogether(hideTitle, hideIndicator);
            set.addListener(setClearListener());
            set.start();
        } catch (Throwable ignored) {}
    }

    /**
     * Brings the title and dots back to full alpha and fades the hint out. hintMode is left as it
     * is.
     */
    public void exitSwipeMode() {
        if (swipeMode == false) return;
        try {
            swipeMode = false;

            cancelCurrentSet();

            final ObjectAnimator showTitle = ObjectAnimator.ofFloat(banner.header_title, View.ALPHA, banner.header_title.getAlpha(), 1.0f);
            showTitle.setDuration(MS_100 * SLOW_DOWN_FACTOR).setInterpolator(FAST_OUT_LINEAR_IN_INTERPOLATOR);

            final ObjectAnimator showIndicator = ObjectAnimator.ofFloat(banner.indicator, View.ALPHA, banner.indicator.getAlpha(), 1.0f);
            showIndicator.setDuration(MS_100 * SLOW_DOWN_FACTOR).setInterpolator(FAST_OUT_LINEAR_IN_INTERPOLATOR);

            final ObjectAnimator hideHint = ObjectAnimator.ofFloat(banner.swipe_hint, View.ALPHA, banner.swipe_hint.getAlpha(), 0.0f);
            hideHint.setDuration(MS_100).setInterpolator(LINEAR_OUT_SLOW_IN_INTERPOLATOR);

            set = new AnimatorSet();
            set.playTogether(showTitle, showIndicator, hideHint);
            set.addListener(setClearListener());
            set.start();
        } catch (Throwable ignored) {}
    }

    /**
     * Only inside swipe mode, and only once. It swaps the title and dots for the swipe hint.
     */
    public void enterHintMode() {
        if (swipeMode == false || hintMode == true) return;
        try {
            hintMode = true;

            cancelCurrentSet();

            final ObjectAnimator hideTitle = ObjectAnimator.ofFloat(banner.header_title, View.ALPHA, banner.header_title.getAlpha(), 0.0f);
            hideTitle.setDuration(MS_100 * SLOW_DOWN_FACTOR).setInterpolator(LINEAR_OUT_SLOW_IN_INTERPOLATOR);

            final ObjectAnimator hideIndicator = ObjectAnimator.ofFloat(banner.indicator, View.ALPHA, banner.indicator.getAlpha(), 0.0f);
            hideIndicator.setDuration(MS_100 * SLOW_DOWN_FACTOR).setInterpolator(LINEAR_OUT_SLOW_IN_INTERPOLATOR);

            final ObjectAnimator showHint = ObjectAnimator.ofFloat(banner.swipe_hint, View.ALPHA, banner.swipe_hint.getAlpha(), 1.0f);
            showHint.setDuration(MS_100 * SLOW_DOWN_FACTOR).setInterpolator(FAST_OUT_LINEAR_IN_INTERPOLATOR);

            set = new AnimatorSet();
            set.playTogether(hideTitle, hideIndicator, showHint);
            set.addListener(setClearListener());
            set.start();


        } catch (Throwable ignored) {}
    }


    /**
     * Fades only the hint. The title and dots stay hidden until exitSwipeMode.
     */
    public void exitHintMode() {
        if (swipeMode == false || hintMode == false) return;
        try {
            hintMode = false;

            cancelCurrentSet();

            final ObjectAnimator hideHint = ObjectAnimator.ofFloat(banner.swipe_hint, View.ALPHA, banner.swipe_hint.getAlpha(), 0.0f);
            hideHint.setDuration(MS_100).setInterpolator(LINEAR_OUT_SLOW_IN_INTERPOLATOR);

            set = new AnimatorSet();
            set.playTogether(hideHint);
            set.addListener(setClearListener());
            set.start();
        } catch (Throwable ignored) {}
    }

    /**
     * Every change to the filtered results rebuilds the list from Realm, without posting a status.
     */
    OrderedRealmCollectionChangeListener createListener() {
        return new OrderedRealmCollectionChangeListener() {
            @Override public void onChange(Object o, OrderedCollectionChangeSet changeSet) {
                syncUI(false);
            }
        };
    }


    /**
     * The header view factory for the banner layout. It holds the decorator weakly, has its fields
     * filled by the ViewBinding class, and builds its content once per binding.
     */
    static final class BannerFactory extends ResourceViewFactory {

        final WeakReference<SuggestedPhotos> _sp;
        final int itemsLimit;
        @BindView(R.id.header_title)
        View header_title;
        @BindView(R.id.current_status)
        ViewSwitcher currentStatus;
        @BindView(R.id.recycler)
        RecyclerView rv;
        @BindView(R.id.indicator)
        View indicator;
        @BindView(R.id.swipe_hint)
        View swipe_hint;

        FlexibleIndicatorDrawable flexibleIndicator;
        FlexibleIndicatorRecyclerListener indicatorListener;
        SuggestedPhotosAdapter suggestedPhotosAdapter;
        ItemTouchHelper swipeHelper;
        /**
         * Remembered so that a visibility set before inflation can be applied in onCreated.
         */
        private int rvContainerVisibility = View.VISIBLE;
        @BindView(R.id.recycler_container)
        View _rvContainer;

        public void setRvContainerVisibility(int rvContainerVisibility) {
            this.rvContainerVisibility = rvContainerVisibility;
            try {
                this._rvContainer.setVisibility(rvContainerVisibility);
            } catch (Throwable ignored) {}
        }

        public int getRvContainerVisibility() {
            return rvContainerVisibility;
        }

        public BannerFactory(SuggestedPhotos sp) {
            super(R.layout.suggested_photos_banner);
            this.itemsLimit = sp.itemsLimit;
            this._sp = new WeakReference<>(sp);
        }

        boolean viewsInflated = false;
        boolean uiCanBePopulated = false;
        boolean uiWasPopulated = false;

        /**
         * The swipe hint starts invisible. Population runs only if onGlobalLayout has already
         * allowed it, and the stored visibility is applied last.
         */
        @Override protected void onCreated(View root) {
            viewsInflated = true;
            swipe_hint.setAlpha(0);
            internalPopulateUI();
            setRvContainerVisibility(rvContainerVisibility);
        }

        /**
         * Releases the adapter, the scroll listener and the indicator drawable. The helpers are
         * recreated by the next internalPopulateUI.
         */
        private void tearDown() {
            if (suggestedPhotosAdapter != null) {
                suggestedPhotosAdapter.tearDown();
                suggestedPhotosAdapter = null;
            }
            if (indicatorListener != null) {
                if (rv != null) rv.removeOnScrollListener(indicatorListener);
                indicatorListener = null;
                if (indicator != null) indicator.setBackgroundDrawable(null);
            }
            flexibleIndicator = null;
            swipeHelper = null;
        }

        /**
         * Tears down first, while the view fields are still set. Resetting the three flags lets a
         * later binding populate again.
         */
        @Override public void unbind() {
            tearDown();
            super.unbind();

            viewsInflated = false;
            uiCanBePopulated = false;
            uiWasPopulated = false;
        }

        /**
         * Called once the container width is known. The actual build still waits for inflation.
         */
        void populateUI() {
            uiCanBePopulated = true;
            internalPopulateUI();
        }

        /**
         * Runs only after both inflation and populateUI, and only once per binding. It also needs
         * the decorator to still be reachable.
         */
        private void internalPopulateUI() {
            if (viewsInflated == false) return;
            if (uiCanBePopulated == false) return;
            if (uiWasPopulated == true) return;

            SuggestedPhotos deco = _sp.get();
            if (deco == null) return;

            // Item side in pixels: the width left after outer and inner gaps, split over one page,
            // plus 1. For example, 1080 wide, 48 outer, 16 inner and 3 per page: (1080 - 96 - 32)
            // / 3 = 317.3, which rounds to 317 and gives 318.
            int s = Math.round((deco.containerWidth - 2 * deco.itemsExternalPadding - (deco.itemsPerPage - 1) * deco.itemsInternalPadding) * 1f / deco.itemsPerPage) + 1;
            GenericContextFactory holderContext = new GenericContextFactory()
                    .registerService("side", s);

            GenericResolver resolver = new GenericRealmResolver(holderContext)
                    .registerHolder(SuggestedPhotoHolder.class);

            // The row is 32 dp taller than one item.
            rv.getLayoutParams().height = s + Tools.dp2px(32);
            rv.setLayoutManager(new LinearLayoutManager(rv.getContext(), LinearLayoutManager.HORIZONTAL, false));

            // Snaps by whole pages of itemsPerPage items.
            SuggestedSnapHelper suggestedSnapHelper = new SuggestedSnapHelper(deco.itemsPerPage, (LinearLayoutManager) rv.getLayoutManager());
            suggestedSnapHelper.attachToRecyclerView(rv);

            suggestedPhotosAdapter = new SuggestedPhotosAdapter(resolver, deco.getList(), new ImageID(), deco.itemsPerPage);
            rv.setAdapter(suggestedPhotosAdapter);
            // Horizontal padding is the outer gap less half the inner gap; with 48 and 16 that is
            // 40.
            rv.setPadding(deco.itemsExternalPadding - deco.itemsInternalPadding / 2, rv.getPaddingTop(), deco.itemsExternalPadding - deco.itemsInternalPadding / 2, rv.getPaddingBottom());

            Context context = rv.getContext();
            flexibleIndicator = new FlexibleIndicatorDrawable(context,
                    context.getResources().getDimensionPixelSize(R.dimen.flexible_indicator_diameter),
                    context.getResources().getDimensionPixelSize(R.dimen.flexible_indicator_spacing));
            indicator.setBackgroundDrawable(flexibleIndicator);
            // Passes itemsLimit / itemsPerPage as the dot count, using integer division; 20 / 3
            // gives 6.
            if (indicatorListener == null) {
                indicatorListener = new FlexibleIndicatorRecyclerListener(
                        rv.getContext(),
                        (LinearLayoutManager) rv.getLayoutManager(),
                        flexibleIndicator,
                        deco.itemsPerPage,
                        itemsLimit / deco.itemsPerPage);
            }

            // Removing first keeps the listener from being added twice.
            rv.removeOnScrollListener(indicatorListener);
            rv.addOnScrollListener(indicatorListener);
            rv.setClipChildren(false);
            rv.setClipToPadding(true);

            // Created once per binding. The swipe callback gets the decorator's Realm and the
            // decorator itself.
            if (swipeHelper == null) {
                SuggestedPhotosSwipeCallback swipeCallback = new SuggestedPhotosSwipeCallback(deco.realm, deco);
                swipeHelper = new ItemTouchHelper(swipeCallback);
                swipeHelper.attachToRecyclerView(rv);
                Reflection.setField(swipeHelper, 4, "mSlop");
            }

            // Shows the first status once the banner content exists.
            currentStatus.post(new StatusUpdate(deco));

            uiWasPopulated = true;
        }
    }


    /**
     * Waits for a non-zero width of the decorated view. It then stops listening, so the banner is
     * populated once per taken view.
     */
    @Override public void onGlobalLayout() {
        containerWidth = getDecorated().view().getWidth();

        if (containerWidth > 0) {
            svto.unregister();
            populateUI();
        }
    }

    /**
     * Turns the horizontal scroll position into a page index for the dot indicator and reports
     * page changes on the bus.
     */
    public static class FlexibleIndicatorRecyclerListener extends RecyclerView.OnScrollListener {

        WeakReference<LinearLayoutManager> _llm;
        int itemsPerPage;
        FlexibleIndicatorProxy proxy;
        private int oldPosition = 0;

        public FlexibleIndicatorRecyclerListener(Context ctx, LinearLayoutManager llm, FlexibleIndicatorDrawable flexibleIndicator, int itemsPerPage, int count) {
            _llm = new WeakReference<>(llm);
            this.itemsPerPage = itemsPerPage;
            proxy = new FlexibleIndicatorProxy(flexibleIndicator, count)
                    .setSelectedColor(ContextCompat.getColor(ctx, R.color.colorTextSecondary_inverse_active))
                    .setUnselectedColor(ContextCompat.getColor(ctx, R.color.colorTextHint_inverse_active));
        }

        @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            syncPosition(recyclerView);
        }

        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            syncPosition(recyclerView);
        }

        public void syncPosition(RecyclerView view) {
            try {
                // Pages are counted with integer division; 7 items at 3 per page give 2.
                int count = view.getAdapter().getItemCount() / itemsPerPage;
                // The page is the middle of the visible range. For example, first 3 and last 5 at
                // 3 per page give 8 / 6 = 1.
                int position = (_llm.get().findFirstVisibleItemPosition() + _llm.get().findLastVisibleItemPosition()) / (2 * itemsPerPage);
                proxy.updateCurrentState(count, position);
                if (position != oldPosition) {
                    // Moving to a lower page counts as a left swipe. The event is posted before
                    // oldPosition is updated, so it carries the page being left.
                    trackSwipePage(view, oldPosition > position);
                }
                oldPosition = position;
            } catch (Throwable ignored) {}
        }

        private void trackSwipePage(View v, boolean isSwipeLeft) {
            Bus bus = BusService.get(v.getContext());
            if (bus != null) bus.post(new OnTap.SuggestedPhotos(1, oldPosition, isSwipeLeft, v));
        }
    }

    /**
     * Enabled only when Roll is available and folder suggestions are turned on; ctx, param and
     * overlay are not used.
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext ctx, Object param, Bundle overlay) {
        return Roll.canIHaz() && com.obvitro.base.App.delegate().getFolder_suggestions();
    }


    /**
     * Applies hidden to the first SuggestedPhotos and the first SuggestedPhotosCoachmark in
     * decorators, skipping either if absent. Failures are swallowed.
     */
    public static void setSuggestionsHidden(Decorators decorators, boolean hidden) {
        try {
            SuggestedPhotos suggestedPhotos = (SuggestedPhotos) decorators.getFirstDecoratorOfType(SuggestedPhotos.class);
            if (suggestedPhotos != null) {
                suggestedPhotos.setHidden(hidden);
            }

            SuggestedPhotosCoachmark suggestedPhotosCoachmark = (SuggestedPhotosCoachmark) decorators.getFirstDecoratorOfType(SuggestedPhotosCoachmark.class);
            if (suggestedPhotosCoachmark != null) {
                suggestedPhotosCoachmark.setHidden(hidden);
            }
        } catch (Throwable ignored) {}
    }
}
