// Stand-in for Firebase Remote Config's info, which no registry serves here: when the last fetch
// happened and how it went.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
    // the library's status codes
    static final int LAST_FETCH_STATUS_SUCCESS = -1;
    static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;

    private final long fetchTimeMillis;
    private final int lastFetchStatus;

    FirebaseRemoteConfigInfo(long fetchTimeMillis, int lastFetchStatus) {
        this.fetchTimeMillis = fetchTimeMillis;
        this.lastFetchStatus = lastFetchStatus;
    }

    /** The time of the last successful fetch, or -1 when there was none. */
    public long getFetchTimeMillis() {
        return fetchTimeMillis;
    }

    public int getLastFetchStatus() {
        return lastFetchStatus;
    }
}
