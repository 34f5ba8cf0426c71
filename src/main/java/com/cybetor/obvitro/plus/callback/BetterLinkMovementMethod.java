/*
 * Lets a TextView handle presses and clicks on its BetterClickableSpans and move between links
 * with the keyboard. A touch is turned into a text offset: pressing a link selects it and marks it
 * pressed, lifting on it clicks it, and touching outside links clears the selection and releases
 * every span. D-pad and arrow keys step the selection to the previous or next ClickableSpan among
 * the visible lines, and centre or enter clicks the one selected link. Per-view state is kept only
 * in the Spannable (selection and the FROM_BELOW marker), so one shared instance from getInstance
 * can serve many TextViews.
 */
package com.cybetor.obvitro.plus.callback;

import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 'Specific' movement method to handle link clicks on x, y touch coordinates in TextView
 */

public class BetterLinkMovementMethod extends ScrollingMovementMethod {

    /**
     * Internal codes that tell action() whether to click, select the previous link or select the
     * next link.
     */
    private static final int CLICK = 1;
    private static final int UP = 2;
    private static final int DOWN = 3;

    @Override
    public boolean onKeyDown(TextView widget, Spannable buffer,
                             int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Only the first key-down event is handled, so holding the key gives one click
                // rather than a click for each repeat.
                if (event.getRepeatCount() == 0) {
                    if (action(CLICK, widget, buffer)) {
                        return true;
                    }
                }
                break;
        }

