/*
 * Stand-in for Cloud Firestore (firebase-firestore isn't served here): documents are stored at the app's server
 * stand-in, whose host is given with useEmulator(host, port) as with the real emulator. Without it, writes fail.
 */
package com.google.firebase.firestore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private volatile String host;

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    /** Points this instance at a Firestore host on this machine (the server stand-in). */
    public void useEmulator(String host, int port) {
        this.host = host + ":" + port;
    }

    String getHost() {
        return host;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
