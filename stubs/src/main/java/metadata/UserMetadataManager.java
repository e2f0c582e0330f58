// Stands in for the Crashlytics client's user metadata: the user id, and the id last persisted.
package metadata;

import java.util.concurrent.atomic.AtomicMarkableReference;

import controller.BackgroundExecutor;

public class UserMetadataManager {
    public final AtomicMarkableReference<String> userId = new AtomicMarkableReference<>(null, false);
    public final BackgroundExecutor backgroundWorker;
    public volatile String persistedUserId;

    public UserMetadataManager(BackgroundExecutor backgroundWorker) {
        this.backgroundWorker = backgroundWorker;
    }
}
