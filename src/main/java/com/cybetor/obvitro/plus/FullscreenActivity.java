/*
 * Shows one photo or a user's profile picture full screen in a zoomable view, entered with a
 * scale-up animation and left with a single tap. Callers build an intent with one of the
 * launchIntent overloads and usually pass it to startFromView. startFromView stores the source
 * view's bounds, the touch point and a return point as extras, then starts this activity scaling
 * up from a region of that view. onCreate turns those extras into a normalized focus point, sizes
 * the photo against the texture limit and the display, and hands a low-res URL and a sized
 * thumbnail URL to the zoom view. helper.hide() runs a second after creation and helper.show()
 * runs on the tap, which finishes at once or first zooms out and slides the image toward the
 * return point.
 */
package com.cybetor.obvitro.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.cybetor.obvitro.plus.utils.CircleTransform;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.utils.ui.SystemUiHelper;
import com.cybetor.obvitro.plus.widgets.PicassoZoomView;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.utils.Threading;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class FullscreenActivity extends Activity implements ImageViewTouch.OnImageViewTouchSingleTapListener {
    private static final String KEY_PHOTO = "FullscreenActivity.key.photo";
    private static final String KEY_USER = "FullscreenActivity.key.user";
    private static final String KEY_LO_RES_URL = "FullscreenActivity.key.loResUrl";
    private static final String KEY_RETURN_POINT = "FullscreenActivity.key.returnPoint";
    private static final String KEY_START_RECT = "FullscreenActivity.key.startRect";
    private static final String KEY_LAST_TOUCH = "FullscreenActivity.key.innerRect";
    private static final String KEY_ZOOMED_OUT = "FullscreenActivity.key.zoomedOut";
    public static final String KEY_NO_ANIMATION = "FullscreenActivity.key.noAnimation";

    /**
     * noAnimation comes from the public KEY_NO_ANIMATION extra; when true the tap finishes without
     * the return animation. zoomedOut is read from its extra and forwarded to the view before
     * loading.
     */
    boolean noAnimation, zoomedOut=false;
    private PicassoZoomView image;
    /**
     * Starts at 2048. onCreate replaces it with Tools.getGLMaxTextureSize(), and
     * enableSoftwareRenderingIfNecessary may raise it afterwards.
     */
    private int textureLimit = 2048;
    /**
     * Holds the helper only weakly, so the delayed post does not keep it reachable; if it has been
     * collected before the delay ends, run does nothing.
     */
    private static class HideStatusBarRunnable implements Runnable {
        private WeakReference<SystemUiHelper> weakHelper;
        public HideStatusBarRunnable(SystemUiHelper helper) {
            weakHelper = new WeakReference<>(helper);
        }

        @Override
        public void run() {
            if (weakHelper.get() != null) {
                weakHelper.get().hide();
            }
        }
    }

    /**
     * Carries only the photo and its low-res URL; the geometry extras that onCreate and the tap
     * handler read are added by startFromView.
     */
    public static Intent launchIntent(Context context, String loResUrl, Photo photo) {
        Intent intent = new Intent(context, FullscreenActivity.class);
        intent.putExtra(KEY_LO_RES_URL, loResUrl);
        intent.putExtra(KEY_PHOTO, photo);
        return intent;
    }

    public static Intent launchIntent(Context context, User user) {
        Intent intent = new Intent(context, FullscreenActivity.class);
        intent.putExtra(KEY_USER, user);
        return intent;
    }

    /**
     * Sizes the scale-up source to the display's aspect ratio and centres it on the touch point,
     * clamped inside the view. Example, portrait 1080x1920 display (ratio about 1.778) and a
     * 1080x600 view: animateRect is 337.5x600. A touch at x=900 is not past 1080-168.75=911.25, so
     * left becomes 900-168.75=731.25. A touch at x=100 is under 168.75, so left clamps to 0. The
     * caller's innerRect is changed in place: its other coordinate is reset to the view's centre.
     */
    public static void startFromView(Activity activity, View view, Intent startIntent, PointF innerRect, PointF returnPoint, boolean zoomedOut) {
        final int deviceWidth = DeviceInfo.get(activity).getDisplayRealSize().x;
        final float deviceRatio = DeviceInfo.get(activity).getDisplayRealSize().y / (float) deviceWidth;
        final boolean portrait = DeviceInfo.get(activity).isPortrait;

        // Uses the view's own coordinates, with origin 0,0, so all later points are relative to
        // the view and not to the screen.
        RectF startRect = new RectF(0f,0f,view.getWidth(), view.getHeight());
        RectF animateRect;
        // In portrait the rect takes the view's full height with the display's width-to-height
        // ratio; in landscape it takes the full width.
        if (portrait)
            animateRect = new RectF(0, 0, startRect.bottom / deviceRatio, startRect.bottom);
        else
            animateRect = new RectF(0, 0, startRect.right, startRect.right * deviceRatio);
        // With no touch point the region stays centred in the view.
        PointF animateLeftTop = new PointF(
                startRect.right / 2f - animateRect.right / 2f,
                startRect.bottom / 2f - animateRect.bottom / 2f
        );

        if (innerRect != null) {
            if (portrait) {
                if (innerRect.x < animateRect.right / 2f) {
                    animateLeftTop.x = 0f;
                } else if (innerRect.x > startRect.right - animateRect.right / 2f) {
                    animateLeftTop.x = startRect.right - animateRect.width();
                } else {
                    animateLeftTop.x = innerRect.x - animateRect.right / 2f;
                }
                innerRect.y = startRect.centerY();
            } else {
                if (innerRect.y < animateRect.bottom / 2f) {
                    animateLeftTop.y = 0f;
                } else if (innerRect.y > startRect.bottom - animateRect.bottom / 2f) {
                    animateLeftTop.y = startRect.bottom - animateRect.height();
                } else {
                    animateLeftTop.y = innerRect.y - animateRect.bottom / 2f;
                }
                innerRect.x = startRect.centerX();
            }
        }

        // innerRect may be null here; onCreate dereferences this extra and the start rect when a
        // photo opens for the first time.
        startIntent.putExtra(KEY_LAST_TOUCH, innerRect);
        startIntent.putExtra(KEY_START_RECT, startRect);
        startIntent.putExtra(KEY_RETURN_POINT, returnPoint);
        startIntent.putExtra(KEY_ZOOMED_OUT, zoomedOut);

        // The float region is truncated to whole pixels for makeScaleUpAnimation.
        ActivityCompat.startActivity(
                activity,
                startIntent,
                ActivityOptionsCompat.makeScaleUpAnimation(
                        view,
                        (int) animateLeftTop.x,
                        (int) animateLeftTop.y,
                        (int) animateRect.right,
                        (int) animateRect.bottom).toBundle());
    }

    private SystemUiHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature( Window.FEATURE_NO_TITLE);

        image = new PicassoZoomView(this);
        image.setSingleTapListener(this);
        setContentView(image);
        textureLimit = Tools.getGLMaxTextureSize();
        Point p = DeviceInfo.get(this).getDisplayRealSize();
        // Fixes the view's ratio to the display's real size, the same size used for the animation
        // and the thumbnail.
        image.setFixedViewRatio(p.x, p.y);

        noAnimation = getIntent().getBooleanExtra(KEY_NO_ANIMATION, false);
        zoomedOut = getIntent().getBooleanExtra(KEY_ZOOMED_OUT, false);

        if(getIntent().hasExtra(KEY_PHOTO)) {
            // Stays 0,0 after a state restore, so a recreated activity does not reuse the entry
            // focus point.
            PointF innerRect = new PointF(0f, 0f);

            if (savedInstanceState == null) {
                PointF lastTouch = getIntent().getParcelableExtra(KEY_LAST_TOUCH);
                RectF startRect = getIntent().getParcelableExtra(KEY_START_RECT);
                // Normalizes the touch to about -1..1 from the centre, positive to the left and
                // up. Example: start rect 1080x600 and touch (900,300) give x=(540-900)/540=-0.667
                // and y=0.
                innerRect.x = (startRect.centerX() - lastTouch.x) / (startRect.width() * 0.5f);
                innerRect.y = (startRect.centerY() - lastTouch.y) / (startRect.height() * 0.5f);
            }

            // The photo extra is checked first, so it wins when both a photo and a user are
            // present; with neither, nothing is loaded.
            loadPhoto((Photo) getIntent().getSerializableExtra(KEY_PHOTO), innerRect);
        } else if(getIntent().hasExtra(KEY_USER)) {
            loadUser((User) getIntent().getSerializableExtra(KEY_USER));
        }

        // The helper must exist before the runnable is built, because the runnable captures it in
        // its constructor.
        initSystemUiHelper();
        Threading.UI.postDelayed(new HideStatusBarRunnable(helper), 1000);
    }

    /**
     * Chooses SystemUiHelper arguments by API level, newest first; the first matching branch wins.
     */
    private void initSystemUiHelper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            helper = new SystemUiHelper(this, 3, 2);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            helper = new SystemUiHelper(this, 1, 0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            helper = new SystemUiHelper(this, 0, 0);
        }
    }

    /**
     * When either side exceeds the texture limit, the view switches to a software layer and the
     * limit is raised to 32766. loadPhoto calls this before its own size check, so that check
     * compares against the raised limit. Example: limit 4096 and a 6000x3000 photo turn on
     * software rendering, and the photo then passes unscaled.
     */
    private void enableSoftwareRenderingIfNecessary(int width, int height){
        if(height > textureLimit || width > textureLimit) {
            image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            textureLimit = 32766;
        }
    }

    /**
     * Builds a thumbnail URL sized to the smaller of the texture size and the display size, then
     * loads it together with the low-res URL.
     */
    private void loadPhoto(Photo photo, PointF innerRect) {
        String loResUrl = getIntent().getStringExtra(KEY_LO_RES_URL);
        int w = 0, h = 0;

        if(photo != null) {
            w = (int) photo.width;
            h = (int) photo.height;
        }
        float ratio = h / (float) w;
        enableSoftwareRenderingIfNecessary(w, h);
        int textureW = w, textureH = h;
        // Example with limit 32766: a 40000x10000 photo has ratio 0.25, giving texture 32766x8191.
        // A 20000x40000 photo has ratio 2, giving texture 16383x32766.
        if(h > textureLimit || w > textureLimit) {
            if (ratio < 0.5f) {   // wide photos: fit the width into the texture size
                textureW = textureLimit;
                textureH = Math.min((int) (ratio * textureLimit), textureLimit);
            } else {      // the rest tall photos
                textureW = Math.min((int) (textureLimit / ratio), textureLimit);
                textureH = textureLimit;
            }
        }

        Point p = DeviceInfo.get(this).getDisplayRealSize();
        String periscope = null;

        // min caps the texture height by the display height; max caps the texture width by the
        // display width.
        int min = Math.min(textureH, p.y);
        int max = Math.min(textureW, p.x);

        // The path ends in "h" plus min in portrait or "w" plus max in landscape. Example: texture
        // 4000x3000 on a 1080x1920 portrait display gives ".../h/1920". Without a file id the URL
        // stays null.
        if(photo != null && !TextUtils.isEmpty(photo.file_id)) {
            periscope = String.format(Locale.US, com.obvitro.sdk.Utils.photoPath() + "thumb/%s/%s/%d",
                    photo.file_id, image.isPortrait()?"h":"w", image.isPortrait()?min:max);
        }

        // Set before loadImage so the view already knows the starting zoom state when loading
        // begins.
        image.setZoomedOut(zoomedOut);
        image.loadImage(loResUrl, periscope, w, h, max, min, innerRect);
    }

    /**
     * Loads a square pair: a low-res thumbnail at the big profile-image size and a large one at
     * the display height in portrait or width in landscape. Both go through the circle transform
     * with no focus point.
     */
    private void loadUser(User user) {
        Point p = DeviceInfo.get(this).getDisplayRealSize();
        int max = image.isPortrait() ? p.y : p.x;
        image.loadImage(
                user.thumbUrl(getResources().getDimensionPixelSize(R.dimen.user_profile_image_big)),
                user.thumbUrl(max),
                max, max, max, max, CircleTransform.get(), null);
    }

    @Override
    public void onSingleTapConfirmed() {
        helper.show();
        if(noAnimation) {
            finish();
        } else {
            long delay=0;
            PointF point = getIntent().getParcelableExtra(KEY_RETURN_POINT);
            RectF startRect = getIntent().getParcelableExtra(KEY_START_RECT);

            try {
                // Maps the current zoom to 0..200 ms. Example: scale 2 with max scale 5 gives
                // (1/4)*200=50 ms, enough to animate; scale 1 gives 0 ms, so the activity just
                // finishes. If the view throws, delay stays 0.
                delay = (long) (((image.getScale()-1f) / (image.getMaxScale()-1f)) * 200f);
            } catch (Throwable ignore) {}

            // Animates only in portrait, with a return point and a delay from 50 to 250 ms;
            // otherwise it finishes directly.
            if (point != null && delay >= 50 && delay <= 250 && !DeviceInfo.get(this).isLandscape) {
                // Top of the start rect if it were centred vertically in the view. Example: a 1920
                // px view and a 600 px rect give 660; a return point at y=400 moves the image by
                // -260.
                int origTopY = (int) ((image.getHeight() - startRect.height()) / 2f); //return rect size
                int returnTopY = (int) point.y;
                image.zoomTo(image.getMinScale(), image.getWidth()/2, image.getHeight()/2, delay); //zoom out
                image.animate().translationY(returnTopY - origTopY).setDuration(delay).start(); //move down
                // Finishes after the same delay as the zoom and slide. overridePendingTransition
                // must follow finish() directly to replace the default exit animation.
                image.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    }
                }, delay);
            } else {
                finish();
            }
        }
    }
}
