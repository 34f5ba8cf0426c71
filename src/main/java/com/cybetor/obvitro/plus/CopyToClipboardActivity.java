/*
 * Everything happens in onCreate, which puts the string form of the intent's data URI on the
 * clipboard, labelled with the copy_link string, confirms with a short toast and then finishes, so
 * no screen of its own stays open.
 */
package com.cybetor.obvitro.plus;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Share sheet entry that copies the link in the intent's data to the clipboard and closes.
 */
public class CopyToClipboardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Uri data = getIntent().getData();
        // With no data URI or no clipboard service, nothing is copied and no toast shows, but
        // finish still runs.
        if (data != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.copy_link), data.toString()));
                Toast.makeText(this, R.string.link_copied, Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}
