/*
 * A MainActivity subclass with no code of its own; all behaviour is inherited.
 */
package com.cybetor.obvitro.plus;

public class MainActivityTranslucent extends MainActivity {

}
