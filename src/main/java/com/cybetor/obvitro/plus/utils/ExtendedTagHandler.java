/*
 * Adds list and code rendering to Html parsing. workaroundTags renames ul, ol, dd and li to tag
 * names the platform parser does not know, and the parser hands unknown tags to handleTag.
 * handleTag tracks nested lists, bullets ul items and numbers ol items. It also shows code text in
 * monospace. fromHtml chooses the platform API by SDK level and falls back to plain parsing on
 * failure.
 */
package com.cybetor.obvitro.plus.utils;

import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;

import java.util.Vector;

import org.xml.sax.XMLReader;

// Handles list and code tags that Html.fromHtml does not render; see workaroundTags
public class ExtendedTagHandler implements Html.TagHandler {

    /**
     * These must equal the names workaroundTags writes, since handleTag compares them exactly.
     */
    public static final String UL = "uqwertyl";
    public static final String OL = "oqwertyl";
    public static final String DD = "dqwertyl";
    public static final String LI = "lqwertyi";

    private int mListItemCount = 0;
    /**
     * The open list tags, innermost last; its size is the nesting depth used for indentation.
     */
    private Vector<String> mListParents = new Vector<String>();

    @Override
    public void handleTag(final boolean opening, final String tag, Editable output, final XMLReader xmlReader) {
        if (tag.equals(UL) || tag.equals(OL) || tag.equals(DD)) {
            if (opening) {
                // handle <ul>, <ol> and <dd>
                mListParents.add(tag);
            } else {
                mListParents.remove(tag);
            }

            // The item count resets whenever any list opens or closes, including a nested one.
            mListItemCount = 0;
        } else if (tag.equals(LI) && !opening) {
            // handle <li>
            handleListTag(output);
        } else if (tag.equalsIgnoreCase("code")) {
            if (opening) {
                TypefaceSpan monospace = new TypefaceSpan("monospace");
                // A zero-length marker at the opening position; the closing tag finds it by its
                // SPAN_MARK_MARK flag.
                output.setSpan(monospace, output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            } else {
                int start = output.getSpanStart(getLast(output, TypefaceSpan.class));
                TypefaceSpan monospace = new TypefaceSpan("monospace");
                output.setSpan(monospace, start, output.length(), 0);
            }
        }
    }

    /**
     * Scans from the end, so the latest marker wins; returns null when none exists.
     */
    private Object getLast(Editable text, Class kind) {
        Object[] objs = text.getSpans(0, text.length(), kind);
        if (objs.length == 0) {
            return null;
        }
        for (int i = objs.length; i > 0; i--) {
            if (text.getSpanFlags(objs[i-1]) == Spanned.SPAN_MARK_MARK) {
                return objs[i-1];
            }
        }
        return null;
    }

    private void handleListTag(Editable output) {
        // An li must sit inside a list, since lastElement throws on an empty vector.
        if (mListParents.lastElement().equals(UL)) {
            output.append("\n");
            String[] lines = output.toString().split("\n");
            int last = lines.length - 1;
            // Start of the item's own line. "a\nfoo" becomes "a\nfoo\n", whose last split line is
            // "foo", so start is 6 - 3 - 1 = 2.
            int start = output.length() - lines[last].length() - 1;
            // The gap next to the bullet grows by 15 px for each nesting level.
            output.setSpan(new BulletSpan(15 * mListParents.size()), start, output.length(), 0);
        } else if (mListParents.lastElement().equals(OL)) {
            mListItemCount++;
            output.append("\n");
            String[]lines = output.toString().split("\n");
            int last = lines.length - 1;
            int start = output.length() - lines[last].length() - 1;
            // Inserts "1. ", "2. " and so on at the start of the item line, before the margin span
            // is set.
            output.insert(start, mListItemCount + ". ");
            output.setSpan(new LeadingMarginSpan.Standard(15 * mListParents.size()), start, output.length(), 0);
        }
    }

    public static String workaroundTags(String html) {
        if (html == null) {
            return null;
        }

        // Only the opening "<ul" is matched, so attributes and the closing ">" stay as written.
        html = html.replace("<ul", "<" + UL);
        html = html.replace("</ul>", "</" + UL + ">");
        html = html.replace("<ol", "<" + OL);
        html = html.replace("</ol>", "</" + OL + ">");
        html = html.replace("<dd", "<" + DD);
        html = html.replace("</dd>", "</" + DD + ">");
        html = html.replace("<li", "<" + LI);
        html = html.replace("</li>", "</" + LI + ">");
        return html;
    }

    /**
     * Parses HTML with the flags-aware API where available and falls back
     * to plain parsing if the tag handler fails.
     */
    public static Spanned fromHtml(@NonNull String html, int flags, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        Spanned s;
        try {
            // flags take effect only on API 24 and above; older versions ignore them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                s = Html.fromHtml(html, flags, imageGetter, tagHandler);
            } else {
                s = Html.fromHtml(html, imageGetter, tagHandler);
            }
        } catch (RuntimeException e) {
            android.util.Log.e("blog", "fromHtml failed parsing following text:\n\n" + html, e);
            // fallback
            s = Html.fromHtml(html);
        }

        return s;
    }

}
