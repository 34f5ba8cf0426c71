/*
 * Turns the toolbar's navigation button into a way back to the Start activity. onTakeView binds
 * the toolbar with ButterKnife and sets this class as the navigation click listener. onDropView
 * clears that listener and unbinds, so each view goes through take first and drop second. A click
 * goes to onArrow, which rebuilds the task stack on Start, plays the frag_in/frag_out animation
 * and finishes the current activity.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.TaskStackBuilder;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.Start;
import com.obvitro.activity.BaseActivity;
import com.obvitro.ui.decorator.blueprint.BasePresenter;

public class ToolbarWebRequestDecorator extends Deco implements View.OnClickListener, BasePresenter.TheArrow {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    Unbinder unbinder;

    @Override
    public void onTakeView(View view, Bundle savedState) {
        // Binds against the decorated presenter's view, not the view argument, so the toolbar must
        // be found inside that view.
        unbinder = ButterKnife.bind(this, getDecorated().view());
        toolbar.setNavigationOnClickListener(this);
    }

    @Override
    public void onDropView(View view) {
        toolbar.setNavigationOnClickListener(null);
        if(unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onClick(View v) {
        onArrow(v);
    }

    @Override
    public void onArrow(View view) {
        Activity activity = BaseActivity.findActivity(view.getContext());
        // When no Activity can be found for the view's context, the tap does nothing.
        if(activity!=null) {
            Intent upIntent = new Intent(activity, Start.class);
            TaskStackBuilder.create(activity)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
            activity.overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
            activity.finish();
        }
    }
}
