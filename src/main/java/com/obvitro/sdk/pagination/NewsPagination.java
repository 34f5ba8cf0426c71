/*
 * Pages news by id: fetching back sends the id of the last News held as oldestId, and fetching the
 * front sets no param.
 */
package com.obvitro.sdk.pagination;

import com.obvitro.mjolnir.Pagination;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.News;

import java.util.List;

public class NewsPagination implements Pagination
{
    @Override public void fetchBack(RequestBuilder requestBuilder, Object data) {
        List<News> news = ((List<News>)data);
        // An empty list sets no oldestId at all.
        if (news.size() > 0) {
            requestBuilder.param("oldestId", news.get(news.size() - 1).id);
        }
    }

    @Override public void fetchFront(RequestBuilder requestBuilder, Object data) {
        // fetching the front adds no parameters
    }
}
