/*
 * Shows a single-choice alert with three reasons for reporting a photo. On OK it starts a
 * PhotoFlaggingTask with the photo's id and the chosen reason's tracking key. Cancel only
 * dismisses the alert.
 */
package com.cybetor.obvitro.plus.fragment;

import android.content.Context;
import android.content.DialogInterface;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.tasks.PhotoFlaggingTask;
import com.cybetor.obvitro.plus.utils.DialogUtil;
import com.obvitro.sdk.Photo;

public class PhotoFlaggingDialog
{
    private Photo photo;
    private Context ctx;
    public String[] problem_strings;
    /**
     * Index of the last tapped row. It starts at 0, the preselected item, so pressing OK without
     * tapping reports the first reason.
     */
    private int act_sel = 0;
    /**
     * Keys sent to the task, matched by index to problem_strings, so the two arrays must keep the
     * same order.
     */
    private static final String[] tracking_strings = new String[]{"copyright", "tos", "nudity"};

    public PhotoFlaggingDialog(Context ctx, Photo photo) {
        this.ctx = ctx;
        this.photo = photo;
        problem_strings = new String[]{
                ctx.getResources().getString(R.string.action_copyright),
                ctx.getResources().getString(R.string.action_terms_of_service),
                ctx.getResources().getString(R.string.action_nudity)
        };
    }

    public void show()
    {
        DialogUtil.getAlertDialogBuilder(ctx)
                .setTitle(ctx.getResources().getString(R.string.choose_report_reason))
                .setSingleChoiceItems(problem_strings, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        act_sel = which;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new PhotoFlaggingTask(photo.id, tracking_strings[act_sel]).start();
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