        return super.onKeyDown(widget, buffer, keyCode, event);
    }

    @Override
    protected boolean up(TextView widget, Spannable buffer) {
        if (action(UP, widget, buffer)) {
            return true;
        }

        return super.up(widget, buffer);
    }

    @Override
    protected boolean down(TextView widget, Spannable buffer) {
        if (action(DOWN, widget, buffer)) {
            return true;
        }

        return super.down(widget, buffer);
    }

    @Override
    protected boolean left(TextView widget, Spannable buffer) {
        // Left and right behave like up and down, stepping to the previous or next link.
        if (action(UP, widget, buffer)) {
            return true;
        }

        return super.left(widget, buffer);
    }

    @Override
    protected boolean right(TextView widget, Spannable buffer) {
        if (action(DOWN, widget, buffer)) {
            return true;
        }

        return super.right(widget, buffer);
    }

    /**
     * Returns true only when it clicked a link or moved the selection; otherwise the caller falls
     * back to normal scrolling.
     */
    private boolean action(int what, TextView widget, Spannable buffer) {
        Layout layout = widget.getLayout();

        // The visible window runs from scrollY to scrollY plus the height minus vertical padding,
        // given in layout pixels, and becomes the text offsets first..last of the lines it
        // touches.
        int padding = widget.getTotalPaddingTop() +
                widget.getTotalPaddingBottom();
        int areaTop = widget.getScrollY();
        int areaBot = areaTop + widget.getHeight() - padding;

        int lineTop = layout.getLineForVertical(areaTop);
        int lineBot = layout.getLineForVertical(areaBot);

        int first = layout.getLineStart(lineTop);
        int last = layout.getLineEnd(lineBot);

        ClickableSpan[] links = buffer.getSpans(first, last, ClickableSpan.class);

        int selStart = Selection.getSelectionStart(buffer);
        int selEnd = Selection.getSelectionEnd(buffer);

        int selectionStart = Math.min(selStart, selEnd);
        int selectionEnd = Math.max(selStart, selEnd);

        // With no selection and focus arriving from below (FROM_BELOW set in onTakeFocus), the
        // collapsed selection is placed at the end of the text.
        if (selectionStart < 0) {
            if (buffer.getSpanStart(FROM_BELOW) >= 0) {
                selectionEnd = selectionStart = buffer.length();
            }
        }

        // A selection outside the visible range is collapsed, past the end or before the start, so
        // the next step treats every visible link as a candidate.
        if (selectionStart > last) {
            selectionEnd = selectionStart = Integer.MAX_VALUE;
        }
        if (selectionEnd < first) {
            selectionEnd = selectionStart = -1;
        }

        switch (what) {
            case CLICK:
                // A click needs a non-empty selection that overlaps exactly one ClickableSpan;
                // zero or several overlapping spans do nothing.
                if (selectionStart == selectionEnd) {
                    return false;
                }

                ClickableSpan[] candidates = buffer.getSpans(selectionStart, selectionEnd, ClickableSpan.class);

                if (candidates.length != 1) {
                    return false;
                }

                candidates[0].onClick(widget);
                break;

            // Picks the visible link with the largest end before the current selection end; with
            // links at 2-5, 10-15 and 20-25 and selection 10-15 it selects 2-5, set end first.
            case UP: {
                int bestStart = -1;
                int bestEnd = -1;
                for (int i = 0; i < links.length; i++) {
                    int end = buffer.getSpanEnd(links[i]);

                    if (end < selectionEnd || selectionStart == selectionEnd) {
                        if (end > bestEnd) {
                            bestStart = buffer.getSpanStart(links[i]);

                            bestEnd = end;
                        }
                    }
                }

                if (bestStart >= 0) {
                    Selection.setSelection(buffer, bestEnd, bestStart);
                    return true;
                }

                break;
            }

            // Picks the visible link with the smallest start after the current selection start;
            // with the same links and selection 10-15 it selects 20-25.
            case DOWN: {
                int bestStart = Integer.MAX_VALUE;
                int bestEnd = Integer.MAX_VALUE;
                for (int i = 0; i < links.length; i++) {
                    int start = buffer.getSpanStart(links[i]);

                    if (start > selectionStart || selectionStart == selectionEnd) {
                        if (start < bestStart) {
                            bestEnd = buffer.getSpanEnd(links[i]);

                            bestStart = start;
                        }
                    }
                }

                if (bestEnd < Integer.MAX_VALUE) {
                    Selection.setSelection(buffer, bestStart, bestEnd);
                    return true;
                }
                break;
            }
        }

        return false;
    }

    @Override
    public boolean onKeyUp(TextView widget, Spannable buffer, int keyCode, KeyEvent event) {
        // Key-up events are never consumed.
        return false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_CANCEL) {
            Spannable spannable = (Spannable) widget.getText();
            BetterClickableSpan[] linkSpans2 = buffer.getSpans(0, spannable.length(), BetterClickableSpan.class);
            for (BetterClickableSpan link : linkSpans2) {
                link.onReleased(widget);
            }
            widget.invalidate();
        } else if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Touch coordinates become layout coordinates by removing padding and adding scroll: y
            // 100 with top padding 20 and scrollY 50 gives 130, which picks the line and then the
            // character offset.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            BetterClickableSpan[] links = buffer.getSpans(off, off, BetterClickableSpan.class);

            // Only the first span at the offset is used when several overlap there.
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    links[0].onPressed(widget);
                }

                // A move over a link is also consumed, so the text does not scroll while a link is
                // held.
                return true;
            } else {
                // Touching outside any link clears the selection and the pressed state of all
                // spans, then falls through to normal scrolling.
                Selection.removeSelection(buffer);
                Spannable spannable = (Spannable) widget.getText();
                BetterClickableSpan[] linkSpans2 = buffer.getSpans(0, spannable.length(), BetterClickableSpan.class);
                for (BetterClickableSpan link : linkSpans2) {
                    link.onReleased(widget);
                }
                widget.invalidate();
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        // Clears the selection and the backward-focus marker so that new text starts with no link
        // selected.
        Selection.removeSelection(text);
        text.removeSpan(BetterLinkMovementMethod.FROM_BELOW);
    }

    @Override
    public void onTakeFocus(TextView view, Spannable text, int dir) {
        Selection.removeSelection(text);

        if ((dir & View.FOCUS_BACKWARD) != 0) {
            // The zero-width marker records that focus came from below; as a NoCopySpan it is not
            // carried into copies of the text.
            text.setSpan(BetterLinkMovementMethod.FROM_BELOW, 0, 0, Spannable.SPAN_POINT_POINT);
        } else {
            text.removeSpan(BetterLinkMovementMethod.FROM_BELOW);
        }
    }

    /**
     * The instance is created on the first call and then shared.
     */
    public static MovementMethod getInstance() {
        if (BetterLinkMovementMethod.sInstance == null)
            BetterLinkMovementMethod.sInstance = new BetterLinkMovementMethod();

        return BetterLinkMovementMethod.sInstance;
    }

    private static BetterLinkMovementMethod sInstance;
    private static Object FROM_BELOW = new NoCopySpan.Concrete();
}
