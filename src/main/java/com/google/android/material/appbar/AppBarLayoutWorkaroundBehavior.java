/*
 * An AppBarLayout behavior that forwards each overridden callback to the inherited implementation
 * and discards any Throwable it throws. After a failure, boolean callbacks return true, offset
 * setters return 0, and void callbacks just return. The class sits in the material appbar package
 * so it can override the package-private setHeaderTopBottomOffset overloads.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class AppBarLayoutWorkaroundBehavior extends AppBarLayout.Behavior {
  public AppBarLayoutWorkaroundBehavior() {
  }

  /**
   * CoordinatorLayout uses this (Context, AttributeSet) signature when it creates a behavior named
   * in a layout XML attribute.
   */
  public AppBarLayoutWorkaroundBehavior(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  /**
   * After a failure, true tells CoordinatorLayout the behavior handled layout, so the parent does
   * not lay out the child itself.
   */
  @Override public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
    try {
      return super.onLayoutChild(parent, abl, layoutDirection);
    } catch (Throwable t) {
    }
    return true;
  }

  /**
   * Returning true after a failure still accepts the nested scroll, so the pre-scroll, scroll and
   * stop callbacks below keep arriving.
   */
  @Override public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes) {
    try {
      return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes);
    } catch (Throwable t) {
    }
    return true;
  }

  /**
   * If super throws partway, consumed keeps whatever it held at that point.
   */
  @Override public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
    try {
      super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    } catch (Throwable t) {
    }
  }

  @Override public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    try {
      super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    } catch (Throwable t) {
    }
  }

  @Override public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target) {
    try {
      super.onStopNestedScroll(coordinatorLayout, abl, target);
    } catch (Throwable t) {
    }
  }

  /**
   * After a failure, the fling is reported as consumed.
   */
  @Override public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
    try {
      return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    } catch (Throwable t) {
    }
    return true;
  }

  /**
   * After a failure, 0 is returned in place of the superclass result.
   */
  @Override int setHeaderTopBottomOffset(CoordinatorLayout parent, AppBarLayout header, int newOffset, int minOffset, int maxOffset) {
    try {
      return super.setHeaderTopBottomOffset(parent, header, newOffset, minOffset, maxOffset);
    } catch (Throwable t) {
    }
    return 0;
  }

  /**
   * This overload gets its own wrapper, so its callers also fall back to 0.
   */
  @Override int setHeaderTopBottomOffset(CoordinatorLayout parent, AppBarLayout appBarLayout, int newOffset) {
    try {
      return super.setHeaderTopBottomOffset(parent, appBarLayout, newOffset);
    } catch (Throwable t) {
    }
    return 0;
  }
}
