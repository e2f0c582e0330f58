/*
 * A RemoteConfiguration that holds no values: every boolean lookup returns false and every other
 * lookup returns null, whatever the identifier. fetch, clearCache and setNotifier do nothing, so
 * no state carries from one call to the next.
 */
package com.fenvevo.base.analytics.remoteconfig;

import analytics.RemoteConfiguration;

import config.RemoteFeatureConfiguration;

import javax.inject.Inject;

public class RemoteConfigurationStub implements RemoteConfiguration {

    @Inject
    public RemoteConfigurationStub() {
    }

    @Override
    public boolean boolForIdentifier(String identifier) {
        return false;
    }

    @Override
    public boolean cachedBoolForIdentifier(String identifier) {
        return false;
    }

    /**
     * The numeric lookups return boxed null rather than zero, so a caller that unboxes the result
     * gets a NullPointerException.
     */
    public Double cachedDoubleForIdentifier(String identifier) {
        return null;
    }

    public Long cachedLongForIdentifier(String identifier) {
        return null;
    }

    public RemoteFeatureConfiguration cachedRemoteFeatureConfigurationForIdentifier(String identifier) {
        return null;
    }

    public String cachedStringForIdentifier(String identifier) {
        return null;
    }

    public void clearCache() {

    }

    public Double doubleForIdentifier(String identifier) {
        return null;
    }

    public void fetch(long minimumFetchInterval) {

    }

    /**
     * This stays null even after setNotifier, because setNotifier stores nothing.
     */
    public RemoteConfiguration.Notifier getNotifier() {
        return null;
    }

    public Long longForIdentifier(String identifier) {
        return null;
    }

    @Override
    public RemoteFeatureConfiguration remoteFeatureConfigurationForIdentifier(String identifier) {
        return null;
    }

    public void setNotifier(RemoteConfiguration.Notifier notifier) {

    }

    @Override
    public String stringForIdentifier(String identifier) {
        return null;
    }
}
