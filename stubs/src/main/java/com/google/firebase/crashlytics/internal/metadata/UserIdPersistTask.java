// Stands in for the Crashlytics client's task that persists a changed user id.
package com.google.firebase.crashlytics.internal.metadata;

public class UserIdPersistTask implements Runnable {
    private final UserMetadata metadata;

    public UserIdPersistTask(UserMetadata metadata, int unused) {
        this.metadata = metadata;
    }

    @Override
    public void run() {
        synchronized (metadata.userId) {
            if (metadata.userId.isMarked()) {
                metadata.persistedUserId = metadata.userId.getReference();
                metadata.userId.set(metadata.persistedUserId, false);
            }
        }
    }
}
