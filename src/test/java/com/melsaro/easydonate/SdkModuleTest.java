/*
 * Checks what the module provides once the app's start has run: the location manager, chosen by
 * whether the Play services package is installed, the image loader and its caches, the JSON-RPC
 * HTTP client, and the monitoring and crash services. sdk fetches each service from
 * ReaderModuleCoreState's instance, and SumUpState.init runs the setup again after a test installs
 * that package. setUp leaves only the GPS provider enabled. Tests feed location fixes through the
 * platform shadow and idle the main looper so listeners run. HTTP tests answer from a local
 * MockWebServer and read the requests it recorded.
 */
package com.melsaro.easydonate;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.fenvevo.base.analytics.di.MonitoringInjectionManager;
import com.fenvevo.base.analytics.model.AppConfiguration;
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
import com.fenvevo.merchant.reader.jsonRpcUtilities.JsonRpcException;
import com.fenvevo.merchant.reader.jsonRpcUtilities.JsonRpcHttpClient;
import com.fenvevo.merchant.reader.location.AndroidLocationManager;
import com.fenvevo.merchant.reader.location.GoogleLocationServicesManager;
import com.fenvevo.merchant.reader.location.LocationManager;
import com.fenvevo.pythia.kit.PreferencesDeviceIdDao;
import com.fenvevo.pythia.kit.Pythia;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import analytics.AnalyticsTracker;
import bitmap.cache.DefaultDiskCache;
import cache.BitmapLruCache;
import analytics.RemoteConfiguration;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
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
    /**
     * Shadow of the platform location service, used to enable providers, set cached fixes,
     * simulate updates and read the requests the SDK registered.
     */
    private ShadowLocationManager platformLocation;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        platformLocation = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        platformLocation.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // With only GPS enabled, the single-provider rule for ending a scan applies and status
        // checks report enabled.
        platformLocation.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
    }

    private static <T> T sdk(Class<T> type) {
        // The first test shows that repeat lookups of LocationManager return the same object.
        return ReaderModuleCoreState.Instance().get(type);
    }

    private static Location fix(String provider, double latitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(-0.12);
        location.setAccuracy(accuracy);
        // Stamps the fix with the current time so it counts as fresh; tests that need an old fix
        // overwrite the time afterwards.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void theAppsStartInstallsTheModuleWithItsServices() {
        // The platform-backed manager is chosen because no Play services package is installed at
        // this point.
        assertTrue(sdk(LocationManager.class) instanceof AndroidLocationManager);
        assertSame(sdk(LocationManager.class), sdk(LocationManager.class));
        assertTrue(sdk(ImageLoader.class).isInited());
        // The SDK runs inside the app, so the module's logger is the stub; the start initialised
        // the monitoring scope's own logger.
        assertTrue(sdk(PythiaMonitoringLogger.class) instanceof PythiaMonitoringLoggerStub);
        PythiaMonitoringLogger monitoring = MonitoringInjectionManager.getInstance().get(PythiaMonitoringLogger.class);
        assertTrue(monitoring instanceof PythiaLoggerHelper);
        // The monitoring logger reports the Production environment name.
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
        // Each callback appends its enabled flag, and the list is compared at the end after GPS is
        // switched off.
        locations.areLocationServicesEnabled((enabled, askUser) -> status.add(enabled), null);
        assertFalse(locations.hasRecentLocation());

        // false asks for a scan that is not forced, which starts here because there is no recent
        // location.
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
        // No GPS requests remain registered once the scan has ended.
        assertTrue(platformLocation.getLocationRequests(android.location.LocationManager.GPS_PROVIDER).isEmpty());

        platformLocation.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        locations.areLocationServicesEnabled((enabled, askUser) -> status.add(enabled), null);
        assertEquals(List.of(true, false), status);
    }

    @Test
    public void anHoursOldCachedFixIsNotRecentSoANonForcedScanStillRuns() {
        Location old = fix(android.location.LocationManager.GPS_PROVIDER, 50.0, 10);
        // Three hours back makes the cached fix stale, yet it is still returned as the latest
        // location.
        old.setTime(System.currentTimeMillis() - Duration.ofHours(3).toMillis());
        platformLocation.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, old);
        LocationManager locations = sdk(LocationManager.class);
        assertEquals(50.0, locations.getLatestLocation().getLatitude(), 1e-9);
        assertFalse(locations.hasRecentLocation());
        locations.startLocationScanning(false);
        int requests = platformLocation.getLocationRequests(android.location.LocationManager.GPS_PROVIDER).size();
        // The non-forced scan registers exactly one GPS request.
        assertEquals(1, requests);

        // The fused manager takes the same cached fix as its latest and scans too.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // init rebuilds the module, so the next lookup sees the installed package and returns the
        // fused manager.
        SumUpState.init(app);
        locations = sdk(LocationManager.class);
        assertEquals(50.0, locations.getLatestLocation().getLatitude(), 1e-9);
        assertFalse(locations.hasRecentLocation());
        locations.startLocationScanning(false);
        shadowOf(Looper.getMainLooper()).idle();
        // The fused manager's scan lands on the same GPS provider shadow, adding one request.
        assertEquals(requests + 1, platformLocation.getLocationRequests(android.location.LocationManager.GPS_PROVIDER).size());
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

        // true forces a scan. The fused manager's fix arrives through the GPS provider, and no GPS
        // requests remain afterwards.
        locations.startLocationScanning(true);
        shadowOf(Looper.getMainLooper()).idle();
        platformLocation.simulateLocation(fix(android.location.LocationManager.GPS_PROVIDER, 48.8, 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48.8, locations.getLatestLocation().getLatitude(), 1e-9);
        assertTrue(platformLocation.getLocationRequests(android.location.LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void theModulesImageLoaderShowsAServedImageAndLoadsItAgainFromItsCaches() throws Exception {
        // A 24 by 16 PNG, whose height of 16 is later read back from the drawable.
        BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        MockWebServer server = new MockWebServer();
        // Only one response is queued, and the request count at the end confirms the image was
        // fetched over the network once.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        // Port 0 lets the system pick a free port, and the URL is built from it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/logo.png").toString();
        ImageLoader loader = sdk(ImageLoader.class);
        DisplayImageOptions onDisk = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        ImageView first = new ImageView(app);
        loader.displayImage(url, first, onDisk);
        Kiosk.waitFor(() -> first.getDrawable() != null);
        assertEquals(16, first.getDrawable().getIntrinsicHeight());
        assertTrue(loader.getMemoryCache() instanceof BitmapLruCache);
        assertTrue(loader.getDiskCache() instanceof DefaultDiskCache);
        assertTrue(loader.getDiskCache().get(url).exists());

        ImageView fromMemory = new ImageView(app);
        loader.displayImage(url, fromMemory, onDisk);
        // No wait is needed: a memory-cache hit sets the drawable during displayImage itself.
        assertTrue(fromMemory.getDrawable() != null);
        // Clearing the memory cache makes the third load read the file the first load wrote to
        // disk.
        loader.getMemoryCache().clear();
        ImageView fromDisk = new ImageView(app);
        loader.displayImage(url, fromDisk, onDisk);
        Kiosk.waitFor(() -> fromDisk.getDrawable() != null);
        assertEquals(1, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void theDiskCacheKeepsImagesWhoseAddressesShareAHashCodeApart() throws Exception {
        // "Aa" and "BB" have the same String hash code.
        DefaultDiskCache cache = new DefaultDiskCache(new File(app.getCacheDir(), "images"), null, new Md5FileNameGenerator());
        cache.save("https://example.org/Aa.png", new ByteArrayInputStream(new byte[]{1}), null);
        cache.save("https://example.org/BB.png", new ByteArrayInputStream(new byte[]{2}), null);
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(cache.get("https://example.org/Aa.png").toPath()));
        assertArrayEquals(new byte[]{2}, Files.readAllBytes(cache.get("https://example.org/BB.png").toPath()));
    }

    @Test
    public void aJsonRpcCallReturnsTheServersResult() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"jsonrpc\":\"2.0\",\"id\":1,\"result\":{\"status\":\"ok\"}}"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        JSONObject request = new JSONObject().put("jsonrpc", "2.0").put("id", 1).put("method", "get_status");

        // The path argument is appended to the base URL: /api/ plus status gives POST /api/status,
        // and the last argument becomes the Authorization header.
        JSONObject response = sdk(JsonRpcHttpClient.class).doJSONRequest(request, "status", "merchant", server.url("/api/").toString(), "Bearer t0k");

        assertEquals("ok", response.getJSONObject("result").getString("status"));
        RecordedRequest sent = server.takeRequest();
        // Strips the protocol version so only the method and path are compared.
        assertEquals("POST /api/status", sent.getRequestLine().replace(" HTTP/1.1", ""));
        assertEquals("Bearer t0k", sent.getHeader("Authorization"));
        assertTrue(sent.getHeader("User-Agent").startsWith("sumupsdk/3.4.0 android/"));
        // The body is exactly the request object's JSON text.
        assertEquals(request.toString(), sent.getBody().readUtf8());
        server.shutdown();
    }

    @Test
    public void jsonRpcFailuresAreMappedToTheirMessagesAndCodes() throws Exception {
        MockWebServer server = new MockWebServer();
        // Four answers are consumed in order: a 515 status, an HTML body, a JSON result that is a
        // number, and a JSON result that is a string.
        server.enqueue(new MockResponse().setResponseCode(515));
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        server.enqueue(new MockResponse().setBody("{\"result\":42}"));
        server.enqueue(new MockResponse().setBody("{\"result\":\"OK\"}"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/api/").toString();
        JsonRpcHttpClient client = sdk(JsonRpcHttpClient.class);
        JSONObject request = new JSONObject().put("method", "transactions");

        JsonRpcException maintenance = assertThrows(JsonRpcException.class, () -> client.doJSONRequest(request, "list", "history", url, null));
        // The HTTP status becomes the exception's error code.
        assertEquals(Integer.valueOf(515), maintenance.getErrorCode());
        for (int i = 0; i < 2; i++) {
            // The HTML body and the numeric result both fail as an unexpected response.
            JsonRpcException unreadable = assertThrows(JsonRpcException.class, () -> client.doJSONRequest(request, "list", "history", url, null));
            assertEquals(app.getString(com.fenvevo.merchant.reader.R.string.sumup_error_unexpected_response), unreadable.getMessage());
        }
        assertEquals("OK", client.doJSONRequest(request, "list", "history", url, null).getString("result"));
        server.shutdown();
        // After shutdown the connection fails, which maps to the I/O error message.
        JsonRpcException offline = assertThrows(JsonRpcException.class, () -> client.doJSONRequest(request, "list", "history", url, null));
        assertEquals(app.getString(com.fenvevo.merchant.reader.R.string.sumup_error_io), offline.getMessage());
    }

    @Test
    public void monitoringLogsThroughPythiaAndCrashesGoToCrashlytics() {
        // Takes the logger from the monitoring scope rather than the module, whose logger is the
        // stub.
        PythiaMonitoringLogger monitoring = MonitoringInjectionManager.getInstance().get(PythiaMonitoringLogger.class);
        monitoring.setMerchantCode("MC123");
        Map<String, String> tags = new HashMap<>();
        tags.put("login_result", "true");
        // The tagged event becomes a Pythia log at warning level plus a mobile_login metric whose
        // success label copies login_result.
        monitoring.logReaderEvent(new PythiaLogEvent(LogType.WARNING, "Login successful", tags));

        Pythia.Sent sent = Pythia.sent.get(Pythia.sent.size() - 1);
        assertEquals("warning", sent.level);
        assertEquals("MC123", sent.tags.get("merchant_code"));
        // The environment is lower case in the log's tags and capitalised on the metric label.
        assertEquals("production", sent.tags.get("server_environment"));
        assertEquals("mobile_login", sent.metrics.get(0).getName());
        assertEquals("true", sent.metrics.get(0).getLabels().get("success"));
        assertEquals("Production", sent.metrics.get(0).getLabels().get("server_environment"));

        CrashTracker crashes = sdk(CrashTracker.class);
        IllegalStateException failure = new IllegalStateException("reader lost");
        crashes.logException(failure);
        // Surrounding spaces are trimmed before the id is stored: "  merchant-7 " becomes
        // "merchant-7".
        crashes.setUserIdentifier("  merchant-7 ");
        // Integer custom keys are stored as strings, so -3 becomes "-3".
        CrashlyticsHelper.setCustomKeyIntValue(CrashlyticsHelper.CUSTOM_KEY_COUNT, -3);
        assertTrue(FirebaseCrashlytics.getInstance().core.controller.recorded.contains(failure));
        assertEquals("merchant-7", FirebaseCrashlytics.getInstance().core.controller.userMetadata.persistedUserId);
        assertEquals("-3", FirebaseCrashlytics.getInstance().core.customKeys.get("count"));
        // A boolean set on count, the key that just received an int, throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> CrashlyticsHelper.setCustomKeyBooleanValue("count", true));
    }

    @Test
    public void aLoggerGivenOnlyItsEnvironmentTagsItsLogsAndMetricsWithIt() {
        // Built directly rather than taken from the module, so only setEnvironment decides the
        // environment tags.
        PythiaLoggerHelper monitoring = new PythiaLoggerHelper(app, "key", new PreferencesDeviceIdDao(app, "id"), true,
                new AppConfiguration(app.getPackageName(), 1, "1.0", false));
        monitoring.setEnvironment(Pythia.Environment.STAGING);
        Map<String, String> tags = new HashMap<>();
        tags.put("login_result", "false");
        monitoring.logReaderEvent(new PythiaLogEvent(LogType.INFO, "Login failed", tags));

        Pythia.Sent sent = Pythia.sent.get(Pythia.sent.size() - 1);
        // STAGING appears as the log's environment, as "staging" in its tags and as "Staging" on
        // the metric label.
        assertEquals(Pythia.Environment.STAGING, sent.environment);
        assertEquals("staging", sent.tags.get("server_environment"));
        assertEquals("Staging", sent.metrics.get(0).getLabels().get("server_environment"));
    }
}
