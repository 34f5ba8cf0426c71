/*
 * Asks the user why they want their own tag removed from a photo, then removes it locally and on
 * the server. show lists four reasons whose keys sit at the same index in OFFENSE_TYPE. A valid
 * tap dismisses the dialog, shows a success toast and removes the current user from the photo's
 * people. It then recomputes the photo's entities, pushes the photo to PhotoStorage and hands the
 * server call to remove.
 */
package com.cybetor.obvitro.plus.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Toast;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.cybetor.obvitro.plus.utils.DialogUtil;
import com.cybetor.obvitro.plus.utils.Log;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.sdk.Person;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Utils;
import com.obvitro.utils.Threading;

public class RemoveTagDialog {
    /**
     * Keys sent to the server, in the same order as the choices array in show.
     */
    public static final String[] OFFENSE_TYPE = new String[]{
        "not_me",
        "dont_like",
        "spam",
        "other"
    };

    public static void show(final View v, final Photo photo) {
        final App app = App.the();
        Resources r = v.getResources();

        // Rows use a 13 dp span and the title 15 dp, both through _s.
        CharSequence choices[] = new CharSequence[] {
                _s(13, r.getString(R.string.im_not_in_this_photo_i_wasnt_there_when_this_was_taken)),
                _s(13, r.getString(R.string.idont_like_this_photo_of_me)),
                _s(13, r.getString(R.string.this_is_spam_or_scam)),
                _s(13, r.getString(R.string.other_reason)),
        };

        DialogUtil.getAlertDialogBuilder(v.getContext())
                .setTitle(_s(15, r.getString(R.string.why_would_you_like_to_remove_this_tag)))
                .setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int tapped) {
                        dialog.dismiss();
                        // Preselection -1 leaves no row checked. A tap needs an account because
                        // the current user's id picks the person to remove.
                        if (tapped >= 0 && tapped <= OFFENSE_TYPE.length && app.hasAccount()) {

                            // The toast appears before any removal. It shows even when people is
                            // null and nothing is removed, and even if the server call fails
                            // later.
                            Toast.makeText(v.getContext(), R.string.tag_removed_successfully, Toast.LENGTH_LONG).show();

                            if (photo.people != null) {
                                // List.remove matches by equals, so an entry is dropped only if
                                // Person equality matches on these fields.
                                Person p = new Person();
                                p.serviceId = app.account().user.id;
                                p.serviceType = "obvitro";
                                photo.people.items.remove(p);
                                Utils.computeEntities(photo);
                                PhotoStorage.getInstance().push(photo);
                                remove(photo.id, OFFENSE_TYPE[tapped]);
                            }
                        }
                    }
                })
                .show();
    }

    // wraps the text in an absolute size span of the given dip size
    public static CharSequence _s(int sp, CharSequence cs) {
        SpannableStringBuilder sb = new SpannableStringBuilder(cs);
        // Passing true marks the size as density-independent pixels; the span covers the whole
        // text.
        sb.setSpan(new AbsoluteSizeSpan(sp, true), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    public static void remove(final String photoId, final String offense) {
        // Hands the untag call to Threading.BG as a Runnable. Any Throwable is only logged, so a
        // failure never reaches the user.
        Threading.BG.post("RemoveTagDialog, remove", new Runnable() {
            @Override
            public void run() {
                try {
                    ObvitroApiV2.untagPersonFromPhoto(photoId, offense);
                } catch (Throwable t) {
                    Log.e(RemoveTagDialog.class, "Failed to untag current user", t);
                }
            }
        });
    }
}
