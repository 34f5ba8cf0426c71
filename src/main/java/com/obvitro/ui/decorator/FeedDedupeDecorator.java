/*
 * Removes duplicate feed entries before a request manager transaction is applied. The decorator
 * registers itself as a transaction listener when a request manager is set up and unregisters when
 * it is cleared. At each transaction start, the ids returned by Utils.dedupePhotoGroups are handed
 * to a DedupeQuery, which filters the list in place.
 */
package com.obvitro.ui.decorator;

import com.obvitro.sdk.FeedItem;
import com.obvitro.sdk.Utils;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.RequestManager;

import java.util.ArrayList;

/**
 * this does some dedupe logic on feeds
 */
public class FeedDedupeDecorator extends Deco
        implements Deco.RequestManagerConfigurator, RequestManager.TransactionListener {

    @Override public void onTransactionStart(Storage.List list) {
        ArrayList<String> uuids = Utils.dedupePhotoGroups(list);
        // Filtering is skipped when no ids come back, so an empty result leaves the list
        // untouched.
        if( uuids.size() > 0 ) {
            list.filterSelf(new DedupeQuery(uuids));
        }
    }

    @Override public void onTransactionCommit(Storage.List list) {
        // do nothing
    }

    @Override public void onSetupRequestManager(RequestManager requestManager) {
        requestManager.addTransactionListener(this);
    }

    @Override public void onClearRequestManager(RequestManager requestManager) {
        requestManager.removeTransactionListener(this);
    }

    public static class DedupeQuery implements Storage.Query {

        ArrayList<String> idsToRemove;

        public DedupeQuery (ArrayList<String> idsToRemove) {
            this.idsToRemove = idsToRemove;
        }

        /**
         * Returns false only for a FeedItem whose id is in idsToRemove; every other object,
         * FeedItem or not, evaluates to true.
         */
        @Override public boolean eval(Object datum) {
            if( datum instanceof FeedItem ) {
                FeedItem feedItem = (FeedItem) datum;
                if( idsToRemove.contains(feedItem.id) ) return false;
            }
            return true;
        }
    }
}
