// Stands in for Google Play services' minimum version constant.
package playservices;

public final class ServiceVersion {
    public static final int minimumVersion = 12451000;

    private ServiceVersion() {
    }
}
