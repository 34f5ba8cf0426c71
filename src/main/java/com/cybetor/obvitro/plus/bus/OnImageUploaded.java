/*
 * Holds an uploaded Photo in a package-private field set at construction.
 */
package com.cybetor.obvitro.plus.bus;

import com.obvitro.sdk.Photo;

public class OnImageUploaded {
    Photo photo;

    public OnImageUploaded(Photo photo) {
        this.photo = photo;
    }
}
