/*
 * Draws a filled overlay with centred text over one adapter position of a RecyclerView. setText
 * picks the text and position, and each onDrawOver pass finds the child currently bound to that
 * position and paints over its bounds, reusing one Rect.
 */
package com.obvitro.ui.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.App;

public class MoreOverlayItemDecoration extends RecyclerView.ItemDecoration {
    String text;
    int position;

    Rect lastRect;
    Paint overlayPaint;
    TextPaint textPaint;

    /**
     * The arguments are colour and dimension resource ids, resolved once here through the
     * application resources.
     */
    public MoreOverlayItemDecoration(int overlayColorId, int textColorId, int textSizeId) {
        Resources res = App.the().getResources();

        overlayPaint = new Paint();
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(res.getColor(overlayColorId));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(res.getColor(textColorId));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(res.getDimensionPixelSize(textSizeId));

        lastRect = new Rect();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A null or empty text turns the overlay off without touching the canvas.
        if(TextUtils.isEmpty(text)) return;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int pos = parent.getChildPosition(child);

            if(pos == position) {
                child.getDrawingRect(lastRect);
                lastRect.offset(child.getLeft(), child.getTop());
                c.drawRect(lastRect, overlayPaint);
                // Subtracting half of descent plus ascent centres the text vertically: with ascent
                // -30 and descent 8, the baseline lands 11 pixels below the centre.
                c.drawText(text, lastRect.centerX(), lastRect.centerY()
                        - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
        }
    }

    public void setText(String text, int atPosition) {
        this.text = text;
        this.position = atPosition;
    }
}
