package com.cybetor.obvitro.plus.etc;

/**
 * GCMID is a compile-time constant, so it is inlined into every class that reads it.
 */
public class ObvitroAppCredentials {

	/**
	 * GCM sender id.
	 */
	public static final String GCMID = "YOUR_GCM_SENDER_ID";
}
