/*
 * Gives clickable text ranges that switch between a normal and a pressed colour and can be
 * underlined, and builds these spans for e-mail and URL text. A span's press state lives in the
 * tapped flag: BetterLinkMovementMethod sets it through onPressed and clears it through
 * onReleased, and onClick sets it briefly on its own. When the listener is an EntityClickListener,
 * a click posts the matching Linkify.Entity on the event bus. createUrlEmailLinks adds spans to
 * plain text, and replaceURLSpans turns existing URLSpans into these spans.
 */
package com.cybetor.obvitro.plus.callback;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.obvitro.bus.BusService;
import com.obvitro.chips.Linkify;
import com.obvitro.features.base.R;
import com.obvitro.ui.util.CustomTypefaceSpan;
import com.obvitro.util.FontCache;
import com.squareup.otto.Bus;

/**
 * A custom {@link android.text.style.ClickableSpan}. Intended to provide an easy way to define links that respond to presses. User
 * creates BetterClickableSpan with specified URLSpans (and their clicks respectively). TextView makes use of custom
 * BetterLinkMovementMethod (movement method for text view). BetterLinkMovementMethod handles the drawing of state and special click
 * events on link text (presses).
 */
public class BetterClickableSpan extends ClickableSpan {

    /**
     * May be null, in which case a click only shows the pressed colour briefly; entity() reads it
     * back when it is an EntityClickListener.
     */
    private View.OnClickListener listener;
    private boolean underline;
    /**
     * Set only through underline() after construction; updateDrawState underlines when either this
     * or the constructor flag is true.
     */
    private boolean alwaysUnderline;

    /**
     * Chooses between tappedColor and normalColor each time updateDrawState runs, so a change only
     * shows once the widget is redrawn.
     */
    private boolean tapped;
    private int normalColor;
    private int tappedColor;

    public BetterClickableSpan(View.OnClickListener listener, int normalColor, int tappedColor) {
        this(listener, normalColor, tappedColor, false);
    }

    public BetterClickableSpan(View.OnClickListener listener, int normalColor, int tappedColor, boolean underline) {
        this.listener = listener;
        this.normalColor = normalColor;
        this.tappedColor = tappedColor;
        this.underline = underline;
    }

    public BetterClickableSpan underline() {
        alwaysUnderline = true;
        return this;
    }

    @Override
    public void onClick(View widget) {

        // verify if a listener has been assigned
        if (listener != null) {
            listener.onClick(widget);
        }

        // The pressed colour shows for about 100 ms: invalidate redraws with tappedColor now, and
        // the posted runnable clears the flag and redraws from the UI queue.
        tapped = true;
        widget.invalidate();
        widget.postDelayed(new Runnable() { 
            @Override 
            public void run() {
                tapped = false;
                widget.postInvalidate();
            } 
        }, 100);
    }

    public void onPressed(View view) {
        tapped = true;
        view.invalidate();
    }

    /**
     * BetterLinkMovementMethod calls this on every span and then invalidates the TextView once, so
     * the colour change shows on that single redraw.
     */
    public void onReleased(View view) {
        tapped = false;
        // view.invalidate is not called here
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (!tapped) {
            ds.setColor(normalColor);
        } else {
            ds.setColor(tappedColor);
        }
        ds.setUnderlineText(alwaysUnderline || underline);
    }

    /**
     * Forwards clicks to the bus only for entity types 0 and 2, the same two types that get spans
     * in this class; any other type does nothing.
     */
    private static class EntityClickListener implements View.OnClickListener {
        private Linkify.Entity entity;

        EntityClickListener(Linkify.Entity entity) {
            this.entity = entity;
        }

        @Override public void onClick(View view) {
            // type 0 is an e-mail, type 2 a URL
            if (entity.type == 0 || entity.type == 2) {
                Bus bus = BusService.get(view.getContext());
                // Nothing is posted when the context has no bus.
                if (bus != null) bus.post(entity);
            }
        }
    }

    public static CharSequence createUrlEmailLinks(Context context, CharSequence text, Integer linkColor, Integer tappedColor, boolean bold) {
        // A null colour falls back to a resource colour, so passing null for both gives white
        // links that turn grey while pressed.
        if (linkColor == null) linkColor = context.getResources().getColor(R.color.white);
        if (tappedColor == null) tappedColor = context.getResources().getColor(R.color.greytext);

        Linkify.Entities entities = Linkify.computeEntities(text.toString());
        // The builder starts as a copy of the input with its spans, so the input text is left
        // unchanged.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        for (Linkify.Entity entity : entities) {
            switch (entity.type) {
                case 0: // e-mail
                case 2: // URL
                    // create clickable span
                    EntityClickListener l = new EntityClickListener(entity);
                    BetterClickableSpan span = new BetterClickableSpan(l, linkColor, tappedColor);
                    // With exclusive-exclusive flags, text inserted at either edge of the link
                    // later does not become part of it.
                    builder.setSpan(span, entity.start, entity.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // MAKE IT BOLD
                    if (bold) {
                        // The bold typeface span covers exactly the same range as the clickable
                        // span.
                        CustomTypefaceSpan s = new CustomTypefaceSpan(FontCache.Companion.getSailecBold());
                        builder.setSpan(s, entity.start, entity.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
            }
        }

        return builder;
    }

    /**
     * Returns null when the listener is null or is not an EntityClickListener, because the failed
     * cast or field read is caught.
     */
    public Linkify.Entity entity() {
        try {
            return ((EntityClickListener) listener).entity;
        } catch (Throwable t) {
            return null;
        }
    }

    /* Convert all URLSpan into BetterClickableSpan and replace them in Spannable of TextView
     */

    public static void replaceURLSpans(Spannable spannable, int normalColor, int tappedColor, boolean underline) {
        int length = spannable.length();
        URLSpan[] spans = spannable.getSpans(0, length, URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flags = spannable.getSpanFlags(span);
            int type;
            // Start, end and flags are read before the old span is removed, and the new span is
            // set with the same flags on the same range.
            spannable.removeSpan(span);
            String url = span.getURL();
            Linkify.Entity entity;

            // For example a URLSpan "mailto:x" over the text "contact" becomes a type 0 entity
            // whose url keeps the "mailto:" prefix and whose text is "contact"; any other URL
            // gives type 2.
            if (url.startsWith("mailto:")) {
                type = 0; // e-mail
                entity = new Linkify.Entity(start, end, url, spannable.subSequence(start, end).toString(), type);
            } else {
                type = 2; // URL
                entity = new Linkify.Entity(start, end, url, spannable.subSequence(start, end).toString(), type);
            }

            EntityClickListener l = new EntityClickListener(entity);

            BetterClickableSpan newSpan = new BetterClickableSpan(l, normalColor, tappedColor);

            if (underline) {
                newSpan.underline();
            }

            spannable.setSpan(newSpan, start, end, flags);
        }
    }
}
