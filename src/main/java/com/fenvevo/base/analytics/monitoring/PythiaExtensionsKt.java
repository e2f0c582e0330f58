package com.fenvevo.base.analytics.monitoring;

import kotlin.text.StringsKt;

/**
 * Message-based checks that logReaderEvent applies in order to choose which metric to attach.
 */
public final class PythiaExtensionsKt {

    public static final boolean isReportingCubeCallResult(PythiaLogEvent isReportingCubeCallResult) {
        String message = isReportingCubeCallResult.getMessage();
        return StringsKt.contains(message, "Cube Call Result", false);
    }

    public static final boolean isReportingLoginResult(PythiaLogEvent isReportingLoginResult) {
        String message = isReportingLoginResult.getMessage();
        // A result of true for either phrase counts, so successful and failed logins are both
        // treated as login results.
        if (!StringsKt.contains(message, "Login successful", false)) {
            String message2 = isReportingLoginResult.getMessage();
            if (!StringsKt.contains(message2, "Login failed", false)) {
                return false;
            }
        }
        return true;
    }

    public static final boolean isReportingMobileLoginSteps(PythiaLogEvent isReportingMobileLoginSteps) {
        String message = isReportingMobileLoginSteps.getMessage();
        return StringsKt.contains(message, "Mobile Login Steps", false);
    }
}
