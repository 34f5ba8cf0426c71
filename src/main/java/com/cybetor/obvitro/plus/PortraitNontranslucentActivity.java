/*
 * Locks MainActivity to portrait by requesting that orientation before the inherited onCreate
 * builds the screen.
 */
package com.cybetor.obvitro.plus;

import android.os.Bundle;

public class PortraitNontranslucentActivity extends MainActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }
}
