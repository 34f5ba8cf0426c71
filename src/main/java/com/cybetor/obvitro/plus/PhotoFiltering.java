/*
 * Builds intents that open ColorKitActivity with an upload draft attached. The profile intent
 * carries only the profile action and the draft. The photo intent first calls
 * VisionService.analyze on the draft, then adds next-activity extras: a fixed activity string,
 * this app's package name, request code 2 and the caller's extras bundle. Both methods attach the
 * draft last and return the intent without starting it, so the caller decides how to launch it.
 */
package com.cybetor.obvitro.plus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cybetor.obvitro.plus.upload.VisionService;
import com.obvitro.filters.ui.ColorKitActivity;
import com.obvitro.upload.model.UDraft;

public class PhotoFiltering {
    private static final String KEY_UPLOAD_SPEC = "PhotoFiltering.key.uploadSpec";
    /**
     * Sent as the next-activity result code in the photo intent.
     */
    private static final int REQUEST_UPLOAD = 2;

    public static final String CK_PACKAGE = "com.obvitro.filters.rs";
    public static final String CK_KEY_NEXT_ACTIVITY = "next_activity";
    public static final String CK_KEY_NEXT_ACTIVITY_PACKAGE = "next_activity_package";
    public static final String CK_KEY_NEXT_ACTIVITY_RESULT = "next_activity_result";
    public static final String CK_KEY_NEXT_ACTIVITY_EXTRA_BUNDLE = "next_activity_extra_bundle";
    public static final String ACTION_PROFILE = "PhotoFiltering.action.profileUpload";
    public static final String ACTION_PHOTO = "PhotoFiltering.action.photoUpload";

    public static Intent getProfileIntent(Context context, UDraft draft) {
        Intent colorKitIntent = new Intent(context, ColorKitActivity.class);
        colorKitIntent.setAction(PhotoFiltering.ACTION_PROFILE);
        draft.attachTo(colorKitIntent);
        return colorKitIntent;
    }

    public static Intent getPhotoIntent(final Context context, UDraft draft, final Bundle extras) {
        // The draft is analyzed before the intent is built, even if the caller never launches it.
        VisionService.analyze(draft);

        Intent colorKitIntent = new Intent(context, ColorKitActivity.class);
        colorKitIntent.setAction(PhotoFiltering.ACTION_PHOTO);
        colorKitIntent.putExtra(PhotoFiltering.CK_KEY_NEXT_ACTIVITY, "tora tora tora");
        colorKitIntent.putExtra(PhotoFiltering.CK_KEY_NEXT_ACTIVITY_PACKAGE, context.getPackageName());
        colorKitIntent.putExtra(PhotoFiltering.CK_KEY_NEXT_ACTIVITY_RESULT, REQUEST_UPLOAD);
        colorKitIntent.putExtra(PhotoFiltering.CK_KEY_NEXT_ACTIVITY_EXTRA_BUNDLE, extras);
        draft.attachTo(colorKitIntent);
        return colorKitIntent;
    }
}
