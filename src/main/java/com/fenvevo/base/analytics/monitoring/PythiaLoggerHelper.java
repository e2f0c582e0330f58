/*
 * Sends monitoring log events and counter metrics to a Pythia client built from the app
 * configuration. init or setEnvironment must run first: each stores the environment name and
 * builds a new client in updateCurrentClient, which installs a MerchantDefaultTagsProvider for
 * device, app, environment and merchant tags. logReaderEvent attaches a metric to recognised
 * messages and passes the event to logEvent. logEvent drops everything while sending is disabled,
 * and otherwise goes through sendLog and safeLog, which starts the current client before each
 * write. Once start has run, a later environment change starts the replacement client at once.
 */
package com.fenvevo.base.analytics.monitoring;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fenvevo.base.analytics.model.AppConfiguration;
import com.fenvevo.pythia.kit.CounterMetric;
import com.fenvevo.pythia.kit.DeviceIdDao;
import com.fenvevo.pythia.kit.Logger;
import com.fenvevo.pythia.kit.Metric;
import com.fenvevo.pythia.kit.Pythia;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import logging.SdkLog;

public class PythiaLoggerHelper implements PythiaMonitoringLogger {

    private AppConfiguration mAppConfiguration;
    private Context mContext;
    private String mApiKey;
    private DeviceIdDao mDeviceIdDao;
    /**
     * Set by the first start, including the one inside safeLog; updateCurrentClient reads it to
     * decide whether a new client is started immediately.
     */
    private boolean mStarted = false;
    public boolean mIsSendingLogsEnabled;
    /**
     * Null until init or setEnvironment runs. start and safeLog dereference it, so logging before
     * either one throws NullPointerException.
     */
    private Pythia mCurrentPythia;
    private UUID mDeviceUUID;
    private String mEnvironment;
    /**
     * Kept here so that a client rebuilt by updateCurrentClient gets the latest merchant code in
     * its new tags provider.
     */
    private String mMerchantCode;

    public PythiaLoggerHelper(final Context context, final String apiKey,
                              final DeviceIdDao deviceIdDao, final Boolean isSendingLogsEnabled, final AppConfiguration appConfiguration) {
        this.mContext = context;
        this.mApiKey = apiKey;
        this.mDeviceIdDao = deviceIdDao;
        this.mIsSendingLogsEnabled = isSendingLogsEnabled;
        this.mAppConfiguration = appConfiguration;
    }

    private Pythia getCurrentPythia() {
        return this.mCurrentPythia;
    }

    /**
     * Maps each LogType to the client's logger of the same level. Any constant missing from this
     * switch falls to the default and throws IllegalStateException.
     */
    private Logger getPythiaLogger(LogType logType, Pythia pythia) {
        switch (logType) {
            case DEBUG:
                return pythia.debug;
            case WARNING:
                return pythia.warning;
            case INFO:
                return pythia.info;
            case ERROR:
                return pythia.error;
            case CRITICAL:
                return pythia.critical;
            case ALERT:
                return pythia.alert;
            case EMERGENCY:
                return pythia.emergency;
            case NOTICE:
                return pythia.notice;
            default:
                throw new IllegalStateException("Pythia LogType not recognized: " + logType);
        }
    }

    /**
     * Matches exact lowercase names only, so "Staging" or any other string returns null, which
     * init turns into DEVELOPMENT. A null name throws NullPointerException before the switch.
     */
    public static Pythia.Environment pythiaEnvironmentForString(String environmentName) {
        SdkLog.debug("Getting Pythia environment for " + environmentName);
        Objects.requireNonNull(environmentName);
        switch (environmentName) {
            case "staging":
                return Pythia.Environment.STAGING;
            case "development":
                return Pythia.Environment.DEVELOPMENT;
            case "production":
                return Pythia.Environment.PRODUCTION;
            default:
                return null;
        }
    }


    /**
     * Starting before every write means logging works without an explicit start call, as long as a
     * client exists.
     */
    private void safeLog(final PythiaLogger pythiaLogger) {
        SdkLog.debug("safeLog() called with: pythiaLogger = [" + pythiaLogger + "]");
        start();
        pythiaLogger.run(getCurrentPythia());
    }

    private void sendLog(
        final LogType logType,
        final String logText,
        final Map<String, String> map,
        final List<? extends Metric> list) {
        SdkLog.debug("sendLog() called with: logType = [" + logType + "], logText = [" + logText + "], tags = [" + map + "], metrics = [" + list + "]");
        // The level's logger is looked up inside run, on the client passed in, which is the one
        // current when safeLog runs.
        safeLog(new PythiaLogger() {
            public final void run(Pythia pythia) {
                SdkLog.debug("run() called with: pythia = [" + pythia + "]");
                PythiaLoggerHelper.this.getPythiaLogger(logType, pythia).log(logText, map, list);
            }
        });
    }

