/*
 * Keeps a ViewPager and an optional TabLayout in step and turns their separate callbacks into one
 * stream of selection reports for the Listener, each tagged as a swipe, a tap or a programmatic
 * change. Tab selections are pushed to the pager through the library's
 * ViewPagerOnTabSelectedListener, and page changes reach the tabs through
 * TabLayoutOnPageChangeListener. Because each change also comes back through the other widget, the
 * shared fields viewPagerScrollState, blockPagerListenerPosition and programmaticCall decide which
 * callback reports it. After destroy() all references are null, so no other method may be called.
 */
package com.obvitro.viewpager;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class PagerTabController implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

    /**
     * Passed as the type argument of Listener.onSelected.
     */
    public static final int TYPE_SWIPE = 1;
    public static final int TYPE_TAP = 2;
    public static final int TYPE_PROGRAMMATICALLY = 3;

    private TabLayout.ViewPagerOnTabSelectedListener viewPagerOnTabSelectedListener;
    private TabLayout.TabLayoutOnPageChangeListener tabLayoutOnPageChangeListener;
    private ViewPager.OnPageChangeListener _pageListener;
    private TabLayout.OnTabSelectedListener _tabListener;
  private Listener _listener;

    /**
     * Updated on every pager scroll state change; tab callbacks use it to spot tab changes that
     * happen while the pager is settling.
     */
    private int viewPagerScrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Position of a page already reported from a tap, so its later onPageSelected echo is dropped
     * once; -1 means nothing is blocked.
     */
    private int blockPagerListenerPosition = -1;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * True only while setCurrentItem runs, so only callbacks fired synchronously inside it are
     * tagged TYPE_PROGRAMMATICALLY.
     */
    private boolean programmaticCall = false;

  /**
   * Reports through the Listener only, with no raw pager or tab listeners.
   */
  public PagerTabController(ViewPager pager, TabLayout layout, Listener listener) {
    this(pager, layout, null, null, listener);
  }
    public PagerTabController(ViewPager pager, TabLayout layout,
                              ViewPager.OnPageChangeListener pageListener,
                              TabLayout.OnTabSelectedListener tabListener) {
        this(pager, layout, pageListener, tabListener, null);
    }

    public PagerTabController(ViewPager pager, TabLayout layout,
                              ViewPager.OnPageChangeListener pageListener,
                              TabLayout.OnTabSelectedListener tabListener,
                              Listener viewListener) {
        viewPager = pager;
        tabLayout = layout;
        _pageListener = pageListener;
        _tabListener = tabListener;
      _listener = viewListener;

        tabLayoutOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPagerOnTabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager);

        // The tab updater is registered before this controller, so it receives each page event
        // first.
        viewPager.addOnPageChangeListener(tabLayoutOnPageChangeListener);
        viewPager.addOnPageChangeListener(this);

        if (tabLayout != null) {
            tabLayout.setOnTabSelectedListener(this);
            int currentPosition = viewPager.getCurrentItem();
            // Selecting the tab runs onTabSelected, which reports the starting page and moves the
            // pager to the position it is already on.
            if (tabLayout.getSelectedTabPosition() != currentPosition) {
                TabLayout.Tab selectedTab = tabLayout.getTabAt(currentPosition);
                if (selectedTab != null) {
                  selectedTab.select();
                  // The pager is already on this page, so no onPageSelected echo will consume
                  // the block.
                  blockPagerListenerPosition = -1;
                }
            }
        }
    }

    /**
     * Unregisters from both widgets and drops every reference; the controller cannot be used
     * again.
     */
    public void destroy() {
        viewPager.removeOnPageChangeListener(this);
        viewPager.removeOnPageChangeListener(tabLayoutOnPageChangeListener);
        if (tabLayout != null) {
            tabLayout.setOnTabSelectedListener((TabLayout.OnTabSelectedListener) null);
        }
        viewPagerOnTabSelectedListener = null;
        tabLayoutOnPageChangeListener = null;

        _pageListener = null;
        _tabListener = null;
      _listener = null;

        viewPager = null;
        tabLayout = null;
    }

    // from ViewPager.OnPageChangeListener
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (_pageListener != null) {
            _pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    // from ViewPager.OnPageChangeListener
    @Override
    public void onPageSelected(int position) {
        // Example: a tap on tab 2 reports TAP and sets the block to 2, the pager then fires
        // onPageSelected(2), and that echo is swallowed here while the block resets to -1.
        if (blockPagerListenerPosition == position) {
            blockPagerListenerPosition = -1;
        } else {
            if (_pageListener != null) {
                _pageListener.onPageSelected(position);
            }
            if (_listener != null) {
              // A swipe is the only other source left here, so any selection that was not a tap or
              // a programmatic change is reported as TYPE_SWIPE.
              _listener.onSelected(position, programmaticCall ? TYPE_PROGRAMMATICALLY : TYPE_SWIPE);
            }
        }
    }

    // from ViewPager.OnPageChangeListener
    @Override
    public void onPageScrollStateChanged(int state) {
        viewPagerScrollState = state;
        if (_pageListener != null) {
            _pageListener.onPageScrollStateChanged(state);
        }
    }

    // from TabLayout.OnTabSelectedListener
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // While the pager is settling, a tab change is treated as the echo of a page change: it is
        // not forwarded or reported, and it sets no block, so onPageSelected reports it instead.
        if (viewPagerScrollState != ViewPager.SCROLL_STATE_SETTLING) {
            if (_tabListener != null) {
                _tabListener.onTabSelected(tab);
            }

            if (_listener != null) {
              _listener.onSelected(tab.getPosition(), programmaticCall ? TYPE_PROGRAMMATICALLY : TYPE_TAP);
            }
            blockPagerListenerPosition = tab.getPosition();
        }
        // Always runs, even while settling, so the pager follows the selected tab.
        viewPagerOnTabSelectedListener.onTabSelected(tab);
    }

    // from TabLayout.OnTabSelectedListener
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (viewPagerScrollState != ViewPager.SCROLL_STATE_SETTLING) {
            if (_tabListener != null) {
                _tabListener.onTabUnselected(tab);
            }
        }
        viewPagerOnTabSelectedListener.onTabUnselected(tab);
    }

    // from TabLayout.OnTabSelectedListener
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Not gated on scroll state and sets no block, since reselecting does not change the page.
        if (_tabListener != null) {
            _tabListener.onTabReselected(tab);
        }

      if (_listener != null) {
        _listener.onReselected(tab.getPosition());
      }

        viewPagerOnTabSelectedListener.onTabReselected(tab);
    }

    /**
     * With a TabLayout the move goes through tab selection and smoothScroll is ignored, so
     * position must name an existing tab; without one the pager is moved directly.
     */
    public void setCurrentItem(int position, boolean smoothScroll) {
        programmaticCall = true;
        if (tabLayout != null) {
            tabLayout.getTabAt(position).select();
        } else {
            viewPager.setCurrentItem(position, smoothScroll);
        }
        programmaticCall = false;
    }

/**
 * Receives the combined selection reports; it is only called while a listener is set and destroy()
 * has not run.
 */
public interface Listener {
  /**
   * Reported when a page has been selected (through swipe, tap or some other source).
   * Consider this method as an alternative to ViewPager.OnPageChangeListener.
   *
   * @param position current selected page
   * @param type type of user interaction that caused the current page to be selected
   *
   */
  void onSelected(int position, int type);

  /**
   * Reported when current page is reselected
   * @param position
   */
  void onReselected(int position);
}
}
