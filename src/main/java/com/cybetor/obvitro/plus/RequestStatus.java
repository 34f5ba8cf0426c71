/*
 * A single shared tracker registered with App.queue that records the tags of in-flight requests
 * and watches one monitored tag. Only Mjolnir requests with a non-empty meta tag count. State 0
 * adds the tag, and states 1 to 3 remove it. Listeners are notified only when the monitored tag's
 * in-flight status flips, either through setMonitoredRequest or through a queue update. The
 * isSilent flag is true when the request's meta has a "ptr" key, and always false when the flip
 * comes from switching the monitored tag.
 */
package com.cybetor.obvitro.plus;

import android.text.TextUtils;

import com.android.volley.Request;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RequestStatus implements ObservableRequestQueue.Listener {

    public interface RequestStatusChangeListener {
        void onRequestStatusChanged(boolean status, boolean isSilent);
    }

    /**
     * Created eagerly, so the queue registration in the constructor happens once, when the class
     * initializes.
     */
    private static final RequestStatus instance = new RequestStatus();

    private List<RequestStatusChangeListener> listeners = new ArrayList<>();
    private String currentRequest;
    /**
     * Holds each tag at most once, because additions are guarded by contains.
     */
    private Vector<String> ongoingRequests = new Vector<>();
    /**
     * Tracks whether currentRequest is in ongoingRequests and changes only together with a
     * notification.
     */
    private boolean currentStatus;

    private RequestStatus() {
        App.queue.registerListener(this);
    }

    public static RequestStatus get() {
        return instance;
    }

    /**
     * Example: switching to a tag that is already in flight while the status is false sets it to
     * true and notifies listeners, not silently.
     */
    public void setMonitoredRequest(String tag) {
        boolean actualStatus = ongoingRequests.contains(tag);
        currentRequest = tag;
        if (actualStatus != currentStatus) {
            currentStatus = actualStatus;
            notifyListeners(false);
        }
    }

    public boolean getStatus() {
        return currentStatus;
    }

    @Override
    public void onStatusUpdate(Request request, int state, Object data) {
        String tag = null;
        boolean isPtr = false;

        if (request instanceof MjolnirRequest) {
            tag = ((MjolnirRequest)request).getRequestBuilder().metaTag();
            isPtr = ((MjolnirRequest)request).getRequestBuilder().meta.containsKey("ptr");
        }

        // Requests that are not Mjolnir requests, or that have empty tags, are ignored.
        if (TextUtils.isEmpty(tag)) return;

        switch (state) {

            case 0:

                if (!ongoingRequests.contains(tag)) {
                    ongoingRequests.add(tag);
                }

                if (tag.equals(currentRequest) && !currentStatus) {
                    currentStatus = true;
                    notifyListeners(isPtr);
                }

                break;

            case 1:
            case 2:
            case 3:

                // Because a tag is stored only once, this one removal clears it completely.
                ongoingRequests.remove(tag);

                if (tag.equals(currentRequest) && currentStatus) {
                    currentStatus = false;
                    notifyListeners(isPtr);
                }

                break;

        }

    }

    private void notifyListeners(boolean isSilent) {
        for (RequestStatusChangeListener listener : listeners) {
            listener.onRequestStatusChanged(currentStatus, isSilent);
        }
    }

    /**
     * Duplicate listeners are ignored, so each one is called at most once per change.
     */
    public void addListener(RequestStatusChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RequestStatusChangeListener listener) {
        listeners.remove(listener);
    }
}
