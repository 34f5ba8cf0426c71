/*
 * Sends page-view tracking for the decorated activity. On a fresh creation it initialises
 * analytics and replays a tracking action bundled in the intent extras. On each resume it reports
 * the presenter's page name and subscribes to the bus until pause, so ViewPager page changes are
 * also reported as page views.
 */
package com.obvitro.activity;

import android.os.Bundle;

import com.cybetor.obvitro.plus.utils.BlackBox;
import com.cybetor.obvitro.plus.utils.Log;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.bus.BusService;
import com.obvitro.traktor.TraktorBundler;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.ViewPagerDecorator;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class TrackPageDecorator extends ActivityDeco
{
    Bus bus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs only on a fresh creation; missing extras throw, and the exception is swallowed.
        if( savedInstanceState == null ) try {
            BlackBox.tryInitAmplitude();
            final Bundle tracker = getDecorated().getIntent().getExtras().getBundle("com.cybetor.obvitro.plus.utils.Track.Key.actionBundle");
            if( tracker != null ) {
                TraktorBundler.unbundleAndDispatch(tracker);
            }
        } catch( Exception e ){}
    }

    @Override
	protected void onResume()
	{
        Presenter presenter = (Presenter) getDecorated().getSystemService(BasePresenter.PRESENTER_SERVICE);
        // A missing presenter shows up here as a NullPointerException and is only logged; other
        // exception types are not caught.
        try {
			Track.page(presenter.getTrackPageName(), getDecorated());
        } catch( NullPointerException e ) {
            Log.d( TrackPageDecorator.class , "NO TRACKING PAGE" );
        }

        bus = BusService.get(getDecorated());
		if (bus != null) {
			bus.register(this);
		}
	}
	
	@Override
	protected void onPause()
	{
		if (bus != null) {
			bus.unregister(this);
			bus = null;
		}
	}
	
	@Subscribe public void onPageChange(ViewPagerDecorator.OnTrackPageChange component) {
		Track.page(component.pageName, getDecorated());
	}
}
