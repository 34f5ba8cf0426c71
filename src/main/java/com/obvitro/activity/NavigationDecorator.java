/*
 * Decorator that sets window transitions named in the launching intent and turns Navigate bus
 * events into activity starts. It is registered on the bus only between onStart and onStop.
 * onNavigate checks the route bundle first for a Flutter target, then for an in-place
 * call-to-action. Otherwise it picks a main, translucent or dialog intent, copies the route into
 * its extras, may set an explicit activity class, and starts it with or without a request code. A
 * routing activity finishes only when onNavigate runs to its end.
 */
package com.obvitro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.view.View;

import com.cybetor.obvitro.plus.navi.Navigate;
import com.obvitro.base.App;
import com.obvitro.base.AppDelegate;
import com.obvitro.bus.BusService;
import com.obvitro.extensions.XActivityKt;
import com.obvitro.extensions.XBundleKt;
import com.obvitro.features.base.R;
import com.obvitro.mortar.MortarActivity;
import com.obvitro.ui.decorator.CallToActionDecorator;
import com.obvitro.ui.decorator.CallToActionInSituDecoratorKt;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class NavigationDecorator extends ActivityDeco {
	
	private static final String KEY_TRANSITION_ID_ENTER = "NavigationDecorator.key.transitionIdEnter";
	private static final String KEY_TRANSITION_ID_EXIT = "NavigationDecorator.key.transitionIdExit";
	
	private Bus bus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Dialog-style activities keep their default window transitions.
		if (XActivityKt.isDialog(getDecorated()))
			return;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			try {
				// A missing extra reads as -1, and only positive ids are inflated; an id that
				// fails to inflate throws, is swallowed, and leaves the default transition in
				// place.
				int transitionIdEnter = getDecorated().getIntent().getIntExtra(KEY_TRANSITION_ID_ENTER, -1);
				int transitionIdExit = getDecorated().getIntent().getIntExtra(KEY_TRANSITION_ID_EXIT, -1);

				if (transitionIdEnter > 0)
				{
					getDecorated().getWindow().setEnterTransition(TransitionInflater.from(getDecorated()).inflateTransition(transitionIdEnter));
				}

				if (transitionIdExit > 0)
				{
					getDecorated().getWindow().setExitTransition(TransitionInflater.from(getDecorated()).inflateTransition(transitionIdExit));
				}

			} catch (Exception e) {}
		}
    }
	
	@Override
	protected void onStart() {
		// Looked up again on each start and dropped on stop, so Navigate events are handled only
		// while the activity is started.
		bus = BusService.get(getDecorated());
		
		if (bus != null) {
			bus.register(this);
		}
	}
	
	@Override
	protected void onStop()
	{
		if (bus != null) {
			bus.unregister(this);
			bus = null;
		}
	}

	/**
	 * True only when the route carries a CTA and either the CTA is in situ for the current path or
	 * the two paths match without their query strings; for example, "shop/item?id=3" and
	 * "shop/item" both reduce to "shop/item". Any exception, such as a missing path extra, gives
	 * false.
	 */
	public static boolean shouldCTA( Bundle bundle, MortarActivity decorated ) {
		try {
			if(bundle.containsKey("NavigationIntent.key.CTA")){
				final String path = decorated.getExtras().getString("NavIntent.key.path").split("\\?") [0];
				if(CallToActionInSituDecoratorKt.isCtaInSitu(bundle, path)){
					return true;
				}else{
					return TextUtils.equals(bundle.getString("NavIntent.key.path").split("\\?") [0], path);
				}
			}
		}catch(Exception e){

		}
		return false;
	}

	/**
	 * Creates the CTA class through its no-argument constructor, attaches it to the content view
	 * for a single tryAct, then detaches it. Any Throwable is ignored, so a failing CTA simply
	 * does nothing.
	 */
	public static void runCTA(Bundle bundle, Activity decorated) {
		try {
			Class<CallToActionDecorator> clazz = (Class<CallToActionDecorator>) bundle.getSerializable("NavigationIntent.key.CTA");
			final CallToActionDecorator decorator = clazz.newInstance();
			View view = decorated.findViewById(android.R.id.content);
			decorator.setArguments(bundle);
			decorator.onTakeView(view, null);
			decorator.tryAct();
			decorator.onDropView(view);
		}catch(Throwable t){

		}
	}

	/**
	 * Only checks that both keys are present; an empty flutterPath is rejected later in
	 * runFlutter.
	 */
	public static boolean shouldFlutter(Bundle bundle, MortarActivity decorated) {
		try {
			if(bundle.containsKey("flutter") && bundle.containsKey("flutterPath")) {
				return true;
			}
		}catch(Exception e){

		}
		return false;
	}

	public static void runFlutter(Bundle bundle, MortarActivity decorated) {
		try {
			String flutterPath = bundle.getString("flutterPath");
			if (TextUtils.isEmpty(flutterPath)) {
				return;
			}
			// If decorated is not a BaseActivity, the cast throws and the exception is caught, so
			// nothing is launched.
			App.delegate().launchFlutterView((BaseActivity)decorated, flutterPath);
		}catch(Exception e){
		}
	}
	
	@Subscribe
	public void onNavigate(Navigate navigate) {
		Context context = getDecorated();
		AppDelegate appDelegate = App.delegate();
		
		Intent intent = appDelegate.intentMain(context);
		intent.addFlags(navigate.flags);
		Bundle routerBundle = navigate.route();

		// Flutter and CTA routes return early, so the routing activity is never finished on these
		// paths.
		if( shouldFlutter( routerBundle, getDecorated() ) ) {
			runFlutter( routerBundle, getDecorated() );
			return;
		} else {
			if (shouldCTA(routerBundle, getDecorated())) {
				runCTA(routerBundle, getDecorated());
				return;
			}

			if (navigate.requestCode > 0) {
				
				// Code 66 replaces the intent with the translucent one, which does not receive
				// navigate.flags; 3321 rebuilds the plain main intent and adds the flags again.
				if (navigate.requestCode == 66) {
					intent = appDelegate.intentMainTranslucent(context);

				} else if (navigate.requestCode == 3321) {
					intent = appDelegate.intentMain(context);
					intent.addFlags(navigate.flags);

				} else if (navigate.requestCode == 62540) {
					// Code 62540 starts through startActivityPreLollipop, which applies the slide
					// animation unless noTransition is set, and returns before the finish check.
					startActivityPreLollipop(appDelegate.intentMain(context), navigate.route(), navigate.requestCode, navigate.noTransition);
					return;

				} else {
					if (routerBundle.getSerializable("navigate.key.revealDecorator") != null) {
						// with a reveal decorator, open in the translucent container
						intent = appDelegate.intentMainTranslucent(context);
					}
				}
				
				// The explicit class is set before the route is copied into the extras; the
				// request-code branch never applies the slide animation.
				injectRouterClass(getDecorated(), intent, routerBundle);
				intent.putExtras(routerBundle);
				getDecorated().startActivityForResult(intent, navigate.requestCode);
				
			} else {

				// Reveal routes return early, so the routing activity stays alive; dialog routes
				// use the dialog intent and do not get an explicit class injected.
				if (routerBundle.getSerializable("navigate.key.revealDecorator") != null) {
					Intent revealIntent = appDelegate.intentMainTranslucent(context);
					injectRouterClass(getDecorated(), revealIntent, routerBundle);
					revealIntent.putExtras(routerBundle);
					getDecorated().startActivity(revealIntent);
					return;
				} else if (XBundleKt.isDialog(routerBundle)) {
					Intent revealIntent = appDelegate.intentDialog(context);
					revealIntent.putExtras(routerBundle);
					getDecorated().startActivity(revealIntent);
				} else {
					startActivityPreLollipop(intent, routerBundle, -1, navigate.noTransition);
				}
			}
		}
		
		if (appDelegate.isRoutingActivity(getDecorated())) {
			getDecorated().finish();
		}
	}
	
	/**
	 * Copies the route into the intent and sets the explicit class if one is given. It starts for
	 * a result only when requestCode is positive; callers pass -1 for none. It then overrides the
	 * pending transition with frag_in and frag_out unless noTransition is set.
	 */
	private void startActivityPreLollipop(Intent intent, Bundle routerBundle, int requestCode, boolean noTransition)
	{
		intent.putExtras(routerBundle);
		injectRouterClass(getDecorated(), intent, routerBundle);
		
		if (requestCode > 0) {
			getDecorated().startActivityForResult(intent, requestCode);
		} else {
			getDecorated().startActivity(intent);
		}
		
		if(!noTransition) {
			getDecorated().overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
		}
	}

	public static void injectRouterClass(Activity decorated, Intent intent, Bundle routerBundle) {
		if (routerBundle.containsKey("NavigationIntent.key.activityClass")) {
			// When the route names an activity class, it replaces the target the intent already
			// had.
			intent.setClass(decorated, (Class<?>) routerBundle.getSerializable("NavigationIntent.key.activityClass"));
		}
	}
}
