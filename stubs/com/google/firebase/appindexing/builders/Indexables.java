// Stand-in for Firebase App Indexing's Indexables builders, which no registry serves here: a
// simple entry is a name and a URL.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

public final class Indexables {
    private Indexables() {
    }

    public static Indexable newSimple(String name, String url) {
        return new Simple(name, url);
    }

    private static final class Simple implements Indexable {
        private final String name;
        private final String url;

        Simple(String name, String url) {
            this.name = name;
            this.url = url;
        }

        @Override
        public String toString() {
            return "Indexable{name=" + name + ", url=" + url + "}";
        }
    }
}
