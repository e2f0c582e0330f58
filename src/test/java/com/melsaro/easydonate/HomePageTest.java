/*
 * Drives HomePage under Robolectric and checks several behaviours. It checks which buttons it
 * shows, which screen each button or setting starts, the reader preparation at startup, the
 * one-hour timeout dialog, the logo download, and the info and idle screens that return to
 * HomePage. setUp logs in and commits a baseline of settings (member fees on, home page choice 1,
 * a charity number and name). Each test then commits only the keys it changes before building a
 * fresh activity, so settings must be written before homePage() is called. The logo tests start a
 * local HttpServer through serveLogo, and tearDown stops it.
 */
package com.melsaro.easydonate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import listeners.InfoActivityClickListener;

import static com.melsaro.easydonate.Kiosk.click;
import static com.melsaro.easydonate.Kiosk.next;
import static com.melsaro.easydonate.Kiosk.settings;
import static com.melsaro.easydonate.Kiosk.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * Set only by serveLogo, so it stays null in tests without a logo; tearDown checks for that
     * before stopping it.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        Kiosk.logIn("MC123");
        // commit() writes synchronously, unlike apply(), so these values are already stored when a
        // test builds HomePage straight afterwards.
        settings().edit().putBoolean("MemberFeesEnabled", true).putInt("HomePageInt", 1)
                .putString("CharityNo", "1234567").putString("CharityName", "Hope Trust").commit();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // A delay of 0 closes the server at once instead of waiting for open exchanges to
            // finish.
            server.stop(0);
        }
    }

    private ActivityController<HomePage> homePage() {
        // setup() runs create, start, postCreate and resume, so HomePage's startup code, including
        // any forwarding to another screen, has run before the controller is returned.
        return Robolectric.buildActivity(HomePage.class).setup();
    }

    @Test
    public void showsTheMenuWithTheDonateButtonFeeButtonAndCharityNumber() {
        HomePage home = homePage().get();

        // Student fees are not enabled in the baseline, so only the donate and membership buttons
        // are visible here.
        assertEquals(View.VISIBLE, home.findViewById(R.id.DonateNowButton).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.MembershipFeeButton).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.StudentFeeButton).getVisibility());
        assertEquals(home.getString(R.string.charity_number_text) + " 1234567",
                ((TextView) home.findViewById(R.id.CharityID)).getText().toString());
        // With the baseline settings the page stays in front: nothing has been started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void secondHomePageChoiceAsksForThePaymentTypeWithoutTheDonateButton() {
        // Choice 2 hides the donate button and replaces the header text, leaving only the fee
        // buttons.
        settings().edit().putInt("HomePageInt", 2).commit();
        HomePage home = homePage().get();

        assertEquals(View.GONE, home.findViewById(R.id.DonateNowButton).getVisibility());
        assertEquals("Select Payment Type", ((TextView) home.findViewById(R.id.pageHeader)).getText().toString());
    }

    @Test
    public void forwardsToDonateMainWithoutAFeeModuleOrHomePageChoice() {
        // Two separate cases forward straight to DonateMain: member fees switched off, or member
        // fees on with home page choice 0. Each case commits its settings and builds its own
        // activity.
        settings().edit().putBoolean("MemberFeesEnabled", false).commit();
        next(homePage().get(), DonateMain.class);

        settings().edit().putBoolean("MemberFeesEnabled", true).putInt("HomePageInt", 0).commit();
        next(homePage().get(), DonateMain.class);
    }

    @Test
    public void eachButtonOpensItsScreenOnceWithoutPinOrPasswords() {
        // Student fees are turned on so all three buttons exist, and no KioskPin or fee passwords
        // are set, so each button should lead directly to its screen.
        settings().edit().putBoolean("StudentFeesEnabled", true).commit();
        ActivityController<HomePage> controller = homePage();
        HomePage home = controller.get();
        int[] buttons = {R.id.DonateNowButton, R.id.MembershipFeeButton, R.id.StudentFeeButton};
        Class<?>[] screens = {DonateMain.class, MemberFeeMain.class, StudentFeeMain.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each button is clicked twice, but getNextStartedActivity consumes what it returns,
            // so the null on the second read shows only one screen was started.
            click(home, buttons[i]);
            click(home, buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(home).getNextStartedActivity());
            // Leaving and re-entering the resumed state, as when the user comes back from the
            // opened screen, comes before the next button is tried.
            controller.pause().resume();
        }
        // The handlers are called directly with a null View, so they must run without using their
        // argument.
        home.InfoButton(null);
        next(home, InfoActivity.class);
        controller.pause().resume();
        home.MenuButton(null);
        next(home, AppSettings.class);
    }

    @Test
    public void pinAndPasswordsLeadToTheirEntryScreens() {
        // With a PIN and both fee passwords set, the menu and the two fee buttons open entry
        // screens instead of the screens opened in the previous test.
        settings().edit().putBoolean("StudentFeesEnabled", true).putString("KioskPin", "4321")
                .putString("MemberFeePassword", "members").putString("StudentFeeModulePassword", "students").commit();
        ActivityController<HomePage> controller = homePage();
        HomePage home = controller.get();
        home.MenuButton(null);
        next(home, PinEntry.class);
        controller.pause().resume();
        click(home, R.id.MembershipFeeButton);
        next(home, MembershipPasswordEntry.class);
        controller.pause().resume();
        click(home, R.id.StudentFeeButton);
        next(home, StudentPasswordEntry.class);
    }

    @Test
    public void withoutBothLoginsGoesToTheLoginScreen() {
        // Undoes the Firebase side of setUp's login, and HomePage is then expected to forward to
        // MainActivity.
        FirebaseAuth.getInstance().signOut();
        next(homePage().get(), MainActivity.class);
    }

    @Test
    public void preparesTheReaderAndRecordsWhen() {
        SumUpAPI.clearCardTerminalSettings();
        // The time is taken before building the page, so a stored TimeSumUpPrepared at or after it
        // can only have been written during this test.
        long before = System.currentTimeMillis();
        homePage();
        // Idling the main looper runs work HomePage posted at startup, after which the reader flag
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SumUpAPI.readerReady);
        assertTrue(settings().getLong("TimeSumUpPrepared", 0) >= before);
    }

    @Test
    public void anHourAfterLoadingAsksToReopenTheApp() {
        // Sets TimeAppLoaded 61 minutes in the past, one minute beyond an hour, so the page shows
        // the timeout dialog as soon as it is built.
        settings().edit().putLong("TimeAppLoaded", System.currentTimeMillis() - Duration.ofMinutes(61).toMillis()).commit();
        homePage();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Application timed out. Please re-open the application", shadowOf(dialog).getMessage().toString());
        // A dialog that is not cancelable cannot be dismissed with back, so the only way on is to
        // reopen the app.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    /**
     * Encodes a blank 400 by 200 RGB image as PNG in memory and serves it at /logo.png. It returns
     * the base URL without a path. Other paths, such as /missing.png, match no context, so the JDK
     * server answers them with 404.
     */
    private String serveLogo() throws Exception {
        BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the OS pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", exchange -> {
            // The exact length is announced first, so writing the bytes and closing the stream
            // completes the response.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void showsTheCharityLogoAndStoresItsSize() throws Exception {
        settings().edit().putString("LogoURL", serveLogo() + "/logo.png").commit();
        ImageView logo = homePage().get().findViewById(R.id.charityLogo);

        // The logo arrives asynchronously, so the test polls until a bitmap is set before
        // comparing sizes.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
        // The -1 defaults make a missing LogoWidth or LogoHeight fail, and the positive height
        // check rules out a view that was never laid out.
        assertEquals(logo.getWidth(), settings().getInt("LogoWidth", -1));
        assertEquals(logo.getHeight(), settings().getInt("LogoHeight", -1));
        assertTrue(logo.getHeight() > 0);
        assertEquals(View.VISIBLE, logo.getVisibility());
    }

    @Test
    public void hidesALogoThatCannotBeLoaded() throws Exception {
        settings().edit().putString("LogoURL", serveLogo() + "/missing.png").commit();
        ImageView logo = homePage().get().findViewById(R.id.charityLogo);

        // A 404 for the logo should end with the view gone rather than an empty image.
        waitFor(() -> logo.getVisibility() == View.GONE);
    }

    @Test
    public void infoPageShowsTheCharityWhenLicensedAndReturnsHomeAfterAMinute() {
        settings().edit().putString("LicenceStatus", "Full").commit();
        ActivityController<InfoActivity> screen = Robolectric.buildActivity(InfoActivity.class).setup();
        InfoActivity info = screen.get();
        String text = ((TextView) info.findViewById(R.id.CharityID)).getText().toString();
        // Only the start (app name and v3.0.0) and the end (newline plus charity name) are
        // checked; the full text is the failure message.
        assertTrue(text, text.startsWith(info.getString(R.string.app_name) + " v3.0.0 ") && text.endsWith("\nHope Trust"));
        assertTrue(shadowOf((View) info.findViewById(R.id.charityLogo)).getOnClickListener() instanceof InfoActivityClickListener);
        info.findViewById(R.id.charityLogo).performClick();
        next(info, AppSettings.class);
        // While paused, 60 seconds of idle time start nothing, so the return-home timer must not
        // fire while the screen is covered.
        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull(shadowOf(info).getNextStartedActivity());

        screen.resume();
        // After resuming, 60 seconds of idle time are enough to send the info page back to
        // HomePage.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        next(info, HomePage.class);
    }

    @Test
    public void aScreenThatIsCoveredReturnsHomeOnlyOnceItIsInFrontAgainAndIdle() {
        // One intent with donation extras (amount 5.00, no optional contribution, project values
        // NotSet) is used to build each of the three screen types.
        Intent donation = new Intent().putExtra("AMOUNT", "5.00").putExtra("OPTIONALCONTRIBUTION", "0")
                .putExtra("DONATIONTYPE", "Donation").putExtra("PROJECT", "NotSet").putExtra("PROJECTOPTION", "NotSet");
        for (Class<? extends Activity> type : List.of(DonateSelectType.class, GiftAidCheck.class, StudentPasswordEntry.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, donation).setup();
            Activity activity = screen.get();
            // Drops anything the screen started during setup, so the later assertions only see an
            // idle return.
            shadowOf(activity).clearNextStartedActivities();
            // The donor's last touch, then another screen or the launcher comes in front.
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            // 121 seconds pass while the screen is paused, and the null check, labelled with the
            // type's simple name, shows no return was started.
            screen.pause();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
            assertNull(type.getSimpleName(), shadowOf(activity).getNextStartedActivity());

            screen.resume();
            // The same 121 seconds after resuming bring the screen back to HomePage.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
            next(activity, HomePage.class);
        }
    }

    @Test
    public void infoPageSaysTrialAndKeepsTheLogoShutBehindAPin() {
        // In Trial mode the text is the app name and version followed by a trial notice. With a
        // KioskPin set, the logo gets no click listener, so settings cannot be reached from it.
        settings().edit().putString("LicenceStatus", "Trial").putString("KioskPin", "4321").commit();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();

        assertEquals(info.getString(R.string.app_name) + " v3.0.0 Running In Trial Mode.",
                ((TextView) info.findViewById(R.id.CharityID)).getText().toString());
        assertFalse(info.findViewById(R.id.charityLogo).hasOnClickListeners());
    }
}
