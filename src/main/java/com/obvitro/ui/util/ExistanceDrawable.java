/*
 * Paints nothing; the first time it is drawn for a group, it starts a missing-images transaction
 * and an orphan-groups transaction for that group id. A flag blocks later draws from starting them
 * again until setImageAndGroup assigns new ids and clears the flag.
 */
package com.obvitro.ui.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.indexer.transaction.MissingImagesTransaction;
import com.obvitro.indexer.transaction.OrphanGroupsTransaction;

public class ExistanceDrawable extends Drawable {
    public String imageId;
    public String groupId;

    public boolean once = false;

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Each draw after the first returns here, so one pair of transactions runs for each
        // assignment of ids.
        if (once) return;
        once = true;
        Tools.executeAndForget(new MissingImagesTransaction(groupId), 0);
        Tools.executeAndForget(new OrphanGroupsTransaction(groupId), 0);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Returns without changes if the image id or the group id matches the current one: holding (a,
     * g1), a call with (b, g1) keeps a and does not rerun the transactions. TextUtils.equals
     * treats two nulls as equal, so on a new instance a null id also returns early.
     */
    public ExistanceDrawable setImageAndGroup(String imageId, String groupId) {
        if (TextUtils.equals(imageId, this.imageId) || TextUtils.equals(groupId, this.groupId)) {
            return this;
        }

        this.imageId = imageId;
        this.groupId = groupId;

        once = false;

        return this;
    }
}
