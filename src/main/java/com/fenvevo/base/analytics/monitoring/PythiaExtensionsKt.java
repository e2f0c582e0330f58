package com.fenvevo.base.analytics.monitoring;

import y9.g_2;

/**
 * Message-based checks that logReaderEvent applies in order to choose which metric to attach.
 */
public final class PythiaExtensionsKt {

    public static final boolean isReportingCubeCallResult(PythiaLogEvent isReportingCubeCallResult) {
        String message = isReportingCubeCallResult.getMessage();
        return g_2.q0(message, "Cube Call Result", false, 2);
    }

    public static final boolean isReportingLoginResult(PythiaLogEvent isReportingLoginResult) {
        String message = isReportingLoginResult.getMessage();
        // A result of true for either phrase counts, so successful and failed logins are both
        // treated as login results.
        if (!g_2.q0(message, "Login successful", false, 2)) {
            String message2 = isReportingLoginResult.getMessage();
            if (!g_2.q0(message2, "Login failed", false, 2)) {
                return false;
            }
        }
        return true;
    }

    public static final boolean isReportingMobileLoginSteps(PythiaLogEvent isReportingMobileLoginSteps) {
        String message = isReportingMobileLoginSteps.getMessage();
        return g_2.q0(message, "Mobile Login Steps", false, 2);
    }
}
