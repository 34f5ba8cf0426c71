/*
 * Shows one mission entry as a large photo with the author's avatar, full name and @nickname
 * underneath. bind passes the photo and the given width to loadImage, which caps the size, lays
 * out the views and starts a Picasso load with a placeholder. Tap handling depends on which
 * drawable is currently showing: taps are ignored while the loading drawable is up, they retry
 * after an error, and otherwise they post a bus event. A tap on the user frame posts the same
 * event type with code 2 instead of 1.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.drawables.CenteredDrawable;
import com.cybetor.obvitro.plus.drawables.CirclePlaceholder;
import com.cybetor.obvitro.plus.drawables.IntrinsicSizeDrawable;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.bus.BusService;
import com.obvitro.events.OnTapPhoto;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.sdk.Photo;
import com.obvitro.ui.decorator.MissionDataCoordinator;
import com.obvitro.ui.util.BitmapCache;
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.ui.view.AnimationRunner;
import com.obvitro.util.PhotoCardUtilsKt;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Locale;

@Layout(R.layout.view_mission_contender)
public class MissionContenderHolder extends GenericHolder<MissionDataCoordinator.MContender> implements AdvImageView.OnTapListener {

    @BindView(R.id.contender_image)   AdvImageView image;
    @BindView(R.id.contender_avatar)   ImageView avatar;
    @BindView(R.id.contender_fullname) TextView fullname;
    @BindView(R.id.contender_nickname) TextView nickname;
    @BindView(R.id.contender_user_frame) View userFrame;

    Bus bus;
    Resources r;

    /**
     * URL of the thumbnail last requested; picassoRequest loads from it, so loadImage must set it
     * first.
     */
    private String cachedUrl;
    private CenteredDrawable loadingDrawable, errorDrawable;
    private CirclePlaceholder circlePlaceholder;
    private int baseGreyColor;


    public MissionContenderHolder(View v) {
        super(v);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);
        bus = BusService.get(getContext());
        r = getContext().getResources();

        // One listener receives both single and double taps, so guests get neither the tap-to-open
        // nor the double-tap like on the image.
        if (App.the().hasAccount()) {
            image.setOnDoubleTapListener(this);
        }

        baseGreyColor = r.getColor(R.color.txt_greyed);
        loadingDrawable = new CenteredDrawable(r.getDrawable(R.drawable.photoview_photo_loading));
        errorDrawable = new CenteredDrawable(r.getDrawable(R.drawable.photoview_photo_retry));
        circlePlaceholder = new CirclePlaceholder();

        loadingDrawable.setBackgroundColor(baseGreyColor, 0); // 0 is transparent it seems
        image.setImageDrawable(loadingDrawable);
        // An empty avatar placeholder is shown until bind supplies a user.
        avatar.setImageDrawable(circlePlaceholder.setAlpha("empty"));
    }

    @Override
    public void bind(MissionDataCoordinator.MContender k, int position) {

        // Partial data leaves the previous row's image and names in place rather than clearing
        // them.
        if (k != null && k.photo != null && k.photo.user != null) {
            PhotoCardUtilsKt.setHeaderAvatar(k.photo.user, avatar, circlePlaceholder);
            loadImage(k.photo, k.width);

            fullname.setText(k.photo.user.fullname);
            nickname.setText(String.format(Locale.US, "@%s", k.photo.user.nickname));
        }
    }

    private void loadImage(Photo p, int w) {
        if (p == null) {
            return;
        }
        // Width and height are each capped at 4096px, and the height is computed from the capped
        // width; for example a width of 5000 becomes 4096 before the rounded height is worked out.
        w = w > 4096 ? 4096 : w;
        int h = Tools.getRoundedPhotoHeight(p, w);
        h = h > 4096 ? 4096 : h;

        cachedUrl = Tools.getThumbnailPathByDimensions(w, h, p);
        // Alpha derived from the URL string tints the grey placeholder and error backgrounds.
        int alpha = Tools.stringToAlpha(cachedUrl);

        image.getLayoutParams().height = h;
        image.getLayoutParams().width = w;
        // The user frame matches the photo width so the name strip lines up under the image.
        userFrame.getLayoutParams().width = w;
        
        if(UserAgreementFragment.canIntoInternetz()){
            picassoRequest(p, alpha).into(image);
        }
    }

    private RequestCreator picassoRequest(Photo p, int alpha) {
        Bitmap cachedBitmap = BitmapCache.ofPhotos().get(p);
        Drawable d;
        // On a cache miss the loading drawable is shown; on a hit the cached bitmap is wrapped so
        // it reports the target size as its intrinsic size and fills the laid-out box.
        if (cachedBitmap==null) {
            d = loadingDrawable.setBackgroundColor(baseGreyColor, alpha);
        } else {
            d = new IntrinsicSizeDrawable(new BitmapDrawable(itemView.getResources(), cachedBitmap),
                    image.getLayoutParams().width,
                    image.getLayoutParams().height);
        }
        return Picasso.get()
                .load(cachedUrl)
                .tag(App.PICASSO_TAG)
                .config(App.BITMAP_CONFIG)
                .placeholder(d)
                .error(errorDrawable.setBackgroundColor(baseGreyColor, alpha));
    }

    @Override
    public void onTap(AdvImageView view) {
        // Comparing with the shared loading and error drawables tells which state the image is in,
        // because Picasso shows those exact instances as placeholder and error.
        if (loadingDrawable.equals(image.getDrawable())) {
            // block taps, image is loading
            return;
        }
        if (errorDrawable.equals(image.getDrawable())) {
            // attempt reload when broken image is tapped
            try {
                // The retry reuses the current item's photo and width; any failure is swallowed so
                // a tap can't crash the list.
                loadImage(getData().photo, getData().width);
            } catch (Throwable ignored) {
            }
        } else if (null != bus) {
            bus.post(new OnTap.MissionContender(this, image, 1));
        }
    }

    // double tap
    @Override
    public void onDoubleTap(AdvImageView view) {
        if (null != bus) {
            // Posts a like with code 11 for the bound photo and position, then plays a heart pop
            // over the image if an AnimationRunner is available.
            bus.post(new OnTapPhoto.Like(getData().photo, image, 11, true, true, getDataPosition()));
            AnimationRunner ar = AnimationRunner.get(image.getContext());
            if (ar != null) {
                ar.animatePop(R.drawable.photoview_bigheart, image);
            }
        }
    }

    @OnClick(R.id.contender_user_frame)
    public void onUserTap(){
        if (null != bus) {
            bus.post(new OnTap.MissionContender(this, image, 2));
        }
    }
}
