/*
 * Reports identity events to the Pythia monitoring logger. Failed authorization and failed
 * discovery-config loading become tagged "mobile_login_steps" metrics, and token refresh outcomes
 * become a "mobile_identity_token_refresh" metric. Each method builds a tag map, wraps it in one
 * Metric through the logger and sends it as an INFO PythiaLogEvent with an empty payload. The tags
 * helper supplies the login-step tags, while the token refresh tags are built here.
 */
package com.fenvevo.identity.helper;

import com.fenvevo.base.analytics.monitoring.LogType;
import com.fenvevo.base.analytics.monitoring.PythiaLogEvent;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.base.analytics.monitoring.PythiaTagsHelper;
import com.fenvevo.pythia.kit.Metric;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class PythiaMonitoringHelper implements MonitoringHelper {

    /**
     * Companion carries no state, and the methods below write matching inline literals rather than
     * reading these constants, so editing a constant does not change what is logged.
     */
    public static final Companion Companion = new Companion(null);
    public static final String PYTHIA_NAME_MOBILE_IDENTITY_TOKEN_REFRESH = "mobile_identity_token_refresh";
    public static final String PYTHIA_MESSAGE_MOBILE_IDENTITY_TOKEN_REFRESH = "Mobile Identity Token Refresh";
    public static final String PYTHIA_LOG_ERROR_TYPE = "error_type";
    public static final String PYTHIA_LOG_INVALID_TOKEN = "invalid_token";


    private final PythiaMonitoringLogger pythiaLogger;
    private final PythiaTagsHelper pythiaTagsHelper;

    @Inject
    public PythiaMonitoringHelper(PythiaMonitoringLogger pythiaLogger, PythiaTagsHelper pythiaTagsHelper) {
        Intrinsics.checkNotNullParameter(pythiaLogger, "pythiaLogger");
        Intrinsics.checkNotNullParameter(pythiaTagsHelper, "pythiaTagsHelper");
        this.pythiaLogger = pythiaLogger;
        this.pythiaTagsHelper = pythiaTagsHelper;
    }

    @Override
    public void logFailedAuth(Throwable throwable) {
        // The step name is the only argument that differs from logFailedGetDiscoveryConfig; the
        // other flags go to the tags helper as fixed values along with the throwable.
        Map<String, String> pythiaTags = pythiaTagsHelper.createMobileLoginStepTags(
                false, "auth", null, false, true, throwable);

        Metric metric = pythiaLogger.createMetricWithTags("mobile_login_steps", pythiaTags);
        LogType logType = LogType.INFO;
        Map<String, String> payload = Collections.emptyMap();
        Metric[] metricArr = new Metric[]{metric};
        pythiaLogger.logEvent(new PythiaLogEvent(logType, "Mobile Login Steps", payload, metricArr));
    }

    @Override
    public void logFailedGetDiscoveryConfig(Throwable throwable) {
        Map<String, String> pythiaTags = pythiaTagsHelper.createMobileLoginStepTags(
                false, "getDiscoveryConfig", null, false, true, throwable);

        Metric metric = pythiaLogger.createMetricWithTags("mobile_login_steps", pythiaTags);
        LogType logType = LogType.INFO;
        Map<String, String> payload = Collections.emptyMap();
        Metric[] metricArr = new Metric[]{metric};
        pythiaLogger.logEvent(new PythiaLogEvent(logType, "Mobile Login Steps", payload, metricArr));
    }

    @Override
    public void logTokenRefreshResult(boolean isTokenValid, Throwable reason) {
        // Four tags are always set, with "n/a" where a value does not apply. For example,
        // isTokenValid false with a reason that has an IOException cause gives success "false",
        // error_type "invalid_token", error_domain from the reason's Class.toString, which is
        // "class " followed by the fully qualified name, and error_reason from the cause's
        // toString.
        Map<String, String> tags = new HashMap<>();
        tags.put("success", isTokenValid ? "true" : "false");
        tags.put("error_type", !isTokenValid ? "invalid_token" : "n/a");

        String domain = reason == null ? "n/a" : reason.getClass().toString();
        tags.put("error_domain", domain);
        String reasonStr;
        // Only the cause is reported, not the reason's own message, and a reason without a cause
        // yields "n/a".
        if (reason == null || reason.getCause() == null) {
            reasonStr = "n/a";
        } else {
            reasonStr = reason.getCause().toString();
        }
        tags.put("error_reason", reasonStr);

        Metric metric = pythiaLogger.createMetricWithTags("mobile_identity_token_refresh", tags);
        LogType logType = LogType.INFO;
        Map<String, String> payload = Collections.emptyMap();
        Metric[] metricArr = new Metric[]{metric};
        pythiaLogger.logEvent(new PythiaLogEvent(logType, "Mobile Identity Token Refresh", payload, metricArr));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
