/*
 * Exposes an activity's extras Bundle as a context service: a scope registers it under
 * SERVICE_NAME, and get() fetches it from any context that resolves through that scope.
 */
package com.obvitro.mortar;

import android.content.Context;
import android.os.Bundle;

public class ExtrasService {

    public static final String SERVICE_NAME = ExtrasService.class.getCanonicalName();

    public static ExtrasService get(Context context){
        //noinspection ResourceType
        return (ExtrasService) context.getSystemService(ExtrasService.SERVICE_NAME);
    }

    private final Bundle extras;

    public ExtrasService(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras(){
        return extras;
    }
}
