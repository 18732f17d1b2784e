/*
 * Stand-in for KARTE's event dispatcher (the KARTE SDK isn't served here): queues events, posts each as
 * gzipped JSON to the configured endpoint and retries a failed send with RetryBackoff's delays.
 */
package io.karte.android.tracking.queue;

import android.util.Log;

import io.karte.android.tracking.TrackingConfig;
import io.karte.android.tracking.TrackingEnabledListener;
import io.karte.android.tracking.TrackingEvent;
import io.karte.android.utilities.GzipUtils;
import io.karte.android.utilities.connectivity.RetryBackoff;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the queued events of all Dispatcher instances in one static list and sends them on a
 * single background thread. enqueue stores the event with its queue time and hands a send task to
 * that thread. dispatch skips a record that is no longer listed or has no endpoint, posts it as
 * gzipped JSON with the visitor id and app info, and removes it on a 2xx response. A failed send
 * is retried after RetryBackoff's delay until its count passes the config's limit, then dropped.
 * flush queues a send for each listed record, and cleanup drops records older than seven days.
 */
public final class Dispatcher implements EventQueue {
    private static final String TAG = "KarteDispatcher";
    /** Records older than this are dropped by cleanup. */
    private static final long MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(7);
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private static final List<Pending> pending = new ArrayList<>();

    private final String name;
    private final String appKey;
    private final String visitorId;
    private final TrackingConfig config;
    private final JSONObject appInfo;

    private static final class Pending {
        final Dispatcher dispatcher;
        final EventRecord record;

        Pending(Dispatcher dispatcher, EventRecord record) {
            this.dispatcher = dispatcher;
            this.record = record;
        }
    }

    public Dispatcher(String name, String appKey, String visitorId, TrackingConfig config, JSONObject appInfo) {
        this.name = name;
        this.appKey = appKey;
        this.visitorId = visitorId;
        this.config = config;
        this.appInfo = appInfo;
    }

    @Override
    public boolean enqueue(TrackingEvent event) {
        EventRecord record = new EventRecord(event, TimeProvider.currentTimeMillis());
        synchronized (pending) {
            pending.add(new Pending(this, record));
        }
        executor.execute(new DispatchTask(this, record, null));
        return true;
    }

    @Override
    public TrackingConfig getDispatchConfig() {
        return config;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Sends one record; on failure schedules a retry until the config's limit, then drops it. */
    public static void dispatch(Dispatcher dispatcher, EventRecord record, TrackingEnabledListener listener) {
        synchronized (pending) {
            if (!contains(record)) return;
        }
        if (dispatcher.config == null || dispatcher.config.getEndpoint() == null) return;
        boolean sent;
        try {
            sent = dispatcher.post(record);
        } catch (Exception e) {
            Log.w(TAG, "send failed: " + e);
            sent = false;
        }
        if (sent) {
            remove(record);
            return;
        }
        int retry = record.incrementRetryCount();
        if (retry > dispatcher.config.getMaxRetryCount()) {
            remove(record);
            return;
        }
        long delay = RetryBackoff.calculateDelayMillis$default(retry, 0, 0, 0, 14, null);
        executor.schedule(new DispatchTask(dispatcher, record, null), delay, TimeUnit.MILLISECONDS);
    }

    /** Sends every queued record now. */
    public static void flush(TrackingEnabledListener listener) {
        List<Pending> copy;
        synchronized (pending) {
            copy = new ArrayList<>(pending);
        }
        for (Pending p : copy) {
            executor.execute(new DispatchTask(p.dispatcher, p.record, null));
        }
    }

    /** Drops records queued longer than a week ago. */
    public static void cleanup(TrackingEnabledListener listener) {
        long now = TimeProvider.currentTimeMillis();
        synchronized (pending) {
            Iterator<Pending> it = pending.iterator();
            while (it.hasNext()) {
                if (now - it.next().record.getCreatedAt() > MAX_AGE_MILLIS) it.remove();
            }
        }
    }

    private static boolean contains(EventRecord record) {
        for (Pending p : pending) {
            if (p.record == record) return true;
        }
        return false;
    }

    private static void remove(EventRecord record) {
        synchronized (pending) {
            Iterator<Pending> it = pending.iterator();
            while (it.hasNext()) {
                if (it.next().record == record) it.remove();
            }
        }
    }

    private boolean post(EventRecord record) throws Exception {
        JSONObject body = new JSONObject();
        body.put("keys", new JSONObject().put("visitor_id", visitorId));
        body.put("app_info", appInfo);
        body.put("events", new JSONArray().put(record.getEvent().toJson()));
        byte[] data = GzipUtils.compressGzip(body.toString());
        if (data == null) throw new IOException("gzip failed");
        HttpURLConnection connection = (HttpURLConnection) new URL(config.getEndpoint()).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Content-Encoding", "gzip");
            connection.setRequestProperty("X-KARTE-App-Key", appKey);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } finally {
            connection.disconnect();
        }
    }
}
