/*
 * Holds the app's custom maps-receive permission name as a constant string.
 */
package com.cybetor.obvitro.plus;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.cybetor.obvitro.plus.permission.MAPS_RECEIVE";
    }
}
