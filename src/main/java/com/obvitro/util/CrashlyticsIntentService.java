/*
 * Base IntentService that, once Crashlytics has been initialized, logs the subclass's canonical
 * name plus .onCreate as a breadcrumb before normal creation. Any exception from logging is
 * swallowed so that startup proceeds.
 */
package com.obvitro.util;

import android.app.IntentService;

import com.cybetor.obvitro.plus.utils.BlackBox;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class CrashlyticsIntentService extends IntentService {
    public CrashlyticsIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        if(BlackBox.craslyticsInitialized) {
            try {
                FirebaseCrashlytics.getInstance().log(getClass().getCanonicalName() + ".onCreate");
            } catch (Throwable t) {

            }
        }
        super.onCreate();
    }
}
