/*
 * Sends a JSON-RPC request as a synchronous HTTP POST with OkHttp, returns the parsed JSON reply
 * and turns failures into JsonRpcException. The constructor builds one base client, with an HTTP
 * proxy in proxy mode. Each doJSONRequest derives a client from it, picks a read timeout from the
 * URL, method and service, adds interceptors and headers, runs the call and checks the body.
 * Replies and failures met while running the call go to the injected result logger before the
 * method returns or throws, and resultIsValidJSON decides whether a reply's result field is
 * acceptable.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import android.os.Build;
import android.text.TextUtils;

import com.fenvevo.base.analytics.reporting.CrashTracker;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.identitylib.network.LoginInterceptor;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.monitoring.JsonRpcCallResultLogger;
import com.fenvevo.merchant.reader.network.ScreenAndReaderCommandsInterceptor;
import com.fenvevo.merchant.reader.tracking.AppMonitoringTracking;
import com.fenvevo.merchant.reader.util.StringUtils;
import com.fenvevo.merchant.reader.util.Utils;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import analytics.AnalyticsTracker;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.cert.CertificateException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.SdkLog;

public class JsonRpcHttpClient extends JsonRpcClient {

    private static final int TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT = 10000;
    private static final int JSON_INDENTATION_SPACES = 3;
    private static final String AUTHORIZATION_KEY = "Authorization";
    private static final String CONTENT_TYPE_JSON = "application/json";
    /**
     * Built once at class load, so SDK mode is read at that point; the value is a prefix chosen by
     * mode, a fixed version and the Android release.
     */
    private static final String USER_AGENT_NAME =
            (ReaderModuleCoreState.Instance().isSDK() ? "sumupsdk" : "sumup")
                    + "/" + "3.4.0" + " android/" + Build.VERSION.RELEASE;

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse(CONTENT_TYPE_JSON + "; charset=utf-8");
    private final OkHttpClient mHttpClient;

    @Inject
    public JsonRpcCallResultLogger mJsonRpcCallResultLogger;

    @Inject
    public AnalyticsTracker mAnalyticsTracker;

    @Inject
    public CrashTracker mCrashTracker;

    @Inject
    public JsonRpcHttpClient(OkHttpClient httpClient) {

        OkHttpClient.Builder httpClientBuilder = httpClient.newBuilder();
        // The proxy is set on the base client, so every per-call client derived from mHttpClient
        // inherits it.
        if (ReaderModuleCoreState.isProxyMode()) {
            String proxyHost = "";
            int proxyPort = Utils.asInt(StringUtils.getAltString("", "8888"));
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
            httpClientBuilder.proxy(proxy);
        }
        mHttpClient = httpClientBuilder.build();
    }

    @Override
    public JSONObject doJSONRequest(JSONObject jsonRequest, String method, String service, String baseURL, String authToken) throws JsonRpcException {

        Request request;
        Call httpCall;
        Response httpResponse;
        JSONObject jsonResponse = null;
        String responseString;
        String jsonString;

        // Starting from newBuilder keeps this call's timeout and interceptors off mHttpClient, so
        // they never pile up across calls.
        OkHttpClient.Builder httpClientBuilder = mHttpClient.newBuilder();
        Request.Builder httpRequestBuilder = new Request.Builder();

        long timeout;

        // The URL is plain concatenation, so baseURL must already end with its separator, for
        // example a base ending in a slash plus "auth".
        httpRequestBuilder.url(baseURL + method);

        httpRequestBuilder.addHeader("Content-Type", CONTENT_TYPE_JSON);
        httpRequestBuilder.addHeader("Accept", CONTENT_TYPE_JSON);
        httpRequestBuilder.addHeader("User-Agent", USER_AGENT_NAME);
        // Locale.toString gives the underscore form, such as en_US.
        String lang = Locale.getDefault().toString();
        httpRequestBuilder.addHeader("Accept-Language", lang);

        if (authToken != null) {
            httpRequestBuilder.addHeader(AUTHORIZATION_KEY, authToken);
        }


        // Read from the shared order singleton; the header is sent only while that id is
        // non-empty.
        String sRequestID = OrderModel.Instance().getClientUniqueTransactionId();
        if (!TextUtils.isEmpty(sRequestID)) {
            httpRequestBuilder.addHeader("X-Transaction-Id", sRequestID);
        }

        // Order matters: the gateway check comes first, so a "payment" call sent to the gateway
        // URL gets 300 seconds, not 160.
        if (baseURL.contains(ReaderModuleCoreState.getApiTransactionGatewayUrl())) {
            timeout = 300L;
            httpClientBuilder.readTimeout(timeout, TimeUnit.SECONDS);
        } else if (method.equals("payment") || service.equals("checkout")) {
            timeout = 160L;
            httpClientBuilder.readTimeout(timeout, TimeUnit.SECONDS);
        } else if (method.equals("auth")) {
            timeout = 20L;
            httpClientBuilder.readTimeout(timeout, TimeUnit.SECONDS);
        } else {
            // Only this branch uses milliseconds, giving 10 seconds.
            timeout = TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT;
            httpClientBuilder.readTimeout(timeout, TimeUnit.MILLISECONDS);
        }

        httpClientBuilder.addInterceptor(new ScreenAndReaderCommandsInterceptor(mCrashTracker, ReaderModuleCoreState.getApiTransactionGatewayUrl()));
        if (service.equals("login")) {
            httpClientBuilder.addInterceptor(new LoginInterceptor());
        }

        OkHttpClient httpClient = httpClientBuilder.build();

        jsonString = jsonRequest.toString();

        // Every request is a POST whose body is the request object's toString.
        request = httpRequestBuilder.method("POST", RequestBody.create(MEDIA_TYPE_JSON, jsonString)).build();

        try {
            httpCall = httpClient.newCall(request);
            httpResponse = httpCall.execute();

            // Status 515 is handled before the body is read, so the response is closed here and
            // the call fails with error code 515.
            if (httpResponse.code() == 515) {
                JsonRpcException rpcExceptionMaintenance = new JsonRpcException("Server Maintenance");
                rpcExceptionMaintenance.setErrorCode(515);
                mJsonRpcCallResultLogger.logCubeResult(baseURL, httpResponse.code(), jsonRequest, null, rpcExceptionMaintenance.getErrorCode());
                httpResponse.close();
                throw rpcExceptionMaintenance;
            }

            // string() reads the whole body into memory and closes it.
            responseString = httpResponse.body().string();

            Throwable jsonParseThrowable = null;
            // A parse failure is kept rather than thrown so its class can be logged below.
            try {
                jsonResponse = new JSONObject(responseString);
            } catch (Exception exception) {
                jsonParseThrowable = exception;
            }

            // A reply with no "result" key, such as {"id":1}, passes this check and is returned
            // unchanged; only an unparsable body or an unacceptable result is rejected.
            if (jsonResponse == null || (jsonResponse.has("result") && resultIsValidJSON(jsonResponse) == false)) {
                Class errorClass;
                // The logged class is the parse exception's class, or JSONException when the body
                // parsed but its result was rejected.
                if (jsonParseThrowable != null) {
                    errorClass = jsonParseThrowable.getClass();
                } else {
                    errorClass = JSONException.class;
                }
                mJsonRpcCallResultLogger.logCubeResultFromJsonResponse(baseURL, httpResponse.code(), jsonRequest,
                        errorClass, jsonResponse);
                throw new JsonRpcException(Utils.getString(R.string.sumup_error_unexpected_response));
            }

            mJsonRpcCallResultLogger.logCubeResultFromJsonResponse(baseURL, httpResponse.code(), jsonRequest,
                    null, jsonResponse);
            return jsonResponse;

        } catch (IOException jsonDoIOEx) {
            // Handles both an SSLException itself and any IOException caused by a
            // CertificateException; it is logged with no HTTP status and error code 8.
            if (jsonDoIOEx.getCause() instanceof CertificateException || jsonDoIOEx instanceof SSLException) {
                //Catch outdated certificates (SSL HandShake failed). Inform user about it
                SdkLog.warn("Certificate exception! " + jsonDoIOEx.getClass().getSimpleName());
                AppMonitoringTracking.trackCertificateExceptionCaught(mAnalyticsTracker, jsonDoIOEx.getClass().getSimpleName());
                JsonRpcException certificateRpcException = new JsonRpcException(Utils.getString(R.string.sumup_app_outdated), jsonDoIOEx);
                certificateRpcException.setErrorCode(8);
                mJsonRpcCallResultLogger.logCubeResult(baseURL, null, jsonRequest, jsonDoIOEx.getClass(), certificateRpcException.getErrorCode());
                throw certificateRpcException;
            }
            // Any other network failure becomes a generic IO error with the IO flag set and no
            // error code; the logger gets IOException itself, not the concrete subclass.
            JsonRpcException rpcException = new JsonRpcException(Utils.getString(R.string.sumup_error_io), jsonDoIOEx);
            rpcException.setIOException(true);
            mJsonRpcCallResultLogger.logCubeResult(baseURL, null, jsonRequest, IOException.class, null);
            throw rpcException;


        } catch (Exception jsonDoEx) {
            // The maintenance and invalid-reply exceptions raised in the try pass through here
            // unchanged, so they are neither wrapped nor logged twice.
            if (jsonDoEx instanceof JsonRpcException) {
                throw (JsonRpcException) jsonDoEx;
            }
            // Anything else is logged with its own class and wrapped with the original as cause.
            mJsonRpcCallResultLogger.logCubeResult(baseURL, null, jsonRequest, jsonDoEx.getClass(),
                    null);
            // All unexpected exceptions handle here
            throw new JsonRpcException(Utils.getString(R.string.sumup_error_unexpected_response), jsonDoEx);
        }
    }

    /**
     * Reads "result" as a string through jsonUtil and accepts it if it parses as a JSON object,
     * then as a JSON array, then if it equals "ok" in any case, and last if jsonUtil.getBool with
     * a null default returns a value; for example "OK" is accepted at the third step.
     */
    public static boolean resultIsValidJSON(JSONObject responseJSON) {
        String result = jsonUtil.getString(responseJSON, "result");
        try {
            new JSONObject(result);
        } catch (JSONException e) {
            try {
                new JSONArray(result);
            } catch (JSONException f) {
                // sometimes we get "ok"
                if (result.equalsIgnoreCase("ok")) {
                    return true;
                }
                // We should never be tolerant against explicit nulls. Otherwise, you no longer know
                // if the response is correct.
                try {
                    // A null from getBool, or a ClassCastException while reading it, rejects the
                    // reply.
                    Boolean goodResultButOldJSONServer =
                            jsonUtil.getBool(responseJSON, "result", null);
                    if (goodResultButOldJSONServer != null) {
                        return true;
                    }
                } catch (ClassCastException g) {
                    return false;
                }
                return false;
            }
        }
        return true;
    }

}
