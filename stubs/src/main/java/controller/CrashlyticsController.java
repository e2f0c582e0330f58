// Stands in for the Crashlytics client's controller: keeps each exception recorded in `recorded`.
package controller;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import metadata.UserMetadataManager;

public class CrashlyticsController {
    public final List<Throwable> recorded = new CopyOnWriteArrayList<>();
    public final BackgroundExecutor backgroundWorker = new BackgroundExecutor();
    public final UserMetadataManager userMetadata = new UserMetadataManager(backgroundWorker);
}
