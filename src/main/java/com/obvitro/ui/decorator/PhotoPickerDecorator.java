/*
 * Adds photo-picker behaviour to a decorated recycler screen. It inflates a row of gallery and
 * camera buttons into the layout's extras stub, lays an empty-state view over the list, and posts
 * a photo popup event on the bus when a button is tapped. While in scope it holds a Realm query
 * for images with isMeasured set and observes "indexer" progress. The query listener, the progress
 * callback and the adapter observer all call syncEmptyState. bus is set on scope entry and cleared
 * on exit, so clicks rely on the scope being active.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.utils.Log;
import com.obvitro.bus.BusService;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.indexer.Roll;
import com.obvitro.indexer.model.Image;
import com.obvitro.indexer.utils.IndexProgress;
import com.obvitro.indexer.utils.Progress;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.squareup.otto.Bus;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

import mortar.MortarScope;

public class PhotoPickerDecorator extends Deco implements Progress.Progressable, Deco.InstigateGetLayoutId {

    Unbinder unbinder;
    private boolean isProfile = false;
    private View buttonsView;
    private View emptyView;
    /**
     * The same instance is passed to Progress.observe and Progress.unobserve under the "indexer"
     * key, so it must stay this one object for the whole scope.
     */
    Progress.SafeProgressable safeProgressable = new Progress.SafeProgressable(this);

    GenericAdapter adapter;
    private Realm realm;
    private RealmResults images;
    /**
     * Re-evaluates the empty state whenever the async query's result set changes.
     */
    OrderedRealmCollectionChangeListener imagesListener = new OrderedRealmCollectionChangeListener() {
        @Override
        public void onChange(Object o, OrderedCollectionChangeSet changeSet) {
            syncEmptyState();
        }
    };

    /**
     * Only onChanged is overridden, so range notifications such as inserts or removals do not
     * resync the empty state; a full change or another source has to trigger it.
     */
    RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            syncEmptyState();
        }
    };
    private Bus bus;

    @Override
    protected void onEnterScope(MortarScope scope) {
        bus = BusService.get(getDecorated().activity());

        // The key is a literal string; when the argument is absent the screen is treated as not a
        // profile screen.
        isProfile = getDecorated().getArguments().getBoolean("Navigate.KEY_IS_PROFILE", false);
        // When Roll.canIHaz() is false there is no realm, images stays null and syncEmptyState
        // counts the photos as 0.
        realm = Roll.canIHaz()? Roll.get() : null;
        if(realm != null) {
            images = realm.where(Image.class)
                    .equalTo("isMeasured", true)
                    .findAllAsync();
            images.load();
            images.addChangeListener(imagesListener);
        }

        // Registered here and removed in onExitScope with the same key and instance.
        Progress.observe("indexer", safeProgressable);
    }

    @Override
    public void onViewInflated(View rootView) {
        // The layout must contain extras_stub, and the root must be a FrameLayout because of the
        // cast below.
        ViewStub extrasStub = (ViewStub) rootView.findViewById(R.id.extras_stub);
        extrasStub.setLayoutResource(R.layout.view_photo_picker_buttons);
        buttonsView = extrasStub.inflate();
        // Inflated with no parent, so addView gives it FrameLayout default params; as the last
        // child added it draws above the earlier children.
        emptyView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.empty_view_photopicker, null);

        FrameLayout frameLayout = (FrameLayout) rootView;
        frameLayout.addView(emptyView);
    }

    @Override
    public void onTakeView(View rootView, Bundle savedInstanceState) {
        SmarterSwipeRefreshLayout refresh = (SmarterSwipeRefreshLayout)rootView.findViewById(R.id.refresh);
        // Pull-to-refresh is turned off for the picker.
        refresh.setEnabled(false);

        // buttonsView is null if onViewInflated did not run; then no click bindings exist and
        // unbinder stays null.
        if(buttonsView != null) {
            unbinder = ButterKnife.bind(this, buttonsView);
        }

        // The background is applied to the activity's content view, not to this screen's root.
        getDecorated().activity().findViewById(android.R.id.content).setBackgroundResource(R.color.colorAccent);
        SuggestedPhotosCoachmark coachmark = getDecorators().getFirstDecoratorOfType(SuggestedPhotosCoachmark.class);
        if (coachmark == null || coachmark.isDismissed()) {
            int paddingTop = DeviceInfo.get(getDecorated().activity()).statusBarHeight;
        }
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recycler);
        // With clipping off and the top padding zeroed, list content can draw up to the top edge.
        rv.setClipChildren(false);
        rv.setClipToPadding(false);
        rv.setPadding(rv.getPaddingLeft(), 0, rv.getPaddingRight(), rv.getPaddingBottom());

        // Earlier syncs return early while emptyView is null, so the state is applied once the
        // view exists.
        syncEmptyState();
    }

    @Override
    public void onDropView(View rootView) {
        // Detaches the observer and drops the adapter; setupRecycler registers them again for the
        // next view.
        if(adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
            adapter = null;
        }
        if(unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        // With emptyView null, later query or progress callbacks return early until the view is
        // inflated again.
        buttonsView = null;
        emptyView = null;
    }

    @Override
    protected void onExitScope() {
        Progress.unobserve("indexer", safeProgressable);
        if(images != null) {
            images.removeChangeListener(imagesListener);
            imagesListener = null;
        }
        if(realm != null) {
            realm.close();
            realm = null;
        }
        bus = null;
    }

    /**
     * Both buttons post the same event type and differ only in the first argument, 5 for photos
     * and 4 for camera; other ids are ignored.
     */
    @Nullable @OnClick({R.id.btn_photos, R.id.btn_camera}) public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_photos:
                bus.post(new OnTap.PhotoPopup(5, isProfile, false, v.getContext()));
                break;
            case R.id.btn_camera:
                bus.post(new OnTap.PhotoPopup(4, isProfile, false, v.getContext()));
                break;
        }
    }

    private IndexProgress lastProgress;
    @Override
    public void onProgress(Progress progress) {
        // Assumes every progress reported under "indexer" is an IndexProgress; the cast is outside
        // syncEmptyState's try block.
        lastProgress = (IndexProgress) progress;
        syncEmptyState();
    }

    /**
     * Example: indexer STATE_COMPLETE, 0 images and an adapter with 3 items keeps the view hidden.
     * Still indexing, or no progress received yet, keeps it hidden even with 0 images. Complete or
     * broken with 0 images and no adapter items shows it.
     */
    private void syncEmptyState() {
        if(emptyView == null) return;
        try {
            int photoCount = images != null? images.size() : 0;
            boolean indexerDone = lastProgress != null && (lastProgress.state == IndexProgress.STATE_COMPLETE || lastProgress.state == IndexProgress.STATE_BROKEN);
            boolean empty;
            if(indexerDone && photoCount == 0) {
                empty = true;
            } else {
                empty = false;
            }
            if(empty) {
                if(adapter != null && adapter.getItemCount() > 0) {
                    empty = false;
                }
            }
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        } catch (Throwable t) {
            Log.e("roll", "crashy crash", t);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 66 or 3 finishes the activity. The received data is
        // passed on as its result, and no exit animation is played.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 66 || requestCode == 3) {
                getDecorated().activity().setResult(Activity.RESULT_OK, data);
                getDecorated().activity().finish();
                getDecorated().activity().overridePendingTransition(0,0);
            }
        }
    }

    @Override
    public void setupRecycler(RecyclerView recycler, WrapAdapter adapter, GenericAdapter genericAdapter) {
        // Runs onChanged once so the empty state reflects the adapter's current items, then
        // registers the observer for later changes; onDropView unregisters it.
        this.adapter = genericAdapter;
        dataObserver.onChanged();
        this.adapter.registerAdapterDataObserver(dataObserver);
    }

    @Override
    public int getLayoutId() {
        return R.layout.screen_recycler_view;
    }
}
