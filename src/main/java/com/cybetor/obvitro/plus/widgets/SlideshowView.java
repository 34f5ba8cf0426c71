/*
 * Shows one photo as a slideshow page. Photos that NSFW.isSafe rejects are hidden behind a
 * tappable overlay unless the current user owns them. setPhoto chooses between the image and the
 * overlay, loadPhoto reuses a single low/high-resolution drawable on the image view, and
 * cancelLoading stops that drawable's request. Tapping the overlay loads and reveals the photo,
 * then notifies a weakly held listener, which also receives double taps on the image.
 */
package com.cybetor.obvitro.plus.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.drawables.PicassoLoHiResDrawable;
import com.cybetor.obvitro.plus.utils.NSFW;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.sdk.Photo;
import com.obvitro.ui.view.AdvImageView;

import java.lang.ref.WeakReference;

public class SlideshowView extends FrameLayout {
    @BindView(R.id.image) AdvImageView imageView;
    @BindView(R.id.nsfw_overlay) NSFWOverlayView nsfwOverlayView;

    Photo photo;
    /**
     * Held weakly so the view does not keep the listener alive; null when no listener has been
     * set.
     */
    WeakReference<Listener> _listener;

    public SlideshowView(Context context) {
        super(context);
        init();
    }

    public SlideshowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideshowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflates the layout into this view before binding, so the image, the overlay and the
        // overlay's click handler exist when setPhoto runs.
        LayoutInflater.from(getContext()).inflate(R.layout.view_slideshow, this, true);
        ButterKnife.bind(this);
        
        nsfwOverlayView.setVisibility(GONE);
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;

        // check for nsfw photos
        if (photo == null ||
                NSFW.isSafe(photo) ||
                App.isSelf(photo.user)) {
            nsfwOverlayView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);

            if (photo != null) {
                loadPhoto();
            } else {
                imageView.setImageDrawable(null);
            }
        } else {
            // show nsfw view
            nsfwOverlayView.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
        }
    }

    public Photo getPhoto() {
        return photo;
    }

    private void loadPhoto() {
        // The first load creates the drawable; later loads reuse it, so the image view is expected
        // to hold either this drawable type or nothing.
        PicassoLoHiResDrawable lohiDraw = (PicassoLoHiResDrawable) imageView.getDrawable();
        if (lohiDraw == null) {
            lohiDraw = new PicassoLoHiResDrawable();
            imageView.setImageDrawable(lohiDraw);
        }
        // Passes both the low-resolution url and the chosen high-resolution url, with the photo's
        // dimensions truncated to int.
        lohiDraw.load(photo.photoUrl, Tools.optimalHiRes(photo), (int) photo.width, (int) photo.height);
    }

    public void cancelLoading() {
        PicassoLoHiResDrawable lohiDraw = (PicassoLoHiResDrawable) imageView.getDrawable();
        if (lohiDraw != null) {
            lohiDraw.cancelRequest();
        }
    }

    @OnClick(R.id.nsfw_overlay) void revealPhoto(View v) {
        loadPhoto();
        nsfwOverlayView.reveal(photo, imageView);

        // Any exception from the callback is swallowed, including the one raised when no listener
        // was set or the listener has been collected.
        try {
            _listener.get().onPhotoRevealed(photo);
        } catch (Exception ex) {
            // ignore callback
        }
    }

    public void setListener(Listener listener) {
        _listener = listener != null ? new WeakReference<>(listener) : null;
        // The same listener, or null, is passed straight through for double taps on the image.
        imageView.setOnDoubleTapListener(listener);
    }

    public interface Listener extends AdvImageView.OnTapListener {
        void onPhotoRevealed(Photo photo);
    }
}
