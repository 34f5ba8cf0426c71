/*
 * An activity that takes a link from its launching intent and rewrites it to the "obvitro" scheme
 * with the "open" authority. It resolves the link through the Router into a navigation Bundle,
 * sends launch analytics, and hands the bundle to NavigationRunnable, whose runOnResume does the
 * navigation. The decorator builder is filled and bound before super.onCreate is called. A missing
 * link, or a user with no account, goes to backToStart, except that a link whose route type string
 * is "sign_release" is let through without an account. If anything fails while the bundle is built
 * or the events are tracked, the "home" route is used instead.
 */
package com.cybetor.obvitro.plus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cybetor.obvitro.plus.navi.Navigate;
import com.cybetor.obvitro.plus.utils.BlackBox;
import com.cybetor.obvitro.plus.utils.RunnableAfterResume;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.activity.BaseActivity;
import com.obvitro.activity.BaseModuleKt;
import com.obvitro.activity.DecoratedActivity;
import com.obvitro.activity.NavigationDecorator;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.extensions.XNativeBlogKt;
import com.obvitro.router.DecoratorsPlugin;
import com.obvitro.router.Router;
import com.obvitro.traktor.LastDriver;
import com.obvitro.traktor.Traktor;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.ToolbarBackDecorator;
import com.obvitro.ui.decorator.ToolbarUpDecorator;
import com.obvitro.ui.decorator.ToolbarWebRequestDecorator;
import com.obvitro.ui.decorator.TrackPageDecorator;

import java.util.Set;

public class WebRequest extends DecoratedActivity {

