/*
 * Shows one task row: a headline drawn with a shared bold paint, a subtitle, an icon picked by
 * name, a count badge and a highlighted background for new tasks. create() binds the views and
 * sets up the headline. bind() fills them from the Task. A click on the root view posts an
 * OnTap.Task event carrying this holder.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.obvitro.bus.BusService;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.LayoutWrapper;
import com.obvitro.sdk.Task;
import com.obvitro.util.FontCache;
import com.squareup.otto.Bus;

@Layout(R.layout.view_task)
@LayoutWrapper(R.layout.recycler_item_divider)
public class TaskHolder extends GenericHolder<Task> {
    /**
     * One paint shared by every TaskHolder, set up once when the class loads. It uses 16sp
     * converted to pixels with App.the()'s display metrics, plus a bold typeface and grey color.
     */
    public static final TextPaint tp = new TextPaint();
    static {
        tp.setAntiAlias(true);
        tp.setTypeface(FontCache.Companion.getSailecBold());
        Resources r = App.the().getResources();
        float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, r.getDisplayMetrics());
        tp.setTextSize(pixel);
        tp.setColor(r.getColor(R.color.greytext));
    }

    Bus bus;
    int colorTextPrimary;

    @BindView(R.id.task_subtitle) TextView subtitle;
    @BindView(R.id.task_headline) ChipsTextView headline;
    @BindView(R.id.task_icon) ImageView icon;
    @BindView(R.id.task_badge) TextView badge;

    public TaskHolder(View view) {
        super(view);
    }

    @Override
    public void create() {
        bus = BusService.get(getContext());
        ButterKnife.bind(this, itemView);
        headline.setTextPaint(tp);
        headline.setLineSpacing(1);
        colorTextPrimary = App.the().getResources().getColor(R.color.colorTextPrimary);
    }

    @Override
    public void bind(Task task, int pos) {
        // Tasks without a description are skipped, and the views keep what the previous bind set.
        if (task == null || task.description == null) {
            return;
        }

        // headline is drawn in the primary text color
        SpannableStringBuilder builder = new SpannableStringBuilder(task.description.headline);
        // The color span covers the whole headline, from 0 to its length.
        builder.setSpan(new ForegroundColorSpan(colorTextPrimary), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        headline.setText(builder);

        subtitle.setText(task.description.subline);
        icon.setImageResource(icon(task.icon));

        // A count of 2 or more always shows the badge. A count of exactly 1 shows it only for type
        // "PHOTO_PERMISSION_NEEDED". A count of 0, or no badge, hides it.
        if (task.badge != null && (task.badge.count > 1 || (task.badge.count == 1 && "PHOTO_PERMISSION_NEEDED".equals(task.type)))) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(String.valueOf(task.badge.count));
        } else {
            badge.setVisibility(View.GONE);
        }

        // A positive new_ paints the row in colorPrimary; otherwise any earlier background is
        // removed, since rows are reused.
        if (task.new_ > 0) {
            itemView.setBackgroundResource(R.color.colorPrimary);
        } else {
            itemView.setBackgroundDrawable(null);
        }
    }

    @DrawableRes
    static int icon(String icon) {
        // A switch on a null String throws NullPointerException. A name not listed here returns 0.
        switch (icon) {
            case "email":
                return R.drawable.vc_email;
            case "upload":
                return R.drawable.vc_upload;
            case "release":
                return R.drawable.vc_releases;
            case "market":
                return R.drawable.vc_payout;
            case "pkt":
                return R.drawable.vc_pkt_task;
        }
        return 0;
    }

    @OnClick(R.id.root)
    public void onTap(View view) {
        // The event carries this holder and the clicked view.
        bus.post(new OnTap.Task(this, view));
    }
}
