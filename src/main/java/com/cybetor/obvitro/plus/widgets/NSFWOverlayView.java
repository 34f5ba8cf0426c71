package com.cybetor.obvitro.plus.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.drawables.CenteredDrawable;
import com.obvitro.sdk.Photo;

/**
 * Covers a photo marked as sensitive with a grey area and the NSFW mask in the middle. A tap
 * (handled by the owner) reveals the photo.
 */
public class NSFWOverlayView extends View {

    /**
     * Both fades use the same duration, so the image comes in while the overlay goes out.
     */
    static final long REVEAL_MS = 300;

    private final CenteredDrawable background;

    public NSFWOverlayView(Context context) {
        this(context, null);
    }

    public NSFWOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NSFWOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        background = new CenteredDrawable(getResources().getDrawable(R.drawable.nsfw_mask));
        // Fully opaque at first, so nothing of the photo shows through.
        background.setBackgroundColor(getResources().getColor(R.color.txt_greyed), 255);
        setBackground(background);
        // Clickable, so taps on the overlay don't reach the views beneath it.
        setClickable(true);
    }

    /**
     * Color and alpha of the grey area, e.g. the placeholder tone of the photo.
     */
    public void setBackgroundColor(int rgb, int alpha) {
        background.setBackgroundColor(rgb, alpha);
        invalidate();
    }

    /**
     * Shows the image under the overlay and fades the overlay out.
     */
    public void reveal(Photo photo, final View image) {
        if (image != null) {
            image.setVisibility(VISIBLE);
            // Visibility and alpha are both set before the next frame, so the image never flashes
            // at full alpha.
            image.setAlpha(0f);
            image.animate().alpha(1f).setDuration(REVEAL_MS).start();
        }
        animate().alpha(0f).setDuration(REVEAL_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Alpha is restored once the overlay is gone, so setting it visible again shows it
                // fully opaque.
                setVisibility(GONE);
                setAlpha(1f);
            }
        }).start();
    }
}
