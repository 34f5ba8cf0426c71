package com.cybetor.obvitro.plus.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.text.TextPaint;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.FormatUtils;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.util.FontCache;

/**
 * An icon with a rounded count badge to its right; the count is this drawable's level.
 */
public class NewsDrawable extends Drawable {
    private int numUnread = 0;

    private final Drawable icon;
    private final TextPaint textPaint;
    private final PaintDrawable square;
    private final float squareMargin;
    private Rect squareBound;
    private final float textHeight;
    private float textPosX;
    private float textPosY;

    public NewsDrawable(Context context, Drawable icon) {
        super();

        this.icon = icon;

        square = new PaintDrawable(context.getResources().getColor(R.color.unread_news_background));
        squareMargin = context.getResources().getDimension(R.dimen.margin_normal);
        square.setCornerRadius(context.getResources().getDimension(R.dimen.margin_big));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(FontCache.Companion.getSailecBold());
        textPaint.setColor(context.getResources().getColor(R.color.txt_white));
        textHeight = context.getResources().getDimension(R.dimen.txt_very_small);
        textPaint.setTextSize(textHeight);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.density = context.getResources().getDisplayMetrics().density;
    }


    @Override
    public boolean isStateful() {
        return icon.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return icon.setState(state);
    }

    @Override
    public int getIntrinsicWidth() {
        // Twice the icon width leaves room on the right for the badge.
        return icon.getIntrinsicWidth() * 2;
    }

    @Override
    public int getIntrinsicHeight() {
        return icon.getIntrinsicHeight();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // Centers the icon horizontally using only right, which assumes left is 0.
        icon.setBounds((right - icon.getIntrinsicWidth()) / 2, top, (icon.getIntrinsicWidth() + right) / 2, bottom);
        squareBound = new Rect(left, top, right, bottom);
        calculateTextPosition();
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Only a new count triggers a new layout and redraw.
        final boolean changed = numUnread != level;
        numUnread = level;
        if (changed) {
            calculateTextPosition();
            invalidateSelf();
        }
        return changed;
    }

    @Override
    public void setAlpha(int alpha) {
        // no-op
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // no-op
    }

    @Override
    public void draw(Canvas canvas) {
        icon.draw(canvas);
        // A level of 0 or less hides the badge.
        if (getLevel() > 0) {
            square.draw(canvas);
            canvas.drawText(FormatUtils.formatLongNumber(getLevel()), textPosX, textPosY, textPaint);
        }
    }

    private void calculateTextPosition() {
        // Layout needs bounds, so nothing is done before setBounds.
        if (squareBound == null) {
            return;
        }

        squareBound.left = getIntrinsicWidth() / 2 + Tools.dp2px(5);
        squareBound.right = squareBound.left + getTextSize().width() + (int) (squareMargin * 1.35f);
        // bottom is computed from the old top, before top is moved to the icon's top on the next
        // line.
        squareBound.bottom = squareBound.top + (getTextSize().height() + (int) squareMargin) + Tools.dp2px(1);
        squareBound.top = icon.getBounds().top + Tools.dp2px(1);
        // Single-digit counts get a badge as wide as it is high.
        if (getLevel() < 10) squareBound.right = squareBound.left + squareBound.height();
        square.setBounds(squareBound);

        textPosX = squareBound.exactCenterX();
        // Baseline placed so the text is centered vertically inside the badge.
        textPosY = squareBound.bottom - ((squareBound.height() - getTextSize().height()) / 2.0f);
    }

    private Rect getTextSize() {
        Rect newRect = new Rect();
        final String text = FormatUtils.formatLongNumber(getLevel());
        textPaint.getTextBounds(text, 0, text.length(), newRect);

        return newRect;
    }
}
