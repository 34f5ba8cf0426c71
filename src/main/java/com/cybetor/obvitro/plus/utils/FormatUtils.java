/*
 * Formats text for display: counts with a K suffix, and splitting text into lines and joining the
 * lines back with a paragraph limit. The separator constant is read from resources once, when the
 * class first loads.
 */
package com.cybetor.obvitro.plus.utils;

import com.obvitro.base.App;
import com.obvitro.features.base.R;

import java.text.DecimalFormat;

public class FormatUtils {

    public static final String DOT_CIRCLE_SEPARATOR_FUCKING_JAVAISM = App.the().getString(R.string.circle_separator) ;

    /**
     * Zero or negative gives "0" and 999 gives "999". 1500 gives "1.5K" with one decimal. 12345
     * gives "12K", because integer division drops the remainder.
     */
    public static String formatLongNumber(long longNumber) {
        if(longNumber <= 0) {
            return "0";
        } else if(longNumber >= 1000 && longNumber < 10000) {
            return new DecimalFormat("#.#K").format(longNumber / 1000f);
        } else if(longNumber >= 10000) {
            return Long.toString(longNumber/1000) + "K";
        } else {
            return Long.toString(longNumber);
        }
    }

    public static String[] splitLines(String andHtml) {
        return andHtml.split("\n");
    }

    // lines before index "paragraph" are joined with newlines, the rest with ". "
    public static String maxLines(String[] lines, int paragraph) {
        int size = 0;
        for (String s : lines) {
            size += s.length();
        }

        // The capacity is the total text length; separators can grow it past that.
        StringBuilder sb = new StringBuilder(size);
        for (int t = 0, l = lines.length; t < l; t++) {
            // No separator is added while the builder is still empty. For example, ["a","b","c"]
            // with paragraph 2 gives "a\nb. c".
            if(sb.length() > 0) {
                if(t < paragraph) {
                    sb.append("\n");
                } else {
                    sb.append(". ");
                }
            }
            sb.append(lines[t]);
        }
        return sb.toString();
    }
}
