// Stand-in for Firebase App Indexing's Indexable, which no registry serves here: an entry for
// the on-device index, made by builders.Indexables.
package com.google.firebase.appindexing;

public interface Indexable {
}
