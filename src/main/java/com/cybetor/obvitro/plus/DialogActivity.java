package com.cybetor.obvitro.plus;

/**
 * Separate subclass with no added behaviour, so screens can open with the dialog theme of its own
 * manifest entry.
 */
public class DialogActivity extends MainActivity {

}
