/*
 * Immutable record of the device and app behind a request, made only through Builder, since the
 * constructor is private. Builder packs its eight arguments into one array, and the constructor
 * reads them back by position.
 */
package com.fenvevo.base.common.config.model;

/**
 * The device and app that a request comes from.
 */
public final class DeviceInformation {

    public final String language;
    public final String deviceId;
    public final String manufacturer;
    public final String model;
    public final String systemName;
    public final String systemVersion;
    public final String appVersion;
    public final String bundleIdentifier;

    /**
     * Indexes must match the array order in Builder's constructor; for example, index 2 must stay
     * manufacturer, or fields get mixed with no error.
     */
    private DeviceInformation(Builder builder) {
        language = builder.values[0];
        deviceId = builder.values[1];
        manufacturer = builder.values[2];
        model = builder.values[3];
        systemName = builder.values[4];
        systemVersion = builder.values[5];
        appVersion = builder.values[6];
        bundleIdentifier = builder.values[7];
    }

    public static final class Builder {
        private final String[] values;

        public Builder(String language, String deviceId, String manufacturer, String model, String systemName,
                       String systemVersion, String appVersion, String bundleIdentifier) {
            // Adding a field means extending this array and the reads in the constructor together.
            values = new String[]{language, deviceId, manufacturer, model, systemName, systemVersion, appVersion, bundleIdentifier};
        }

        public DeviceInformation build() {
            return new DeviceInformation(this);
        }
    }
}
