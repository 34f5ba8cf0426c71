/*
 * Shows a text block from MissionDataCoordinator.MText: a headline and an optional subline whose
 * URLs and email addresses become clickable spans. create() binds the views and installs the link
 * movement method once, and bind() applies the item's background color, texts and bottom padding
 * on each use. Each text view is hidden when its text is empty.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.callback.BetterClickableSpan;
import com.cybetor.obvitro.plus.callback.BetterLinkMovementMethod;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.ui.decorator.MissionDataCoordinator;
import com.squareup.otto.Bus;

@Layout(R.layout.view_mission_text)
public class MissionTextHolder extends GenericHolder<MissionDataCoordinator.MText> {

    @BindView(R.id.mission_subline) TextView subline;
    @BindView(R.id.mission_headline) TextView headline;

    Bus bus;
    Resources resources;

    public MissionTextHolder(View view) {
        super(view);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);
        bus = BusService.get(getContext());
        resources = getContext().getResources();
        // The movement method is what lets taps reach the clickable spans; it is set once here
        // because the view is reused across binds.
        subline.setMovementMethod(new BetterLinkMovementMethod());
    }

    @Override
    public void bind(MissionDataCoordinator.MText data, int gridPosition) {
        itemView.setBackgroundColor(data.bgColor);

        headline.setText(data.headline);

        if (TextUtils.isEmpty(data.subline)){
            subline.setVisibility(View.GONE);
        } else {
            subline.setVisibility(View.VISIBLE);
            // The subline is wrapped in a SpannableStringBuilder so spans can be added, and its
            // links are colored with the two green button colors.
            subline.setText(BetterClickableSpan.createUrlEmailLinks(
                getContext(),
                new SpannableStringBuilder(data.subline),
                ContextCompat.getColor(getContext(), R.color.colorButtonGreen_active),
                ContextCompat.getColor(getContext(),  R.color.colorButtonGreen_disabled_grey), false));
        }

        if (TextUtils.isEmpty(data.headline)){
            headline.setVisibility(View.GONE);
        } else {
            headline.setVisibility(View.VISIBLE);
            headline.setText(data.headline);
        }

        // Only the bottom padding comes from the data; the other three sides keep their current
        // values.
        itemView.setPadding(
            itemView.getPaddingLeft(),
            itemView.getPaddingTop(),
            itemView.getPaddingRight(),
            data.bottomPadding);
    }
}
