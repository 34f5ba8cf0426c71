package com.cybetor.obvitro.plus.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.TypedValue;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.base.App;
import com.obvitro.chips.BubbleStyle;
import com.obvitro.chips.Linkify;
import com.obvitro.chips.Utils;
import com.obvitro.sdk.Photo;
import com.obvitro.util.FontCache;

/**
 * Turns a photo caption into chips: mentioned users, tags and places become bubbles, links and
 * e-mail addresses become tappable text. The span data is the Linkify.Entity.
 */
public class PhotoCaptionChips {

    /**
     * Read once, when the class loads, from App.the(). The app must be set up before this class is
     * first used.
     */
    public static final int tappedColor = App.the().getResources().getColor(R.color.colorTextPrimary_active);
    public static final int untappedColor = App.the().getResources().getColor(R.color.colorTextPrimary);

    /**
     * Built on first use by getTextPaint and then shared by every caption.
     */
    private static TextPaint textPaint;

    /**
     * Span data of the "... more" text after a cut caption; a tap on it expands the caption.
     */
    public static class Truncation {
    }

    private PhotoCaptionChips() {
    }

    /**
     * The paint captions are drawn with: 14sp, primary text color.
     */
    public static TextPaint getTextPaint() {
        if (textPaint == null) {
            Resources res = App.the().getResources();
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, res.getDisplayMetrics()));
            paint.setColor(untappedColor);
            paint.setTypeface(FontCache.Companion.getSailecLight());
            textPaint = paint;
        }
        return textPaint;
    }

    /**
     * Grey bubbles with text of textSize pixels, nudged down by 5% of the size.
     */
    public static BubbleStyle bubbleStyle(int textSize) {
        Resources res = App.the().getResources();
        int grey = res.getColor(R.color.greytext);
        // For example, 14sp at density 3 gives a textSize of 42 and an offset of round(2.1) = 2.
        int offset = Math.round(textSize * 0.05f);
        return new BubbleStyle(
                res.getDrawable(R.drawable.greybubble_background),
                res.getDrawable(R.drawable.greybubble_background_pressed),
                textSize, grey, grey, offset,
                FontCache.Companion.getSailecLight());
    }

    public static SpannableStringBuilder bubblify(Context context, Photo photo) {
        // A null caption becomes empty, so every entity then fails the bounds check below and the
        // plain empty text comes back.
        String caption = photo.entityfiedDescription == null ? "" : photo.entityfiedDescription;
        SpannableStringBuilder text = new SpannableStringBuilder(caption);
        if (photo.entities == null) return text;

        // A bubble may be at most the screen width less 32dp.
        int maxWidth = context.getResources().getDisplayMetrics().widthPixels - Tools.dp2px(32);
        BubbleStyle style = bubbleStyle((int) getTextPaint().getTextSize());
        for (Linkify.Entity entity : photo.entities) {
            // Skips ranges outside the caption and empty or reversed ones, so the span calls never
            // see them.
            if (entity.start < 0 || entity.end > text.length() || entity.start >= entity.end) continue;
            // Only types 0 and 2 become tappable text. Every other type, including unknown ones,
            // becomes a bubble.
            switch (entity.type) {
                case 0: // e-mail
                case 2: // link
                    Utils.tapify(text, entity.start, entity.end, tappedColor, untappedColor, entity);
                    break;
                default: // user, tag, venue, city, country
                    Utils.bubblify(text, entity.text, entity.start, entity.end, maxWidth, style, null, entity);
                    break;
            }
        }
        return text;
    }
}
