/*
 * Drives MainActivity, the login screen, through its outcomes: licensed and unlicensed merchants,
 * a pending transaction, a failed licence lookup, no connection, a cancelled sign-in and a managed
 * device. setUp resets the shared Firestore documents, sign-in, connectivity properties and reader
 * login, which all outlive a single test, before building a fresh MainActivity. logIn clicks the
 * login button and then answers the two screens started for result in turn through finishScreen,
 * which hands each result back and idles the main looper. Assertions read the "Settings"
 * preferences, the documents map and the screen started once MainActivity finishes.
 */
package com.melsaro.easydonate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.fenvevo.merchant.reader.api.LoginStandInActivity;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import connectivitycheck.ConnectivityCheckStandIn;

import static com.melsaro.easydonate.Kiosk.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests idle the main looper themselves wherever posted work has to run before an assertion.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The tests seed and read this store through its documents map, keyed by slash-separated path
     * such as Logins/Licenced/MC123/ followed by the user's uid, and through its unreachable flag.
     */
    private final FirebaseFirestore store = FirebaseFirestore.getInstance();
    private MainActivity activity;

    @Before
    public void setUp() {
        ConnectivityCheckStandIn.install();
        // System properties are process-wide, so an offline switch left by an earlier test would
        // otherwise make this one's connectivity check fail.
        System.clearProperty(ConnectivityCheckStandIn.OFFLINE_PROPERTY);
        store.documents.clear();
        FirebaseAuth.getInstance().signOut();
        // Clears any reader login from an earlier test; the failed-lookup test later checks
        // isLoggedIn against this starting state.
        SumUpAPI.logout();
        // setup() runs create, start and resume, so the screen's start-up work has run before any
        // test body.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(ConnectivityCheckStandIn.OFFLINE_PROPERTY);
        System.clearProperty(ConnectivityCheckStandIn.SILENT_PROPERTY);
    }

    /** Answers a started screen's result back to the login screen, as the system does. */
    private <T extends Activity> void finishScreen(Class<T> type, java.util.function.Consumer<T> user) {
        // getNextStartedActivityForResult removes the recorded start, so the next call reaches the
        // screen started after this one.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), started.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, started).setup();
        user.accept(screen.get());
        // Delivers the screen's own result code and data to onActivityResult, as the system would
        // on finish; idling then runs the activity's response, such as starting the sign-in screen
        // after the reader login.
        shadowOf(activity).receiveResult(started, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logIn(String merchant) throws InterruptedException {
        activity.findViewById(R.id.btn_login).performClick();
        // The click does not start the login screen at once, so the test waits for it; peek leaves
        // the start in place for finishScreen to take.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        finishScreen(LoginStandInActivity.class, login -> {
            login.merchantCodeField.setText(merchant);
            login.loginButton.performClick();
        });
        // The sign-in screen is started only in response to the reader login's result, so the two
        // screens must be answered in this order.
        finishScreen(KickoffActivity.class, signIn -> {
            signIn.nameField.setText("Ann Operator");
            signIn.emailField.setText("ann@example.org");
            signIn.signInButton.performClick();
        });
    }

    private SharedPreferences settings() {
        return activity.getSharedPreferences("Settings", 0);
    }

    private void assertNextScreen(Class<?> expected) throws InterruptedException {
        // The activity finishes once it has moved on, so waiting for isFinishing tells the test
        // that the next screen's start has been recorded.
        waitFor(activity::isFinishing);
        assertEquals(expected.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startsOnTheLoginScreenWithTheLoginButtonShown() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.WifiText).getVisibility());
    }

    @Test
    public void licensedMerchantLogsInAndReachesEnterName() throws Exception {
        Map<String, Object> licence = new HashMap<>();
        licence.put("LicenceActive", true);
        store.collection("LicencedAccounts").document("MC123").set(licence);
        Map<String, Object> charity = new HashMap<>();
        charity.put("CharityName", "Hope Trust");
        charity.put("Button1Amount", 7.5);
        store.collection("CharitySettings").document("MC123").set(charity);
        // Runs anything the seeding posted to the main looper before the login reads these
        // documents.
        shadowOf(Looper.getMainLooper()).idle();

        logIn("MC123");

        assertNextScreen(EnterName.class);
        assertEquals("Full", settings().getString("LicenceStatus", null));
        assertEquals("Hope Trust", settings().getString("CharityName", null));
        // The stored number 7.5 comes back as the string "7.50", so charity amounts are copied
        // into preferences with two decimals.
        assertEquals("7.50", settings().getString("Button1Amount", null));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The login record's path holds the licence kind, the merchant code and the signed-in uid;
        // the trial test checks the same layout under Trial.
        Map<String, Object> login = store.documents.get("Logins/Licenced/MC123/" + uid);
        assertEquals("ann@example.org", login.get("FirebaseUserEmail"));
    }

    @Test
    public void unlicensedMerchantIsToldAndRunsInTrial() throws Exception {
        logIn("MC999");
        // An unlicensed merchant gets a dialog first, and the next screen starts only after its
        // positive button is pressed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.unlicencedaccounttext), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertNextScreen(EnterName.class);
        assertEquals("Trial", settings().getString("LicenceStatus", null));
        assertNotNull(store.documents.get("Logins/Trial/MC999/" + FirebaseAuth.getInstance().getCurrentUser().getUid()));
    }

    @Test
    public void pendingTransactionIsUploadedOnLogin() throws Exception {
        Map<String, Object> licence = new HashMap<>();
        licence.put("LicenceActive", true);
        store.collection("LicencedAccounts").document("MC123").set(licence);
        // A pending transaction in preferences sends the login to HomePage instead of EnterName
        // and has it uploaded under the merchant's charity transactions.
        settings().edit().putString("IncompleteTransactionDocName", "20260101-TX1")
                .putString("IncompleteTransactionMerchantID", "MC123")
                .putString("IncompleteTransactionAmount", "5.0").putString("UserReportingID", "Kiosk 1").apply();
        // A new activity is built so its start-up runs with the pending transaction already in
        // place.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        logIn("MC123");

        assertNextScreen(HomePage.class);
        // The amount, stored as the string "5.0", becomes the number 5.0 in the document.
        assertEquals(5.0, store.documents.get("Transactions/Charities/MC123/20260101-TX1").get("Amount"));
        // The default NotSet comes back, so the pending document name was removed after the
        // upload.
        assertEquals("NotSet", settings().getString("IncompleteTransactionDocName", "NotSet"));
    }

    @Test
    public void failedLicenceLookupLogsOutAndShowsTheError() throws Exception {
        // Makes the licence lookup fail; finally restores the flag even if the wait times out,
        // since the store is shared by every test.
        store.unreachable = true;
        try {
            logIn("MC123");
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            store.unreachable = false;
        }
        assertEquals(activity.getString(R.string.licencecheckerrortext),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed lookup undoes the login on both sides: LogInStatus reads LoggedOut and the
        // reader is logged out.
        assertEquals("LoggedOut", settings().getString("LogInStatus", null));
        assertEquals(false, SumUpAPI.isLoggedIn());
    }

    @Test
    public void noConnectionShowsTheMessageAndTheLoginButton() throws Exception {
        // Offline, the click ends in a toast without starting any screen, and the login button
        // stays visible for another try.
        System.setProperty(ConnectivityCheckStandIn.OFFLINE_PROPERTY, "true");
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Internet"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        // A server that takes the connection and never answers ends the check after its time-out.
        System.clearProperty(ConnectivityCheckStandIn.OFFLINE_PROPERTY);
        System.setProperty(ConnectivityCheckStandIn.SILENT_PROPERTY, "true");
        activity.findViewById(R.id.btn_login).performClick();
        // The silent server's time-out runs in real time rather than on the looper, so the test
        // sleeps 4 s before waiting up to about 5 s more for the check to end.
        Thread.sleep(4000);
        waitFor(() -> !activity.sumUpCheckInProgress);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void signInCancelledShowsItsToast() throws Exception {
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        finishScreen(LoginStandInActivity.class, login -> {
            login.merchantCodeField.setText("MC123");
            login.loginButton.performClick();
        });
        // onBackPressed finishes the sign-in screen with a cancelled result, which the activity
        // turns into its cancellation toast.
        finishScreen(KickoffActivity.class, Activity::onBackPressed);
        assertEquals(activity.getString(R.string.firebaselogincancelled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountLinkAndWifiButtonOpenTheirScreens() {
        activity.findViewById(R.id.noAccountLink).performClick();
        // The account link opens a plain view intent for the account page, started without asking
        // for a result.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://sumup.co.uk/easydonate/", browser.getDataString());
        activity.findViewById(R.id.btn_wifisettings).performClick();
        // The Wi-Fi button opens the system's wireless settings by action name.
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void managedDeviceReportsADelayedLoginAndItsLaterSuccess() throws Exception {
        // Managed-device mode lives in the default preferences, not in "Settings"; its ID becomes
        // the prefix of each admin mail's subject.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("managed_device", true)
                .putString("managed_device_ID", "123 456").apply();
        FirebaseFunctions.calls.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing the looper 61 s with no login makes the activity report a delay: one
        // sendAdminMail call, with LoginDelayDetected set in "Settings".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> FirebaseFunctions.calls.size() == 1);
        assertEquals("sendAdminMail", FirebaseFunctions.calls.get(0)[0]);
        assertEquals("123 456: Login Delayed", ((Map<?, ?>) FirebaseFunctions.calls.get(0)[1]).get("subject"));
        assertTrue(settings().getBoolean("LoginDelayDetected", false));

        logIn("MC999");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNextScreen(EnterName.class);
        // The later successful login sends a second mail with its own subject and clears
        // LoginDelayDetected.
        waitFor(() -> FirebaseFunctions.calls.size() == 2);
        assertEquals("123 456: Login Succeeded After Delay", ((Map<?, ?>) FirebaseFunctions.calls.get(1)[1]).get("subject"));
        assertEquals(false, settings().getBoolean("LoginDelayDetected", true));
    }
}
