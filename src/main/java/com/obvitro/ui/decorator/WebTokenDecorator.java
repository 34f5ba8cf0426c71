/*
 * Obtains a web access token for the signed-in account and posts the URL from the arguments, with
 * the token added as query parameter "a", to be loaded. Taking the view either reuses a stored
 * token or queues a POST to /v2/auth/webToken on the shared request queue. The queue's status
 * callbacks then store the token and post the URL. On failure they report the error and close the
 * activity.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.widgets.Advice;
import com.obvitro.activity.BaseActivity;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.oauth.Auth;
import com.obvitro.sdk.ObviTro;

import mortar.MortarScope;

public class WebTokenDecorator extends BindableDeco implements
		ObservableRequestQueue.Listener {

	/**
	 * Static, so isOngoing and the cancel on scope exit match token requests from any
	 * WebTokenDecorator, not only this one.
	 */
	private static final Object TOKEN_REQUEST_TAG = new Object();
	private static final String KEY_TOKEN = WebTokenDecorator.class
			.getCanonicalName() + ".key.token";

	private String originalUrl;
	private String token;

	@Override
	protected void onEnterScope(MortarScope scope) {
		super.onEnterScope(scope);
		originalUrl = getDecorated().getArguments().getString(
				"NavigationIntent.key.url");
		App.queue.registerListener(this);
	}

	@Override
	public void onTakeView(View view, Bundle savedInstanceState) {
		super.onTakeView(view, savedInstanceState);

		if (token != null) {
			postUrl();
		} else {
			// No second request is queued while one with this tag is pending, e.g. when the view
			// is taken again before the response; the listener registered on scope entry still
			// receives that response.
			if (!isOngoing()) {
				MjolnirRequest req = (MjolnirRequest) ObviTro
						.path("/v2/auth/webToken").with(App.the().account())
						.post().objectOf(Auth.class).build();
				req.setTag(TOKEN_REQUEST_TAG);
				App.queue.add(req);
			}
		}
	}

	@Override
	protected void onExitScope() {
		App.queue.unregisterListener(this);
		App.queue.cancelAll(TOKEN_REQUEST_TAG);
		super.onExitScope();
	}

	private boolean isOngoing() {
		for (Request<?> req : App.queue.ongoing()) {
			if (itsMe(req.getTag()))
				return true;
		}
		return false;
	}

	private boolean itsMe(Object tag) {
		return TOKEN_REQUEST_TAG.equals(tag);
	}

	@Override
	public void onStatusUpdate(Request request, int state, Object extra) {
		if (!itsMe(request.getTag()))
			return;

		switch (state) {
		case 1: // failed
			Advice.AcidCat().throwsUp((Throwable) extra);
			finish();
			break;
		case 2: // done
			if (extra instanceof Auth) {
				token = ((Auth) extra).access_token;
				postUrl();
			}
			break;
		}

	}

	private void finish() {
		try {
			Activity act = BaseActivity.findActivity(
					getDecorated().view().getContext());
			if (act != null) {
				act.finish();
			}
		} catch (Exception e) {
			// nothing to do
		}
	}

	/**
	 * Without a bus nothing is posted, but the token stays stored for the next onTakeView.
	 * Example: "/page?x=1" with token T becomes "/page?x=1&a=T".
	 */
	private void postUrl() {
		if (bus == null)
			return;

		String result = Uri.parse(originalUrl).buildUpon()
				.appendQueryParameter("a", token).build().toString();
		bus.post(new UrlLoaderDecorator.LoadUrl(result));
	}
}
