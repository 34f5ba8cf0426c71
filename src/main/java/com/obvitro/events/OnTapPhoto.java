/*
 * Photo tap event with subclasses that carry extra state. Fullscreen keeps the tap point, a cached
 * URL and a photo snapshot; Like keeps the target like state, whether it was a double tap, and a
 * fixed position; Bubble keeps the tapped Linkify entity. Fullscreen and Like override getData or
 * getPosition so that their stored values win over the holder's live ones.
 */
package com.obvitro.events;

import android.graphics.PointF;
import android.view.View;

import com.obvitro.chips.Linkify;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.sdk.Photo;

public class OnTapPhoto extends OnTap<Photo> {

    /**
     * 0x03, 0x09 and 0x0a are not assigned.
     */
    public static final int ACTION_PROFILE_PHOTO = 0x01;
    public static final int ACTION_FULLSCREEN = 0x02;

    public static final int ACTION_COMMENT = 0x04;
    public static final int ACTION_LIKERS_LIST = 0x05;
    public static final int ACTION_COMMENTS_LIST = 0x06;
    public static final int ACTION_BUBBLE = 0x07;
    public static final int ACTION_MENU = 0x08;
    public static final int ACTION_UPDATE_LIKE = 0x0b;
    public static final int ACTION_GRID = 0x0c;
    public static final int ACTION_START_COMMENT = 0x0d;
    public static final int ACTION_EMPTY_CARD_AREA = 0x0e;
    public static final int ACTION_MARKET_STATUS = 0x0f;

    public static final int ACTION_SUBMIT_TO_MISSION = 0x10;
    public static final int ACTION_SUBMITTED_TO_MISSION = 0x11;

    public OnTapPhoto(GenericHolder<Photo> photoHolder, View view, int action) {
        super(photoHolder, view, action);
    }

    public OnTapPhoto(Photo data, View view, int action) {
        super(data, view, action);
    }

    public static class Fullscreen extends OnTapPhoto {

        public final PointF pointF;
        public final String cachedUrl;
        public final Photo photo;

        public Fullscreen(Photo photo, View view, PointF pointF, String url) {
            // The cast picks the holder constructor, since a bare null would match both. Holder
            // and t are then null, and the data comes only from the photo field via getData.
            super((GenericHolder<Photo>)null, view, ACTION_FULLSCREEN);
            this.pointF = pointF;
            this.cachedUrl = url;
            this.photo = photo;
        }

        public Fullscreen(GenericHolder<Photo> photoGenericHolder, View view, PointF pointF, String url) {
            super(photoGenericHolder, view, ACTION_FULLSCREEN);
            this.pointF = pointF;
            this.cachedUrl = url;
            // The snapshot is taken now, so getData keeps returning this photo even if the holder
            // is later rebound.
            this.photo = photoGenericHolder != null ? photoGenericHolder.getData() : null;
        }

        @Override public String toString() {
            // OnTap does not override toString, so this starts from the default class-and-hash
            // form; a point of (1.5, 2.0) adds a newline and then coords: (1.5,2.0).
            StringBuilder b = new StringBuilder(super.toString());

            if (pointF != null) {
                b.append("\n coords: (");
                b.append(pointF.x);
                b.append(",");
                b.append(pointF.y);
                b.append(")");
            }

            return b.toString();
        }

        @Override public Photo getData() {
            // Falls back to the base lookup when no photo was stored.
            return photo != null ? photo : super.getData();
        }
    }

    public static class Like extends OnTapPhoto {
        public final boolean targetValue;
        public final boolean isDoubleTap;
        public final int position;

        public Like(GenericHolder<Photo> photoHolder, View view, int action, boolean targetValue, boolean isDoubleTap) {
            super(photoHolder, view, action);

            this.targetValue = targetValue;
            this.isDoubleTap = isDoubleTap;
            // Needs a non-null holder; the position is read once here, so later rebinding of the
            // holder does not change it.
            this.position = photoHolder.getDataPosition();
        }

        public Like(Photo data, View view, int action, boolean targetValue, boolean isDoubleTap, int position) {
            super(data, view, action);

            this.targetValue = targetValue;
            this.isDoubleTap = isDoubleTap;
            this.position = position;
        }

        /**
         * Returns the stored position, not the holder's live one.
         */
        @Override public int getPosition() {
            return position;
        }
    }

    public static class Bubble extends OnTapPhoto {
        public final Linkify.Entity entity;

        public Bubble(GenericHolder<Photo> photoHolder, View view, Linkify.Entity entity) {
            super(photoHolder, view, ACTION_BUBBLE);
            this.entity = entity;
        }

        public Bubble(Photo photo, View view, Linkify.Entity entity) {
            super(photo, view, ACTION_BUBBLE);
            this.entity = entity;
        }

        @Override public String toString() {
            // Appends the entity's text and id after the default form when an entity is set.
            StringBuilder b = new StringBuilder(super.toString());
            if (entity != null) {
                b.append("\n entity.text: ");
                b.append(entity.text);
                b.append("\n entity.id: ");
                b.append(entity.id);
            }
            return b.toString();
        }
    }
}
