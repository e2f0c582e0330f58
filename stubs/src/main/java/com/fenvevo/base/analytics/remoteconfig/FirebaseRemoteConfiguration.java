// Stands in for the remote configuration service: answers the values set in `values` (by the server's side, or a test), and the defaults (false, null) for the rest.
package com.fenvevo.base.analytics.remoteconfig;

import analytics.RemoteConfiguration;

import config.RemoteFeatureConfiguration;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfiguration implements RemoteConfiguration {
    public final Map<String, Object> values = new HashMap<>();

    public FirebaseRemoteConfiguration(boolean isInternalBuild, RemoteConfiguration.Notifier notifier) {
    }

    @Override
    public boolean boolForIdentifier(String identifier) {
        return Boolean.TRUE.equals(values.get(identifier));
    }

    @Override
    public boolean cachedBoolForIdentifier(String identifier) {
        return boolForIdentifier(identifier);
    }

    @Override
    public RemoteFeatureConfiguration remoteFeatureConfigurationForIdentifier(String identifier) {
        return (RemoteFeatureConfiguration) values.get(identifier);
    }

    @Override
    public String stringForIdentifier(String identifier) {
        return (String) values.get(identifier);
    }
}
