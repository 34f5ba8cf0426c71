/*
 * Builds the default request header map: a client id, the build version, device and firmware
 * values fixed at construction, an Accept-Language value derived from the app's current locale,
 * and a User-Agent line. The app delegate then adds geo data to the map. get builds a new map on
 * every call, so each call reflects the locale at that moment.
 */
package com.obvitro.sdk;

import com.obvitro.base.App;

import java.util.HashMap;
import java.util.Locale;

public class DefaultHeaders implements ObviTro.DefaultHeaders {

    public static final String HEADER_CLIENT_DEVICE = "X-clientDevice";
    public static final String HEADER_CLIENT_FIRMWARE = "X-clientFirmware";
    public static final String HEADER_BUILD_VERSION = "X-buildVersion";

    public static final String HEADER_COUNTRY_CODE = "X-countryCode";
    public static final String HEADER_CITY = "X-city";
    public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    public static final String HEADER_LAT = "X-latitude";
    public static final String HEADER_LON = "X-longitude";

    private final String buildVersion;
    private final String device;
    private final String firmware;

    public DefaultHeaders(String buildVersion, String device, String firmware) {
        // Lowercasing with Locale.ENGLISH gives the same result whatever the device locale is. A
        // null buildVersion throws here.
        this.buildVersion = buildVersion.toLowerCase(Locale.ENGLISH);
        this.device = device;
        this.firmware = firmware;
    }

    @Override
    public HashMap<String, String> get() {

        HashMap<String, String> data = new HashMap<>();

        data.put("X-Client-Id", "YOUR_CLIENT_ID");
        data.put(HEADER_BUILD_VERSION, buildVersion);
        data.put(HEADER_CLIENT_DEVICE, device);
        data.put(HEADER_CLIENT_FIRMWARE, firmware);

        try
            {
            // Any failure while reading the locale is swallowed, and the map then has no
            // Accept-Language entry.
            Locale locale = App.the().getResources().getConfiguration().locale;
            String lang = locale.getLanguage().toLowerCase();
            String country = locale.getCountry().toLowerCase();
            // Locale de_AT gives "de-at, de; q=0.8, en; q=0.6", while en_GB gives "en-gb, en;
            // q=0.8".
            if (!"en".equals(locale.getLanguage())) {
                data.put(HEADER_ACCEPT_LANGUAGE, String.format("%s-%s, %s; q=0.8, en; q=0.6", lang, country, lang));
            } else {
                data.put(HEADER_ACCEPT_LANGUAGE, String.format("en-%s, en; q=0.8", country));
            }
            } catch (Exception e) {
            // be silent
            }

            // With build "2.1.0", firmware "11" and device "phone", this reads "ObviTro Android
            // Client 2.1.0 (11;phone)".
            data.put("User-Agent", "ObviTro Android Client " + buildVersion + " (" + firmware + ";" + device + ")");

            // The delegate receives the map only after every fixed header has been set.
            App.delegate().attachGeoDataToHeader(data);

        return data;
    }
}