    public static final String KEY_IS_PUSH = "WebRequest.key.isPush";
    public static final String PARAMETER_ENTRY_TYPE = "entry_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DecoratedActivity.Builder builder = new DecoratedActivity.Builder();
        builder.addDecorator(NavigationDecorator.class);
        BaseModuleKt.install(builder);
        bind(builder);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_request);

        Uri uri = getIntent().getData();
        if (uri != null && !"http".equals(uri.getScheme())) {
            if ("https".equals(uri.getScheme())) {
            }
        }

        boolean isIntercom = false;
        // When uri is null, getQueryParameter throws and this catch leaves isIntercom false. The
        // null case is then handled just below.
        try {
            isIntercom = "true".equals(uri.getQueryParameter("intercom"));
        } catch (Throwable ex) {
        }

        if (uri == null) {
            backToStart();
            return;
        }

        Uri newUri = uri.buildUpon().scheme("obvitro").authority("open").build();

        boolean notLoggedIn = !App.the().hasAccount();

        try {
            // This lookup uses the path alone, without the query. If it throws, the exception is
            // swallowed and notLoggedIn keeps its account-based value.
            String typeString = Router.from(App.the()).outputFor(newUri.getPath()).getString("NavIntent.key.typeString");
            boolean pass = "sign_release".equals(typeString);
            if( pass ) {
                notLoggedIn = false;
            }
        } catch( Exception ex ) {
        }

        if (notLoggedIn) {
            backToStart();
            return;
        }

        Bundle bundle = null;
        try {
            // The path and query are joined again for the real lookup: /blog/x with a=1 gives
            // /blog/x?a=1, and an empty query adds no "?".
            String path = newUri.getPath();
            if (!TextUtils.isEmpty(newUri.getQuery())) {
                path = path + "?" + newUri.getQuery();
            }
            bundle = Router.from(App.the()).outputFor(path);

            // Priority order: an intercom link gives manual_push before the push extra is checked,
            // and external_link is used when neither applies.
            String entryType = "external_link";
            if (isIntercom) {
                entryType = "manual_push";
            } else if (getIntent().getBooleanExtra(KEY_IS_PUSH, false)) {
                entryType = "system_push";
            }

            BlackBox.tryInitAmplitude();

            // The entry_screen value is the page name made from the bundle resolved above.
            Traktor.app_launch event = (Traktor.app_launch) Track.app_launch(entryType, newUri).entry_screen()
                    .value(TrackPageDecorator.makePageName(bundle));
            LastDriver.minsSinceLastLaunch(event);

            Set<String> uriParams = newUri.getQueryParameterNames();
            for (String param : uriParams) {
                // Only parameters whose names start with utm_ are copied to the event;
                // ?utm_source=mail&ref=x adds utm_source and not ref.
                if (!TextUtils.isEmpty(param) && param.startsWith("utm_")) {
                    event.param(param, newUri.getQueryParameter(param));
                }
            }

            // When the intent has Start.key.KEY_DONT_TRACK_ENTRY set to true, both the launch
            // event and the profile_view event that follows it are skipped.
            if (!getIntent().getBooleanExtra("Start.key.KEY_DONT_TRACK_ENTRY", false)) {
                event.dispatch();

                if ("profile".equals(event.getParam("entry_screen"))) {
                    Traktor.profile_view.with()
                            .source("link")
                            .dispatch();
                }
            }

            if (isIntercom) {
                try {
                    // The slug is taken from the original link, not the rewritten one. An empty
                    // result sends blog_fail with the full link as article_id.
                    String articleId = XNativeBlogKt.blogLinkToSlug(uri.toString());
                    if (!TextUtils.isEmpty(articleId)) {
                        Traktor.blog_view.with()
                                .article_id(articleId)
                                .screen()
                                .push()
                                .dispatch();
                    } else {
                        Traktor.blog_fail.with()
                                .article_id(uri.toString())
                                .screen()
                                .push()
                                .dispatch();
                    }
                } catch (Throwable ex) {
                }
            }
        } catch (Exception e) {
            // Any exception thrown in the block above, including one from tracking, replaces the
            // bundle with the home route, even if a bundle had already been resolved.
            bundle = Router.from(App.the()).outputFor("home");
        }

        // run() is passed this activity and the bundle; the navigation itself happens in
        // runOnResume below.
        new NavigationRunnable(this, bundle).run();
    }

    private void backToStart() {
        // hand over to the start activity
        Intent startActivity = new Intent(this, Start.class);
        // finish() runs after the start activity is launched, and overridePendingTransition
        // follows so that its animations apply to this switch.
        startActivity(startActivity);
        finish();
        overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
    }

    /**
     * Keeps the resolved bundle until runOnResume is called with the activity.
     */
    static class NavigationRunnable extends RunnableAfterResume {

        Bundle bundle;

        public NavigationRunnable(BaseActivity context, Bundle bundle) {
            super(context);
            this.bundle = bundle;
        }

        @Override
        public void runOnResume(final BaseActivity activity) {
            // Slideshow mode is turned on only when the bundle's NavIntent.key.type equals 10 and
            // the device reports itself as a tablet.
            Navigate.from(activity)
                    .to(bundle)
                    .when(new Navigate.Condition(true) {
                        @Override public void then(Bundle b) {
                            // swap the back/up toolbar for the web request toolbar
                            Presenter.Builder builder = DecoratorsPlugin.getPresenterBuilder(b);
                            // The presenter builder is changed only when a back or up toolbar
                            // decorator is present. The edited builder is then written back into
                            // b.
                            if( builder.hasDecorator(ToolbarBackDecorator.class) || builder.hasDecorator(ToolbarUpDecorator.class) ) {
                                builder.removeDecorator(ToolbarBackDecorator.class)
                                        .removeDecorator(ToolbarUpDecorator.class)
                                        .addDecorator(ToolbarWebRequestDecorator.class);
                                DecoratorsPlugin.setPresenterBuilder(b, builder);
                            }
                        }
                    })
                    .slideshow(bundle.getInt("NavIntent.key.type") == 10 && DeviceInfo.get(App.the()).isTablet)
                    .go();
        }
    }
}
