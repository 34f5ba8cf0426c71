package com.cybetor.obvitro.plus.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.etc.ObvitroAppSettings;
import com.cybetor.obvitro.plus.utils.Log;
import com.obvitro.sdk.ObvitroApiV2;

public class PingServerTask extends AsyncTask<Void, Void, Void> {
    private final static String KEY4SHARED_PREFS = "last_veruuid";

    /**
     * Pings at most once per version and uuid pair. The stored value is the version string joined
     * to the uuid, so a new version or a new uuid triggers one more ping.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        final App app = App.the();
        final String uuid = app.getUUID();
        SharedPreferences prefs = app.getSharedPreferences("last_version", Context.MODE_PRIVATE);
        String previous = prefs.getString(KEY4SHARED_PREFS, "?");
        // if we've seen it before we don't have to ping
        if (previous.equals("8.6.2.plus" + uuid)) return null;
        // otherwise ping ObviTro
        try {
            ObvitroApiV2.pingServerWithVersionAndUUID();
        } catch (Exception e) {
            // A failed ping is only logged in debug builds and still counts as done, because the
            // marker below is written anyway.
            if (ObvitroAppSettings.DEBUG) Log.e(this, "could ping the server", e);
        }
        // remember version and uuid so we ping only once for them
        prefs.edit().putString(KEY4SHARED_PREFS, "8.6.2.plus" + uuid).commit();
        return null;
    }

}