    private void updateCurrentClient(Pythia.Environment environment) {
        SdkLog.debug("updateCurrentClient() called with: environment = [" + environment + "]");
        this.mCurrentPythia = new Pythia(this.mContext, environment, this.mApiKey, this.mDeviceIdDao);
        this.mCurrentPythia.setDebugMode(this.mAppConfiguration.isInternalBuild());
        // The provider captures environment, UUID and merchant code as they are now.
        // setMerchantCode later updates it in place, while an environment change builds a fresh
        // provider here.
        this.mCurrentPythia.setDefaultTagsProvider(new MerchantDefaultTagsProvider(this.mContext, this.mAppConfiguration.getApplicationId(), this.mAppConfiguration.getApplicationVersionCode(), this.mAppConfiguration.getApplicationVersionName(), this.mEnvironment, this.mDeviceUUID, this.mMerchantCode));
        // init during setup does not start the client by itself; a restart only happens if start
        // has already been called.
        if (this.mStarted) {
            start();
        }
    }

    @Override
    public Metric createBooleanMetric(final String name, final boolean success) {
        // Builds a new tag map on each call. In staging, createBooleanMetric("mobile_login", true)
        // gives success=true, platform_name=android and server_environment=Staging.
        return new CounterMetric(name, new HashMap<String, String>() {
            {
                String successValue = success ? "true" : "false";
                put("success", successValue);
                put("platform_name", "android");
                put("server_environment", PythiaLoggerHelper.this.getFormattedEnvironmentName());
            }
        });
    }

    @Override
    public Metric createMetricWithTags(String name, Map<String, String> map) {
        // Writes both tags into the caller's own map, so that map carries them afterwards. An
        // unmodifiable map throws UnsupportedOperationException here.
        map.put("platform_name", "android");
        map.put("server_environment", getFormattedEnvironmentName());
        return new CounterMetric(name, map);
    }

    @Override
    public String getFormattedEnvironmentName() {
        String environment = this.mEnvironment;
        // Capitalises the first character using the default locale: "staging" gives "Staging", and
        // an empty name stays empty. Before init or setEnvironment, mEnvironment is null and this
        // throws.
        return (environment.length() > 0 ? environment.substring(0, 1).toUpperCase() + environment.substring(1) : environment);
    }

    @Override
    public void init(String pythiaEnv, UUID uuid) {
        SdkLog.debug("init() called with: pythiaEnv = [" + pythiaEnv + "], deviceUUID = [" + uuid + "]");
        this.mDeviceUUID = uuid;
        this.mEnvironment = pythiaEnv;
        // Unknown names fall back to DEVELOPMENT for the client, but mEnvironment keeps the
        // original string. For example, init("qa", id) runs the client in development while the
        // tags read "Qa".
        Pythia.Environment pythiaEnvironmentForString = pythiaEnvironmentForString(pythiaEnv);
        if (pythiaEnvironmentForString == null) {
            pythiaEnvironmentForString = Pythia.Environment.DEVELOPMENT;
        }
        updateCurrentClient(pythiaEnvironmentForString);
    }

    @Override
    public boolean isSendingLogsEnabled() {
        return this.mIsSendingLogsEnabled;
    }

    @Override
    public void logEvent(PythiaLogEvent pythiaLogEvent) {
        SdkLog.debug("logEvent() called with: event = [" + pythiaLogEvent + "]");
        // Checked first, so while disabled no client is started or touched.
        if (!this.mIsSendingLogsEnabled) {
            SdkLog.warn("Sending logs disabled. Returning");
            return;
        }
        sendLog(
            pythiaLogEvent.getLogType(),
            pythiaLogEvent.getMessage(),
            pythiaLogEvent.getTags(),
            pythiaLogEvent.getMetrics()
        );
    }

    @Override
    public void logReaderEvent(PythiaLogEvent pythiaLogEvent) {
        SdkLog.debug("logReaderEvent() called with: event = [" + pythiaLogEvent + "]");
        // Checks run in this order and the first match wins; a message matching none is logged
        // unchanged. The login outcome comes from the "login_result" tag: "true" in any letter
        // case gives success=true, while a missing tag or any other value gives false.
        if (PythiaExtensionsKt.isReportingLoginResult(pythiaLogEvent)) {
            pythiaLogEvent = new PythiaLogEvent(pythiaLogEvent.getLogType(), pythiaLogEvent.getMessage(), pythiaLogEvent.getTags(), createBooleanMetric("mobile_login", Boolean.parseBoolean(pythiaLogEvent.getTags().get("login_result"))));
        } else if (PythiaExtensionsKt.isReportingMobileLoginSteps(pythiaLogEvent)) {
            // The event's own tag map goes to createMetricWithTags, so it gains platform_name and
            // server_environment before the new event is built with it.
            pythiaLogEvent = new PythiaLogEvent(pythiaLogEvent.getLogType(), pythiaLogEvent.getMessage(), pythiaLogEvent.getTags(), createMetricWithTags("mobile_login_steps", pythiaLogEvent.getTags()));
        } else if (PythiaExtensionsKt.isReportingCubeCallResult(pythiaLogEvent)) {
            pythiaLogEvent = new PythiaLogEvent(pythiaLogEvent.getLogType(), pythiaLogEvent.getMessage(), pythiaLogEvent.getTags(), createMetricWithTags("cube_call_result", pythiaLogEvent.getTags()));
        }
        logEvent(pythiaLogEvent);
    }

