/*
 * Value object for the host app's package id, version code, version name and internal-build flag,
 * read only through getters. ReaderModuleCoreState builds one from the package's PackageInfo and
 * passes it to MonitoringInjectionManager.
 */
package com.fenvevo.base.analytics.model;

/**
 * The host app's identity and build kind, as monitoring tags them.
 */
public class AppConfiguration {

    private final String applicationId;
    private final int applicationVersionCode;
    private final String applicationVersionName;
    /**
     * ReaderModuleCoreState passes false here, so the SDK's own start never marks the build
     * internal.
     */
    private final boolean internalBuild;

    public AppConfiguration(String applicationId, int applicationVersionCode, String applicationVersionName, boolean internalBuild) {
        this.applicationId = applicationId;
        this.applicationVersionCode = applicationVersionCode;
        this.applicationVersionName = applicationVersionName;
        this.internalBuild = internalBuild;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public int getApplicationVersionCode() {
        return applicationVersionCode;
    }

    public String getApplicationVersionName() {
        return applicationVersionName;
    }

    public boolean isInternalBuild() {
        return internalBuild;
    }
}
