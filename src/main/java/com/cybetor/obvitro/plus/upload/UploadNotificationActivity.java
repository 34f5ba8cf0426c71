/*
 * Turns a tapped upload notification into one of three flows: sharing a finished photo through the
 * system chooser, asking whether to cancel an ongoing upload, or offering retry or cancel after a
 * failed upload. The two static factories pack the type with either the upload and draft group ids
 * or the photo into intent extras. onCreate reads the extras back and sets up a two-button dialog.
 * onClick then uses the stored type to map button1 and button2 to UploadService calls before
 * closing.
 */
package com.cybetor.obvitro.plus.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.ShareIntent;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.sdk.Photo;

public class UploadNotificationActivity extends Activity implements View.OnClickListener {

	public static final int TYPE_ONGOING = 1;
	public static final int TYPE_ERROR = 2;
	public static final int TYPE_SHARE = 3;
	private static final String KEY_TYPE = "UploadNotificationActivity.key.type";
	private static final String KEY_UPLOAD_ID = "UploadNotificationActivity.key.uploadID";
	private static final String KEY_DRAFT_GROUP_ID = "UploadNotificationActivity.key.draftGroupID";
	private static final String KEY_PHOTO = "UploadNotificationActivity.key.photo";
	private String uploadId;
	private String draftGroupId;
	private int type;

	/**
	 * Unlike getShareIntent, this adds no FLAG_ACTIVITY_NEW_TASK, and either id may be null; for
	 * non-share types a null or empty id makes onCreate finish without showing anything.
	 */
	public static Intent getIntent(int type, String id, String group_id) {
		final Intent intent=new Intent(App.the(), UploadNotificationActivity.class);
		intent.putExtra(KEY_TYPE, type);
		intent.putExtra(KEY_UPLOAD_ID, id);
		intent.putExtra(KEY_DRAFT_GROUP_ID, group_id);
		return intent;
	}

	public static Intent getShareIntent(Photo photo) {
		final Intent intent=new Intent(App.the(), UploadNotificationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(KEY_TYPE, TYPE_SHARE);
		intent.putExtra(KEY_PHOTO, photo);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		uploadId = getIntent().getStringExtra(KEY_UPLOAD_ID);
		draftGroupId = getIntent().getStringExtra(KEY_DRAFT_GROUP_ID);
		// The default 0 matches no TYPE_ constant, so an intent without the extra is treated as
		// invalid below.
		type = getIntent().getIntExtra(KEY_TYPE, 0);
		// Sharing needs no upload id, so it is handled before the empty-id check that would
		// otherwise close the activity.
		if(TYPE_SHARE == type){
			UploadNotification.cancel(getIntent());
			Photo photo = (Photo)getIntent().getSerializableExtra(KEY_PHOTO);
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			final Intent resultIntent = ShareIntent.sharePhoto(App.the(), sendIntent, photo, null);
			// The chooser wraps resultIntent, and both are passed to Tools.testIntent, whose
			// return value is what gets started.
			startActivity(Tools.testIntent(Intent.createChooser(resultIntent, getString(R.string.action_share)), resultIntent));
			// No layout is set on this path; finishing and returning leaves nothing visible.
			finish();
			return;
		}
		if (TextUtils.isEmpty(uploadId) || type == 0) {
			// no upload id or no type given
			finish();
		}
		else {
			setContentView(R.layout.activity_upload_notification);
			// Zero placeholders are never used, because every case that falls through assigns all
			// three and the default returns.
			int title = 0, yes = 0, no = 0;
			switch (type) {
				case TYPE_ONGOING:
					title = R.string.notification_upload_cancel_question;
					yes = R.string.action_yes;
					no = R.string.action_no;
					break;
				case TYPE_ERROR:
					// Only the error case passes the intent to UploadNotification.cancel on open;
					// the ongoing case does so only after the user confirms in onClick.
					UploadNotification.cancel(getIntent());
					title = R.string.notification_upload_failed;
					yes = R.string.action_retry;
					no = R.string.action_cancel;
					break;
				// A positive but unknown type, such as 4, closes here, before setText(0) would
				// fail its resource lookup.
				default:
					finish();
					return;
			}
			((TextView) findViewById(android.R.id.title)).setText(title);
			Button btn = (Button) findViewById(android.R.id.button1);
			btn.setText(yes);
			btn.setOnClickListener(this);
			btn = (Button) findViewById(android.R.id.button2);
			btn.setText(no);
			btn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// For an ongoing upload only "yes" acts; "no" just falls through to finish.
		if (type == TYPE_ONGOING) {
			if (v.getId() == android.R.id.button1) {
				UploadNotification.cancel(getIntent());
				UploadService.cancel(String.valueOf(uploadId), draftGroupId);
			}
		}
		else if (type == TYPE_ERROR) {
			switch (v.getId()) {
				case android.R.id.button1:
					// Retry does not target this uploadId; it starts a general check posted to
					// UploadService's background thread.
					UploadService.check(UploadService.CHECK_TYPE_FOREGROUND);
					break;
				case android.R.id.button2:
					UploadService.cancel(String.valueOf(uploadId), draftGroupId);
					break;
			}
		}
		// Every click closes the dialog, whichever branch ran.
		finish();
	}
}
