package com.melsaro.easydonate;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.fenvevo.base.analytics.di.MonitoringInjectionManager;
import com.fenvevo.base.analytics.monitoring.LogType;
import com.fenvevo.base.analytics.monitoring.PythiaLogEvent;
import com.fenvevo.base.analytics.monitoring.PythiaLoggerHelper;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLoggerStub;
import com.fenvevo.base.analytics.remoteconfig.FirebaseRemoteConfiguration;
import com.fenvevo.base.analytics.reporting.CrashTracker;
import com.fenvevo.base.analytics.reporting.CrashlyticsHelper;
import com.fenvevo.base.analytics.tracking.FirebaseTracker;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.api.SumUpState;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginFeatureFlag;
import com.fenvevo.merchant.reader.location.AndroidLocationManager;
import com.fenvevo.merchant.reader.location.GoogleLocationServicesManager;
import com.fenvevo.merchant.reader.location.LocationManager;
import com.fenvevo.pythia.kit.Pythia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics.AnalyticsTracker;
import analytics.RemoteConfiguration;
import crashlytics.CrashlyticsInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The payment SDK's start: its DI module as the app's start installs it, and the services it binds. */
@RunWith(RobolectricTestRunner.class)
public class SdkModuleTest {
    private Application app;
    private ShadowLocationManager platformLocation;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        platformLocation = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        platformLocation.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        platformLocation.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
    }

    private static <T> T sdk(Class<T> type) {
        return ReaderModuleCoreState.Instance().get(type);
    }

    private static Location fix(String provider, double latitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(-0.12);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void theAppsStartInstallsTheModuleWithItsServices() {
        assertTrue(sdk(LocationManager.class) instanceof AndroidLocationManager);
        assertSame(sdk(LocationManager.class), sdk(LocationManager.class));
        assertTrue(sdk(com.nostra13.universalimageloader.core.ImageLoader.class).isInited());
        // The SDK runs inside the app, so the module's logger is the stub; the start initialised
        // the monitoring scope's own logger.
        assertTrue(sdk(PythiaMonitoringLogger.class) instanceof PythiaMonitoringLoggerStub);
        PythiaMonitoringLogger monitoring = MonitoringInjectionManager.getInstance().get(PythiaMonitoringLogger.class);
        assertTrue(monitoring instanceof PythiaLoggerHelper);
        assertEquals("Production", monitoring.getFormattedEnvironmentName());
        assertTrue(sdk(CrashTracker.class) instanceof CrashlyticsHelper);
        // Off in this SDK build whatever the remote configuration says.
        ((FirebaseRemoteConfiguration) sdk(RemoteConfiguration.class)).values.put("login_2_0", true);
        assertFalse(sdk(IdentityAuthLoginFeatureFlag.class).isEnabled());
    }

    @Test
    public void aLocationFromThePlatformProviderBecomesTheLatestAndEndsTheScan() {
        LocationManager locations = sdk(LocationManager.class);
        List<Boolean> status = new ArrayList<>();
        locations.areLocationServicesEnabled((enabled, askUser) -> status.add(enabled), null);
        assertFalse(locations.hasRecentLocation());

        locations.startLocationScanning(false);
        platformLocation.simulateLocation(fix(android.location.LocationManager.GPS_PROVIDER, 51.5, 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locations.hasRecentLocation());
        assertEquals(51.5, locations.getLatestLocation().getLatitude(), 1e-9);
        // A fix far less accurate two minutes on does not replace it; with one provider on, the
        // second update ends the scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        platformLocation.simulateLocation(fix(android.location.LocationManager.GPS_PROVIDER, 52.0, 500));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(51.5, locations.getLatestLocation().getLatitude(), 1e-9);
        assertTrue(platformLocation.getLocationRequests(android.location.LocationManager.GPS_PROVIDER).isEmpty());

        platformLocation.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        locations.areLocationServicesEnabled((enabled, askUser) -> status.add(enabled), null);
        assertEquals(List.of(true, false), status);
    }

    @Test
    public void withPlayServicesTheFusedManagerLocatesAndBurstsOfChecksAreReported() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        SumUpState.init(app);
        LocationManager locations = sdk(LocationManager.class);
        assertTrue(locations instanceof GoogleLocationServicesManager);

        ((FirebaseRemoteConfiguration) sdk(RemoteConfiguration.class)).values.put("location_services_malfunction_reporting_enabled", true);
        List<Boolean> status = new ArrayList<>();
        for (int i = 0; i <= 30; i++) {
            locations.areLocationServicesEnabled((enabled, askUser) -> status.add(enabled), null);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(31, status.size());
        assertTrue(status.get(0));
        assertEquals(List.of("location_services_malfunction"), ((FirebaseTracker) sdk(AnalyticsTracker.class)).events);

        locations.startLocationScanning(true);
        shadowOf(Looper.getMainLooper()).idle();
        platformLocation.simulateLocation(fix(android.location.LocationManager.GPS_PROVIDER, 48.8, 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48.8, locations.getLatestLocation().getLatitude(), 1e-9);
        assertTrue(platformLocation.getLocationRequests(android.location.LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void monitoringLogsThroughPythiaAndCrashesGoToCrashlytics() {
        PythiaMonitoringLogger monitoring = MonitoringInjectionManager.getInstance().get(PythiaMonitoringLogger.class);
        monitoring.setMerchantCode("MC123");
        Map<String, String> tags = new HashMap<>();
        tags.put("login_result", "true");
        monitoring.logReaderEvent(new PythiaLogEvent(LogType.WARNING, "Login successful", tags));

        Pythia.Sent sent = Pythia.sent.get(Pythia.sent.size() - 1);
        assertEquals("warning", sent.level);
        assertEquals("MC123", sent.tags.get("merchant_code"));
        assertEquals("production", sent.tags.get("server_environment"));
        assertEquals("mobile_login", sent.metrics.get(0).getName());
        assertEquals("true", sent.metrics.get(0).getLabels().get("success"));
        assertEquals("Production", sent.metrics.get(0).getLabels().get("server_environment"));

        CrashTracker crashes = sdk(CrashTracker.class);
        IllegalStateException failure = new IllegalStateException("reader lost");
        crashes.logException(failure);
        crashes.setUserIdentifier("  merchant-7 ");
        CrashlyticsHelper.setCustomKeyIntValue(CrashlyticsHelper.CUSTOM_KEY_COUNT, -3);
        assertTrue(CrashlyticsInstance.getInstance().core.controller.recorded.contains(failure));
        assertEquals("merchant-7", CrashlyticsInstance.getInstance().core.controller.userMetadata.persistedUserId);
        assertEquals("-3", CrashlyticsInstance.getInstance().core.customKeys.get("count"));
        assertThrows(IllegalStateException.class, () -> CrashlyticsHelper.setCustomKeyBooleanValue("count", true));
    }
}
