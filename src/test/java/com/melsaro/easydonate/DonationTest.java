/*
 * Robolectric tests of the donation flow: a preset or custom amount, the optional admin fee, a
 * chosen donation type, project and option, the Gift Aid question and details form, and the extras
 * that reach the payment screen. Each test logs in with a fixed id and sets a preset amount, then
 * drives the screens by clicking or calling their handlers and following each started activity
 * with the shared helpers. Charity settings come from a Firestore document stored under the same
 * id, and device settings from default shared preferences.
 */
package com.melsaro.easydonate;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.melsaro.easydonate.Kiosk.click;
import static com.melsaro.easydonate.Kiosk.next;
import static com.melsaro.easydonate.Kiosk.settings;
import static com.melsaro.easydonate.Kiosk.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DonationTest {
    @Before
    public void setUp() {
        Kiosk.logIn("MC123");
        // Button2Amount is what the second preset button donates, which shows up as "5.00" in the
        // payment extras.
        settings().edit().putString("Button2Amount", "5.00").putString("CharityName", "Hope Trust").commit();
    }

    private Intent paymentIntent(android.app.Activity from) {
        // Takes the next activity the screen started and requires it to be the payment screen, so
        // a test fails if the flow went anywhere else.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private GiftAidDetails fillDetails(GiftAidDetails details, String postcode) {
        // Names are typed in odd case so the payment extras can show them capitalised: "mary"
        // becomes "Mary" and "SMITH" becomes "Smith".
        details.firstNameField.setText("mary");
        details.lastNameField.setText("SMITH");
        details.houseNumberField.setText("12");
        details.postCodeField.setText(postcode);
        // Submits the form with a null view, the argument a button click handler would otherwise
        // receive.
        details.ContinuetoPaymentGA(null);
        return details;
    }

    @Test
    public void presetAmountWithGiftAidAndDetailsReachesThePaymentScreen() {
        DonateMain donate = Robolectric.buildActivity(DonateMain.class).setup().get();
        click(donate, R.id.btn_donate2);
        GiftAidCheck check = next(donate, GiftAidCheck.class);
        click(check, R.id.btn_donationwithgiftaid);
        // A lower-case postcode with no space is typed so that its normalised form "SW1A 1AA" can
        // be checked.
        GiftAidDetails details = fillDetails(next(check, GiftAidDetails.class), "sw1a1aa");

        Intent payment = paymentIntent(details);
        assertEquals("5.00", payment.getStringExtra("AMOUNT"));
        // No fee was added, so the optional contribution is "0".
        assertEquals("0", payment.getStringExtra("OPTIONALCONTRIBUTION"));
        assertEquals(details.getString(R.string.ReceiptDescription) + " With Gift Aid", payment.getStringExtra("DONATIONTYPE"));
        assertEquals("Donation-WithGiftAid", payment.getStringExtra("GA_OR_FEE_TYPE"));
        // No project was chosen, so PROJECT is "NotSet".
        assertEquals("NotSet", payment.getStringExtra("PROJECT"));
        assertEquals("Mary", payment.getStringExtra("FIRSTNAME"));
        assertEquals("Smith", payment.getStringExtra("LASTNAME"));
        assertEquals("SW1A 1AA", payment.getStringExtra("POSTCODE"));
    }

    @Test
    public void customAmountWithTheFeeAcceptedAddsTheFeeOnTop() {
        // A fee of 2.5 percent plus a fixed 0.20.
        settings().edit().putBoolean("OptionalAdminFeeEnabled", true).putString("OptionalAdminPercent", "2.5")
                .putString("OptionalAdminFixedAmount", "0.20").commit();
        DonateMain donate = Robolectric.buildActivity(DonateMain.class).setup().get();
        click(donate, R.id.btn_customdonate);
        CustomAmount custom = next(donate, CustomAmount.class);
        ((EditText) custom.findViewById(R.id.amount)).setText("10");
        // An amount of 10 is submitted, and the fee dialog it raises is accepted.
        custom.Continue(null);
        Dialog fee = ShadowDialog.getLatestDialog();
        fee.findViewById(R.id.buttonYes).performClick();

        GiftAidCheck check = next(custom, GiftAidCheck.class);
        // 0.46 matches (10 + 0.20) / 0.975 - 10 = 0.4615 to two places, not 10 × 2.5% + 0.20 =
        // 0.45; the total 10.46 is the typed 10 plus that contribution.
        assertEquals("10.46", check.getIntent().getStringExtra("AMOUNT"));
        assertEquals("0.46", check.getIntent().getStringExtra("OPTIONALCONTRIBUTION"));
        click(check, R.id.btn_donationwithoutgiftaid);
        Intent payment = paymentIntent(check);
        // The payment screen receives the total that includes the fee, not the typed 10.
        assertEquals("10.46", payment.getStringExtra("AMOUNT"));
        assertEquals("Donation-WithoutGiftAid", payment.getStringExtra("GA_OR_FEE_TYPE"));
    }

    @Test
    public void chosenTypeProjectAndOptionReachThePaymentScreen() throws Exception {
        settings().edit().putBoolean("MultipleDonationTypes", true).commit();
        Map<String, Object> charity = new HashMap<>();
        charity.put("Donation1Type", "General");
        charity.put("Donation2Type", "Appeal");
        // "Wells: North, South" names a project whose options follow the colon, and "Schools" has
        // none, as the project and option assertions below confirm.
        charity.put("Donation2Projects", new ArrayList<>(Arrays.asList("Wells: North, South", "Schools")));
        // Stored under the same id the setup logs in with, so the type screen reads these
        // settings.
        FirebaseFirestore.getInstance().collection("CharitySettings").document("MC123").set(charity);

        DonateMain donate = Robolectric.buildActivity(DonateMain.class).setup().get();
        click(donate, R.id.btn_donate2);
        DonateSelectType type = next(donate, DonateSelectType.class);
        // The type buttons become visible asynchronously, so the test waits for the second one
        // before reading its label.
        waitFor(() -> type.secondButton.getVisibility() == android.view.View.VISIBLE);
        assertEquals("Appeal", type.secondButton.getText().toString());
        type.secondButton.performClick();
        DonateSelectProject project = next(type, DonateSelectProject.class);
        ListView projects = project.findViewById(R.id.projectList);
        // Item 0 is the Wells project, which has options and so opens the option list.
        projects.performItemClick(null, 0, 0);
        DonateSelectProjectOption option = next(project, DonateSelectProjectOption.class);
        ((ListView) option.findViewById(R.id.projectList)).performItemClick(null, 1, 1);
        // The option list was clicked at item 1, South, just before this.
        GiftAidCheck check = next(option, GiftAidCheck.class);
        click(check, R.id.btn_donationwithoutgiftaid);

        Intent payment = paymentIntent(check);
        // The preset amount passes through the type, project and option screens unchanged.
        assertEquals("5.00", payment.getStringExtra("AMOUNT"));
        assertEquals("Appeal", payment.getStringExtra("DONATIONTYPE"));
        assertEquals("Wells", payment.getStringExtra("PROJECT"));
        assertEquals("South", payment.getStringExtra("PROJECTOPTION"));
    }

    @Test
    public void aTypeWithoutProjectsOrNoTypesAtAllGoStraightToGiftAid() throws Exception {
        settings().edit().putBoolean("MultipleDonationTypes", true).commit();
        Map<String, Object> charity = new HashMap<>();
        charity.put("Donation1Type", "General");
        FirebaseFirestore.getInstance().collection("CharitySettings").document("MC123").set(charity);
        // The type screen is started directly, with an amount string that carries a currency sign.
        Intent chosen = new Intent(RuntimeEnvironment.getApplication(), DonateSelectType.class).putExtra("AMOUNT", "£5.00");
        DonateSelectType type = Robolectric.buildActivity(DonateSelectType.class, chosen).setup().get();
        waitFor(() -> type.firstButton.getVisibility() == android.view.View.VISIBLE);
        // General has no projects, so its click goes straight to the Gift Aid question with that
        // type.
        type.firstButton.performClick();
        assertEquals("General", next(type, GiftAidCheck.class).getIntent().getStringExtra("DONATIONTYPE"));

        // With the stored documents cleared there are no charity settings, so the type screen
        // finishes by itself and passes an empty type on.
        FirebaseFirestore.getInstance().documents.clear();
        DonateSelectType none = Robolectric.buildActivity(DonateSelectType.class, chosen).setup().get();
        waitFor(none::isFinishing);
        assertEquals("", next(none, GiftAidCheck.class).getIntent().getStringExtra("DONATIONTYPE"));
    }

    @Test
    public void giftAidOffByTheCharityOrTheDeviceSkipsTheQuestion() {
        // With the charity's Gift Aid switch off, the check screen goes on to payment by itself,
        // without Gift Aid.
        settings().edit().putBoolean("GiftAidEnabled", false).commit();
        DonateMain donate = Robolectric.buildActivity(DonateMain.class).setup().get();
        click(donate, R.id.btn_donate2);
        assertEquals("Donation-WithoutGiftAid", paymentIntent(next(donate, GiftAidCheck.class)).getStringExtra("GA_OR_FEE_TYPE"));

        settings().edit().putBoolean("GiftAidEnabled", true).commit();
        // With the charity switch back on, turning the device preference off has the same effect.
        PreferenceManager.getDefaultSharedPreferences(donate).edit().putBoolean("gift_aid_enabled_device", false).commit();
        donate = Robolectric.buildActivity(DonateMain.class).setup().get();
        click(donate, R.id.btn_donate2);
        assertEquals("Donation-WithoutGiftAid", paymentIntent(next(donate, GiftAidCheck.class)).getStringExtra("GA_OR_FEE_TYPE"));
    }

    @Test
    public void emptyOrPointOnlyAmountsAndBadDetailsAreRefused() {
        CustomAmount custom = Robolectric.buildActivity(CustomAmount.class).setup().get();
        EditText amount = custom.findViewById(R.id.amount);
        // An empty field gives the blank-amount error.
        custom.Continue(null);
        assertEquals(custom.getString(R.string.blankamounterror), amount.getError().toString());
        // A lone point gets past the blank check but fails the minimum, and so does 0.50.
        amount.setText(".");
        custom.Continue(null);
        assertEquals(custom.getString(R.string.minumumdonationamount), amount.getError().toString());
        amount.setText("0.50");
        custom.Continue(null);
        assertEquals(custom.getString(R.string.minumumdonationamount), amount.getError().toString());
        // None of the refused amounts started another screen.
        assertNull(shadowOf(custom).getNextStartedActivity());

        Intent toDetails = new Intent(custom, GiftAidDetails.class).putExtra("AMOUNT", "5.00");
        // Everything but the five-digit postcode is valid, so the postcode gets the error.
        GiftAidDetails details = fillDetails(Robolectric.buildActivity(GiftAidDetails.class, toDetails).setup().get(), "12345");
        assertEquals("Please Enter a Valid Postcode", details.postCodeField.getError().toString());
        // A one-letter first name gets its own minimum-length error.
        details.firstNameField.setText("M");
        details.ContinuetoPaymentGA(null);
        assertEquals("First Name Must Be At Least 2 Characters", details.firstNameField.getError().toString());
        // Neither refused form started the payment screen.
        assertNull(shadowOf(details).getNextStartedActivity());
    }
}
