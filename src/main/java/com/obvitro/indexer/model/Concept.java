/*
 * Realm record that pairs one shared Tag with a confidence value under a unique id. Group counts a
 * concept's tag in its comparison only when this confidence reaches MIN_TAG_CONFIDENCE.
 */
package com.obvitro.indexer.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Concept extends RealmObject {

    @PrimaryKey private String id;
    private float confidence;
    private Tag tag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
