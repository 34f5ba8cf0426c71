/*
 * Defines an empty class whose type alone serves as a signal.
 */
package com.cybetor.obvitro.plus.bus;

public class OnTextChanged {
}
