// Stand-in for Firebase Performance Monitoring's Trace, which no registry serves here: what
// newTrace hands out for a name. Nothing in the app starts a trace, so it measures nothing.
package com.google.firebase.perf.metrics;

public class Trace {

    /**
     * The name is dropped.
     */
    public Trace(String name) {
    }
}
