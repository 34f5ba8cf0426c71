package com.obvitro.holders;

import com.obvitro.holdem.GenericResolver;
import com.obvitro.sdk.FeedItem;

/**
 * Maps a {@link FeedItem} to the key of its holder type.
 */
public class FeedResolver extends GenericResolver.SubResolver<FeedItem> {

    /**
     * @return key identifying a holder type
     */
    @Override public String key(FeedItem data) {
        // The raw type string is the key, so it must match a holder's subtype, such as "album",
        // "photo" or "photoGroup".
        return  data.type;
    }
}
