/*
 * Empty app-level subclass of the AndroidX DialogFragment, used as the base for this package's
 * dialogs.
 */
package com.cybetor.obvitro.plus.fragment;

public class DialogFragment extends androidx.fragment.app.DialogFragment{


}
