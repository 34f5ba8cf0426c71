// Stand-in for Twitter Kit's CommonUtils, which no registry serves here: in a release setup the
// kit only logs the problem, which is what this does.
package com.twitter.sdk.android.core.internal;

import com.twitter.sdk.android.core.Twitter;

public class CommonUtils {
    private CommonUtils() {
    }

    public static void logOrThrowIllegalStateException(String logTag, String errorMessage) {
        Twitter.getLogger().e(logTag, errorMessage);
    }
}
