package com.cybetor.obvitro.plus.utils;

import android.net.Uri;

import java.util.List;
import java.util.Locale;

/**
 * A tapped link and what to do with it. action: 1 album, 2 user, 3 photo (its comments),
 * 4 blog post, 5 open outside the app, 6 open in the in-app web view; id is the album, user or
 * photo id.
 */
public class LinkData {

    public static final int ACTION_NONE = 0;
    public static final int ACTION_ALBUM = 1;
    public static final int ACTION_USER = 2;
    public static final int ACTION_PHOTO = 3;
    public static final int ACTION_BLOG = 4;
    public static final int ACTION_EXTERNAL = 5;
    public static final int ACTION_WEBVIEW = 6;

    public final Uri data;
    public int action;
    public String id;
    /**
     * Anything the poster wants to pass on, e.g. the BlogPost of a blog link.
     */
    public Object extra;

    public LinkData(String url) {
        // A null url is treated as an empty one, which has no scheme or host and so stays
        // ACTION_NONE.
        this.data = Uri.parse(url == null ? "" : url.trim());
        parse();
    }

    private String host() {
        String host = data.getHost();
        // Locale.US keeps lower-casing independent of the device language, where a Turkish locale
        // would turn "I" into a dotless "ı".
        return host == null ? "" : host.toLowerCase(Locale.US);
    }

    public boolean isZenDesk() {
        // Matches any host containing the word, subdomains included.
        return host().contains("zendesk");
    }

    /**
     * A link into the app itself: its own scheme or its web site.
     */
    public boolean isAppContent() {
        String scheme = data.getScheme() == null ? "" : data.getScheme().toLowerCase(Locale.US);
        if ("obvitro".equals(scheme) || "photoapp".equals(scheme)) return true;
        if (!"http".equals(scheme) && !"https".equals(scheme)) return false;
        String host = host();
        // Matches the exact host or a subdomain. A host that only ends in the name, like
        // "xobvitro.com", doesn't count.
        return host.equals("obvitro.com") || host.endsWith(".obvitro.com")
                || host.equals("photoapp.example") || host.endsWith(".photoapp.example");
    }

    private boolean isBlog() {
        String host = host();
        if (!host.endsWith("photoshare.example")) return false;
        List<String> segments = data.getPathSegments();
        // Needs a segment after "blog", e.g. "/blog/some-post".
        return segments.size() >= 2 && "blog".equals(segments.get(0));
    }

    private void parse() {
        action = ACTION_NONE;
        // Checked first, so a link to app content with inApp=true still opens in the web view.
        if (isZenDesk() || "true".equals(safeQuery("inApp"))) {
            action = ACTION_WEBVIEW;
            return;
        }
        if (isBlog()) {
            action = ACTION_BLOG;
            return;
        }
        if (isAppContent()) {
            List<String> segments = data.getPathSegments();
            // App links with fewer segments or an unknown kind keep ACTION_NONE. The return keeps
            // them from turning external.
            if (segments.size() >= 2) {
                String kind = segments.get(0);
                String value = segments.get(1);
                if ("album".equals(kind)) {
                    action = ACTION_ALBUM;
                    id = value;
                } else if ("user".equals(kind) || "u".equals(kind)) {
                    action = ACTION_USER;
                    id = value;
                } else if ("photo".equals(kind) || "p".equals(kind)) {
                    action = ACTION_PHOTO;
                    id = value;
                }
            }
            return;
        }
        String scheme = data.getScheme();
        // Any other link with a scheme opens outside. A link without a scheme stays ACTION_NONE.
        if (scheme != null) action = ACTION_EXTERNAL;
    }

    private String safeQuery(String key) {
        try {
            // getQueryParameter throws on opaque uris such as "mailto:", hence the isHierarchical
            // check.
            return data.isHierarchical() ? data.getQueryParameter(key) : null;
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
