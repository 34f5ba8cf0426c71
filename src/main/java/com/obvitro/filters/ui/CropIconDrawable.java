/*
 * Draws a rounded outline rectangle of a given size centred in its bounds, with a label in the
 * middle, coloured by whether the selected state is set. The two setters store the size and label,
 * recompute the rectangle and invalidate, and onBoundsChange recomputes it again when the host
 * view resizes. In full-frame mode the intrinsic size grows to fit the label text.
 */
package com.obvitro.filters.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.cybetor.obvitro.plus.R;

public class CropIconDrawable extends Drawable {

    /**
     * Created on the first recalculation and reused afterwards, so each update only rewrites its
     * edges.
     */
    private RectF drawRect;
    private float roundedCornerSize;
    private boolean isSelected =false;
    private String text;
    private String fullFrameText;
    private Paint paintRect;
    private Paint paintText;
    private int colorSelected;
    private int colorUnSelected;
    private float width, height;
    private boolean isFullFrame = false;
    private float fullFrameTextWidth;
    private float fullFrameTextHeight;

    public CropIconDrawable(Context context){
        this.text = null;
        roundedCornerSize = context.getResources().getDimension(R.dimen.ck_format_rounded_corners_size);
        fullFrameText = "FULL";
        colorSelected = context.getResources().getColor(R.color.ck_white);
        colorUnSelected = context.getResources().getColor(R.color.ck_glass_active_on_black_background);
        fullFrameTextHeight = context.getResources().getDimension(R.dimen.ck_crop_text_size);
        paintRect = new Paint();
        // The outline is two density-independent pixels wide.
        paintRect.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2f);
        paintRect.setStyle(Paint.Style.STROKE);
        paintText = new Paint();
        paintText.setTextSize(fullFrameTextHeight);
        paintText.setTextAlign(Paint.Align.CENTER);
        // Measured once, since the full-frame label and text size never change after construction.
        fullFrameTextWidth = paintText.measureText(fullFrameText);
    }

    public void setFullFrame(float width, float height){
        this.width = width;
        this.height = height;
        this.text = fullFrameText;
        isFullFrame = true;
        recalculateDrawRect();
        invalidateSelf();
    }

    public void setAspectRatio(Point ratio, float width, float height){
        this.width = width;
        this.height = height;
        // Builds a label such as "16:9" from the ratio point.
        text = ratio.x+":"+ratio.y;
        isFullFrame = false;
        recalculateDrawRect();
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // In full-frame mode the wider of label and rectangle wins, e.g. a text width of 80 and a
        // width of 66 gives 80; the cast truncates fractions.
        return (int) (isFullFrame ? Math.max(fullFrameTextWidth, width):width);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (isFullFrame ? Math.max(fullFrameTextHeight, height):height);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        recalculateDrawRect();
        invalidateSelf();
    }

    private void recalculateDrawRect() {
        Rect bounds = getBounds();
        if(drawRect==null){
            drawRect = new RectF();
        }
        // Centres the rectangle in the bounds; for example, bounds from 0 to 100 with width 66
        // give left 17 and right 83.
        drawRect.left = bounds.exactCenterX() - width/2f;
        drawRect.top = bounds.exactCenterY() - height/2f;
        drawRect.right = bounds.exactCenterX() + width/2f;
        drawRect.bottom = bounds.exactCenterY() + height/2f;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean found = false;
        // Selected is true only when state_selected appears in the given state set.
        for(int i = 0,length = state.length;i<length;i++){
            if(state[i] == android.R.attr.state_selected){
                found = true;
                break;
            }
        }
        // Returns true only on a change, which tells the framework to redraw.
        if(found != isSelected){
            isSelected = found;
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        paintRect.setColor(isSelected ? colorSelected : colorUnSelected);
        paintText.setColor(isSelected? colorSelected : colorUnSelected);
        canvas.drawRoundRect(drawRect, roundedCornerSize, roundedCornerSize, paintRect);
        // Shifting the baseline down by a third of the text size roughly centres the label
        // vertically in the rectangle.
        canvas.drawText(text, drawRect.centerX(), drawRect.centerY() + paintText.getTextSize()/3f, paintText);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 255;
    }

    @Override
    public boolean isStateful() {
        // Reporting stateful makes the host view pass its state changes, such as selection, to
        // onStateChange.
        return true;
    }
}
