/*
 * Offset paging: fetching back sets offset to the number of items already held (data must be a
 * List, else the cast throws), and fetching the front sets it to 0.
 */
package com.obvitro.sdk.pagination;

import com.obvitro.mjolnir.Pagination;
import com.obvitro.mjolnir.RequestBuilder;

import java.util.List;

public class DefaultPagination implements Pagination {

    @Override
    public void fetchBack(RequestBuilder requestBuilder, Object data) {
        requestBuilder.param("offset", ((List)data).size());
    }

    @Override
    public void fetchFront(RequestBuilder requestBuilder, Object data) {
        requestBuilder.param("offset", 0);
    }
}
