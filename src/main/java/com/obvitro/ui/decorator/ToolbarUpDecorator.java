package com.obvitro.ui.decorator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.obvitro.activity.BaseActivity;
import com.obvitro.base.App;
import com.obvitro.features.base.R;
import com.obvitro.ui.decorator.blueprint.BasePresenter;

/**
 * Listens to a view with id R.id.toolbar. Finds the activity where this view was inflated from. Takes upNavigate() from your listener
 */
public class ToolbarUpDecorator extends Deco implements View.OnClickListener, BasePresenter.TheArrow {
  Toolbar toolbar;

	@Override public void onTakeView(View view, Bundle savedInstanceState) {
		toolbar = view.findViewById(R.id.toolbar);
		if (null != toolbar) {
			toolbar.setNavigationOnClickListener(this);
		}
	}

	@Override public void onDropView(View view) {
		if (null != toolbar) toolbar.setNavigationOnClickListener(null);
		toolbar = null;
	}

	@Override
	public void onClick(View v) {
		onArrow(v);
	}

	@Override public void onArrow(View witness) {
		Activity activity = BaseActivity.findActivity(witness.getContext());
		if (null != activity) {
			// Parent intent is passed through the app delegate, which may replace it.
			Intent upIntent = NavUtils.getParentActivityIntent(activity);
	    upIntent = App.delegate().upIntent(activity, upIntent);
      if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
          // This activity is NOT part of this app's task, so create a new task
          // when navigating up, with a synthesized back stack.
          TaskStackBuilder.create(activity)
                  // Add all of this activity's parents to the back stack
                  .addNextIntentWithParentStack(upIntent)
                  // Navigate up to the closest parent
                  .startActivities();
      } else {
          // This activity is part of this app's task, so simply
          // navigate up to the logical parent activity.
          upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          activity.startActivity(upIntent);
          // Finishing before overriding the transition makes the back animation play for the up
          // navigation.
          activity.finish();
          activity.overridePendingTransition(R.anim.frag_in_back, R.anim.frag_out_back);
      }
		}
	}
}
