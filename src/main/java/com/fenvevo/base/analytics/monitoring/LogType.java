package com.fenvevo.base.analytics.monitoring;

/**
 * The levels that a monitoring event is logged at.
 */
public enum LogType {
    DEBUG, INFO, NOTICE, WARNING, ERROR, CRITICAL, ALERT, EMERGENCY
}
