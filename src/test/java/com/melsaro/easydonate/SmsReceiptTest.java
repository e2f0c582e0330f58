/*
 * Exercises the text-message receipt offered on the checkout success screen, from the button press
 * through number validation, the confirmation dialog and the request sent to the receipts API.
 * setUp logs in merchant MC123 with a full licence and resets the receipts API's recorded requests
 * and its down flag, so each test sees only its own requests. approvedCheckout and receiptScreen
 * bring a test to the receipt screen after an approved card. The tests then assert on the Send
 * button state, dialogs, toasts, recorded requests and the result the screen finishes with. The
 * nested Contacts provider supplies one phone number for the contact picker test.
 */
package com.melsaro.easydonate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.fenvevo.merchant.reader.api.CheckoutStandInActivity;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.serverdriven.model.PhoneSpec;
import com.fenvevo.merchant.reader.ui.activities.SendSmsReceiptActivity;
import com.fenvevo.receipts.core.ReceiptsAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The receipt by text message that the checkout's success screen offers after an approved payment. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiptTest {

    @Before
    public void setUp() {
        Kiosk.logIn("MC123");
        Kiosk.settings().edit().putString("LicenceStatus", "Full").commit();
        // requests and down are static, so without this reset an earlier test's sends or failure
        // mode would carry over.
        ReceiptsAPI.requests.clear();
        ReceiptsAPI.down = false;
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as the work a dialog button posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The card holder's card is approved on a checkout screen that the app opened. */
    private static CheckoutStandInActivity approvedCheckout() {
        // The checkout's answer is set before the screen is built, so presenting the card below is
        // approved.
        SumUpAPI.answerCheckoutsWith(1, null);
        // The checkout screen reads its title, a total of 5 as a BigDecimal and the GBP currency
        // from these extras.
        Intent checkout = new Intent(RuntimeEnvironment.getApplication(), CheckoutStandInActivity.class)
                .putExtra("title", "Appeal").putExtra("total", new BigDecimal("5")).putExtra("currency", "GBP");
        CheckoutStandInActivity screen = Robolectric.buildActivity(CheckoutStandInActivity.class, checkout).setup().get();
        // Presenting the card completes the approved payment and leaves the screen open on its
        // success view with the receipt buttons.
        screen.presentCardButton.performClick();
        return screen;
    }

    /** The card holder chooses the receipt by text message on the success screen. */
    private static SendSmsReceiptActivity receiptScreen(CheckoutStandInActivity checkout) {
        // The receipt button must start SendSmsReceiptActivity for a result, with its own request
        // code and a PhoneSpec extra; the screen is then built from that same intent so it gets
        // the extra.
        checkout.smsReceiptButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(checkout).getNextStartedActivityForResult();
        assertEquals(SendSmsReceiptActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(SendSmsReceiptActivity.REQUEST_CODE, started.requestCode);
        assertTrue(started.intent.getSerializableExtra(SendSmsReceiptActivity.PHONE_SPEC_EXTRA) instanceof PhoneSpec);
        return Robolectric.buildActivity(SendSmsReceiptActivity.class, started.intent).setup().get();
    }

    @Test
    public void anApprovedDonationsReceiptIsTextedToTheNumberAndTheDonorThanked() {
        SumUpAPI.answerCheckoutsWith(1, null);
        // Unlike approvedCheckout, this starts from the app's own PaymentActivity, so the checkout
        // result can be followed back into it.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, PaymentTest.donation("Donation-WithoutGiftAid")).setup().get();
        ShadowActivity.IntentForResult checkout = PaymentTest.openedCheckout(payment);
        CheckoutStandInActivity checkoutScreen = Robolectric.buildActivity(CheckoutStandInActivity.class, checkout.intent).setup().get();
        checkoutScreen.presentCardButton.performClick();
        // After approval the checkout stays open on its success screen instead of finishing.
        assertFalse(checkoutScreen.isFinishing());
        SendSmsReceiptActivity receipt = receiptScreen(checkoutScreen);

        // A national-format UK mobile enables Send, and the confirmation dialog names the country
        // and its +44 prefix before anything is sent.
        receipt.receiptPhone.setText("07700 900123");
        assertTrue(receipt.btnSend.isEnabled());
        receipt.btnSend.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("United Kingdom (+44)"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Exactly one request goes out: "07700 900123" becomes "+447700900123", with the
        // checkout's transaction code and the logged-in merchant code.
        assertEquals(1, ReceiptsAPI.requests.size());
        ReceiptsAPI.SmsReceiptRequest request = ReceiptsAPI.requests.get(0);
        assertEquals("+447700900123", request.phoneNumber);
        assertEquals(shadowOf(checkoutScreen).getResultIntent().getStringExtra("smp-tx-code"), request.transactionCode);
        assertEquals("MC123", request.merchantCode);
        // After a successful send the receipt screen finishes with RESULT_OK.
        assertTrue(receipt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(receipt).getResultCode());

        // Results are handed back by hand: the receipt's to the checkout, which then finishes, and
        // the checkout's to the payment screen, which records the transaction code and shows the
        // success text.
        shadowOf(checkoutScreen).receiveResult(receipt.getIntent(), Activity.RESULT_OK, null);
        assertTrue(checkoutScreen.isFinishing());
        shadowOf(payment).receiveResult(checkout.intent, shadowOf(checkoutScreen).getResultCode(), shadowOf(checkoutScreen).getResultIntent());
        idle();
        assertEquals(request.transactionCode, payment.transactionCode);
        assertEquals(payment.getString(R.string.SuccessfulPaymentText1), PaymentTest.dialogText(R.id.successText));
    }

    @Test
    public void anInvalidNumberIsRefused() {
        SendSmsReceiptActivity receipt = receiptScreen(approvedCheckout());
        // The number field starts empty, so Send starts disabled.
        assertFalse(receipt.btnSend.isEnabled());

        // A short number such as "0770 090" keeps Send disabled, so a click shows no dialog, sends
        // nothing and leaves the screen open.
        receipt.receiptPhone.setText("0770 090");
        assertFalse(receipt.btnSend.isEnabled());
        receipt.btnSend.performClick();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ReceiptsAPI.requests.isEmpty());
        assertFalse(receipt.isFinishing());
    }

    @Test
    public void aFailingReceiptsServiceShowsTheFailureAndKeepsTheScreen() {
        // down makes the receipts API fail; the number is typed in international form with spaces
        // this time.
        ReceiptsAPI.down = true;
        SendSmsReceiptActivity receipt = receiptScreen(approvedCheckout());

        receipt.receiptPhone.setText("+44 7700 900123");
        receipt.btnSend.performClick();
        idle();
        // The failure shows the request-failed toast, keeps the screen open and records no
        // request.
        assertEquals(receipt.getString(R.string.sumup_receipt_request_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(receipt.isFinishing());
        assertTrue(ReceiptsAPI.requests.isEmpty());
    }

    @Test
    public void aContactsNumberIsPickedOnceReadingContactsIsAllowed() {
        // Registers an app that answers ACTION_PICK on phone contacts, and the Contacts provider
        // under the contacts authority, so the picker can start and its chosen URI can be queried.
        Intent picker = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        ResolveInfo contactsApp = new ResolveInfo();
        contactsApp.activityInfo = new android.content.pm.ActivityInfo();
        contactsApp.activityInfo.packageName = "contacts";
        contactsApp.activityInfo.name = "Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(picker, contactsApp);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        SendSmsReceiptActivity receipt = receiptScreen(approvedCheckout());

        // Without the contacts permission, the picker button first requests it; Robolectric shows
        // this as a recorded permission request and a started REQUEST_PERMISSIONS activity.
        receipt.contactPickerButton.performClick();
        assertEquals(SendSmsReceiptActivity.REQUEST_CODE_PERMISSION_CONTACTS_PHONE, shadowOf(receipt).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(receipt).getNextStartedActivityForResult().intent.getAction());
        // Granting the permission and delivering the grant by hand makes the screen start the
        // contact picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        receipt.onRequestPermissionsResult(SendSmsReceiptActivity.REQUEST_CODE_PERMISSION_CONTACTS_PHONE,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(receipt).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // Returning a contact URI makes the screen query it; the provider's single number fills
        // the field and enables Send.
        shadowOf(receipt).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        assertEquals("07700 900456", receipt.receiptPhone.getText().toString());
        assertTrue(receipt.btnSend.isEnabled());
    }

    @Test
    public void aLoggedOutMerchantsReceiptScreenClosesAnsweringLogInFirst() {
        // Logging out after approval but before the receipt screen opens makes that screen finish
        // at once with result code 8 and the log-in-first message under smp-message.
        CheckoutStandInActivity checkout = approvedCheckout();
        SumUpAPI.logout();
        SendSmsReceiptActivity receipt = receiptScreen(checkout);

        assertTrue(receipt.isFinishing());
        assertEquals(8, shadowOf(receipt).getResultCode());
        assertEquals("Log in first before proceeding", shadowOf(receipt).getResultIntent().getStringExtra("smp-message"));
    }

    /** The device's contacts: one, with a mobile number. */
    public static final class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query gets the same row whatever its URI or selection; the row holds one
            // value, so the projection must name exactly one column, since MatrixCursor.addRow
            // rejects rows of another length.
            MatrixCursor contacts = new MatrixCursor(projection);
            contacts.addRow(new Object[]{"07700 900456"});
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns no URI, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
