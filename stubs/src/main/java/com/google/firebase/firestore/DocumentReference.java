/*
 * Stand-in for Cloud Firestore's document reference (firebase-firestore isn't served here): the id the server
 * stand-in gave a stored document, under its collection.
 */
package com.google.firebase.firestore;

public class DocumentReference {
    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return collection + "/" + id;
    }
}
