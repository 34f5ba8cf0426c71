/*
 * Binds a Mission into a grid card: title, partner, time left, a prize line chosen by status, a
 * header backdrop and a circular logo, both fetched through Picasso. create() runs once per holder
 * to bind the views and cache the bus, resources, column count, slot size and placeholder, and
 * bind() relies on those cached values for each mission shown. Tapping the backdrop hands a
 * MissionTap to Tools.materialTap, which later posts an OnTapMission with the holder and its
 * backdrop for a transition.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.utils.CircleTransform;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.bus.BusService;
import com.obvitro.events.OnTapMission;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.ui.decorator.MissionColumnsDecorator;
import com.obvitro.ui.util.MissionPrettyTime;
import com.obvitro.ui.view.AdvImageView;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Date;

@Layout(R.layout.view_mission)
public class MissionHolder extends GenericHolder<Mission> {

    /**
     * Name under which create() asks the context's getSystemService for the
     * MissionColumnsDecorator.Size; a context that does not answer it leaves size null.
     */
    public static final String SIZE = MissionHolder.class.getSimpleName() + ".Size";

    @BindView(R.id.missions_title) TextView title;
    @BindView(R.id.missions_subtitle) TextView subtitle;
    @BindView(R.id.missions_time) TextView time;
    @BindView(R.id.missions_prize) TextView prize;
    @BindView(R.id.backdrop) AdvImageView backdrop;
    @BindView(R.id.missions_logo) ImageView logo;

    public Bus bus;
    /**
     * Set on each bind from the mission deadline; true when the deadline is at or before the
     * current time.
     */
    private boolean isExpired;
    Resources resources;
    private int gridCols;
    /**
     * Vector placeholder built once in create() and reused for the logo, both while a logo loads
     * and when a mission has no logo file.
     */
    VectorDrawableCompat placeholder;
    /**
     * Slot dimensions for the backdrop; when null, bind leaves the backdrop width alone and
     * requests no header image.
     */
    MissionColumnsDecorator.Size size;

    public MissionHolder(View view) {
        super(view);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);
        bus = BusService.get(getContext());
        resources = getContext().getResources();
        gridCols = resources.getInteger(R.integer.missions_grid_cols);
        // The cast succeeds only if the object registered under SIZE is a
        // MissionColumnsDecorator.Size; a null result passes through unchanged.
        size = (MissionColumnsDecorator.Size)getContext().getSystemService(SIZE);

        placeholder = VectorDrawableCompat.create(resources, R.drawable.vc_missions_placeholder_header_64, getContext().getTheme());
    }

    @Override
    public void bind(Mission data, int gridPosition) {
        // The width is written into the existing layout params so each recycled card takes the
        // current slot width.
        if (size != null) backdrop.getLayoutParams().width = size.width;

        long now = System.currentTimeMillis();

        title.setText(data.title);
        subtitle.setText(data.partnerName);
        // The deadline is in milliseconds, as DateParser gives it.
        long timeLeft = data.deadline - now;
        // For example, a deadline equal to now gives timeLeft 0, which counts as expired and shows
        // the expired string instead of a formatted date.
        isExpired = timeLeft <= 0;
        CharSequence timeText;
        if(isExpired){
            timeText = resources.getString(R.string.expired);
        } else {
            timeText = new MissionPrettyTime().format(new Date(data.deadline));
        }
        time.setText(timeText.toString().trim());

        // OPEN shows the mission's own prize caption, trimmed, or an empty text when the caption
        // is null or empty; EXPIRED and COMPLETED show fixed strings about the winners.
        switch (data.status) {
            case "OPEN":
                prize.setText(!(TextUtils.isEmpty(data.prizeCaption)) ? data.prizeCaption.trim() : "");
                break;
            case "EXPIRED":
                prize.setText(R.string.winners_comming_soon);
                break;
            case "COMPLETED":
                prize.setText(R.string.check_out_the_winners);
                break;
        }

        // With no header photo the pending backdrop request is cancelled and the image cleared, so
        // a recycled view does not show another mission's header. The logo is bound below either
        // way.
        if (data.headerPhoto == null) {
            Picasso.get().cancelRequest(backdrop);
            backdrop.setImageResource(0);
        } else {
            if (size != null) {
                loadWithSize(data);
            }
            isExpired = data.deadline<System.currentTimeMillis();
        }
        // The logo URL comes from data.filename; it is resized to the profile_image dimension,
        // center-cropped and cut to a circle, with the shared placeholder shown until it arrives.
        if (!TextUtils.isEmpty(data.filename)) {
            Picasso.get()
                    .load(data.filename)
                    .tag(App.PICASSO_TAG)
                    .centerCrop()
                    .resizeDimen(R.dimen.profile_image, R.dimen.profile_image)
                    .placeholder(placeholder)
                    .transform(CircleTransform.get())
                    .into(logo);
        } else {
            // Cancelling first stops an earlier logo request for this recycled view from replacing
            // the placeholder later.
            Picasso.get().cancelRequest(logo);
            logo.setImageDrawable(placeholder);
        }
    }

    /**
     * Requests the header thumbnail that best matches the slot, then scales and center-crops it to
     * exactly size.width by size.height. Callers must ensure that size and data.headerPhoto are
     * non-null.
     */
    public void loadWithSize(Mission data) {
        // When canIntoInternetz() is false nothing is requested and the backdrop keeps its current
        // image.
        if (!UserAgreementFragment.canIntoInternetz()) {
            return;
        }

        final Photo photo = data.headerPhoto;
        // The float cast keeps the fraction. For example, an 800 wide and 1200 high photo gives
        // 1.5, and if that exceeds size.ratio() the width-based thumbnail is chosen.
        float ratio = (float) photo.height / photo.width;
        // taller than the slot: fit by width, otherwise fit by height
        String url = ratio > size.ratio()
                   ? Tools.getThumbnailPathByWidth(size.width, photo)
                   : Tools.getThumbnailPathByHeight(size.height, photo)
                ;

        Picasso.get()
                    .load(url)
                    .resize(size.width, size.height)
                    .centerCrop()
                    .tag(App.PICASSO_TAG)
                    .config(App.BITMAP_CONFIG)
                    .placeholder((Drawable)null)
                    .into(backdrop);
    }

    @OnClick(R.id.backdrop)
    public void onClick(final View v) {
        // The task holds the holder only weakly, so a delayed tap does not keep a recycled or
        // destroyed holder alive.
        Runnable task = new MissionTap(MissionHolder.this);
        Tools.materialTap(task);
    }

    /**
     * Runnable handed to Tools.materialTap that posts the tap event on the bus when it runs.
     */
    public static class MissionTap implements Runnable {
      WeakReference<MissionHolder> _missionHolder;
      public MissionTap(MissionHolder avatarHolder) {
        this._missionHolder = new WeakReference<MissionHolder>(avatarHolder);
      }

      @Override
      public void run() {
        // If the holder has been collected, get() returns null and the resulting exception is
        // caught, so nothing is posted; any other failure while posting is dropped the same way.
        try {
          MissionHolder missionHolder = _missionHolder.get();
          BusService.get(missionHolder.getContext()).post(
              new OnTapMission(missionHolder, missionHolder.backdrop)
                  .addTransition(missionHolder.backdrop));
        } catch (Throwable e) {}
      }
    }
}
