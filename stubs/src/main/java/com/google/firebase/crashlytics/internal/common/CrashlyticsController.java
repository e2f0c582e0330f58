// Stands in for the Crashlytics client's controller: keeps each exception recorded in `recorded`.
package com.google.firebase.crashlytics.internal.common;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashlyticsController {
    public final List<Throwable> recorded = new CopyOnWriteArrayList<>();
    public final CrashlyticsBackgroundWorker backgroundWorker = new CrashlyticsBackgroundWorker();
    public final UserMetadata userMetadata = new UserMetadata(backgroundWorker);
}
