package com.obvitro.mjolnir;

import java.io.Serializable;

/**
 * Adds the paging parameters to a request. data is what the list already holds (the list itself
 * for a back fetch), or whatever the caller passes for a front fetch; it may be null. Serializable,
 * since it travels with its RequestBuilder.
 */
public interface Pagination extends Serializable {

    void fetchBack(RequestBuilder requestBuilder, Object data);

    /**
     * data is null for a forced front fetch.
     */
    void fetchFront(RequestBuilder requestBuilder, Object data);
}
