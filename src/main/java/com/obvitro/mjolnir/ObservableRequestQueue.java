/*
 * Extends Volley's queue so that callers can watch requests. Each added request first goes through
 * the optional add hook and then into an ongoing list until Volley reports it finished. Volley's
 * own events are mapped to queued, started and cancelled codes, while MjolnirRequest reports done
 * and failed through notifyStatus. Listeners are always called on the main thread. Requests are
 * cached on disk and run through BasicNetwork over an OkHttp-based stack.
 */
package com.obvitro.mjolnir;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley queue that keeps the requests in flight and tells its listeners, on the main thread,
 * how each one is doing: -1 queued, 0 sent to the network, 1 failed (payload: the error),
 * 2 done (payload: the result), 3 cancelled.
 */
public class ObservableRequestQueue extends RequestQueue {

    /**
     * Codes follow a request's lifetime. Only QUEUED, STARTED and CANCELLED come from this class;
     * FAILED and DONE reach listeners only for requests that call notifyStatus themselves.
     */
    public static final int STATUS_QUEUED = -1;
    public static final int STATUS_STARTED = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_CANCELLED = 3;

    public interface Listener {
        void onStatusUpdate(Request request, int status, Object payload);
    }

    /**
     * Called for every request before it is queued, e.g. to set its retry policy.
     */
    public interface OnAddRequestListener {
        void onAddRequest(Request request);
    }

    /**
     * Copy-on-write lets dispatch iterate while a listener registers or unregisters from inside
     * its callback, without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Guarded by its own monitor: add runs on the caller's thread, while finish events can come
     * from Volley's threads.
     */
    private final ArrayList<Request> ongoing = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnAddRequestListener onAddRequestListener;

    protected ObservableRequestQueue(File cacheDir) {
        super(new DiskBasedCache(cacheDir), new BasicNetwork(new OkHttpStack()));
        addRequestEventListener(new RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                switch (event) {
                    case RequestEvent.REQUEST_QUEUED:
                        notifyStatus(request, STATUS_QUEUED, null);
                        break;
                    case RequestEvent.REQUEST_NETWORK_DISPATCH_STARTED:
                        notifyStatus(request, STATUS_STARTED, null);
                        break;
                    // A request that finishes normally gets no status here. It is removed from
                    // ongoing, and only a cancelled one is reported, as STATUS_CANCELLED.
                    case RequestEvent.REQUEST_FINISHED:
                        synchronized (ongoing) {
                            ongoing.remove(request);
                        }
                        if (request.isCanceled()) {
                            notifyStatus(request, STATUS_CANCELLED, null);
                        }
                        break;
                }
            }
        });
    }

    /**
     * A started queue with its cache in the app's cache directory.
     */
    public static ObservableRequestQueue newInstance(Context context) {
        ObservableRequestQueue queue = new ObservableRequestQueue(new File(context.getCacheDir(), "mjolnir"));
        // Without start() no dispatcher threads run, and added requests would never be processed.
        queue.start();
        return queue;
    }

    public void setOnAddRequestListener(OnAddRequestListener listener) {
        this.onAddRequestListener = listener;
    }

    @Override
    public <T> Request<T> add(Request<T> request) {
        // The hook runs before tracking and queuing, so changes such as a retry policy are in
        // place before Volley sees the request.
        if (onAddRequestListener != null) onAddRequestListener.onAddRequest(request);
        synchronized (ongoing) {
            // Tracked before super.add, so the request already shows in ongoing() when Volley
            // raises its queued event.
            ongoing.add(request);
        }
        return super.add(request);
    }

    /**
     * The requests added and not finished yet, in the order they were added.
     */
    public List<Request> ongoing() {
        synchronized (ongoing) {
            // Returns a snapshot, so callers can iterate it without holding the lock.
            return new ArrayList<>(ongoing);
        }
    }

    public void registerListener(Listener listener) {
        // Registering the same listener twice still delivers each status to it once.
        listeners.addIfAbsent(listener);
    }

    public void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Passes the status to every listener on the main thread.
     */
    public void notifyStatus(final Request request, final int status, final Object payload) {
        // On the main thread listeners are called at once, in this call. From any other thread the
        // call is posted and runs later, in post order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(request, status, payload);
        } else {
            main.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(request, status, payload);
                }
            });
        }
    }

    private void dispatch(Request request, int status, Object payload) {
        for (Listener listener : listeners) {
            listener.onStatusUpdate(request, status, payload);
        }
    }

    /**
     * Runs Volley requests with OkHttp, which knows every method, PATCH included.
     */
    static class OkHttpStack extends BaseHttpStack {

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            // The timeout comes from the request's retry policy. It is applied to connect, read
            // and write separately, so a whole call can take longer than it.
            int timeout = request.getTimeoutMs();
            // newBuilder derives a client from the shared one and changes only the timeouts.
            OkHttpClient client = SyncClient.client().newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();

            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
            HashMap<String, String> headers = new HashMap<>(request.getHeaders());
            // Headers added by BasicNetwork, such as cache validation headers, replace the
            // request's own headers with the same name.
            headers.putAll(additionalHeaders);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() == null || header.getValue() == null) continue;
                try {
                    builder.header(header.getKey(), header.getValue());
                } catch (IllegalArgumentException ignored) {
                    // a header value OkHttp rejects is left out
                }
            }

            byte[] body = request.getBody();
            MediaType type = MediaType.parse(request.getBodyContentType());
            switch (request.getMethod()) {
                case Request.Method.GET:
                    builder.get();
                    break;
                case Request.Method.DELETE:
                    // DELETE carries a body only when the request has one.
                    if (body != null) builder.delete(RequestBody.create(type, body));
                    else builder.delete();
                    break;
                case Request.Method.POST:
                    // OkHttp requires a body for POST, PUT and PATCH, so an empty byte array
                    // stands in when there is none.
                    builder.post(RequestBody.create(type, body == null ? new byte[0] : body));
                    break;
                case Request.Method.PUT:
                    builder.put(RequestBody.create(type, body == null ? new byte[0] : body));
                    break;
                case Request.Method.PATCH:
                    builder.patch(RequestBody.create(type, body == null ? new byte[0] : body));
                    break;
                default:
                    // Volley's other method codes, such as HEAD or OPTIONS, are not mapped and
                    // fail here.
                    throw new IllegalStateException("Unknown method type.");
            }

            Response response = client.newCall(builder.build()).execute();
            try {
                ArrayList<Header> responseHeaders = new ArrayList<>();
                for (int i = 0; i < response.headers().size(); i++) {
                    // Each name/value pair becomes its own Header, so repeated header names are
                    // kept.
                    responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
                }
                ResponseBody responseBody = response.body();
                // bytes() reads the whole body into memory before the response is closed.
                byte[] bytes = responseBody == null ? new byte[0] : responseBody.bytes();
                return new HttpResponse(response.code(), responseHeaders, bytes);
            } finally {
                // Closing in finally releases the connection even when reading the headers or body
                // throws.
                response.close();
            }
        }
    }
}
