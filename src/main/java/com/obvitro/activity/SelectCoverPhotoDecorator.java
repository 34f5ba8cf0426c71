/*
 * Decorator for a photo-picking screen that returns the tapped photo to the caller as the activity
 * result. onCreate first sets RESULT_CANCELED, so leaving without a choice reports a cancellation,
 * and on Lollipop and later installs DefaultTransition for all four window transitions. The
 * decorator listens on the bus only between onResume and onPause. SubmitToMission ignores taps and
 * returns a photo only when proceed is called.
 */
package com.obvitro.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.obvitro.bus.BusService;
import com.obvitro.events.OnTapPhoto;
import com.obvitro.sdk.Photo;
import com.obvitro.transition.DefaultTransition;
import com.obvitro.ui.util.BitmapCache;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class SelectCoverPhotoDecorator extends ActivityDeco
{
	private Bus bus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		getDecorated().setResult(Activity.RESULT_CANCELED);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			setLollipopTransition(getDecorated());
	}
	
	@TargetApi(21)
	private static void setLollipopTransition(Activity shareActivity) {
		shareActivity.getWindow().setExitTransition(new DefaultTransition(1, null));
		shareActivity.getWindow().setEnterTransition(new DefaultTransition(2, null));
		
		shareActivity.getWindow().setReenterTransition(new DefaultTransition(4, null));
		shareActivity.getWindow().setReturnTransition(new DefaultTransition(3, null));
	}

	@Override
	protected void onResume() {
		bus = BusService.get(getDecorated());
		
		if (bus != null) {
			bus.register(this);
		}
	}
	
	@Override
	protected void onPause() {
		if (bus != null) {
			bus.unregister(this);
			bus = null;
		}
	}
	
	@Override
	public boolean backPressed()
	{
		// On Lollipop and later this returns false and leaves the press unconsumed. Older versions
		// finish here with the backward slide animation and return true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return false;
		} else {
			getDecorated().finish();
			getDecorated().overridePendingTransition(R.anim.frag_in_back, R.anim.frag_out_back);
			return true;
		}
	}
	
	@Subscribe public void onTapPhoto(OnTapPhoto component) {
		// Drops the cached bitmap stored under the transition_photo string before the screen
		// closes.
		BitmapCache.get().remove(App.the().getResources().getString(R.string.transition_photo));

		Intent result = new Intent();
		Bundle bundle = new Bundle();
		// The photo is nested inside a bundle stored under the navigationIntentBundle extra, so
		// the caller has to unwrap two levels.
		bundle.putSerializable("NavIntent.key.photo", component.getData());
		result.putExtra("NavigationIntent.key.navigationIntentBundle", bundle);
		getDecorated().setResult(Activity.RESULT_OK, result);
		getDecorated().finish();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			getDecorated().overridePendingTransition(R.anim.frag_in_back, R.anim.frag_out_back);
	}

	public static class SubmitToMission extends SelectCoverPhotoDecorator {
		/**
		 * The empty override replaces the parent's handler, so tap events no longer set a result
		 * or finish the screen.
		 */
		@Subscribe @Override
		public void onTapPhoto( OnTapPhoto unused) {}

		/**
		 * Follows the same result-and-finish path as a tap, but with a photo supplied by the
		 * caller.
		 */
		public void proceed(Photo data) {
			BitmapCache.get().remove(App.the().getResources().getString(R.string.transition_photo));

			Intent result = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("NavIntent.key.photo", data);
			result.putExtra("NavigationIntent.key.navigationIntentBundle", bundle);
			getDecorated().setResult(Activity.RESULT_OK, result);
			getDecorated().finish();

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				getDecorated().overridePendingTransition(R.anim.frag_in_back, R.anim.frag_out_back);
		}
    }
}
