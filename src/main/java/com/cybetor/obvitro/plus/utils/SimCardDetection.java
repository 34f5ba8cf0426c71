package com.cybetor.obvitro.plus.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obvitro.base.App;

import java.util.Locale;

/**
 * The country of the SIM card, as a best guess of where the user is.
 */
public class SimCardDetection {

    private SimCardDetection() {
    }

    /**
     * ISO 3166 code of the SIM's country, lower case as the telephony service gives it, or null
     * without a SIM.
     */
    public static String getCountrySimIso() {
        try {
            TelephonyManager tm = (TelephonyManager) App.the().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) return null;
            String iso = tm.getSimCountryIso();
            return TextUtils.isEmpty(iso) ? null : iso;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * True with a mainland China SIM.
     */
    public static boolean isChina() {
        String iso = getCountrySimIso();
        return iso != null && "cn".equals(iso.toLowerCase(Locale.US));
    }
}
