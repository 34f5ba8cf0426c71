/*
 * Fills the mission header in the app bar: backdrop image, circular logo, deadline text, title,
 * partner subtitle and photo count. All of these come from the Mission that arrives through
 * onCoordinatedData. onHeaderCreated must run first to bind the views and create the placeholder;
 * until then onDataUpdate does nothing. The last mission shown is kept so that a tap on the photo
 * count can post it on the bus.
 */
package com.obvitro.ui.decorator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.utils.CircleTransform;
import com.cybetor.obvitro.plus.utils.FormatUtils;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.transition.SettingsEditProfileTransition;
import com.obvitro.ui.util.ArrayListWithData;
import com.obvitro.ui.util.BitmapCache;
import com.obvitro.ui.util.MissionPrettyTime;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class MissionHeaderDecorator extends BindableDeco implements Deco.DataCoordinatorDecorator, Deco.HeaderInstigator {

    @BindView(R.id.backdrop)
    ImageView backdrop;
    @BindView(R.id.logo)
    ImageView logo;
    @BindView(R.id.mission_time)
    TextView time;
    @BindView(R.id.mission_photos)
    TextView photos;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.subtitle)
    TextView subtitle;

    /**
     * Last mission shown; it is null until data has arrived, and that null is what gets posted if
     * the photo count is tapped earlier.
     */
    Mission _mission;

    public MissionHeaderDecorator(){
        super();
    }

    VectorDrawableCompat placeholder;
    @Override
    public void onHeaderCreated(View v, AppBarLayout appBarLayout) {
        // The placeholder is created before binding so it exists for the first onDataUpdate call.
        placeholder = VectorDrawableCompat.create(v.getResources(), R.drawable.vc_missions_placeholder_header_64, v.getContext().getTheme());
        ButterKnife.bind(this, v);
    }

    @Override
    public void onDropView(View view) {
        placeholder = null;
        super.onDropView(view);
    }

    @Override
    public void onCoordinatedData(Object data) {
        if (data instanceof ArrayListWithData) {
            onDataUpdate((Mission) ((ArrayListWithData) data).getData());
        }
    }

    private void onDataUpdate(Mission mission) {

        // A null backdrop means the header views are not bound yet.
        if (backdrop == null || mission == null) {
            return;
        }

        _mission = mission;
        Photo photo = mission.headerPhoto;
        // Backdrop source order: a cached bitmap first, then a Picasso load sized to the laid-out
        // backdrop, then a plain primary color when the view has no size yet or there is no header
        // photo.
        Bitmap bitmap = BitmapCache.ofMission().get(mission);

        if(bitmap != null){
            BitmapDrawable drawable = new BitmapDrawable(backdrop.getResources(), bitmap);
            backdrop.setImageDrawable(drawable);
        } else if( photo != null && backdrop.getWidth() > 0 && backdrop.getHeight() > 0 ){
            int width = backdrop.getWidth();
            int height = backdrop.getHeight();
            String thumbnailUrl = Tools.getThumbnailPathByWidth(width, photo);
            Picasso.get().load(thumbnailUrl).tag(App.PICASSO_TAG).resize(width, height).centerCrop().placeholder(R.color.colorPrimary).error(R.color.colorPrimary).into(backdrop);
        } else {
            backdrop.setImageResource(R.color.colorPrimary);
        }

        if( !TextUtils.isEmpty(mission.filename) ){
            Picasso.get().load(mission.filename).tag(App.PICASSO_TAG).placeholder(placeholder).centerCrop().resizeDimen(R.dimen.user_profile_image_big, R.dimen.user_profile_image_big).transform(CircleTransform.get()).into(logo);
        } else {
            // Cancelling a pending load keeps an earlier mission's logo from replacing the
            // placeholder once that load finishes.
            Picasso.get().cancelRequest(logo);
            logo.setImageDrawable(placeholder);
        }

        // The NullPointerException catch covers a null status, which a switch on a String rejects,
        // and null views; any texts not yet set are left as they were.
        try {
            // The deadline is in milliseconds, as DateParser gives it.
            long distance = mission.deadline - System.currentTimeMillis();
            // Completed and expired statuses always show the expired label. Any other status shows
            // the remaining time only when the deadline is positive and still ahead, so a deadline
            // of 0 or one in the past shows the expired status text instead.
            boolean expired = distance <= 0;
            switch (mission.status) {
                case "EXPIRED":
                case "COMPLETED":
                    time.setText(R.string.expired);
                    break;
                default:
                    CharSequence txt = (mission.deadline > 0 && !expired) ? new MissionPrettyTime().format(new Date(mission.deadline))
                                                                          : App.the().getResources().getString(R.string.mission_status_expired);
                    time.setText(txt.toString().trim());
                    break;
            }

            title.setText(mission.title);
            subtitle.setText(TextUtils.isEmpty(mission.partnerName) ? "" : App.the().getResources().getString(R.string.missions_by, mission.partnerName));
            // A totalPhotos of Long.MIN_VALUE marks an unknown count and blanks the label.
            photos.setText(((mission.album == null) || (mission.album.totalPhotos == Long.MIN_VALUE)) ? "" : photoCount((int) mission.album.totalPhotos));
        } catch (NullPointerException e) {

        }
    }

    /**
     * Counts of zero or below read "0" with the plural label, exactly 1 uses the singular label,
     * and larger counts are formatted by FormatUtils before the plural label.
     */
    static String photoCount(int count) {
        final Resources res = App.the().getResources();
        if (count <= 0) {
            return "0 " + res.getString(R.string.label_photos);
        } else if (count == 1) {
            return "1 " + res.getString(R.string.label_photo);
        } else {
            return FormatUtils.formatLongNumber(count) + " " + res.getString(R.string.label_photos);
        }
    }

    @OnClick(R.id.mission_photos)
    public void onTapPhotos(View v) {
        bus.post(new OnTap.MissionHeader(_mission, v, 1)
                        .addTransitionClass(SettingsEditProfileTransition.class));
    }

    @Override
    public int getHeaderViewLayoutId() {
        return R.layout.view_missions_header;
    }
}
