/*
 * Builds styled comment text by walking the plain message and its extended form word by word. A
 * word carrying a user tag becomes an "@name" run, passed to onSetMentionSpan with the user id.
 * Any other word is colored as secondary text. URLs are then found in the built text and handed to
 * onSetUrlSpan. Subclasses decide which spans mentions and links receive.
 */
package com.cybetor.obvitro.plus.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.obvitro.chips.Regex;
import com.obvitro.sdk.Comment;

import java.util.regex.Matcher;

public abstract class CommentSpannableFactory {
    public SpannedString build(Comment item) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Both texts split on single spaces and are read by the same index t, so message needs at
        // least as many words as extendedMessage.
        String[] wordsExtended = item.extendedMessage.split(" ");
        String[] words = item.message.split(" ");
        for (int t = 0; t < wordsExtended.length; t++) {
            String word = wordsExtended[t];
            if (word.contains("[user:")) {
                // Removes every bracketed part: extended "[user:42]," and plain "@ann," give idStr
                // ",", sampleWord "@ann", wordSet "ann" and userid "42". The result is a mention
                // "@ann" followed by the rest ",".
                String idStr = word.replaceAll("\\[(.*?)\\]", "");

                String sampleWord = words[t];
                if (!TextUtils.isEmpty(idStr)) {
                    sampleWord = sampleWord.replace(idStr, "");
                }

                SpannableStringBuilder ss = new SpannableStringBuilder();
                String wordSet = sampleWord.replaceAll("@", "");
                String userid = null;
                try {
                    // The id runs from the last ':' to the first ']'. If those are out of order,
                    // the exception leaves userid null and no mention span is set.
                    userid = wordsExtended[t].substring(wordsExtended[t].lastIndexOf(":") + 1, wordsExtended[t].indexOf("]"));
                } catch (StringIndexOutOfBoundsException ignore) {}
                ss.append("@" + wordSet);
                if (!TextUtils.isEmpty(userid)) {
                    onSetMentionSpan(ss, userid);
                }
                ssb.append(ss);

                String rest = words[t].replace("@" + wordSet, "");
                if (rest.length() > 0) {
                    ssb.append(rest);
                }
            } else {
                ssb.append(wordsExtended[t]);

                // The color span covers just the word that was appended, from its start to the
                // current end of the builder.
                ssb.setSpan(new ForegroundColorSpan(App.the().getResources().getColor(R.color.colorTextSecondary))
                        , ssb.length() - wordsExtended[t].length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (t != wordsExtended.length - 1) {
                ssb.append(" ");
            }
        }

        String spannedCommentString = ssb.toString();

        // match url
        Matcher matcher = Regex.VALID_URL.matcher(spannedCommentString);
        while (matcher.find()) {
            String url = matcher.group();
            int _start = matcher.start() - 1 + url.indexOf(url.trim());
            if(_start == -1 || (_start > 0 && Character.isWhitespace(ssb.charAt(_start)))) {
                url = url.trim();
                // A scheme is added only to the string passed on; the span range is still the raw
                // match.
                if(url != null && !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("ftp://")) {
                    url = "http://" + url;
                }
                onSetUrlSpan(ssb, url, matcher.start(), matcher.end());
            }
        }

        SpannedString spannedComment = new SpannedString(ssb);

        return spannedComment;
    }

    protected abstract void onSetMentionSpan(SpannableStringBuilder ssb, String userId);

    protected abstract void onSetUrlSpan(SpannableStringBuilder ssb, String url, int start, int end);

}
