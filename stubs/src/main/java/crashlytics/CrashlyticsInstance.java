// Stands in for the Crashlytics service's client: one per process, keeping what it is given (see CrashlyticsCore).
package crashlytics;

public class CrashlyticsInstance {
    private static final CrashlyticsInstance INSTANCE = new CrashlyticsInstance();
    public final CrashlyticsCore core = new CrashlyticsCore();

    public static CrashlyticsInstance getInstance() {
        return INSTANCE;
    }
}
