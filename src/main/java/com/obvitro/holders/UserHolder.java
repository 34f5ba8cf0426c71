/*
 * Shows one user row, with a round avatar, a name, a handle and a follow button, and reports taps
 * on an event bus. create() must run once before any bind: it looks up the views, gets the bus,
 * sizes the avatar for phone or tablet, builds the two-state button drawable and enlarges the
 * button's touch area after layout. bind() and setUser() copy the user's fields into the string
 * and flag fields, and fillData() pushes those fields to the views. setButtonSelected() keeps the
 * drawable's state in step with the follow flag. It uses previousId so that a rebind cannot cut
 * short a running animation.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.drawables.CirclePlaceholder;
import com.cybetor.obvitro.plus.drawables.SlidingDrawable;
import com.cybetor.obvitro.plus.utils.CircleTransform;
import com.obvitro.base.App;
import com.obvitro.base.ConstantsBase;
import com.obvitro.bus.BusService;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.events.OnTapUser;
import com.obvitro.extensions.XNumberKt;
import com.obvitro.features.base.R;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.sdk.User;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

public class UserHolder extends GenericHolder<User> implements View.OnClickListener {

    /**
     * One shared transform for every row; it crops the loaded avatar to a circle.
     */
    private static final CircleTransform circle = CircleTransform.get();

    // UI
    ImageView image;
    TextView txtTitle;
    TextView txtSubtitle;
    Button button;

    // Drawables
    private SlidingDrawable buttonDrawable;
    private CirclePlaceholder circlePlaceholder;

    // Event bus
    private Bus bus;

    // Strings
    private String url;
    private String title;
    private String subtitle;

    // Flags
    boolean buttonIsVisible;
    boolean isInviteMode;
    boolean buttonIsChecked;
    boolean isInvited;
    boolean isTablet;

    // utils
    private Resources r;
    /**
     * Id of the user whose button state was last applied; it starts empty, which is the same value
     * getCurrentId() returns while no user is bound.
     */
    String previousId = "";
    /**
     * Pixel edge of the square avatar. It is fixed in create() and used both to pick the thumbnail
     * URL and to resize the loaded image.
     */
    private int avatarSize;

    public UserHolder(View itemView) {
        super(itemView);
    }

    /**
     * Subclasses override this to force a layout; the base version asks the device info for the
     * view.
     */
    protected boolean isTablet() {
        return DeviceInfo.get(itemView).isTablet;
    }

    /**
     * On a tablet the avatar width is (screen width - dp(136) * cols - dp(32)) / cols, and the row
     * is stacked vertically and centred. If dp(136) gives 272 px, dp(32) gives 64 px, cols is 3
     * and the screen is 1600 px, the result is (1600 - 816 - 64) / 3 = 240 px.
     */
    @Override
    public void create() {
        // init views
        image = (ImageView) itemView.findViewById(R.id.user_album_profile_pic);
        txtTitle = (TextView) itemView.findViewById(R.id.user_album_username);
        txtSubtitle = (TextView) itemView.findViewById(R.id.user_album_handle);
        button = (Button) itemView.findViewById(R.id.user_album_button);

        // set listeners
        itemView.setOnClickListener(this);
        image.setOnClickListener(this);
        button.setOnClickListener(this);

        // set event bus
        bus = BusService.get(getContext());

        // init resources
        r = App.the().getResources();
        circlePlaceholder = new CirclePlaceholder();

        // config avatar size
        isTablet = isTablet();
        if (!isTablet) {
            avatarSize = r.getDimensionPixelSize(R.dimen.user_album_image_size);
        } else {
            ((LinearLayout)itemView.findViewById(R.id.user_album_root)).setGravity(Gravity.CENTER_HORIZONTAL);
            float cols = (float) r.getInteger(R.integer.number_grid_cols);
            avatarSize = (int) ((DeviceInfo.get(itemView).widthPixels - XNumberKt.getDp(128 + 8/*half margin*/) * cols - XNumberKt.getDp(16 * 2)) / cols);
            ((LinearLayout) itemView.findViewById(R.id.user_album_root)).setOrientation(LinearLayout.VERTICAL);
        }

        // get the drawables
        buttonDrawable = new SlidingDrawable(
                ResourcesCompat.getDrawable(r, R.drawable.vc_plus_24dp, null),
                ResourcesCompat.getDrawable(r, R.drawable.vc_checkmark_white, null),
                ResourcesCompat.getDrawable(r, R.drawable.xml_material_background_round_grey, null),
                ResourcesCompat.getDrawable(r, R.drawable.xml_material_background_round_transparent, null));

        // set them
        if (isTablet) {
            buttonDrawable.setDisableInDrawing(true);
            button.setAllCaps(true);
        }
        button.setBackgroundDrawable(buttonDrawable);

        // enlarge the button's touch area
        itemView.post(new Runnable() {
            // This runs after layout has been posted, so the parent's and the button's sizes are
            // already measured and not zero.
            @Override
            public void run() {
                Rect parentRect = new Rect();
                button.getHitRect(parentRect);
                int height = ((View) button.getParent()).getHeight();
                // inset is half the height gap between the parent and the button. For example, a
                // parent of 120 px and a button of 80 px give 20.
                int inset = (height - parentRect.height()) / 2;
                // Negative insets grow the rectangle: sideways by margin_normal_big, and up and
                // down by the computed gap, so the hit area fills the parent's height.
                parentRect.inset(-button.getResources().getDimensionPixelOffset(R.dimen.margin_normal_big), -inset);
                // The delegate is installed on the parent, because the parent is the view that
                // forwards touches inside the grown rectangle to the button.
                if (View.class.isInstance(button.getParent())) {
                    TouchDelegate touchDelegate = new TouchDelegate(parentRect, button);
                    ((View) button.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * Position is ignored; the row depends only on the user.
     */
    @Override
    public void bind(User user, int position) {
        setUser(user);
    }

    public void setUser(User user) {
        // A null user blanks the row and hides the button instead of keeping the previous user's
        // content.
        if (user == null) {
            clearData();
            return;
        }

        // The button's checked state mirrors whether the user is already followed.
        buttonIsChecked = user.following;

        title = user.fullname;
        subtitle = user.nickname;
        url = user.thumbUrl(avatarSize);
        // The button is hidden on the signed-in user's own row.
        buttonIsVisible = !AccountUtils.isSelf(user.id);

        // apply text and icon
        fillData();

        // fillData() has already applied this when the button is visible; this call applies it
        // even when the button is hidden. It passes false, so no animation plays.
        setButtonSelected(buttonIsChecked, false);
    }

    /**
     * Shows the pressed-state circle in place of an avatar and clears both texts.
     */
    private void clearData() {
        image.setImageResource(R.drawable.xml_pressed_state_circle);
        txtTitle.setText("");
        txtSubtitle.setText("");
        button.setVisibility(View.GONE);
    }

    /**
     * The avatar is requested only when the delegate's connectivity flag is true; otherwise the
     * image view keeps whatever it last showed.
     */
    private void fillData() {
        if (App.delegate().getCanIntoInternetz()) {
            // The tablet placeholder is coloured and the phone placeholder uses alpha, both
            // derived from the URL. A failed load falls back to the profile icon.
            Picasso.get()
                    .load(url)
                    .tag(ConstantsBase.PICASSO_TAG)
                    .placeholder(isTablet ? circlePlaceholder.setColor(url) : circlePlaceholder.setAlpha(url))
                    .transform(circle)
                    .resize(avatarSize, avatarSize)
                    .error(R.drawable.vc_nav_profile)
                    .into(image);
        }

        txtTitle.setText(title);
        txtSubtitle.setText(subtitle);

        // When visible, the button's state is reapplied without animation.
        if (buttonIsVisible) {
            button.setVisibility(View.VISIBLE);
            setButtonSelected(buttonIsChecked, false);
        } else {
            button.setVisibility(View.GONE);
        }

    }

    /**
     * Clicks before create() has set the bus are ignored.
     */
    @Override
    public void onClick(View view) {
        // The bus is set only in create(), so it can be null before that.
        if (bus == null) {
            return;
        }

        // get the id
        int viewId = view.getId();
        // A click on the row itself is mapped to -1 so that it is handled like a click on the root
        // or the avatar.
        if (view.equals(itemView)) {
            viewId = -1;
        }

        // Row, root and avatar clicks post a plain user tap with the value 1.
        if (Arrays.asList(new Integer[]{-1, R.id.user_album_root, R.id.user_album_profile_pic}).contains(viewId)) {
            bus.post(new OnTapUser(this, view, 1));
        } else if (R.id.user_album_button == viewId && AccountUtils.hasAccount()) {
            // Only a click on the button with an account present starts the follow toggle. The
            // drawable animates because fromUser is true.
            setButtonSelected(!data.following, true);
            bus.post(new OnTapUser.Follow(this, view, !data.following)); // can do data.following because it was not toggled yet
        }
    }

    /**
     * Returns the bound user's id, or an empty string when no user is bound.
     */
    private String getCurrentId() {
        if (data != null)
            return data.id;
        return "";
    }

    /**
     * selected picks drawable state 1 (checked) or 0. fromUser decides whether the change
     * animates.
     */
    private void setButtonSelected(boolean selected, boolean fromUser) {
        // A non-user update is dropped while an animation runs for the same user, so rebinding
        // that user mid-toggle keeps the animation. A different user's id passes this check.
        if (buttonDrawable.isAnimating() && !fromUser && previousId.equals(getCurrentId())) {
            return;
        }

        // Only tablets show a text label: "follow" when unchecked, and no text when checked.
        if (isTablet) {
            if (selected) {
                button.setText(null);
            } else {
                button.setText(R.string.action_follow);
            }
        }


        buttonDrawable.setState(selected ? 1 : 0, fromUser);
        // This records which user's state was applied last, for the check above.
        previousId = getCurrentId();
    }
}
