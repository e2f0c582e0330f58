package com.fenvevo.analyticskit;

import analytics.RemoteConfiguration;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells of new remote configuration values on the SDK's event bus.
 */
public final class GreenRobotNotifier implements RemoteConfiguration.Notifier {

    private final EventBus eventBus;

    public GreenRobotNotifier(EventBus eventBus) {
        this.eventBus = eventBus;
    }
}
