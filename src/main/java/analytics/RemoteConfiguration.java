package analytics;

import config.RemoteFeatureConfiguration;

/**
 * Flags and values that the server sets for the SDK, by identifier.
 */
public interface RemoteConfiguration {

    boolean boolForIdentifier(String identifier);

    boolean cachedBoolForIdentifier(String identifier);

    RemoteFeatureConfiguration remoteFeatureConfigurationForIdentifier(String identifier);

    String stringForIdentifier(String identifier);

    /**
     * Tells the SDK's parts that a fetch brought new values.
     */
    interface Notifier {
    }
}
