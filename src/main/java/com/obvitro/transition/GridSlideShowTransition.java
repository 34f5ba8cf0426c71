/*
 * Links a grid to a slideshow pager. After creation, it opens the pager at the stored position,
 * and before finishing, it returns the current page as the activity result under the position key.
 */
package com.obvitro.transition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cybetor.obvitro.plus.R;

public class GridSlideShowTransition extends AbstractGridTransition {

    public GridSlideShowTransition() {}

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        ViewPager vp = (ViewPager) getActivity().findViewById(R.id.pager);
        if( vp!=null && position>0 ){
            PagerAdapter pagerAdapter = vp.getAdapter();
            // the adapter may not hold the item yet
            if( pagerAdapter!=null && pagerAdapter.getCount()>position ){
                vp.setCurrentItem(position, false);
            }
        }
        // Reset even when no page was set, so the stored position is used at most once.
        position = -1;
    }

    @Override
    public void beforeFinishAfterTransition() {
        ViewPager vp = (ViewPager) getActivity().findViewById(R.id.pager);
        if( vp != null ){
            Intent returnIntent = new Intent();
            returnIntent.putExtra("NavIntent.key.position", vp.getCurrentItem() );
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
        }
    }

}
