/*
 * Shows a strip of suggested photo groups over a screen and keeps it in step with a live Realm
 * query. Entering the scope opens a Realm and loads the query. onTakeView then waits for a layout
 * pass with a real width, builds the banner and syncs it. Realm change events, activity resume
 * events and the first sized layout all lead to syncUI, which checks several gates before showing
 * anything. A dismiss time and a photo count are kept in Persistence, so they carry over between
 * instances; onDismiss writes them and syncUI reads them. onDropView releases the view-bound
 * parts, and onExitScope also closes the Realm.
 */
package com.obvitro.ui.decorator;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.utils.Persistence;
import com.cybetor.obvitro.plus.utils.SafeViewTreeObserver;
import com.obvitro.activity.BaseActivity;
import com.obvitro.base.App;
import com.obvitro.indexer.Roll;
import com.obvitro.indexer.model.Group;
import com.obvitro.router.AbstractRouter;
import com.obvitro.ui.view.SuggestedPhotosBanner;
import com.squareup.otto.Subscribe;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import mortar.MortarScope;

public class SuggestedPhotosBannerDecorator
        extends BindableDeco
        implements ViewTreeObserver.OnGlobalLayoutListener {

    public static final String KEY_LAST_BANNER_DISMISS = "SuggestedPhotosBannerDecorator.KEY_LAST_BANNER_DISMISS";

    /**
     * Stays null until populateUI runs after the first layout pass with a positive width, so
     * syncUI does nothing before that.
     */
    SuggestedPhotosBanner banner;
    /**
     * Zero means the container has not been measured yet; onDropView resets it to zero.
     */
    int containerWidth;
    /**
     * Read from resources in onTakeView; it is both the minimum list size and how many groups the
     * banner gets.
     */
    int itemsCount = 0;
    Realm realm;
    RealmResults suggestedPhotos;
    /**
     * Created once and kept across view drops, so a later onTakeView re-adds the same listener
     * instead of making a new one.
     */
    OrderedRealmCollectionChangeListener uiSync;
    SafeViewTreeObserver svto;

    // Ensures that groups coming in order for other places don't affect the final order here.
    private ConcurrentHashMap<String, Double> randomValuesPerId = new ConcurrentHashMap<>();

    /**
     * The decorator is used only when Roll.canIHaz() is true and folder suggestions are on; the
     * route arguments are not read.
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object router, Bundle args) {
        return Roll.canIHaz() && App.delegate().getFolder_suggestions();
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // The Realm stays open for the whole scope, because the live results below belong to it;
        // it is closed only in onExitScope.
        realm = Roll.get();
        suggestedPhotos = SuggestedPhotos.query(realm, AccountUtils.account().user.id, true);
        // load() brings the query results in now, so size() and get() in getList see data straight
        // away.
        suggestedPhotos.load();
    }

    @Override
    public void onTakeView(View v, Bundle savedInstanceState) {
        super.onTakeView(v, savedInstanceState);
        itemsCount = v.getResources().getInteger(R.integer.smartpicker_snackbar_num_of_photos);

        // Calls onGlobalLayout on each layout pass until the container reports a width greater
        // than zero.
        svto = new SafeViewTreeObserver(v, this);
        svto.register();
        if (uiSync == null) {
            uiSync = createListener(new WeakReference<>(this));
        }
        // Added on each onTakeView and removed in onDropView, so there is one registration per
        // attached view.
        suggestedPhotos.addChangeListener(uiSync);
    }

    @Subscribe
    public void onResume(BaseActivity.OnResume onResume) {
        // Passes true so the paused check is skipped, because the activity is resuming.
        syncUI(true);
    }

    @Override
    public void onGlobalLayout() {
        // Works only once: the first pass with width > 0 unregisters the observer and builds the
        // banner. The svto null check stops a second build.
        containerWidth = getDecorated().view().getWidth();
        if (containerWidth > 0 && svto != null) {
            svto.unregister();
            svto = null;

            populateUI();
        }
    }

    @Override
    public void onDropView(View v) {
        if (banner != null) {
            banner.dropView();
            banner = null;
        }
        if (uiSync != null && suggestedPhotos != null) {
            suggestedPhotos.removeChangeListener(uiSync);
        }
        if (svto != null) {
            svto.unregister();
            svto = null;
        }
        // Zeroed so a newly taken view is measured again before a banner is built.
        containerWidth = 0;

        super.onDropView(v);
    }

    @Override
    protected void onExitScope() {
        if (banner != null) {
            banner.dropView();
            banner = null;
        }
        if (uiSync != null) {
            if (suggestedPhotos != null) {
                suggestedPhotos.removeChangeListener(uiSync);
                suggestedPhotos = null;
            }
            uiSync = null;
        }
        // Closed last, after the change listener has been taken off the results that belong to
        // this Realm.
        if (realm != null) {
            realm.close();
            realm = null;
        }
        super.onExitScope();
    }

    // Important:
    // keep in a different way so you don't get the outer class in the holding context
    // since that will cause leaks
    static OrderedRealmCollectionChangeListener createListener(final WeakReference<SuggestedPhotosBannerDecorator> decorator) {
        return new OrderedRealmCollectionChangeListener<RealmResults<Group>>() {
            @Override
            public void onChange(RealmResults<Group> collection, OrderedCollectionChangeSet changeSet) {
                try {
                    // If the decorator has been collected, get() returns null and the
                    // NullPointerException is swallowed along with any other error.
                    decorator.get().syncUI(false);
                } catch (Throwable t) {
                    // ignore
                }
            }
        };
    }

    /**
     * Gates, in order: a banner exists and suggestions are on; at least itemsCount groups; more
     * than 3 groups beyond the count saved at the last dismiss; more than 12 hours since that
     * dismiss; and the activity is not paused, unless ignorePaused is set.
     */
    private void syncUI(boolean ignorePaused) {
        // Canary checks
        if (banner == null || !App.delegate().getFolder_suggestions()) {
            return;
        }

        final List<SuggestedPhotos.QGroup> allSuggestedGroups = getList();

        // Not enough photos on this folder
        if (allSuggestedGroups.size() < itemsCount) {
            return;
        }

        // If there are not 3 new photos since last snackbar dismiss, we don't show the snackbar
        if (allSuggestedGroups.size() - Persistence.getI("SuggestedPhotos.KEY_LATEST_COUNT_OF_PHOTOS", 0) <= 3) {
            return;
        }

        // Has user dismissed snackbar 12 hours ago?
        if (System.currentTimeMillis() - Persistence.getL(KEY_LAST_BANNER_DISMISS) <= TimeUnit.HOURS.toMillis(12)) {
            return;
        }

        // Don't show the snackbar if screen is in paused state as it will not be resolved.
        // If resumed, this method will be called from onResume and UI will update.
        if (((BaseActivity) getDecorated().activity()).isPaused() && !ignorePaused) return;

        // Takes the first itemsCount groups of the shuffled list. The size check above already
        // guarantees there are at least that many.
        banner.syncUI(allSuggestedGroups.subList(
                0,
                Math.min(itemsCount, allSuggestedGroups.size())
        ));

        // The camera FAB's bottom margin is animated from its current value to 0 over 250 ms while
        // the banner shows.
        final CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) getDecorated().view().findViewById(R.id.camera_fab).getLayoutParams();

        final ValueAnimator marginAnim = ValueAnimator.ofInt(layoutParams.bottomMargin, 0);
        marginAnim.addUpdateListener(new MarginValueAnimationListener(layoutParams));
        marginAnim.setDuration(250);
        marginAnim.setStartDelay(0);
        marginAnim.start();

        banner.getView().setPadding(0, 0, 0, 0);
        banner.getView().setBackgroundColor(0x0);
        banner.show();
    }

    /**
     * Holds the layout params only weakly, so a running animator does not keep them alive. Each
     * frame writes the animated int into bottomMargin.
     */
    public static class MarginValueAnimationListener implements ValueAnimator.AnimatorUpdateListener {

        private WeakReference<CoordinatorLayout.LayoutParams> weakParams;

        public MarginValueAnimationListener(CoordinatorLayout.LayoutParams params) {
            weakParams = new WeakReference<>(params);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            weakParams.get().bottomMargin = (int) valueAnimator.getAnimatedValue();
        }
    }

    /**
     * Builds the banner inside the coordinator view, sizes its recycler to the measured width,
     * then runs a first sync. It is called only from onGlobalLayout.
     */
    private void populateUI() {
        banner = SuggestedPhotosBanner.make(
                (ViewGroup) getDecorated().view().findViewById(com.obvitro.holdem.R.id.coordinator),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                itemsCount
        );

        banner.setupRecycler(containerWidth);

        syncUI(false);
    }

    /**
     * Wraps each Group from the live results in a QGroup. The first time an id is seen it gets a
     * random number, kept for this decorator's life. For example, if A and B get 0.7 and 0.2 on
     * the first sync, a later sync with A, B and C reuses those two and draws only for C, so
     * randomizeList keeps their order the same.
     */
    private List<SuggestedPhotos.QGroup> getList() {
        final int size = suggestedPhotos.size();
        final ArrayList<SuggestedPhotos.QGroup> allSuggestedGroups = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            Group group = (Group) suggestedPhotos.get(i);
            SuggestedPhotos.QGroup qGroup = new SuggestedPhotos.QGroup(group);
            allSuggestedGroups.add(qGroup);

            if (randomValuesPerId.get(qGroup.id) == null) {
                randomValuesPerId.put(qGroup.id, Math.random());
            }
        }
        SuggestedPhotos.randomizeList(allSuggestedGroups, randomValuesPerId);
        return allSuggestedGroups;
    }

    @Subscribe
    public void onDismiss(OnTap.SuggestedPhotosSnackbarDismiss onDismiss) {
        try {
            // Errors while resetting the FAB margins are ignored, and the count and timestamp are
            // still saved below.
            final CoordinatorLayout.LayoutParams layoutParams =
                    (CoordinatorLayout.LayoutParams) getDecorated().view().findViewById(R.id.camera_fab).getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.leftMargin);

            getDecorated().view().findViewById(R.id.camera_fab).requestLayout();
        } catch (Throwable t) {
            // ignore
        }
        updateTimestampAndCount();
    }

    /**
     * Animates the FAB's bottom margin from 0 to its current left margin value over 250 ms; any
     * error is ignored.
     */
    public void animateContentOut() {
        try {
            final CoordinatorLayout.LayoutParams layoutParams =
                    (CoordinatorLayout.LayoutParams) getDecorated().view().findViewById(R.id.camera_fab).getLayoutParams();

            final ValueAnimator marginAnim = ValueAnimator.ofInt(0, layoutParams.leftMargin);
            marginAnim.addUpdateListener(new MarginValueAnimationListener(layoutParams));
            marginAnim.setDuration(250);
            marginAnim.setStartDelay(0);
            marginAnim.start();
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Closes a visible banner when another activity is being started.
     */
    @Subscribe
    public void onStartActivity(BaseActivity.OnStartNextActivity activityStart) {
        if (banner != null && banner.isShown()) {
            banner.dismiss();
        }
    }

    /**
     * Keeps a record of number of photos on folder and last dismiss timestamp.
     */
    private void updateTimestampAndCount() {
        // If the results are gone, the saved count is written back unchanged; otherwise the
        // current group count is stored for the "more than 3 new" check.
        Persistence.setI("SuggestedPhotos.KEY_LATEST_COUNT_OF_PHOTOS", suggestedPhotos != null ?
                suggestedPhotos.size() : Persistence.getI("SuggestedPhotos.KEY_LATEST_COUNT_OF_PHOTOS", 0));
        Persistence.setL(KEY_LAST_BANNER_DISMISS, System.currentTimeMillis());
    }
}
