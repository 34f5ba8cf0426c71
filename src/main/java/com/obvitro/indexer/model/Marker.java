/*
 * Realm record holding a free-form note and a reason and owner packed into one string as
 * reason#owner.
 */
package com.obvitro.indexer.model;

import io.realm.RealmObject;

public class Marker extends RealmObject {

    private String reasonOwner;
    private String note;

    /**
     * Returns the part after the first '#'. It throws when that part is absent; for example,
     * "spam#" splits into just "spam". getReason returns null instead.
     */
    public String getOwner() {
        return getReasonOwner().split("#")[1];
    }

    public void setReasonOwner(String reason, String owner) {
        this.reasonOwner = reason+"#"+owner;
    }

    public String getReasonOwner() {
        return reasonOwner;
    }

    public String getReason() {
        try {
            return getReasonOwner().split("#")[0];
        } catch (Throwable t) {
            return null;
        }
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
