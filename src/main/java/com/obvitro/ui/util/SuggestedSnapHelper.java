/*
 * Snaps a horizontal list by whole pages of itemsPerPage items and moves at most one page per
 * fling. The touch listener records where the first visible item sits when a gesture starts and
 * when it ends. findTargetSnapPosition turns those two samples into a velocity and clamps the
 * parent helper's target to the neighbouring page. When the parent gives no move, it falls back to
 * that velocity. distanceToStart then lines the chosen page's first item up with the edge.
 */
package com.obvitro.ui.util;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obvitro.ui.view.CustomRecyclerView;

public class SuggestedSnapHelper extends GravitySnapHelper implements View.OnTouchListener {
	final private float MIN_VELOCITY = 0.2f;

	RecyclerView recyclerView;
	public final int itemsPerPage;
	public final LinearLayoutManager layoutManager;

	private float posDown;
	private float posUp;
	private long touchUp;
	private boolean hasUp;
	private int indexDown;
	private int indexUp;
	private long touchDown;
	private boolean hasDown;
	private float itemW;

	public SuggestedSnapHelper(int itemsPerPage, LinearLayoutManager layoutManager) {
		super(Gravity.START);
		this.itemsPerPage = itemsPerPage;
		this.layoutManager = layoutManager;
		clearMovement();
	}

	public static int roundMe(int value, int multiplier) {
		// Rounds to the nearest multiple, not down: roundMe(5, 3) is round(1.67) * 3 = 6, and
		// roundMe(4, 3) is 3.
		return Math.round(value / (float) multiplier) * multiplier;
	}

	// Override for smooth scrolling to custom position
	@Override
	public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
		Float velocity = null;
		if(hasUp && hasDown) {
			// Divides the distance the first visible item's left edge travelled, corrected by one
			// item width for each change of that item's index, by the elapsed milliseconds. For
			// example, moving from index 3 at left -20 to index 4 at left -50 with 100 px items
			// over 200 ms gives (-30 - 100) / 200 = -0.65.
			velocity = ((posUp - posDown) - (itemW * (indexUp - indexDown))) / (touchUp - touchDown);
		}

		// The samples are reset before the next gesture, so a fling never reuses another gesture's
		// samples.
		clearMovement();

		int superPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
		int findFirstVisibleItemPosition = roundMe(this.layoutManager.findFirstVisibleItemPosition(), itemsPerPage);

		if (superPosition >= 0) {
			superPosition = roundMe(superPosition, itemsPerPage);

			// With 3 per page: first visible 4 rounds to page 3, and a parent target of 10 rounds
			// to 9 and is cut back to 6.
			if (superPosition > findFirstVisibleItemPosition)
				superPosition = findFirstVisibleItemPosition + itemsPerPage;
			else if (superPosition < findFirstVisibleItemPosition)
				superPosition = findFirstVisibleItemPosition - itemsPerPage;

		}

		boolean velocityCondition = velocity != null && Math.abs(velocity) > MIN_VELOCITY;

		// A negative velocity, meaning the items moved toward the start, selects the next page; a
		// positive one selects the previous page.
		if ((superPosition == -1 || findFirstVisibleItemPosition == superPosition) && velocityCondition) {
			// fall back to the measured touch velocity to pick the next or previous page
			superPosition = velocity < 0 ? findFirstVisibleItemPosition + itemsPerPage : findFirstVisibleItemPosition - itemsPerPage;
		}

		return superPosition;
	}

	@Override
	protected int distanceToStart(@NonNull View targetView, @NonNull OrientationHelper helper, boolean fromEnd) {

		if (mIsRtlHorizontal && !fromEnd) {
			return distanceToEnd(targetView, helper, true);
		} else {
			// Moves the view back to the first item of its page, so the page start lines up with
			// the edge. For example, with position 7 and 3 per page, pageStart is 6 and the distance is
			// cut by one item width.
			int position = layoutManager.getPosition(targetView);
			int pageStart = roundMe(position, itemsPerPage);

			int offsetMyIndex = position - pageStart;
			return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding() - offsetMyIndex * targetView.getWidth();
		}
	}

	@Override
	public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
		super.attachToRecyclerView(recyclerView);

		if(this.recyclerView != recyclerView) {
			tearDown();
		}

		this.recyclerView = recyclerView;

		// The cast requires the list to be a CustomRecyclerView.
		if(recyclerView != null) {
			((CustomRecyclerView)recyclerView).addOnTouchListener(this);
		}
	}

	void tearDown() {
		if(recyclerView!= null) {
			((CustomRecyclerView)recyclerView).removeOnTouchListener(this);
			recyclerView = null;
		}
		clearMovement();
	}

	void clearMovement() {
		posDown = posUp = 0;
		touchUp = 0;
		hasUp = false;
		indexDown = indexUp = 0;
		touchDown = 0;
		hasDown = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		try {
			switch (e.getAction()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: {
					indexUp = layoutManager.findFirstVisibleItemPosition();
					View viewUp = layoutManager.findViewByPosition(indexUp);
					posUp = viewUp.getLeft();
					touchUp = System.currentTimeMillis();
					hasUp = true;
					break;
				}
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_DOWN: {
					// Only the first DOWN or MOVE after a reset is sampled, so the start point
					// stays fixed until clearMovement runs, while UP and CANCEL overwrite the end
					// point every time.
					if(!hasDown) {
						indexDown = layoutManager.findFirstVisibleItemPosition();
						View viewDown = layoutManager.findViewByPosition(indexDown);
						itemW = viewDown.getWidth();
						posDown = viewDown.getLeft();
						touchDown = System.currentTimeMillis();
						hasDown = true;
					}
					break;
				}
			}
		} catch (Throwable t){

		}
		// Returning false leaves the event to the list's own handling.
		return false;
	}
}
