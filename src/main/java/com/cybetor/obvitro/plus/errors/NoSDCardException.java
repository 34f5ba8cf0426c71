/*
 * Checked exception with no message, cause or fields.
 */
package com.cybetor.obvitro.plus.errors;

public class NoSDCardException extends Exception{
	private static final long serialVersionUID = 1L;
}
