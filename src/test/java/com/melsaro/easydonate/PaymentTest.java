/*
 * Takes PaymentActivity from the intent a donation form sends to the transaction record it writes
 * and the screen it opens next. setUp logs in through Kiosk, which also sets the checkout answer,
 * and marks the licence Full. Tests that need an approval switch the answer to 1 first.
 * presentCard uses openedCheckout to find the checkout started for result, builds that screen from
 * its intent, presses its card button and hands the result back. Records are read from the shared
 * Firestore documents map under Transactions/Charities/MC123/, where onlyTransactionPath also
 * checks that at most one was written.
 */
package com.melsaro.easydonate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.fenvevo.merchant.reader.api.CheckoutStandInActivity;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Map;

import static com.melsaro.easydonate.Kiosk.next;
import static com.melsaro.easydonate.Kiosk.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Read once when the test is constructed; Kiosk.logIn clears this map in place rather than
     * replacing it, so the reference stays valid for the whole test.
     */
    private final Map<String, Map<String, Object>> documents = FirebaseFirestore.getInstance().documents;

    @Before
    public void setUp() {
        Kiosk.logIn("MC123");
        // commit writes synchronously, so PaymentActivity sees these values when it is built
        // straight after.
        settings().edit().putString("LicenceStatus", "Full").putString("UserReportingID", "Kiosk 1").commit();
    }

    /**
     * Builds a 10.46 donation with no optional contribution; the type argument, such as
     * Donation-WithGiftAid or MemberFee-WithoutGiftAid, picks the gift-aid or fee branch.
     */
    static Intent donation(String type) {
        return new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("AMOUNT", "10.46")
                .putExtra("OPTIONALCONTRIBUTION", "0").putExtra("DONATIONTYPE", "Appeal With Gift Aid")
                .putExtra("PROJECT", "Wells").putExtra("PROJECTOPTION", "South").putExtra("GA_OR_FEE_TYPE", type)
                .putExtra("FIRSTNAME", "Mary").putExtra("LASTNAME", "Smith").putExtra("HOUSENUMBER", "12")
                .putExtra("POSTCODE", "SW1A 1AA");
    }

    /** The card holder presents a card on the checkout screen, whose answer reaches the payment screen. */
    private static ShadowActivity.IntentForResult presentCard(PaymentActivity payment) {
        ShadowActivity.IntentForResult checkout = openedCheckout(payment);
        assertNotNull(checkout);
        CheckoutStandInActivity screen = Robolectric.buildActivity(CheckoutStandInActivity.class, checkout.intent).setup().get();
        screen.presentCardButton.performClick();
        // The result is handed back by hand because the checkout screen was built on its own, not
        // started by the system.
        shadowOf(payment).receiveResult(checkout.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return checkout;
    }

    /** The checkout that the payment screen opened, after the reader's 7.5 s rest following a previous checkout. */
    static ShadowActivity.IntentForResult openedCheckout(PaymentActivity payment) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        // Takes and discards every other screen started for result until it meets the checkout, so
        // those starts are consumed; null means no checkout was started.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(payment).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent().getClassName().equals(CheckoutStandInActivity.class.getName())) {
                return started;
            }
        }
        return null;
    }

    static String dialogText(int id) {
        // Reads from the most recent dialog of any kind, so a dialog without that id makes the
        // call fail instead of returning text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Returns null when nothing was recorded, which the declined and error tests assert, and fails
     * on a second record so a passing test proves there was exactly one.
     */
    private String onlyTransactionPath() {
        String found = null;
        for (String path : documents.keySet()) {
            if (path.startsWith("Transactions/Charities/MC123/")) {
                assertNull("a second transaction " + path, found);
                found = path;
            }
        }
        return found;
    }

    @Test
    public void approvedDonationIsRecordedAndThanksTheDonor() {
        // Replaces the answer Kiosk.logIn set with the one this test needs for an approved card.
        SumUpAPI.answerCheckoutsWith(1, null);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, donation("Donation-WithGiftAid")).setup().get();
        Intent checkout = presentCard(payment).intent;

        // compareTo ignores scale, so 10.46 matches however many decimals the BigDecimal extra
        // carries.
        assertEquals(0, new BigDecimal("10.46").compareTo((BigDecimal) checkout.getSerializableExtra("total")));
        assertEquals("GBP", checkout.getStringExtra("currency"));
        // The title joins the donation type with the project and its option: "Appeal With Gift
        // Aid" followed by "(Wells - South)".
        assertEquals("Appeal With Gift Aid (Wells - South)", checkout.getStringExtra("title"));
        String path = onlyTransactionPath();
        // The record's name ends with its gift-aid state, here -Gift Aid, while a checkout still
        // waiting for an answer is kept as -Unknown.
        assertTrue(path, path.endsWith("-Gift Aid"));
        Map<String, Object> receipt = documents.get(path);
        assertEquals(payment.transactionCode, receipt.get("TransactionCode"));
        assertNotNull(payment.transactionCode);
        // The "10.46" string extra is stored as a double.
        assertEquals(10.46, receipt.get("Amount"));
        assertEquals("Yes", receipt.get("GiftAidAccepted"));
        assertEquals("Wells", receipt.get("Project"));
        assertEquals("South", receipt.get("ProjectOption"));
        assertEquals("SW1A 1AA", receipt.get("PostCode"));
        assertEquals("CONTACTLESS", receipt.get("PaymentType"));
        assertEquals("Kiosk 1", receipt.get("UserReportingID"));
        // The incomplete-transaction entry is removed once the record is written.
        assertNull(settings().getString("IncompleteTransactionDocName", null));

        assertEquals(payment.getString(R.string.SuccessfulPaymentText1), dialogText(R.id.successText));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        // OK on the thanks dialog leads to HomePage.
        next(payment, HomePage.class);
    }

    @Test
    public void declinedCardShowsTheFailureDialogAndRecordsNothing() {
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, donation("Donation-WithoutGiftAid")).setup().get();
        presentCard(payment);

        assertNull(onlyTransactionPath());
        assertEquals(payment.getString(R.string.UnsuccessfulPaymentText1), dialogText(R.id.failureText));
        Dialog failure = ShadowDialog.getLatestDialog();
        // Retry starts a second checkout, which openedCheckout finds after its 7.5 s wait; Cancel
        // on the same dialog then leaves for HomePage.
        failure.findViewById(R.id.buttonRetry).performClick();
        assertNotNull(openedCheckout(payment));
        failure.findViewById(R.id.buttonCancel).performClick();
        next(payment, HomePage.class);
    }

    @Test
    public void checkoutErrorShowsItsMessage() {
        SumUpAPI.answerCheckoutsWith(5, "Card reader not connected");
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, donation("Donation-WithoutGiftAid")).setup().get();
        presentCard(payment);

        // The error answer's text appears after an "Error Message: " prefix; trim drops whitespace
        // around the layout text.
        assertEquals("Error Message: Card reader not connected", dialogText(R.id.errorText2).trim());
        assertNull(onlyTransactionPath());
    }

    @Test
    public void trialLicenceNeverOpensTheCheckout() {
        // With a Trial licence the unlicensed dialog appears as the screen starts, and afterwards
        // even Retry opens no checkout and keeps no incomplete transaction.
        settings().edit().putString("LicenceStatus", "Trial").commit();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, donation("Donation-WithoutGiftAid")).setup().get();

        AlertDialog unlicensed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(payment.getString(R.string.unlicencedaccounttext), shadowOf(unlicensed).getMessage().toString());
        unlicensed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonRetry).performClick();
        assertNull(openedCheckout(payment));
        assertNull(settings().getString("IncompleteTransactionDocName", null));
    }

    @Test
    public void waitsForAFreshlyPreparedReaderAndKeepsTheCheckoutOnRecordMeanwhile() {
        // A reader prepared just now holds the checkout back, so nothing is started at once, but
        // the transaction is already saved as incomplete with the -Unknown suffix and its gift-aid
        // answer.
        settings().edit().putLong("TimeSumUpPrepared", System.currentTimeMillis()).commit();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, donation("Donation-WithGiftAid")).setup().get();
        assertNull(shadowOf(payment).getNextStartedActivityForResult());

        assertNotNull(openedCheckout(payment));
        assertTrue(settings().getString("IncompleteTransactionDocName", "").endsWith("-Unknown"));
        assertEquals("Yes", settings().getString("IncompleteTransactionGiftAidAccepted", null));
    }

    @Test
    public void successOptionsSkipTheCheckoutsScreenOrTheThanks() {
        SumUpAPI.answerCheckoutsWith(1, null);
        // message_only is passed on as skip-screen-success; receipt_only, set below, skips the
        // thanks dialog, so the payment goes straight to HomePage and the latest dialog has no
        // success text.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("success_options", "message_only").commit();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, donation("Donation-WithoutGiftAid")).setup().get();
        assertTrue(presentCard(payment).intent.getBooleanExtra("skip-screen-success", false));

        PreferenceManager.getDefaultSharedPreferences(payment).edit().putString("success_options", "receipt_only").commit();
        payment = Robolectric.buildActivity(PaymentActivity.class, donation("Donation-WithoutGiftAid")).setup().get();
        presentCard(payment);
        next(payment, HomePage.class);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.successText));
    }

    @Test
    public void noAnswerWithinTwoMinutesReadsTheOrderAndRecordsIt() {
        SumUpAPI.answerCheckoutsWith(1, null);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, donation("Donation-WithoutGiftAid")).setup().get();
        ShadowActivity.IntentForResult checkout = openedCheckout(payment);
        // The card is presented but its result is held back. After 120 s of looper time with no
        // answer, the order is still recorded, even though the result finally delivered is
        // cancelled (0) with no data.
        Robolectric.buildActivity(CheckoutStandInActivity.class, checkout.intent).setup().get().presentCardButton.performClick();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        shadowOf(payment).receiveResult(checkout.intent, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(payment.transactionCode, documents.get(onlyTransactionPath()).get("TransactionCode"));
    }

    @Test
    public void feePaymentsReturnToTheirFeePageOnlyBehindAPassword() {
        // With a member-fee password set, Cancel returns to MemberFeeMain; the StudentFee payment
        // below has no password set for it and goes back to HomePage.
        settings().edit().putString("MemberFeePassword", "members").commit();
        Intent memberFee = donation("MemberFee-WithoutGiftAid").putExtra("REFERENCE", "M42");
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, memberFee).setup().get();
        presentCard(payment);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        next(payment, MemberFeeMain.class);

        payment = Robolectric.buildActivity(PaymentActivity.class, donation("StudentFee").putExtra("REFERENCE", "S1")).setup().get();
        presentCard(payment);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        next(payment, HomePage.class);
    }
}
