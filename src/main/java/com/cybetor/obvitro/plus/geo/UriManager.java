package com.cybetor.obvitro.plus.geo;

import android.content.Context;
import android.net.Uri;

/**
 * Manages Uris according to the current application environment
 */
@SuppressWarnings("WeakerAccess")
public class UriManager {

    private static final String AUTHORITY_POSTFIX = ".urimanager.data";
    static final String LOCATION = "location";
    static final String PERSON = "person";
    static final String UPLOAD = "upload";
    private static String AUTHORITY;
    private static Uri URI_LOCATION;
    private static Uri URI_PERSON;
    private static Uri URI_UPLOAD;

    static String getAuthority(Context context) {
        if (AUTHORITY == null) {
            // Derived from the first Context passed in; later contexts do not change it.
            AUTHORITY = context.getPackageName() + AUTHORITY_POSTFIX;
        }
        return AUTHORITY;
    }


    static Uri getUriLocation(Context context) {
        if (URI_LOCATION == null) {
            // Built through getAuthority, so all three URIs share one authority.
            URI_LOCATION = Uri.parse("content://" + getAuthority(context) + "/" + LOCATION);
        }
        return URI_LOCATION;
    }


    public static Uri getUriPerson(Context context) {
        if (URI_PERSON == null) {
            URI_PERSON = Uri.parse("content://" + getAuthority(context) + "/" + PERSON);
        }
        return URI_PERSON;
    }

    public static Uri getUriUpload(Context context) {
        if (URI_UPLOAD == null) {
            URI_UPLOAD = Uri.parse("content://" + getAuthority(context) + "/" + UPLOAD);
        }
        return URI_UPLOAD;
    }

}
