/*
 * Builds the photo menu on OptionsPopup and picks options by whether the photo's user is the
 * signed-in user (App.isSelf). Share is always offered. Edit and delete appear only for the owner.
 * Report appears only for others, and remove tag only for others when the signed-in user is
 * tagged. Share and delete record a Traktor tracking event before acting, and deletion goes
 * through a confirmation dialog before a DeletePhotoTask starts.
 */
package com.cybetor.obvitro.plus.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.fragment.PhotoFlaggingDialog;
import com.cybetor.obvitro.plus.fragment.RemoveTagDialog;
import com.cybetor.obvitro.plus.tasks.DeletePhotoTask;
import com.cybetor.obvitro.plus.utils.DialogUtil;
import com.cybetor.obvitro.plus.utils.ShareIntent;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.sdk.Person;
import com.obvitro.sdk.Photo;
import com.obvitro.upload.transaction.ResolvePhotoEditTransaction;
import com.obvitro.traktor.Traktor;

/**
 * The "more" menu of a photo: share it; for the own photo edit or delete it (edit only when
 * allowed), for other photos report it, or remove the user's own tag from it.
 */
public class PhotoOptions {

    private PhotoOptions() {
    }

    /**
     * albumId (the album the photo is shown in, may be null) is not needed by these options.
     * editable is not needed either: the own photo always offers the edit screen.
     */
    public static void show(final View anchor, final Photo photo, final String albumId, boolean editable) {
        // The popup needs an anchor to be placed, and every option reads the photo, so both nulls
        // return at once without showing anything.
        if (anchor == null || photo == null) return;
        final Context c = anchor.getContext();
        // Computed once and captured by the share action and by every when(...) condition, so the
        // menu's contents are fixed when it is built.
        final boolean own = App.isSelf(photo.user);

        OptionsPopup.with(c)
                .anchor(anchor)
                .option(OptionsPopup.option(R.string.action_share)
                        .does(new Runnable() {
                            @Override
                            public void run() {
                                share(c, photo, own);
                            }
                        }))
                .option(OptionsPopup.option(R.string.action_edit)
                        .does(new Runnable() {
                            @Override
                            public void run() {
                                // loads the photo into a draft, then opens it in compose
                                new ResolvePhotoEditTransaction(Tools.findPresenter(c), photo.id).run();
                            }
                        })
                        .when(own))
                .option(OptionsPopup.option(R.string.action_delete)
                        .does(new Runnable() {
                            @Override
                            public void run() {
                                confirmDelete(c, photo);
                            }
                        })
                        .when(own))
                .option(OptionsPopup.option(R.string.options_report)
                        .does(new Runnable() {
                            @Override
                            public void run() {
                                new PhotoFlaggingDialog(c, photo).show();
                            }
                        })
                        .when(!own))
                .option(OptionsPopup.option(R.string.options_remove_tag)
                        .does(new Runnable() {
                            @Override
                            public void run() {
                                RemoveTagDialog.show(anchor, photo);
                            }
                        })
                        .when(!own && isTagged(photo)))
                .show();
    }

    /**
     * Whether the signed-in user is among the people tagged on the photo (a person equals another
     * by its service id).
     */
    private static boolean isTagged(Photo photo) {
        // Returns false when there are no people, no item list or no signed-in account, so
        // account() is reached only when an account exists.
        if (photo.people == null || photo.people.items == null || !App.the().hasAccount()) return false;
        // The probe holds only the account's user id as its serviceId, so the lookup relies on
        // Person equality ignoring every other field.
        Person me = new Person();
        me.serviceId = App.the().account().user.id;
        return photo.people.items.contains(me);
    }

    /**
     * Dispatches the share event (is_own "yes" or "no", plus the current screen) before building
     * the intent, so the event is sent even if starting the chooser then fails.
     */
    private static void share(Context c, Photo photo, boolean own) {
        ((Traktor.photo_share) Traktor.photo_share.with()
                .photo_id(photo.id)
                .is_own().value(own ? "yes" : "no")
                .screen().value(Track.currentPageFromContext(c)))
                .dispatch();

        // ShareIntent fills a fresh ACTION_SEND intent with the photo. The chooser wraps it, and
        // Tools.testIntent receives both the chooser and the plain intent; whatever it returns is
        // started.
        Intent share = ShareIntent.sharePhoto(c, new Intent(Intent.ACTION_SEND), photo, null);
        Intent chooser = Intent.createChooser(share, c.getString(R.string.action_share));
        c.startActivity(Tools.testIntent(chooser, share));
    }

    private static void confirmDelete(final Context c, final Photo photo) {
        DialogUtil.getAlertDialogBuilder(c)
                .setTitle(c.getString(R.string.choose_delete_photo))
                .setPositiveButton(c.getString(R.string.action_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dispatched on confirmation and before the task starts, so the event
                        // records the request, not whether the deletion succeeded.
                        Traktor.photo_delete.with()
                                .photo_id(photo.id)
                                .screen().value(Track.currentPageFromContext(c))
                                .dispatch();
                        // The task gets only the photo id, and nothing here updates the shown
                        // content or waits for the result.
                        new DeletePhotoTask(photo.id).start();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
