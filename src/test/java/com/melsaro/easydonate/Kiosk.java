/*
 * Gives every post-login test the same starting point. logIn resets the process-wide connectivity
 * check, the Firestore documents map, the Firebase sign-in and the reader settings, then drives
 * the reader login and the sign-in screens. The remaining helpers move between screens and read
 * preferences. Each helper fails the test through an assertion instead of returning a flag.
 */
package com.melsaro.easydonate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fenvevo.merchant.reader.api.LoginStandInActivity;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import connectivitycheck.ConnectivityCheckStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of the screens after login share: a logged-in kiosk and moving from screen to screen. */
final class Kiosk {
    private Kiosk() {
    }

    /** Empties the outside world's stand-ins, whose state outlives a test, and logs in as an operator does. */
    static void logIn(String merchant) {
        ConnectivityCheckStandIn.install();
        FirebaseFirestore.getInstance().documents.clear();
        FirebaseAuth.getInstance().signOut();
        // Sets the checkout answer that a test gets unless it sets its own; PaymentTest's
        // declined-card test depends on this default.
        SumUpAPI.answerCheckoutsWith(2, null);
        SumUpAPI.clearCardTerminalSettings();
        // Each screen is built on its own rather than started for a result, unlike LoginTest's
        // logIn, so no result is delivered to a MainActivity.
        LoginStandInActivity login = Robolectric.buildActivity(LoginStandInActivity.class).setup().get();
        login.merchantCodeField.setText(merchant);
        login.loginButton.performClick();
        KickoffActivity signIn = Robolectric.buildActivity(KickoffActivity.class).setup().get();
        signIn.nameField.setText("Ann Operator");
        signIn.emailField.setText("ann@example.org");
        signIn.signInButton.performClick();
    }

    /**
     * This is the same "Settings" file, mode 0 (private), that LoginTest reads through its
     * activity, here reached through the application so no screen has to exist.
     */
    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times, sleeping 20 ms and then draining the main looper each round, so
        // background work gets about 5 s to post its results before the final assert fails the
        // test.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The screen that the activity started last, as the system would create it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the recorded start, so a second call for the same start
        // returns null and fails the assertNotNull below.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Building from the started intent gives the new screen the extras the previous screen put
        // in.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    static void click(Activity activity, int id) {
        // performClick returns false when the view has no click listener, which fails here; idling
        // then runs what the click posted.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
