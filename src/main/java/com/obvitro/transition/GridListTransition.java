/*
 * Runs a grid-to-list activity transition. Views fade by alpha on every window move, and the list
 * scrolls to a stored position after creation. Before finishing, it picks the photo nearest the
 * list centre, reports that item's position through the activity result and keeps the photo in a
 * weak reference. During shared-element mapping, the return side offers that photo, and the
 * reenter side swaps photo entries for the root view of the item at the stored position. Static
 * presenter hashes, recorded at enter and exit mapping, gate both of these paths.
 */
package com.obvitro.transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.obvitro.activity.BaseActivity;
import com.obvitro.recyclerviewtools.RecyclerViewTools;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.util.BitmapCache;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static android.os.Build.VERSION_CODES.LOLLIPOP;

@TargetApi(LOLLIPOP)
public class GridListTransition extends AbstractGridTransition {

    /**
     * Set in beforeFinishAfterTransition, then read and cleared once in onMapReturnSharedElements;
     * weak so this object does not keep the list's view reachable.
     */
    private WeakReference<ImageView> weakTransitionView;

    public GridListTransition() {}

    @Override
    public Animator onExit(Transition transition, ViewGroup parent, View view, TransitionValues startValues, TransitionValues endValues) {
        return out(view);
    }

    @Override
    public Animator onReturn(Transition transition, ViewGroup parent, View view, TransitionValues startValues, TransitionValues endValues) {
        return out(view);
    }

