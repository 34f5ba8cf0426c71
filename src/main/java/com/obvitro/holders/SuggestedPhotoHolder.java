/*
 * Shows one suggested photo as a square card with a remove badge whose scale is driven by a
 * spring. create() binds the views, reads the profile flag and builds the close icon and the
 * spring. bind() resets the animated state through clear(), sizes the card from the context's
 * "side" value, then fits the photo inside it. enterHintMode and exitHintMode move the spring's
 * target between 1 and 0, and hintListener turns each spring value into a badge scale. A tap posts
 * a suggested-photo popup event on the bus.
 */
package com.obvitro.holders;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.obvitro.bus.BusService;
import com.obvitro.filters.GeometryUtils;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.SuggestedPhotos;
import com.obvitro.ui.util.ExistanceDrawable;
import com.obvitro.ui.view.AdvImageView;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.io.File;

@Layout(R.layout.square_image_card)
public class SuggestedPhotoHolder
        extends GenericHolder<SuggestedPhotos.QGroup>
        implements AdvImageView.OnTapListener {

    /**
     * Badge scale that clear() restores, and the lower bound passed to GeometryUtils.scale in
     * hintListener.
     */
    public static final float SCALED_DOWN_SIZE = 0.5f;
    /**
     * Name of the system service queried in bind() for the card's side length in pixels.
     */
    public static final String SIDE = "side";
    public Bus bus;
    @BindView(com.obvitro.addon.R.id.image) public AdvImageView imageView;
    @BindView(R.id.remove) public ImageView remove;
    public Spring spring;
    int itemsInternalPadding;
    private boolean isProfile = false;
    private String id = null;
    private Drawable placeholder;
    private VectorDrawableCompat closeDrawable;
    private ExistanceDrawable existanceDrawable;
    /**
     * Passes each spring value through GeometryUtils.scale with the bounds 0.5 and 1, then applies
     * the result to both axes of the remove badge.
     */
    SimpleSpringListener hintListener = new SimpleSpringListener(){
        @Override
        public void onSpringUpdate(Spring spring) {
            float value = (float) spring.getCurrentValue();
            float scale = GeometryUtils.scale(value, SCALED_DOWN_SIZE, 1);
            remove.setScaleX(scale);
            remove.setScaleY(scale);
        }
    };

    /**
     * True from enterHintMode until exitHintMode; repeated calls in the same mode return early and
     * do not retarget the spring.
     */
    boolean hintMode = false;

    public SuggestedPhotoHolder(View view) {
        super(view);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);
        bus = BusService.get(getContext());
        isProfile = ((Presenter)this.getContext().getSystemService(Presenter.PRESENTER_SERVICE)).getArguments().getBoolean("Navigate.KEY_IS_PROFILE", false);
        // Transparent color at half alpha; loadImage replaces it when a different group is bound.
        placeholder = new ColorDrawable(0x00000000);
        placeholder.setAlpha(255 / 2);

        itemsInternalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.smartpicker_internal_padding);

        closeDrawable = VectorDrawableCompat.create(getContext().getResources(), R.drawable.vc_close,getContext().getTheme());
        remove.setImageDrawable(closeDrawable);


        // Each holder gets its own SpringSystem and spring, which move only toward the end values
        // set by the hint methods.
        spring = SpringSystem.create().createSpring();
        spring.addListener(hintListener);
        spring.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(20, 40));
        imageView.setOnDoubleTapListener(this);
        existanceDrawable = new ExistanceDrawable();
    }

    @Override
    public void bind(SuggestedPhotos.QGroup group, int i) {
        clear();

        // The cast to int throws if the context's service returns something other than an Integer,
        // and a null result fails on unboxing.
        Object pos = getContext().getSystemService(SIDE);
        int side = (int) pos;

        // The card is wider than tall by itemsInternalPadding. Clipping is turned off so child
        // views can draw outside their bounds.
        itemView.getLayoutParams().width = itemsInternalPadding+side;
        itemView.getLayoutParams().height = side;
        ((ViewGroup)itemView).setClipToPadding(false);
        ((ViewGroup)itemView).setClipChildren(false);

        // Resetting id keeps the next group from reusing this empty drawable as its placeholder.
        if (group == null) {
            id = null;
            imageView.setImageDrawable(new ColorDrawable(0));
            remove.setVisibility(View.GONE);
            return;
        }

        // An IllegalStateException from loading is swallowed, and the views keep whatever state
        // loadImage reached.
        try {
            loadImage(side, group);
        } catch (IllegalStateException e) {
            // image loading failures are ignored
        }
    }

    private void loadImage(int side, SuggestedPhotos.QGroup group) {
        remove.setVisibility(View.VISIBLE);
        if (group != null && !TextUtils.isEmpty(group.path)) {
            int width;
            int height;
            // Fits the photo inside side. A 300 by 600 photo with side 200 has aspect 2, giving
            // 100 wide by 200 tall; a 600 by 300 photo gives 200 wide by 100 tall.
            float aspect = (float) group.height / group.width;

            if (aspect <= 1) {
                height = (int) (side * aspect);
                width = side;
            } else {
                height = side;
                width = (int) (side / aspect);
            }
            imageView.getLayoutParams().width = width;
            imageView.getLayoutParams().height = height;
            if (width > 0 && height > 0) {

                // When the same group is bound again, the current drawable becomes the placeholder
                // so the shown image stays up while reloading. A new group instead gets a
                // placeholder in its colorBg color.
                if (TextUtils.equals(id, group.id)) {
                    placeholder = imageView.getDrawable();
                } else {
                    id = group.id;
                    placeholder = new ColorDrawable(0x00000000);
                    placeholder.setAlpha(255 / 2);
                    ((ColorDrawable)placeholder).setColor(group.colorBg);
                }

                Picasso.get().load(new File(group.path))
                        .placeholder(placeholder)
                        .error(existanceDrawable.setImageAndGroup(group.path, group.id))
                        .resize(width, height)
                        .into(imageView);
            }
        } else {
            imageView.setImageDrawable(null);
        }
    }

    @Override
    public void onTap(AdvImageView view) {
        // The tap is ignored until a group has been bound.
        if (bus != null && data != null) {
            bus.post(new OnTap.PhotoPopup(6, ((SuggestedPhotos.QGroup) data).path, position, isProfile, false, view.getContext()).suggested());
        }
    }

    public void enterHintMode() {
        if (hintMode) {
            return;
        }
        hintMode = true;

        spring.setEndValue(1);
    }

    public void exitHintMode() {
        if (!hintMode) {
            return;
        }
        hintMode = false;

        spring.setEndValue(0);
    }

    /**
     * Resets the image's alpha and vertical offset and shrinks the badge to SCALED_DOWN_SIZE. It
     * leaves the spring and hintMode untouched.
     */
    public void clear() {
        ViewCompat.setAlpha(imageView, 1f);
        ViewCompat.setTranslationY(imageView, 0);
        remove.setScaleX(SCALED_DOWN_SIZE);
        remove.setScaleY(SCALED_DOWN_SIZE);
    }

    @Override
    public void onDoubleTap(AdvImageView view) {

    }
}
