/*
 * Checked exception that carries only the message given to its constructor.
 */
package com.cybetor.obvitro.plus.errors;

public class ObvitroException extends Exception {
	private static final long serialVersionUID = 1L;

	public ObvitroException(String msg) {
		super(msg);
	}
}