    /**
     * Fade from opaque to invisible, shared by exit and return so both leave the same way.
     */
    private Animator out(View view){
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0);
    }

    @Override
    public Animator onEnter(Transition transition, ViewGroup parent, View view, TransitionValues startValues, TransitionValues endValues) {
        return in(view);
    }

    @Override
    public Animator onReenter(Transition transition, ViewGroup parent, View view, TransitionValues startValues, TransitionValues endValues) {
        return in(view);
    }

    /**
     * Fade from invisible to opaque, shared by enter and reenter.
     */
    private Animator in(View view){
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        RecyclerView rv = getRecyclerView();
        // position comes from the base class; 0 or less leaves the list where it is, and resetting
        // it to -1 stops a later call from scrolling again.
        if( rv!=null && position>0){
            RecyclerViewTools.scrollToPositionWithOffset(rv, position, 0);
            position = -1;
        }
    }

    @Override
    public void beforeFinishAfterTransition() {
        try {
            RecyclerView recyclerView = getRecyclerView();
            if( recyclerView==null ) return;
            // @TODO handle empty view


            int halfRvHeight = recyclerView.getHeight() / 2;
            int halfRvWidth = recyclerView.getWidth() / 2;
            View candidate = null;
            ImageView holderPhoto = null;
            int children = recyclerView.getChildCount();

            Rect rect = new Rect();
            View lastCandidate = null;
            ImageView lastHolderPhoto = null;
            // Scan children in order and stop at the first photo that contains the list centre, or
            // at the first photo whose top lies below the centre.
            for( int i=0 ; i<children ; ++i ){
                View child = recyclerView.getChildAt(i);

                ImageView childPhoto = (ImageView) child.findViewById(R.id.card_photo_image);
                if( childPhoto==null ) continue;
                // Only the visible part of the photo is measured, so a photo clipped by the list
                // edge counts by what shows.
                childPhoto.getGlobalVisibleRect(rect);
                // prefer the photo covering the center of the list
                if( rect.contains(halfRvWidth, halfRvHeight) ){
                    candidate = child;
                    holderPhoto = childPhoto;
                    break;
                }

                // if top is above center of the list
                if( rect.top<=halfRvHeight ){
                    // Later children overwrite this, so it holds the last photo seen that starts
                    // at or above the centre.
                    lastCandidate = child;
                    lastHolderPhoto = childPhoto;
                    continue;
                }

                // take whichever of the two photos is closer to the center
                if( lastHolderPhoto!=null ) {
                    Rect topPhotoRect = new Rect();
                    lastHolderPhoto.getGlobalVisibleRect(topPhotoRect);
                    // Compares the gap below the centre with the gap above it, e.g. half height
                    // 500, upper photo bottom 450 and lower top 560: 60 >= 50, so the upper photo
                    // wins.
                    if( (rect.top - halfRvHeight)>=(halfRvHeight - topPhotoRect.bottom) ){
                        candidate = lastCandidate;
                        holderPhoto = lastHolderPhoto;
                        break;
                    }
                }

                // No upper photo was seen, or the lower one is nearer, so the first photo starting
                // below the centre is taken.
                candidate = child;
                holderPhoto = childPhoto;
                break;
            }

            // if nothing was selected, fall back to the middle child
            int position;
            if( holderPhoto!=null ){
                position = recyclerView.getChildAdapterPosition(candidate);
            }
            else {
                // Middle child by index, e.g. 5 children give index 2 and 4 children give index 1.
                candidate = recyclerView.getChildAt((recyclerView.getChildCount() - 1) / 2);
                position = recyclerView.getChildAdapterPosition(candidate);

                holderPhoto = (ImageView) candidate.findViewById(R.id.card_photo_image);
            }

            // Kept for onMapReturnSharedElements, which offers this photo as the shared element.
            weakTransitionView = new WeakReference<>(holderPhoto);


            // return the selected position, without header items, to the calling activity
            if( recyclerView.getAdapter() instanceof WrapAdapter ){
                WrapAdapter adapter = (WrapAdapter) recyclerView.getAdapter();
                // Header rows shift adapter positions, e.g. adapter position 5 with 2 headers is
                // reported as 3.
                position -= adapter.getHeaderCount();
            }

            Intent returnIntent = new Intent();
            // The calling activity reads the chosen item back under this key.
            returnIntent.putExtra("NavIntent.key.position", position);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
        } catch (Exception x){
        }
    }

    /**
     * Static, so all instances share it: the presenter hash of the activity seen at enter mapping.
     */
    private static int HASH_ACT_B = 0;
    /**
     * Presenter hash of the activity seen at exit mapping, checked again on reenter.
     */
    private static int HASH_ACT_A = 0;

    @Override
    public void onMapEnterSharedElements(List<String> names, Map<String, View> sharedElements) {
        HASH_ACT_B = hashCode(getActivity());
    }

    @Override
    public void onMapReturnSharedElements(List<String> names, Map<String, View> sharedElements) {
        // activity changed. Can't carry image views when exit happens
        if( hashCode(getActivity()) != HASH_ACT_B ){
            // The activity differs from the one recorded at enter mapping, so photo entries are
            // stripped and no photo is offered.
            removeAllPhotos(sharedElements);
            return;
        }

        if(weakTransitionView == null) return;
        ImageView view = weakTransitionView.get();
        // Cleared before use so the photo is offered at most once.
        weakTransitionView = null;


        if(view == null) return;

        String name = view.getTransitionName();

        if(TextUtils.isEmpty(name)) return;

        // Hands the photo to BitmapCache under its transition name before it joins the map.
        BitmapCache.get().put(view, name);

        // Any existing entry under the same name is replaced by this photo.
        sharedElements.put(name, view);
    }

    @Override
    public void onMapExitSharedElements(List<String> names, Map<String, View> sharedElements) {
        HASH_ACT_A = hashCode(getActivity());
    }

    @Override
    public void onMapReenterSharedElements(List<String> names, Map<String, View> sharedElements) {
        // activity changed. Can't carry image views when exit happens
        if( hashCode(getActivity()) != HASH_ACT_A ){
            removeAllPhotos(sharedElements);
            return;
        }

        // Nothing stored to map back to, so the mapping is left untouched.
        if(position<0) return;

        final int position = this.position;
        // Consumed here so a later reenter mapping does not reuse the same position.
        this.position = -1;
        RecyclerView recyclerView = getRecyclerView();
        if( recyclerView==null ) return;

        int count = recyclerView.getChildCount();

        String transitionName = null;
        View view = null;

        for (int i = 0; i < count; ++i) {
            view = recyclerView.getChildAt(i);
            // Matches against raw adapter positions of the visible children; if no child matches,
            // transitionName stays null.
            if (position == recyclerView.getChildAdapterPosition(view)) {
                transitionName = view.getTransitionName();
                break;
            }
        }

        // Photo entries are dropped even when no child matched, so a reenter never carries a
        // photo.
        removeAllPhotos(sharedElements);

        if(TextUtils.isEmpty(transitionName)) return;

        // The name read from the child is mapped to that child's root view rather than to the
        // child itself.
        sharedElements.put(transitionName, view.findViewById(R.id.root));
    }

    // identifies the activity by its presenter service instance
    private int hashCode(BaseActivity activity){
        return activity.getSystemService(Presenter.PRESENTER_SERVICE).hashCode();
    }
    private static void removeAllPhotos(Map<String, View> sharedElements){
        // Keys are matched by prefix, so every name that begins with this string counts as a
        // photo.
        String photo = App.the().getResources().getString(R.string.transition_photo);
        Map.Entry<String, View> entry;
        // Removal goes through the iterator so that entries can be deleted while the map is
        // traversed without a ConcurrentModificationException.
        for( Iterator<Map.Entry<String, View>> iterator = sharedElements.entrySet().iterator() ; iterator.hasNext() ; ){
            entry = iterator.next();
            if(entry.getKey().startsWith(photo)){
                iterator.remove();
            }
        }
    }

}
