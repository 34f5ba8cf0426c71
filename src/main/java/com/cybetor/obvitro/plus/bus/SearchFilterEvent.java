/*
 * Lower-cases and trims a filter and an original query, then hands them to a list transformation
 * for Album and User items. Items without a name, or matching neither test, are dropped from the
 * result. If either string is empty, or the two are equal ignoring case, the input list is
 * returned unchanged.
 */
package com.cybetor.obvitro.plus.bus;

import android.text.TextUtils;

import com.obvitro.sdk.Album;
import com.obvitro.sdk.User;
import com.obvitro.ui.decorator.ListDataCoordinator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Reorders search results so that names starting with the filter come first,
 * followed by names that only contain it.
 */
public class SearchFilterEvent {
    private final String filter;
    private final String original;

    public SearchFilterEvent(final String filter, final String original) {
        // Null or empty becomes null. Otherwise the text is lower-cased in the default locale and
        // trimmed, so " Foo " becomes "foo".
        this.original = TextUtils.isEmpty(original) ? null : original.toLowerCase(Locale.getDefault()).trim();
        // The filter is normalized the same way, so the prefix and substring tests below compare
        // lower case to lower case.
        this.filter = !TextUtils.isEmpty(filter) ? filter.toLowerCase(Locale.getDefault()).trim() : null;
    }

    /**
     * @return data transformation compatible with {@link com.obvitro.ui.decorator.ListDataCoordinator}.
     */
    public ListDataCoordinator.Transformation filter() {
        // Each call builds a new Filter from the already normalized strings.
        return new Filter(filter, original);
    }

    /**
     * A Filter built directly keeps its strings as given. A filter that is not lower-cased then
     * never matches, because names are lowered before testing.
     */
    public static class Filter implements ListDataCoordinator.Transformation {
        private final String filter;
        private final String original;

        public Filter(final String filter, final String original) {
            this.filter = filter;
            this.original = original;
        }

        @NotNull
        @Override
        public List<?> transform(@NotNull final List<?> in) {
            // The same list object comes back here and in the next two checks, not a copy.
            if (in == null || in.size() == 0) return in;
            if (TextUtils.isEmpty(original)) return in;
            if (TextUtils.isEmpty(filter)) return in;

            // if they are the same there is nothing to sort out
            if (original.equalsIgnoreCase(filter)) return in;

            final List out = new ArrayList();

            // first order names that starts with filter
            out.clear();
            // Example: filter "an" with names Anna, Joan and Bob gives [Anna, Joan]. Anna matches
            // as a prefix in this pass, Joan matches only on contains, and Bob is dropped.
            for (Object obj : in) {
                final String name = getName(obj);
                if (TextUtils.isEmpty(name)) continue;

                if (name.toLowerCase(Locale.getDefault()).startsWith(filter)) {
                    out.add(obj);
                }
            }

            // second order names that contains filter
            for (Object obj : in) {
                final String name = getName(obj);
                if (TextUtils.isEmpty(name)) continue;

                if (name.toLowerCase(Locale.getDefault()).contains(filter)) {
                    // Skips items the prefix pass already added, so no item appears twice. The
                    // check uses equals, so an equal but distinct object is skipped as well.
                    if (!out.contains(obj)) out.add(obj);
                }
            }

            return out;
        }

        /**
         * Albums give their name and users their fullname. Any other type gives null, and both
         * passes then skip it.
         */
        public String getName(Object object) {
            if (object instanceof Album) {
                return ((Album) object).name;
            } else if (object instanceof User) {
                return ((User) object).fullname;
            }
            return null;
        }
    }

}
