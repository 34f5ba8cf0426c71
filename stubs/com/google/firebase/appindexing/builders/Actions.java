// Stand-in for Firebase App Indexing's Actions builders, which no registry serves here: a view
// action is a name and a URL.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public final class Actions {
    private Actions() {
    }

    public static Action newView(String name, String url) {
        return new View(name, url);
    }

    private static final class View implements Action {
        private final String name;
        private final String url;

        View(String name, String url) {
            this.name = name;
            this.url = url;
        }

        @Override
        public String toString() {
            return "Action{type=ViewAction, name=" + name + ", url=" + url + "}";
        }
    }
}
