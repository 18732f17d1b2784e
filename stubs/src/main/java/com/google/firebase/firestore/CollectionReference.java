/*
 * Stand-in for Cloud Firestore's collection reference (firebase-firestore isn't served here): add(data) posts the
 * document as JSON to the server stand-in's /firestore/{collection} off the main thread; the task completes with the
 * stored document's reference (listeners run on the main thread, as Firestore's do).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.util.Map;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts each added map as Gson JSON to the host given to useEmulator, failing the task without one
 * or on a non-2xx reply, unlike Firestore, which uses its own servers by default; getId returns
 * the whole path, not Firestore's last segment.
 */
public class CollectionReference {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path;
    }

    public Task<DocumentReference> add(Map<String, ?> data) {
        TaskCompletionSource<DocumentReference> source = new TaskCompletionSource<>();
        String json = gson.toJson(data);
        FirebaseFirestore.executor.execute(() -> {
            String host = firestore.getHost();
            if (host == null) {
                source.setException(new IllegalStateException("no Firestore host: call useEmulator(host, port)"));
                return;
            }
            Request request = new Request.Builder()
                    .url("http://" + host + "/firestore/" + path)
                    .post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8")))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                JsonObject body = gson.fromJson(response.body().string(), JsonObject.class);
                source.setResult(new DocumentReference(path, body.get("id").getAsString()));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
