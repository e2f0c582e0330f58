package com.fenvevo.base.analytics.monitoring;

/**
 * Builds the tags of monitoring events.
 */
public class PythiaTagsHelper {
}
