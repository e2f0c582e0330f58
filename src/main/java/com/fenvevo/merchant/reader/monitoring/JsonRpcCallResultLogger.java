package com.fenvevo.merchant.reader.monitoring;

import com.fenvevo.base.analytics.monitoring.LogType;
import com.fenvevo.base.analytics.monitoring.PythiaLogEvent;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Logs the outcome of each JSON-RPC call to the monitoring logger as a "Cube Call Result" event.
 */
public class JsonRpcCallResultLogger {

    private final PythiaMonitoringLogger mLogger;

    @Inject
    public JsonRpcCallResultLogger(PythiaMonitoringLogger logger) {
        mLogger = logger;
    }

    /** A call fails when it has an error class or an error code; either may be null. */
    public void logCubeResult(String baseUrl, Integer httpCode, JSONObject request, Class<?> errorClass, Integer errorCode) {
        boolean success = errorClass == null && errorCode == null;
        Map<String, String> tags = new HashMap<>();
        tags.put("url", baseUrl);
        tags.put("method", request.optString("method", "n/a"));
        tags.put("http_code", httpCode == null ? "n/a" : httpCode.toString());
        tags.put("error_type", errorClass == null ? "n/a" : errorClass.getSimpleName());
        tags.put("error_code", errorCode == null ? "n/a" : errorCode.toString());
        tags.put("success", String.valueOf(success));
        mLogger.logReaderEvent(new PythiaLogEvent(success ? LogType.INFO : LogType.ERROR, "Cube Call Result", tags));
    }

    /** The error code is that of the response's JSON-RPC error object, if it has one. */
    public void logCubeResultFromJsonResponse(String baseUrl, int httpCode, JSONObject request, Class<?> errorClass, JSONObject response) {
        JSONObject error = response == null ? null : response.optJSONObject("error");
        Integer errorCode = error == null || !error.has("code") ? null : error.optInt("code");
        logCubeResult(baseUrl, httpCode, request, errorClass, errorCode);
    }
}
