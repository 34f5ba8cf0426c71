/*
 * Search tap event whose data is the query string and whose only defined action code is 0x03.
 */
package com.obvitro.events;

import android.view.View;

public class OnTapSearch extends OnTap<String> {
    public final static int ACTION_ACCESS_SEARCH = 0x03;

    public OnTapSearch(String query, View view, int action) {
        super(query, view, action);
    }
}
