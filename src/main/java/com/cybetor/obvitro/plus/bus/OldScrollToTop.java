/*
 * Deprecated value holder that carries one public, mutable Fragment reference.
 */
package com.cybetor.obvitro.plus.bus;

import androidx.fragment.app.Fragment;

@Deprecated
public class OldScrollToTop {
    public Fragment fragment;

    public OldScrollToTop(Fragment fragment) {
        this.fragment = fragment;
    }
}
