// Stands in for Cloud Firestore's document reference: a path in the in-process store.
package com.google.firebase.firestore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

public class DocumentReference {
    private final FirebaseFirestore store;
    public final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    /** The subcollection with this name. */
    public CollectionReference collection(String collection) {
        return new CollectionReference(store, path + "/" + collection);
    }

    /** Reads the document; a missing one gives a snapshot that does not exist. */
    public Task<DocumentSnapshot> get() {
        return run(() -> {
            Map<String, Object> fields = store.documents.get(path);
            return new DocumentSnapshot(fields == null ? null : new HashMap<>(fields));
        });
    }

    /** Writes the document, replacing what it held. */
    public Task<Void> set(Map<String, Object> data) {
        Map<String, Object> copy = new HashMap<>(data);
        return run(() -> {
            store.documents.put(path, copy);
            return null;
        });
    }

    private interface Work<T> {
        T run();
    }

    private <T> Task<T> run(Work<T> work) {
        Task<T> task = new Task<>();
        TaskExecutors.MAIN_THREAD.execute(() -> {
            if (store.unreachable) {
                task.complete(null, new IOException("Firestore unreachable"));
            } else {
                task.complete(work.run(), null);
            }
        });
        return task;
    }
}
