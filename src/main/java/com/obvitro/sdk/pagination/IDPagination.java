package com.obvitro.sdk.pagination;

import android.text.TextUtils;

import com.obvitro.mjolnir.Pagination;
import com.obvitro.mjolnir.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a fixed list of ids: each request sends the next pageSize ids, comma separated,
 * as "ids". The front page starts at the first id, a back page after the items already held.
 */
public class IDPagination implements Pagination {

    private static final long serialVersionUID = 1L;

    private final ArrayList<String> ids;
    private final int pageSize;

    public IDPagination(List<String> ids, int pageSize) {
        // Copied, so later changes to the caller's list don't move the pages.
        this.ids = new ArrayList<>(ids);
        this.pageSize = pageSize;
    }

    @Override
    public void fetchBack(RequestBuilder requestBuilder, Object data) {
        // Anything that is not a List counts as nothing held, so the back page then repeats the
        // front page.
        int held = data instanceof List ? ((List) data).size() : 0;
        page(requestBuilder, held);
    }

    @Override
    public void fetchFront(RequestBuilder requestBuilder, Object data) {
        page(requestBuilder, 0);
    }

    /**
     * Past the end the request asks for no ids at all, which gives an empty page.
     */
    private void page(RequestBuilder requestBuilder, int start) {
        // Clamped on both ends. Example: 10 ids, pageSize 4, 8 held gives from 8, to 10, so
        // "8th,9th". A negative pageSize or a start past the end gives an empty page.
        int from = Math.min(Math.max(start, 0), ids.size());
        int to = Math.min(from + Math.max(pageSize, 0), ids.size());
        requestBuilder.param("ids", TextUtils.join(",", ids.subList(from, to)));
    }
}
