/*
 * Supplies a holder for items that no other holder handles. It inflates the dummy card layout, and
 * its create and bind steps change no view, so the card shows only what that layout itself
 * contains.
 */
package com.obvitro.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvitro.features.base.R;
import com.obvitro.holdem.GenericHolder;

/**
 * A holder that has no implementation
 * can be used as a fallback when the
 * API returns new types
 */
public class DummyHolder extends GenericHolder<Object> {
    public DummyHolder(View view) {
        super(view);
    }

    @Override
    public void create() {

    }

    @Override
    public void bind(Object o, int position) {
        StringBuilder builder = new StringBuilder();
        builder.append("A DummyHolder has been used");
        if (o != null)
        builder.append(" for class ").append(o.getClass().getCanonicalName());
    }

    public static class Builder extends GenericHolder.Builder {
        @Override
        public GenericHolder create(ViewGroup container, LayoutInflater inflater) {
            return new DummyHolder(inflater.inflate(R.layout.card_dummy, container, false));
        }

        /**
         * Ids are "dummy" followed by the data's hash code, so two items share an id only when
         * their hash codes are equal.
         */
        @Override protected String idStr(Object o) {
            return "dummy"+o.hashCode();
        }
    }
}
