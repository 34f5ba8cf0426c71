/*
 * Global flags: a mutable DEBUG that defaults to false, and a constant USE_APITEST that is false.
 */
package com.cybetor.obvitro.plus.etc;

public class ObvitroAppSettings {
	public static boolean DEBUG;

	public static final boolean USE_APITEST = false;
}
