// Stand-in for Firebase App Indexing's Action, which no registry serves here: a user action,
// made by builders.Actions.
package com.google.firebase.appindexing;

public interface Action {
}
