/*
 * Shows a coachmark header at the top of a recycler list while folder suggestions are on and the
 * user has not closed it. setupRecycler inserts a BannerFactory header at position 0 and waits,
 * through a SafeViewTreeObserver, for the recycler to get a width. Once the ImageView has a size,
 * the header's background image is loaded with Picasso. setHidden removes or re-adds the header.
 * The close button saves a flag, which makes isDismissed and configFor turn the coachmark down
 * from then on, and it shrinks and fades the header.
 */
package com.obvitro.ui.decorator;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Persistence;
import com.cybetor.obvitro.plus.utils.SafeViewTreeObserver;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.base.App;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.indexer.Roll;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.router.AbstractRouter;
import com.obvitro.util.ResourceViewFactory;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class SuggestedPhotosCoachmark extends Deco implements ViewTreeObserver.OnGlobalLayoutListener {

    public static final String KEY_SUGGESTED_PHOTOS_COACHMARK = "SuggestedPhotosCoachmark.KEY_SUGGESTED_PHOTOS_COACHMARK";

    private WrapAdapter wrapAdapter;
    private RecyclerView recyclerView;

    BannerFactory bannerFactory;

    private SafeViewTreeObserver viewTreeObserver;

    /**
     * When true, setupRecycler does not create a header.
     */
    private boolean isHidden;

    @Override
    public void setupRecycler(RecyclerView recycler, WrapAdapter wrapAdapter, GenericAdapter adapter) {
        // Set before the dismiss check, so the adapter reference is kept even when no header is
        // added.
        this.wrapAdapter = wrapAdapter;

        if(isDismissed()) {
            return;
        }


        // DETACH OLD ONES
        if(bannerFactory != null) {
            // A previous factory and observer are released first, so repeated setupRecycler calls
            // do not stack headers or listeners.
            bannerFactory.unbind();
            bannerFactory = null;
        }
        if(viewTreeObserver != null) {
            viewTreeObserver.unregister();
            viewTreeObserver = null;
        }

        // START THE NEW PROCESS (eventually)
        viewTreeObserver = new SafeViewTreeObserver(recycler, this);
        viewTreeObserver.register();
        this.recyclerView = recycler;

        // If hidden, no factory is made here; setHidden(false) then returns early because
        // bannerFactory is null, so the header appears only after a later setupRecycler call.
        if(!isHidden) {
            bannerFactory = new BannerFactory();
            wrapAdapter.addHeaderFactory(0, bannerFactory);
        }
    }

    @Override
    public void onDropView(View v) {
        if(bannerFactory != null) {
            bannerFactory.unbind();
            bannerFactory = null;
        }
        if(viewTreeObserver != null) {
            viewTreeObserver.unregister();
            viewTreeObserver = null;
        }

        wrapAdapter = null;
        recyclerView = null;

        super.onDropView(v);
    }

    @Override
    public void onGlobalLayout() {
        // The listener stays registered until the recycler has a non-zero width.
        if(recyclerView == null || recyclerView.getWidth() == 0) return; // recycler not alive or just waiting for a width

        viewTreeObserver.unregister();
        viewTreeObserver = null;

        try {
            // Tries the load again now that the list is laid out. If bannerFactory is null or
            // unbound, the error is swallowed.
            bannerFactory.loadBackground();
        } catch (Throwable t) {
            // in case of crazy async stuff this might not be reachable
            // just ignore
        }
    }

    /**
     * The same gate as the banner decorator, plus a check that the user has not closed the
     * coachmark.
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object router, Bundle args) {
        return Roll.canIHaz() && App.delegate().getFolder_suggestions()
                && !Persistence.getB(KEY_SUGGESTED_PHOTOS_COACHMARK);
    }

    /**
     * Coachmark can be dismissed by the user.
     *
     * @return True if coachmark is dismissed or folder suggestions are disabled, false otherwise.
     */
    public boolean isDismissed() {
        return !App.delegate().getFolder_suggestions()
                || Persistence.getB(KEY_SUGGESTED_PHOTOS_COACHMARK);
    }

    public void setHidden(boolean hidden) {
        // Setting the same value again changes nothing.
        if(isHidden == hidden) return;
        isHidden = hidden;

        // The flag is still saved, so it applies on the next setupRecycler.
        if(wrapAdapter == null || bannerFactory == null) return; // adapter is not yet ready to show the coachmark

        try {
            if(isHidden) {
                // DO NOT RENDER
                wrapAdapter.removeHeaderFactory(bannerFactory, true);
            } else {
                // RENDER
                wrapAdapter.addHeaderFactory(0, bannerFactory);
            }
        } catch (Throwable t) {
            // recycler detached from it's adapter for some reason or the other
        }
    }

    /**
     * Inflates the coachmark layout as a list header. onCreated wires the close button, adds a
     * WeCanDraw layout listener, and tries loading the background at once in case it already has a
     * size.
     */
    final static class BannerFactory extends ResourceViewFactory {

        @BindView(R.id.background)
        ImageView background;

        public BannerFactory() {
            super(R.layout.suggested_photos_coachmark);
        }

        @Override
        protected void onCreated(final View view) {
            view.findViewById(R.id.suggested_photos_coachmark_x).setOnClickListener(new RemoveBannerClickListener(view));
            view.getViewTreeObserver().addOnGlobalLayoutListener(new WeCanDraw(view, this));

            loadBackground();
        }

        /**
         * Returns false when background is null or not yet measured.
         */
        boolean isReadyToDraw() {
            try {
                return background.getWidth() > 0 && background.getHeight() > 0;
            } catch (Throwable t) {
                return false;
            }
        }

        void loadBackground() {
            if(!isReadyToDraw()) return;

            try {
                // The thumbnail URL is chosen for the view's width. Picasso resizes the image to
                // the view's exact size and centre-crops it.
                String url = Tools.getThumbnailPathByWidth(background.getWidth(), "dba9d829848bbaab8191a2b1e17a9f2063d78e7c-1457413410403");
                Picasso.get().load(url).resize(background.getWidth(), background.getHeight()).centerCrop().into(background);
            } catch (Throwable t) {
                // ignore
            }
        }

        /**
         * Holds the view and the factory weakly. It removes itself on the first layout pass where
         * the background has a positive size, then loads the image.
         */
        static class WeCanDraw implements ViewTreeObserver.OnGlobalLayoutListener {
            final WeakReference<View> view;
            final WeakReference<BannerFactory> bannerFactory;
            WeCanDraw(View view, BannerFactory bannerFactory) {
                this.view = new WeakReference<>(view);
                this.bannerFactory = new WeakReference<>(bannerFactory);
            }

            @Override
            public void onGlobalLayout() {
                try {

                    BannerFactory factory = bannerFactory.get();
                    if (factory.isReadyToDraw()) {
                        view.get().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        factory.loadBackground();
                    }

                } catch (Throwable t) {
                    // in case of crazy async stuff this might not be reachable
                    // just ignore
                }
            }
        }
    }

    /**
     * Holds the header view weakly, so the click and animation listeners do not keep it alive.
     */
    private static class RemoveBannerClickListener implements View.OnClickListener {

        private WeakReference<View> weakBanner;

        public RemoveBannerClickListener(View banner) {
            weakBanner = new WeakReference<>(banner);
        }

        @Override
        public void onClick(View view) {
            if (weakBanner.get() == null) {
                return;
            }

            // Saved before the animation starts, so the coachmark stays dismissed even if the
            // animation never finishes.
            Persistence.setB(SuggestedPhotosCoachmark.KEY_SUGGESTED_PHOTOS_COACHMARK, true);

            final AnimatorSet animatorSet = new AnimatorSet();

            // The height shrinks from its current value down to the status bar height, while the
            // alpha fades from 1 to 0. Both run for 200 ms.
            ValueAnimator shrinkAnimation = ValueAnimator.ofInt(weakBanner.get().getHeight(),
                    DeviceInfo.get(view.getContext()).statusBarHeight);

            appendShrinkAnimationListener(shrinkAnimation);

            final ValueAnimator fadeOutAnimation = ValueAnimator.ofFloat(1.0f, 0.0f);
            appendFadeOutAnimationListener(fadeOutAnimation);

            animatorSet.playTogether(shrinkAnimation, fadeOutAnimation);
            animatorSet.setDuration(200);
            animatorSet.start();
        }

        private void appendFadeOutAnimationListener(ValueAnimator fadeOutAnimation) {
            fadeOutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (weakBanner.get() == null) {
                        return;
                    }

                    final Float alpha = (Float) valueAnimator.getAnimatedValue();
                    weakBanner.get().setAlpha(alpha);
                }
            });
        }

        private void appendShrinkAnimationListener(ValueAnimator shrinkAnimation) {
            shrinkAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (weakBanner.get() == null) {
                        return;
                    }

                    final Integer val = (Integer) valueAnimator.getAnimatedValue();
                    // The height is written on each frame, and requestLayout makes the list apply
                    // it.
                    weakBanner.get().getLayoutParams().height = val;
                    weakBanner.get().requestLayout();
                }
            });
        }
    }
}
