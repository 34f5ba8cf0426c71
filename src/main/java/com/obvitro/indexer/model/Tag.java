/*
 * Realm record for one normalised tag text, which concepts share as their primary key.
 */
package com.obvitro.indexer.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Locale;

public class Tag extends RealmObject {

    @PrimaryKey private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public static Tag findOrCreate(String text, Realm realm) {
        if(text == null) return null;
        // Trimmed and lowercased with a fixed locale, so " Sky" and "sky" map to the same key.
        // createObject needs a write transaction.
        text = text.trim().toLowerCase(Locale.US);
        Tag tag = realm.where(Tag.class).equalTo("text", text).findFirst();
        if(tag == null) {
            tag = realm.createObject(Tag.class, text);
        }
        return tag;
    }
}
