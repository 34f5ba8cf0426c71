/*
 * Empty app-level subclass of the AndroidX Fragment, used as the base for this package's
 * fragments.
 */
package com.cybetor.obvitro.plus.fragment;

public class Fragment extends androidx.fragment.app.Fragment{



}
