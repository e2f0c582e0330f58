// Stands in for Cloud Firestore: an in-process document store, empty at start; tasks complete on the main thread.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Each document's fields, by its slash-separated path. */
    public final Map<String, Map<String, Object>> documents = new HashMap<>();
    /** While true the store cannot be reached: every read and write fails. */
    public volatile boolean unreachable;

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** The collection with this name at the root. */
    public CollectionReference collection(String collection) {
        return new CollectionReference(this, collection);
    }
}
