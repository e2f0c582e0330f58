/*
 * Classifies a log event by searching its message for fixed phrases, case-sensitively because
 * ignoreCase is false, so logReaderEvent can attach the matching metric.
 */
package com.fenvevo.base.analytics.monitoring;

import kotlin.text.StringsKt;

public final class PythiaExtensionsKt {

    public static final boolean isReportingCubeCallResult(PythiaLogEvent event) {
        String message = event.getMessage();
        return StringsKt.contains(message, "Cube Call Result", false);
    }

    public static final boolean isReportingLoginResult(PythiaLogEvent event) {
        String message = event.getMessage();
        // Either phrase counts: a message holding "Login failed" but not "Login successful" still
        // returns true.
        if (!StringsKt.contains(message, "Login successful", false)) {
            String message2 = event.getMessage();
            if (!StringsKt.contains(message2, "Login failed", false)) {
                return false;
            }
        }
        return true;
    }

    public static final boolean isReportingMobileLoginSteps(PythiaLogEvent event) {
        String message = event.getMessage();
        return StringsKt.contains(message, "Mobile Login Steps", false);
    }
}
