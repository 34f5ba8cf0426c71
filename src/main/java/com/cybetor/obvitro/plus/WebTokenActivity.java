/*
 * Opens a given URI in an outside viewer after adding an access token fetched from the backend.
 * The activity hosts a retained worker fragment with no view, found by tag. The worker queues a
 * token POST on the shared App queue and listens for status updates. If a result arrives while no
 * usable activity is attached, the worker caches it and replays it in onAttach. On success it
 * rewrites the URI's "a" query parameter with the token, starts a VIEW intent and finishes the
 * activity; on failure it reports the error and finishes.
 */
package com.cybetor.obvitro.plus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.cybetor.obvitro.plus.widgets.Advice;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.oauth.Auth;
import com.obvitro.sdk.ObviTro;

import java.util.Set;

public class WebTokenActivity extends FragmentActivity {
    private static final String KEY_URI = "TokenExchangeActivity.key.uri";
    private static final String WORKER_TAG = "TokenExchangeActivity.key.url";
    private static final String TOKEN_REQUEST_TAG = "TokenExchangeActivity.tag.token";

    public static Intent getIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, WebTokenActivity.class);
        intent.putExtra(KEY_URI, uri);
        // These flags start the screen in a fresh task and clear any existing one, so callers
        // holding a non-activity context can launch it and an earlier exchange screen is replaced.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static void launchUrl(Context context, String url) {
        context.startActivity(getIntent(context, Uri.parse(url)));
    }

    public static void launchUrl(Context context, Uri uri) {
        context.startActivity(getIntent(context, uri));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_token_exchange);

        final View root = getWindow().getDecorView();
        // After a configuration change the retained worker survives and is found by this tag, so
        // no second token request is created.
        WorkerFragment fragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag(WORKER_TAG);
        if(fragment == null) {
            fragment = new WorkerFragment();

            // pass args
            fragment.setArguments(new Bundle());
            // The URI is copied into the fragment's arguments so the worker still has it after the
            // activity is recreated.
            fragment.getArguments().putParcelable(KEY_URI, getIntent().getParcelableExtra(KEY_URI));
            fragment.setRetainInstance(true);

            // start
            getSupportFragmentManager().beginTransaction().add(fragment, WORKER_TAG).commit();
            // Running pending transactions calls the worker's onCreate right away, so the token
            // request is queued before this method returns.
            getSupportFragmentManager().executePendingTransactions();

            // fade in after a delay
            root.setAlpha(0f);
            // A 1000 ms delay followed by a 222 ms fade means an exchange that finishes within
            // about a second never shows the screen.
            root.animate().alpha(1f).setDuration(222).setStartDelay(1000);
        } else {
            // A recreated activity already belongs to a visible exchange, so it is shown at once
            // with no fade.
            root.setAlpha(1f);
        }
    }

    public static class WorkerFragment extends Fragment implements ObservableRequestQueue.Listener {
        private Uri uriToLaunch;

        /**
         * Integer.MIN_VALUE means no result is cached; onAttach replays only statuses 1 and 2.
         */
        private int cachedStatus = Integer.MIN_VALUE;
        private Object cachedResponse;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);

            // The listener is registered before the ongoing check, so updates from a request that
            // is still running reach this fragment.
            App.queue.registerListener(this);

            uriToLaunch = getArguments().getParcelable(KEY_URI);

            // query or restore
            if(isOngoing()) {
                return; // backend request is still running
            }

            MjolnirRequest request = (MjolnirRequest) ObviTro.path("/v2/auth/webToken").with(App.the().account()).post().objectOf(Auth.class).build();
            request.setTag(TOKEN_REQUEST_TAG);

            // Any stale cached result is cleared before the new request starts.
            cachedStatus = Integer.MIN_VALUE;
            App.queue.add(request);
        }

        @Override
        public void onDestroy() {
            App.queue.unregisterListener(this);
            // Unregistering and then cancelling by tag stops late callbacks from reaching a
            // destroyed fragment.
            App.queue.cancelAll(TOKEN_REQUEST_TAG);

            super.onDestroy();
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            // 1 = failed, 2 = finished
            if(cachedStatus == 1
                    || cachedStatus == 2) {

                // Replays a result that arrived while no activity was attached.
                checkComplete(cachedStatus, cachedResponse);
            }
        }

        @Override
        public void onStatusUpdate(Request request, int status, Object responseOrError) {
            // The queue reports every request to every listener, so other tags are ignored.
            if(!itsMe(request.getTag()))
                return;

            // checkComplete needs a live activity to finish, so without one the result is kept for
            // onAttach.
            if(badActivity()) {
                cachedStatus = status;
                cachedResponse = responseOrError;
            } else {
                checkComplete(status, responseOrError);
            }
        }

        private void checkComplete(int status, Object responseOrError) {
            // Statuses other than 1 and 2 are ignored and leave the screen open.
            switch (status) {
                case 1: // failed
                    // For status 1 the payload is treated as a Throwable.
                    Advice.AcidCat().throwsUp((Throwable) responseOrError);
                    getActivity().finish();
                    return;
                case 2: { // finished
                    try {
                        // A response that is not an Auth launches nothing, but the activity still
                        // finishes below.
                        if (responseOrError instanceof Auth) {
                            String auth = ((Auth) responseOrError).access_token;

                            // Example: x?a=old&b=1 has "a", so the query is cleared, b=1 is
                            // re-added and a=token appended, giving x?b=1&a=token. For x?b=1 the
                            // token is simply appended, giving the same result. A repeated name
                            // keeps only its first value.
                            boolean hasAuth = !TextUtils.isEmpty(uriToLaunch.getQueryParameter("a"));
                            Uri.Builder li = uriToLaunch.buildUpon();
                            if(hasAuth) {
                                li.clearQuery();
                                Set<String> names = uriToLaunch.getQueryParameterNames();
                                for (String name : names) {
                                    if("a".equals(name)) continue;
                                    li.appendQueryParameter(name, uriToLaunch.getQueryParameter(name));
                                }
                            }

                            Uri uri = li.appendQueryParameter("a", auth).build();

                            Intent externalIntent = new Intent(Intent.ACTION_VIEW, uri);
                            externalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(externalIntent);
                        }
                    } catch (ActivityNotFoundException cnf) {
                        // Couldn't find an app to view the link.
                    }

                    // Reached whether or not a viewer was found.
                    getActivity().finish();
                    break;
                }
            }
        }

        /**
         * True when there is no activity, it is finishing, or the fragment is detached.
         */
        private boolean badActivity() {
            Activity a = getActivity();
            return (a == null || a.isFinishing() || isDetached());
        }

        private boolean isOngoing() {
            for (Request request : App.queue.ongoing()) {
                if(itsMe(request.getTag()))
                    return true;
            }
            return false;
        }

        private boolean itsMe(Object tag) {
            return TOKEN_REQUEST_TAG.equals(tag);
        }
    }
}
