// Stands in for Cloud Firestore's collection reference: a path in the in-process store.
package com.google.firebase.firestore;

public class CollectionReference {
    private final FirebaseFirestore store;
    public final String path;

    CollectionReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    /** The document with this id in the collection. */
    public DocumentReference document(String id) {
        return new DocumentReference(store, path + "/" + id);
    }
}
