/*
 * Runs the identity library's sign-in and token refresh against a MockWebServer issuer. It checks
 * what reaches the callbacks, what requests the issuer records and what Pythia logs. setUp
 * registers a fake browser, logs the reader API out, builds a TLS context from a bundled PKCS12
 * store, and installs that context's socket factory as the process-wide HttpsURLConnection
 * default; tearDown puts the previous factory back. signIn walks one complete sign-in and leaves
 * the AuthManager holding at-1 with refresh token refresh-at-1. The refresh tests enqueue their
 * replies after it, and MockWebServer hands out queued replies in request order, so the order of
 * enqueue calls decides which request gets which reply.
 */
package com.melsaro.easydonate;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.fenvevo.identity.auth.AuthManager;
import com.fenvevo.identity.auth.data.network.model.LoginFlowError;
import com.fenvevo.identity.auth.data.network.model.TokenError;
import com.fenvevo.identity.di.IdentityModuleInjectionManager;
import com.fenvevo.identity.helper.MonitoringHelper;
import com.fenvevo.identity.stub.StubAuthManager;
import com.fenvevo.identity.stub.StubMonitoringHelper;
import com.fenvevo.identity.stub.StubToothpickIdentityModule;
import com.fenvevo.identity.token.TokenProvider;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.api.LoginStandInActivity;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.pythia.kit.Pythia;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.InetAddress;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import toothpick.Scope;
import toothpick.Toothpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The identity library as the SDK's start leaves it: OpenID Connect sign-in through AppAuth and
 * token refresh, against an issuer served over https on 127.0.0.1 whose certificate the device trusts.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {
    private Application app;
    private MockWebServer issuer;
    /**
     * Saved before setUp replaces the default; without tearDown restoring it, later tests in the
     * same process would keep trusting this issuer's certificate.
     */
    private SSLSocketFactory deviceTrust;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        deviceTrust = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Pythia.sent is static, so it is cleared to keep earlier tests' log entries out of the
        // assertions on the last entry.
        Pythia.sent.clear();
        // A browser is installed, as on a phone.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // A package with a version name and a signature, plus an activity that handles browsable
        // http and https VIEW intents, lets intent resolution find a browser for the authorization
        // request.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.versionName = "1.0";
        browser.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        packages.installPackage(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        ComponentName browse = new ComponentName(browser.packageName, "org.example.browser.Browse");
        packages.addActivityIfNotPresent(browse);
        packages.addIntentFilterForActivity(browse, web);
        // Each test starts with the reader API logged out; the refresh-error test logs in itself
        // so it can watch the session end.
        SumUpAPI.logout();

        // The one store serves both sides. Through the KeyManagerFactory it gives the issuer its
        // key and certificate, and through the TrustManagerFactory it makes clients trust that
        // same certificate.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(getClass().getResourceAsStream("/issuer.p12"), "password".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "password".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the TLS context use its default source.
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        issuer = new MockWebServer();
        // false means clients connect directly rather than through a proxy CONNECT tunnel.
        issuer.useHttps(tls.getSocketFactory(), false);
        issuer.start(InetAddress.getByName("127.0.0.1"), 0);
        // From here on every HttpsURLConnection in the process trusts the issuer's certificate;
        // tearDown restores the saved factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    @After
    public void tearDown() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(deviceTrust);
        issuer.shutdown();
    }

    private String issuerUrl() {
        // The trailing slash lets endpoint paths such as authorize and token be appended directly.
        return "https://127.0.0.1:" + issuer.getPort() + "/";
    }

    private MockResponse discovery() {
        String base = issuerUrl();
        // Carries the metadata fields OpenID Connect Discovery marks required. Every endpoint is
        // placed under issuerUrl, so the follow-up requests go to the same mock server.
        return new MockResponse().setBody("{\"issuer\":\"" + base + "\",\"authorization_endpoint\":\"" + base + "authorize\","
                + "\"token_endpoint\":\"" + base + "token\",\"jwks_uri\":\"" + base + "jwks\",\"response_types_supported\":[\"code\"],"
                + "\"subject_types_supported\":[\"public\"],\"id_token_signing_alg_values_supported\":[\"RS256\"]}");
    }

    /**
     * The refresh token is derived from the access token: tokens("at-1", 30) yields refresh-at-1.
     * That lets refresh tests check which refresh token was sent. expiresIn is in seconds and
     * decides whether a refresh is needed.
     */
    private static MockResponse tokens(String accessToken, int expiresIn) {
        return new MockResponse().setBody("{\"access_token\":\"" + accessToken + "\",\"token_type\":\"Bearer\",\"expires_in\":"
                + expiresIn + ",\"refresh_token\":\"refresh-" + accessToken + "\"}");
    }

    /** What the app's coroutine on the main thread gets back from showAuthorization. */
    private static final class Outcome implements Continuation<Unit> {
        /**
         * Written on whichever thread resumes the continuation and polled from the test thread,
         * hence volatile; it stays null until resumeWith runs.
         */
        volatile Object result;

        @Override
        public CoroutineContext getContext() {
            // The main dispatcher ties the resumption to the main looper, as for a coroutine
            // started on the app's main thread.
            return Dispatchers.getMain();
        }

        @Override
        public void resumeWith(Object result) {
            // Receives Unit on success, or a kotlin Result.Failure whose exception is the error;
            // the discovery-failure test casts it that way.
            this.result = result;
        }
    }

    /** The answers a callback got, in order: tokens as strings, errors as themselves. */
    private static class Answers implements AuthManager.AuthorizationCallback, TokenProvider.TokenCallback {
        /**
         * Written only inside the synchronized callbacks. Tests read it directly after size() has
         * reached the count they waited for.
         */
        final List<Object> got = new ArrayList<>();

        @Override
        public synchronized void onSuccess(String token) {
            got.add(token);
        }

        @Override
        public synchronized void onError(LoginFlowError error) {
            got.add(error);
        }

        @Override
        public synchronized void onError(TokenError error) {
            got.add(error);
        }

        /**
         * Synchronized so that polling from the test thread sees additions made on a callback
         * thread.
         */
        synchronized int size() {
            return got.size();
        }
    }

    /** Signs in as the app does: discovery, the browser's redirect with a code, the code exchanged for tokens. */
    private Answers signIn(AuthManager auth, int expiresIn) throws Exception {
        // Queued in the order the library makes its requests: discovery first, then the code
        // exchange.
        issuer.enqueue(discovery());
        issuer.enqueue(tokens("at-1", expiresIn));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Outcome outcome = new Outcome();
        // outcome resumes with Unit once discovery has succeeded and the authorization intent has
        // been started for result with RC_AUTH.
        auth.showAuthorization(activity, issuerUrl(), outcome);
        Kiosk.waitFor(() -> outcome.result != null);
        assertSame(Unit.INSTANCE, outcome.result);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AuthManager.RC_AUTH, started.requestCode);

        // AppAuth's own screen opens the browser on the authorization request...
        ActivityController<AuthorizationManagementActivity> management = Robolectric.buildActivity(AuthorizationManagementActivity.class, started.intent).setup();
        // The management activity starts the browser with the authorization request URI as data;
        // its path, prompt and scope are checked.
        Uri authorize = shadowOf(management.get()).getNextStartedActivity().getData();
        assertEquals("/authorize", authorize.getPath());
        assertEquals("login", authorize.getQueryParameter("prompt"));
        assertEquals("openid offline classic", authorize.getQueryParameter("scope"));
        // ...and the browser's redirect comes back to the app with the code.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleappdebug://oauth2redirect?code=c0de&state=" + authorize.getQueryParameter("state")));
        // Resolving the redirect intent checks that its scheme and host are routed to AppAuth's
        // receiver activity.
        assertEquals(RedirectUriReceiverActivity.class.getName(), app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        RedirectUriReceiverActivity receiver = Robolectric.buildActivity(RedirectUriReceiverActivity.class, redirect).create().get();
        // The receiver forwards the response as a new intent. Delivering it while paused and then
        // resuming plays the app returning from the browser, after which the management activity
        // has finished with RESULT_OK.
        management.pause().newIntent(shadowOf(receiver).getNextStartedActivity()).resume();
        assertEquals(Activity.RESULT_OK, shadowOf(management.get()).getResultCode());

        Answers answers = new Answers();
        // Exchanges the code carried in the result intent. answers gets exactly one entry, either
        // the access token or an error, before signIn returns.
        auth.finalizeAuthorization(shadowOf(management.get()).getResultIntent(), answers);
        Kiosk.waitFor(() -> answers.size() == 1);
        return answers;
    }

    @Test
    public void signInRunsFromDiscoveryToAnAccessToken() throws Exception {
        AuthManager auth = IdentityModuleInjectionManager.getInstance().get(AuthManager.class);
        assertFalse(auth.isAuthenticated());

        // An expiry of 3600 seconds gives a token that needs no refresh, as checked below.
        assertEquals(List.of("at-1"), signIn(auth, 3600).got);

        // takeRequest returns requests in arrival order. The form must carry the PKCE
        // code_verifier alongside the authorization code.
        assertEquals("/.well-known/openid-configuration", issuer.takeRequest().getPath());
        RecordedRequest exchange = issuer.takeRequest();
        assertEquals("/token", exchange.getPath());
        String form = exchange.getBody().readUtf8();
        assertTrue(form, form.contains("grant_type=authorization_code") && form.contains("code=c0de") && form.contains("code_verifier="));
        assertTrue(auth.isAuthenticated());
        assertEquals("at-1", auth.getCachedToken());
        assertFalse(auth.needsTokenRefresh());
        // After clear() the manager reports itself signed out and has no cached token.
        auth.clear();
        assertFalse(auth.isAuthenticated());
        assertNull(auth.getCachedToken());
    }

    @Test
    public void aDiscoveryFailureEndsTheSignInWithItsLoginFlowErrorAndIsLogged() throws Exception {
        // A 404 for discovery ends sign-in before any intent is started for result.
        issuer.enqueue(new MockResponse().setResponseCode(404));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Outcome outcome = new Outcome();

        IdentityModuleInjectionManager.getInstance().get(AuthManager.class).showAuthorization(activity, issuerUrl(), outcome);

        Kiosk.waitFor(() -> outcome.result != null);
        // The failure arrives as a kotlin Result.Failure whose exception is the NetworkError
        // singleton.
        assertSame(LoginFlowError.NetworkError.INSTANCE, ((Result.Failure) outcome.result).exception);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The last log entry records the failed step and its success label as the first metric's
        // labels.
        Pythia.Sent logged = Pythia.sent.get(Pythia.sent.size() - 1);
        assertEquals("Mobile Login Steps", logged.message);
        assertEquals("getDiscoveryConfig", logged.metrics.get(0).getLabels().get("step"));
        assertEquals("false", logged.metrics.get(0).getLabels().get("success"));
    }

    @Test
    public void aTokenRefreshGivesAFreshTokenAndKeepsIt() throws Exception {
        AuthManager auth = IdentityModuleInjectionManager.getInstance().get(AuthManager.class);
        // A 30-second expiry makes the token count as due for refresh right away.
        signIn(auth, 30);
        assertTrue(auth.needsTokenRefresh());
        // Queued after signIn's two replies, so it answers the refresh request.
        issuer.enqueue(tokens("at-2", 3600));
        TokenProvider tokens = IdentityModuleInjectionManager.getInstance().get(TokenProvider.class);
        // The reader module takes the identity library's provider from the SDK's core.
        assertSame(tokens, ReaderModuleCoreState.Instance().get(TokenProvider.class));
        Answers answers = new Answers();

        tokens.getToken(answers);

        Kiosk.waitFor(() -> answers.size() == 1);
        assertEquals(List.of("at-2"), answers.got);
        // The first two recorded requests belong to signIn (discovery and code exchange); the
        // third is the refresh.
        issuer.takeRequest();
        issuer.takeRequest();
        String form = issuer.takeRequest().getBody().readUtf8();
        assertTrue(form, form.contains("grant_type=refresh_token") && form.contains("refresh_token=refresh-at-1"));
        assertEquals("at-2", auth.getCachedToken());
        // The refresh log entry can arrive after the callback, so it is awaited rather than read
        // at once.
        Kiosk.waitFor(() -> !Pythia.sent.isEmpty());
        Pythia.Sent logged = Pythia.sent.get(Pythia.sent.size() - 1);
        assertEquals("Mobile Identity Token Refresh", logged.message);
        assertEquals("true", logged.metrics.get(0).getLabels().get("success"));
    }

    @Test
    public void refreshErrorsAreMappedAndOnlyAnUnrecoverableOneCallsTheInvalidTokenHandler() throws Exception {
        LoginStandInActivity login = Robolectric.buildActivity(LoginStandInActivity.class).setup().get();
        login.merchantCodeField.setText("MC123");
        login.loginButton.performClick();
        AuthManager auth = IdentityModuleInjectionManager.getInstance().get(AuthManager.class);
        signIn(auth, 30);
        // The two 400 replies answer the two refresh calls in order: invalid_grant first, then
        // invalid_request.
        issuer.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}"));
        issuer.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_request\"}"));
        TokenProvider tokens = IdentityModuleInjectionManager.getInstance().get(TokenProvider.class);
        Answers answers = new Answers();

        tokens.getToken(answers);
        Kiosk.waitFor(() -> answers.size() == 1);
        assertSame(TokenError.GenericError.INSTANCE, answers.got.get(0));
        // After the first error, a GenericError, the merchant is still logged in.
        assertTrue(SumUpAPI.isLoggedIn());

        tokens.getToken(answers);
        Kiosk.waitFor(() -> answers.size() == 2);
        assertSame(TokenError.UnrecoverableError.INSTANCE, answers.got.get(1));
        // The SDK's handler ends the merchant's session.
        Kiosk.waitFor(() -> !SumUpAPI.isLoggedIn());
    }

    @Test
    public void aRefreshThatDoesNotAnswerInTimeFailsAndTheNextCallStillRuns() throws Exception {
        AuthManager auth = IdentityModuleInjectionManager.getInstance().get(AuthManager.class);
        signIn(auth, 30);
        // The late reply holds its headers for 2 seconds of real time, keeping this refresh
        // pending while the main looper's clock is moved on.
        issuer.enqueue(tokens("late", 3600).setHeadersDelay(2, java.util.concurrent.TimeUnit.SECONDS));
        issuer.enqueue(tokens("at-3", 3600));
        TokenProvider tokens = IdentityModuleInjectionManager.getInstance().get(TokenProvider.class);
        Answers answers = new Answers();

        tokens.getToken(answers);
        // Three recorded requests means the refresh is at the issuer (after signIn's two) before
        // the clock is advanced.
        Kiosk.waitFor(() -> issuer.getRequestCount() == 3);
        // The two minutes pass on the main thread's clock, which runs the coroutines' timers here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Kiosk.waitFor(() -> answers.size() == 1);
        assertSame(TokenError.GenericError.INSTANCE, answers.got.get(0));

        // The next call gets the at-3 reply, so the timed-out call did not block the provider.
        tokens.getToken(answers);
        Kiosk.waitFor(() -> answers.size() == 2);
        assertEquals("at-3", answers.got.get(1));
    }

    @Test
    public void aCallbackThatThrowsDoesNotHoldUpTheNextCall() throws Exception {
        AuthManager auth = IdentityModuleInjectionManager.getInstance().get(AuthManager.class);
        signIn(auth, 30);
        // One reply per call: a token again issued for 30 seconds so the next call refreshes
        // again, an error, then a long-lived token.
        issuer.enqueue(tokens("at-2", 30));
        issuer.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}"));
        issuer.enqueue(tokens("at-3", 3600));
        TokenProvider tokens = IdentityModuleInjectionManager.getInstance().get(TokenProvider.class);
        // Records each answer and then throws from both the success and the token error callback.
        Answers throwing = new Answers() {
            @Override
            public synchronized void onSuccess(String token) {
                super.onSuccess(token);
                throw new IllegalStateException("caller's fault");
            }

            @Override
            public synchronized void onError(TokenError error) {
                super.onError(error);
                throw new IllegalStateException("caller's fault");
            }
        };
        Answers answers = new Answers();

        tokens.getToken(throwing);
        Kiosk.waitFor(() -> throwing.size() == 1);
        tokens.getToken(throwing);
        Kiosk.waitFor(() -> throwing.size() == 2);
        // The second call reached the issuer and got its error even though the callback threw on
        // the first answer.
        assertSame(TokenError.GenericError.INSTANCE, throwing.got.get(1));
        tokens.getToken(answers);

        Kiosk.waitFor(() -> answers.size() == 1);
        assertEquals("at-3", answers.got.get(0));
    }

    @Test
    public void theStubModuleBindsItsStubs() {
        // A separate named scope keeps the stub bindings apart from the library's own injection,
        // and it is closed at the end.
        Scope scope = Toothpick.openScope("stub identity");
        scope.installModules(new StubToothpickIdentityModule());
        AuthManager auth = scope.getInstance(AuthManager.class);
        Answers answers = new Answers();

        assertTrue(auth instanceof StubAuthManager);
        assertFalse(auth.isAuthenticated());
        assertNull(auth.getCachedToken());
        // The stub returns Unit directly instead of suspending, so a bare Activity and a made-up
        // issuer URL are enough.
        assertSame(Unit.INSTANCE, auth.showAuthorization(new Activity(), "https://issuer.invalid/", new Outcome()));
        scope.getInstance(TokenProvider.class).getToken(answers);
        assertTrue(scope.getInstance(MonitoringHelper.class) instanceof StubMonitoringHelper);
        // The stub token provider does not call back at all.
        assertEquals(0, answers.size());
        Toothpick.closeScope("stub identity");
    }
}