    @Override
    public void setEnvironment(Pythia.Environment environment) {
        // The environment's name, as init takes it ("staging"), is used for the server_environment
        // tags and getFormattedEnvironmentName.
        this.mEnvironment = environment.name().toLowerCase(Locale.ROOT);
        updateCurrentClient(environment);
    }

    @Override
    public void setMerchantCode(String merchantCode) {
        SdkLog.debug("setMerchantCode() called with: merchantCode = [" + merchantCode + "]");
        this.mMerchantCode = merchantCode;
        Pythia pythia = this.mCurrentPythia;
        // Before any client exists, the code is only stored for the next updateCurrentClient.
        // Otherwise the provider from updateCurrentClient is updated in place; the cast needs that
        // provider to still be the one installed.
        if (pythia != null) {
            Pythia.DefaultTagsProvider defaultTagsProvider = pythia.getDefaultTagsProvider();
            ((MerchantDefaultTagsProvider) defaultTagsProvider).setMerchantCode(merchantCode);
            this.mCurrentPythia.setDefaultTagsProvider(defaultTagsProvider);
        }
    }

    @Override
    public void start() {
        SdkLog.debug("start() called " + this);
        this.mStarted = true;
        // The helper counts as started even if the client reports failure, so later rebuilds still
        // start their client; the failure is only logged.
        if (!this.mCurrentPythia.start()) {
            SdkLog.error("Failed to load native Pythia library");
        }
    }

    /**
     * Supplies a client's default tags: a device part filled once per provider, plus app, locale,
     * environment, device id, operator and merchant tags rebuilt on each getDefaultTags call.
     */
    public static class MerchantDefaultTagsProvider implements Pythia.DefaultTagsProvider {
        private Context mContext;
        private String mApplicationId;
        private int mVersionCode;
        private String mVersionName;
        private String mEnvironment;
        private UUID mDeviceUUID;
        private String mMerchantCode;
        /**
         * Filled from Build constants when the provider is created; each getDefaultTags call
         * copies it and never modifies it.
         */
        private Map<String, String> mStaticTags = new HashMap<String, String>() {
            {
                put("platform_name", "android");
                put("system_version", Build.VERSION.RELEASE);
                put("android_manufacturer", Build.MANUFACTURER);
                put("android_model", Build.MODEL);
                put("android_cpu_abi_1", Build.CPU_ABI);
                put("android_cpu_abi_2", Build.CPU_ABI2);
            }
        };

        public MerchantDefaultTagsProvider(final Context context, final String applicationId, final int versionCode,
                                           final String versionName, String environment,
                                           final UUID uuid, final String merchantCode) {
            this.mContext = context;
            this.mApplicationId = applicationId;
            this.mVersionCode = versionCode;
            this.mVersionName = versionName;
            this.mEnvironment = environment;
            this.mDeviceUUID = uuid;
            this.mMerchantCode = merchantCode;
        }

        public Map<String, String> getDefaultTags() {
            SdkLog.debug("getDefaultTags() called");
            // "phone" is the telephony service name. Where that service is absent, the operator
            // tag reads "n/a".
            TelephonyManager telephonyManager = (TelephonyManager) this.mContext.getSystemService("phone");
            String networkOperatorName = telephonyManager == null ? "n/a" : telephonyManager.getNetworkOperatorName();

            HashMap hashMap = new HashMap<>(mStaticTags);
            // Application id "my.app", version code 42 and name "1.4.0" give "my.app/42/1.4.0".
            hashMap.put("app_version", String.format("%s/%s/%s", this.mApplicationId, Integer.valueOf(this.mVersionCode), this.mVersionName));
            hashMap.put("country_code", Locale.getDefault().getCountry());
            hashMap.put("server_environment", this.mEnvironment);
            // First eight characters plus "#": "123e4567-e89b-12d3-a456-426614174000" gives
            // "123e4567#". Without init there is no device UUID: "n/a".
            hashMap.put("shorted_device_uuid", this.mDeviceUUID == null ? "n/a" : this.mDeviceUUID.toString().substring(0, 8) + "#");
            hashMap.put("network_operator_name", networkOperatorName);
            String merchantCode = this.mMerchantCode;
            // Stays null until setMerchantCode runs, and the tag reads "n/a" until then.
            if (merchantCode == null) {
                merchantCode = "n/a";
            }
            hashMap.put("merchant_code", merchantCode);
            return hashMap;
        }

        public void setMerchantCode(String merchantCode) {
            this.mMerchantCode = merchantCode;
        }
    }

    /**
     * Callback that safeLog runs with the current client; sendLog's implementation does the actual
     * write.
     */
    public interface PythiaLogger {
        void run(com.fenvevo.pythia.kit.Pythia pythia);
    }
}
