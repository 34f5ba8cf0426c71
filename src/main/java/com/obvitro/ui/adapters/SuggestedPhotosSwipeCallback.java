/*
 * Drives swipe-down dismissal of suggested photo cards through ItemTouchHelper. While dragging,
 * the finger offset is damped by a decelerate curve that moves and fades only the card's image,
 * and past a point both holder and owner enter hint mode. A finished swipe removes the group from
 * the weakly held owner and posts a popup event with the group's id and score.
 */
package com.obvitro.ui.adapters;

import android.graphics.Canvas;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.bus.OnTap;
import com.obvitro.bus.BusService;
import com.obvitro.filters.GeometryUtils;
import com.obvitro.holders.SuggestedPhotoHolder;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.SuggestedPhotos;
import com.squareup.otto.Bus;

import io.realm.Realm;

import java.lang.ref.WeakReference;

public class SuggestedPhotosSwipeCallback extends ItemTouchHelper.Callback {

    private static final float MAX_FINGER_DRAG = 2f;
    private static final float MAX_VIEW_DRAG = 1.1f;
    private static final float THRESHOLD_DRAG = 0.9f;
    private static final float DECELERATE_FACTOR = 1.5f;

    /**
     * Finger travel as a fraction of two item heights, capped at 1, and its decelerated value;
     * interpolateDY rewrites both on every draw.
     */
    private float fingerDrag;
    private float interpolatedFingerDrag;

    DecelerateInterpolator interpolator = new DecelerateInterpolator(DECELERATE_FACTOR);
    final Realm realm;

    WeakReference<SuggestedPhotos> _sp;

    public SuggestedPhotosSwipeCallback(Realm realm, SuggestedPhotos owner) {
        this.realm = realm;
        this._sp = new WeakReference<>(owner);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        SuggestedPhotoHolder h = (SuggestedPhotoHolder) viewHolder;
        // Holders with no data get no flags, so they cannot be swiped; others may only be swiped
        // down, and dragging is off.
        boolean swipable = h.getData() != null;

        final int swipeFlags = swipable ? ItemTouchHelper.DOWN : 0;
        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int sw) {
        SuggestedPhotoHolder holder = (SuggestedPhotoHolder) viewHolder;
        SuggestedPhotos.QGroup suggest = holder.getData();
        Bus _bus = BusService.get(holder.getContext());
        int position = holder.getDataPosition();
        Presenter presenter = (Presenter) holder.getContext().getSystemService(Presenter.PRESENTER_SERVICE);
        boolean isProfile = presenter.getArguments().getBoolean("Navigate.KEY_IS_PROFILE", false);

        // Nothing happens unless both the bus and the group exist; the group leaves the list
        // before the popup is posted.
        if ( _bus != null && suggest != null ) {
            // quickly remove the group from the list
            _sp.get().quickRemoveGroup(suggest);

            // show prompt
            _bus.post(new OnTap.PhotoPopup(6, suggest.path, position, isProfile, false, holder.getContext()).dismissal(suggest.id, suggest.score));
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any state other than swiping, including idle at the end of a gesture, exits swipe mode;
        // any throwable, such as from a cleared owner reference, is ignored.
        try {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                _sp.get().enterSwipeMode();
            } else {
                _sp.get().exitSwipeMode();
            }
        } catch ( Throwable t ) {
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        ((SuggestedPhotoHolder) viewHolder).clear();
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        SuggestedPhotoHolder holder = (SuggestedPhotoHolder) viewHolder;
        // Must run before the alpha line, which reads the interpolatedFingerDrag this call
        // updates. Super is not called, so the item view stays put and only the image moves.
        float draggedDY = interpolateDY(viewHolder, dY);
        ViewCompat.setAlpha(holder.imageView, GeometryUtils.scale(1f-interpolatedFingerDrag, 0.2f, 1f) );
        ViewCompat.setTranslationY(holder.imageView, draggedDY);

        try {
            // For a 200 px item and dY 200, fingerDrag 0.5 decelerates to 1 − 0.5³ = 0.875, giving
            // 1.1 × 200 × 0.875 = 192.5, past the 180 limit.
            if (draggedDY > viewHolder.itemView.getHeight() * THRESHOLD_DRAG) {
                holder.enterHintMode();
                _sp.get().enterHintMode();
            } else {
                holder.exitHintMode();
                _sp.get().exitHintMode();
            }
        } catch ( Throwable t ) {}
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // With these constants this is 2 × (1 − 0.55^(2/3)), about 0.66 of the item height.
        return MAX_FINGER_DRAG * reverse(THRESHOLD_DRAG / MAX_FINGER_DRAG);
    }

    private float interpolateDY(RecyclerView.ViewHolder viewHolder, float dY) {
        int viewHeight = viewHolder.itemView.getHeight();
        fingerDrag = Math.min(dY / viewHeight / MAX_FINGER_DRAG, 1f);

        interpolatedFingerDrag = interpolator.getInterpolation(fingerDrag);
        return MAX_VIEW_DRAG * viewHeight * interpolatedFingerDrag;
    }

    private float reverse(float y) {
        // For y = 0.45 this gives 1 − 0.671 = 0.329.
        return (float) (1f - Math.pow(1f - y, 1 / DECELERATE_FACTOR));
    }
}
