// Stands in for the Crashlytics client's user metadata: the user id, and the id last persisted.
package com.google.firebase.crashlytics.internal.metadata;

import com.google.firebase.crashlytics.internal.common.CrashlyticsBackgroundWorker;

import java.util.concurrent.atomic.AtomicMarkableReference;

public class UserMetadata {
    public static final int MAX_ATTRIBUTE_SIZE = 1024;
    public final AtomicMarkableReference<String> userId = new AtomicMarkableReference<>(null, false);
    public final CrashlyticsBackgroundWorker backgroundWorker;
    public volatile String persistedUserId;

    public UserMetadata(CrashlyticsBackgroundWorker backgroundWorker) {
        this.backgroundWorker = backgroundWorker;
    }
}
