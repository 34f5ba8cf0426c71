/*
 * Base for decorators that run one action after the view's first layout. On view take it records
 * the host activity, the path argument and a presenter. If the path parses to a URI, it also
 * records that URI's cardId query parameter. It then runs act() at the next global layout.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.obvitro.extensions.XStringBaseKt;
import com.obvitro.mortar.MortarActivity;

public abstract class CallToActionDecorator extends BindableDeco implements ViewTreeObserver.OnGlobalLayoutListener
 {

	Activity activity;
	String path;
	Bundle arguments;

	boolean acted = false;
	String cardId;
	Presenter presenter;

	public Bundle getArguments() {
		// A bundle set with setArguments takes precedence over the decorated screen's arguments.
		return arguments == null ? getDecorated().getArguments() : arguments;
	}

	public void setArguments(Bundle args) {
		arguments = args;
	}

	 @Override
	 public void onTakeView(View view, Bundle savedInstanceState) {
		 super.onTakeView(view, savedInstanceState);

		 view.getViewTreeObserver().addOnGlobalLayoutListener(this);

		 activity = MortarActivity.findActivity(view.getContext());
		 path = getArguments().containsKey("NavIntent.key.path")
				 ? getArguments().getString("NavIntent.key.path")
				 : null;
		 presenter = CallToActionInSituDecoratorKt.findMePresenter(this);


		 if(path != null) {
			 Uri uri = XStringBaseKt.pathAsUri(path);
			 if(uri != null) {
				 cardId = uri.getQueryParameter("cardId");
			 }
		 }

	 }

	 @Override
	 public void onDropView(View view) {
		 activity = null;
		 view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		 super.onDropView(view);
	 }

	@Override
	public void onGlobalLayout() {
		tryAct();
	}

	protected abstract void act();

	 public void tryAct() {
		 // acted is never reset, so act() runs at most once per instance, even across later
		 // layouts and new views.
		 if (acted) return;
		 acted = true;
		 act();
	 }

}
