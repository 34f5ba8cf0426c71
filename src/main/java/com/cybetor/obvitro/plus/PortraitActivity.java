/*
 * A MainActivityTranslucent subclass with no code of its own; all behaviour is inherited.
 */
package com.cybetor.obvitro.plus;

public class PortraitActivity extends MainActivityTranslucent {

}
