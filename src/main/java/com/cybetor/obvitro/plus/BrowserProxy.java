package com.cybetor.obvitro.plus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obvitro.base.ConstantsBase;
import com.obvitro.traktor.TraktorBundler;

/**
 * Opens a web link in the browser from a notification. Sends the tracking that came with the
 * intent first, since the browser can't.
 */
public class BrowserProxy extends Activity {

    private static final String KEY_URL = "BrowserProxy.key.url";

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, BrowserProxy.class);
        intent.putExtra(KEY_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // only on the first creation, so a restored proxy neither tracks nor opens twice
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            if (intent.hasExtra(ConstantsBase.KEY_TRACK_ACTION_BUNDLE)) {
                try {
                    // A tracking failure is reported but doesn't stop the link from opening.
                    TraktorBundler.unbundleAndDispatch(intent.getBundleExtra(ConstantsBase.KEY_TRACK_ACTION_BUNDLE));
                } catch (Throwable t) {
                    com.obvitro.base.App.delegate().onSafeCalled(t);
                }
            }

            final String url = intent.getStringExtra(KEY_URL);
            // Without a url only the tracking is sent.
            if (url != null) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    com.obvitro.base.App.delegate().onSafeCalled(e);
                }
            }
        }
        // Finishes on every creation, so the proxy never stays open.
        finish();
    }
}
