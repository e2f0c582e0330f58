/*
 * Drives the kiosk's settings screens under Robolectric the way an operator would, then checks the
 * stored preferences and the screens those settings change. Before each test, setUp logs in
 * merchant MC123 and stores a full licence, member fees on and home page choice 1 in the app
 * settings. The transaction and admin tests also read the device-wide default preferences through
 * devicePrefs. The helpers type into fields, read field errors, confirm the latest dialog and tap
 * preference rows, idling the main looper so posted work runs before anything is asserted.
 */
package com.melsaro.easydonate;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.fenvevo.merchant.reader.api.ReaderSettingsStandInActivity;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import reader.GattReader;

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
public class SettingsTest {
    @Before
    public void setUp() {
        Kiosk.logIn("MC123");
        // commit writes synchronously, so activities built right after setUp already read these
        // values; HomePageInt 1 is the baseline that the home page test moves to 2.
        settings().edit().putString("LicenceStatus", "Full").putBoolean("MemberFeesEnabled", true).putInt("HomePageInt", 1).commit();
    }

    /**
     * Reads the application's default shared preferences, where the preference screens tested
     * below store gift aid, success options and managed device values.
     */
    private static SharedPreferences devicePrefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Replaces the whole text of the field, so each call overwrites the previous attempt instead
     * of appending to it.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String error(Activity screen, int id) {
        // String.valueOf turns a null error into the text "null", so a field with no error
        // compares unequal to any expected message instead of throwing.
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    private static void clickOk() {
        // Presses OK on the most recently shown dialog, then idles the main looper so work the
        // click posts has run before the caller checks stored values.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the preference at this row of a settings screen, as an operator does. */
    private static void tapRow(PreferenceActivity screen, int row) {
        // Idling first lets the preference list be populated before the click; the row index is
        // passed as both position and id.
        shadowOf(Looper.getMainLooper()).idle();
        screen.getListView().performItemClick(null, row, row);
        // Idling again lets any dialog or preference write caused by the tap be in place for the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pinEntryRefusesAWrongPinAndOpensSettingsForTheKioskAndAdminPins() {
        // With a kiosk PIN of 2468 stored, the home page menu button leads to PinEntry instead of
        // straight to settings.
        settings().edit().putString("KioskPin", "2468").commit();
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.MenuButton(null);
        PinEntry pin = next(home, PinEntry.class);
        type(pin, R.id.pin, "1111");
        pin.Continue(null);
        // A wrong PIN puts the incorrect-PIN error on the field and starts no screen.
        assertEquals(pin.getString(R.string.incorrectpin), error(pin, R.id.pin));
        assertNull(shadowOf(pin).getNextStartedActivity());

        type(pin, R.id.pin, "2468");
        pin.Continue(null);
        // The kiosk PIN opens settings with the admin menu button hidden; 13790 below opens them
        // with it visible, and that button leads to AdminSettings.
        assertEquals(View.GONE, next(pin, AppSettings.class).findViewById(R.id.btn_adminMenu).getVisibility());
        type(pin, R.id.pin, "13790");
        pin.Continue(null);
        AppSettings admin = next(pin, AppSettings.class);
        assertEquals(View.VISIBLE, admin.findViewById(R.id.btn_adminMenu).getVisibility());
        click(admin, R.id.btn_adminMenu);
        next(admin, AdminSettings.class);
    }

    @Test
    public void anotherHomePageChoiceChangesWhatTheHomePageShows() {
        AppSettings appSettings = Robolectric.buildActivity(AppSettings.class).setup().get();
        click(appSettings, R.id.btn_setHomepage);
        // Picks the third item, index 2, of the home page choice dialog; after OK the stored
        // HomePageInt becomes 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        clickOk();
        assertEquals(2, settings().getInt("HomePageInt", -1));

        // A fresh HomePage reads choice 2 when created: its header reads Select Payment Type and
        // the Donate Now button is gone.
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        assertEquals("Select Payment Type", ((TextView) home.findViewById(R.id.pageHeader)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.DonateNowButton).getVisibility());
    }

    @Test
    public void aNewPinIsCheckedThenRequiredAndCanBeRemoved() {
        AppSettings appSettings = Robolectric.buildActivity(AppSettings.class).setup().get();
        click(appSettings, R.id.btn_kiosk_options);
        SetPin setPin = next(appSettings, SetPin.class);
        // The two entries differ, so the mismatch error lands on the first field.
        type(setPin, R.id.pin, "2468");
        type(setPin, R.id.pin2, "2467");
        setPin.Continue(null);
        assertEquals(setPin.getString(R.string.pinmismatch), error(setPin, R.id.pin));
        // Matching entries of 0999 are still refused, this time with the digits error on the
        // second field.
        type(setPin, R.id.pin, "0999");
        type(setPin, R.id.pin2, "0999");
        setPin.Continue(null);
        assertEquals(setPin.getString(R.string.pindigits), error(setPin, R.id.pin2));
        type(setPin, R.id.pin, "2468");
        type(setPin, R.id.pin2, "2468");
        // Matching accepted entries store the PIN under KioskPin.
        setPin.Continue(null);
        assertEquals("2468", settings().getString("KioskPin", null));

        // With a PIN now stored, the home page menu goes through PinEntry.
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.MenuButton(null);
        next(home, PinEntry.class);

        // Back in settings the kiosk button offers to disable the PIN; pressing its dialog's
        // negative button resets KioskPin to NotSet.
        appSettings = next(setPin, AppSettings.class);
        assertEquals(appSettings.getString(R.string.disable_kiosk_button), ((TextView) appSettings.findViewById(R.id.btn_kiosk_options)).getText().toString());
        click(appSettings, R.id.btn_kiosk_options);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NotSet", settings().getString("KioskPin", null));
    }

    @Test
    public void reportingNameNeedsFourCharactersAndIsStored() {
        AppSettings appSettings = Robolectric.buildActivity(AppSettings.class).setup().get();
        appSettings.ChangeName(null);
        EnterName name = next(appSettings, EnterName.class);
        // "Bob" has three characters, below the minimum of four, so the name error shows and
        // UserReportingID stays unset.
        type(name, R.id.name_entry, "Bob");
        name.Continue(null);
        assertEquals(name.getString(R.string.minimumnameerror), error(name, R.id.name_entry));
        assertNull(settings().getString("UserReportingID", null));

        type(name, R.id.name_entry, "Kiosk North");
        name.Continue(null);
        assertEquals("Kiosk North", settings().getString("UserReportingID", null));
        next(name, AppSettings.class);
        // A new EnterName screen shows the stored name in its current ID text.
        assertTrue(((TextView) Robolectric.buildActivity(EnterName.class).setup().get().findViewById(R.id.currentID))
                .getText().toString().contains("Kiosk North"));
    }

    @Test
    public void transactionSettingsTurnGiftAidOffAndChooseWhatSuccessShows() {
        AppSettings appSettings = Robolectric.buildActivity(AppSettings.class).setup().get();
        appSettings.TransactionSettings(null);
        DonationSettings device = next(appSettings, DonationSettings.class);
        // Row 0 is the gift aid switch; the assertion's default of true means the tap must have
        // written false.
        tapRow(device, 0);
        assertFalse(devicePrefs().getBoolean("gift_aid_enabled_device", true));
        // Row 3 opens the success options list, whose third item stores receipt_only.
        tapRow(device, 3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("receipt_only", devicePrefs().getString("success_options", null));

        // With gift aid off on the device, GiftAidCheck for a £5 donation with no optional
        // contribution goes straight on to PaymentActivity, typed Donation-WithoutGiftAid.
        Intent donation = new Intent(device, GiftAidCheck.class).putExtra("AMOUNT", "£5").putExtra("OPTIONALCONTRIBUTION", "0");
        GiftAidCheck check = Robolectric.buildActivity(GiftAidCheck.class, donation).setup().get();
        assertEquals("Donation-WithoutGiftAid", next(check, PaymentActivity.class).getIntent().getStringExtra("GA_OR_FEE_TYPE"));
    }

    @Test
    public void adminSettingsMakeAManagedDeviceWhoseIdTheLoginReports() {
        AdminSettings admin = Robolectric.buildActivity(AdminSettings.class).setup().get();
        // Row 0 marks the device as managed and row 1 opens the ID dialog, whose field is filled
        // before OK is pressed.
        tapRow(admin, 0);
        tapRow(admin, 1);
        EditTextPreference id = (EditTextPreference) admin.findPreference("managed_device_ID");
        id.getEditText().setText("123 456 789");
        clickOk();
        assertTrue(devicePrefs().getBoolean("managed_device", false));
        assertEquals("123 456 789", devicePrefs().getString("managed_device_ID", null));

        // The login screen reads both device preferences when it is created and exposes them in
        // its fields.
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("123 456 789", login.anyDeskId);
        assertTrue(login.managedDevice);
    }

    @Test
    public void readerSettingsOpenAndClearingTheReaderPreparesItAgain() {
        AppSettings appSettings = Robolectric.buildActivity(AppSettings.class).setup().get();
        appSettings.PaymentSettings(null);
        // The payment settings button starts the reader settings screen for a result.
        assertEquals(ReaderSettingsStandInActivity.class.getName(),
                shadowOf(appSettings).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // readerReady is cleared first, so the assertion proves that clearing the payment settings
        // set it again, along with the reader-cleared toast.
        SumUpAPI.readerReady = false;
        appSettings.ClearPaymentSettings(null);
        assertTrue(SumUpAPI.readerReady);
        assertEquals(appSettings.getString(R.string.readercleared), ShadowToast.getTextOfLatestToast());
    }

    /** The reader settings screen, opened from the settings as an operator does. */
    private static ReaderSettingsStandInActivity readerSettings(AppSettings appSettings) {
        // Builds the screen from the exact intent AppSettings started, so it gets the same extras;
        // each call makes a new instance, which is how the test below sees changed state.
        appSettings.PaymentSettings(null);
        return Robolectric.buildActivity(ReaderSettingsStandInActivity.class,
                shadowOf(appSettings).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void aPairedReaderIsChosenPreparedFromTheHomePageAndShowsItsDeviceInfoUntilCleared() throws Exception {
        // Registers one bonded device, so the reader list has a single entry, labelled as the name
        // followed by the address in brackets.
        BluetoothDevice paired = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:DD");
        shadowOf(paired).setName("PIN+ 64");
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        AppSettings appSettings = Robolectric.buildActivity(AppSettings.class).setup().get();
        RadioButton choice = (RadioButton) readerSettings(appSettings).readers.getChildAt(0);
        assertEquals("PIN+ 64 (00:11:22:33:AA:DD)", choice.getText().toString());
        // performClick returns true only when a click listener ran, so this checks that choosing
        // the reader is handled.
        assertTrue(choice.performClick());

        // The reader is prepared from the home page; the looper idle lets that start before the
        // paired device answers with its device info.
        Robolectric.buildActivity(HomePage.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        GattReader.pinPlus(paired).answer(1, GattReader.DEVICE_INFO);
        // The settings are reopened only once readerReady is true.
        GattReader.waitFor(() -> SumUpAPI.readerReady);
        ReaderSettingsStandInActivity readerSettings = readerSettings(appSettings);
        assertTrue(((RadioButton) readerSettings.readers.getChildAt(0)).isChecked());
        // Reopened settings show the chosen reader still checked and its model, serial, firmware
        // and battery lines.
        assertEquals("Model: pin+\nSerial: 000000000064\nFirmware: 1.0.36.8\nBattery: 80%", readerSettings.deviceInfo.getText().toString());

        appSettings.ClearPaymentSettings(null);
        readerSettings = readerSettings(appSettings);
        // After clearing, no reader is checked (RadioGroup reports -1 for no selection) and the
        // device info is empty.
        assertEquals(-1, readerSettings.readers.getCheckedRadioButtonId());
        assertEquals("", readerSettings.deviceInfo.getText().toString());
    }

    @Test
    public void logOutReturnsToTheLoginScreenLoggedOutOfBoth() throws Exception {
        // Starting logged in with a reporting name lets the test see both values reset.
        settings().edit().putString("UserReportingID", "Kiosk North").putString("LogInStatus", "LoggedIn").commit();
        AppSettings appSettings = Robolectric.buildActivity(AppSettings.class).setup().get();
        appSettings.LogoutNow(null);
        // The test waits until a next activity has been started before checking that it is the
        // login screen.
        waitFor(() -> shadowOf(appSettings).peekNextStartedActivity() != null);

        next(appSettings, MainActivity.class);
        // Logged out of both the reader API and Firebase authentication, with LogInStatus
        // LoggedOut and the reporting name removed.
        assertFalse(SumUpAPI.isLoggedIn());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("LoggedOut", settings().getString("LogInStatus", null));
        assertNull(settings().getString("UserReportingID", null));
    }
}
