package com.fenvevo.merchant.reader.presenter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.serverdriven.model.PhoneSpec;
import com.fenvevo.merchant.reader.util.OSUtils;
import com.fenvevo.receipts.core.ReceiptsService;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Sends the receipt of a card payment by text message, for the signed-in merchant.
 */
public class SendSmsReceiptPresenter {

    /** The request code of the contact picker that pickPhone starts. */
    public static final int PICK_CONTACT_REQUEST_CODE = 49;

    /** A number written the international way: a plus, then up to 15 digits, the first not 0. */
    private static final Pattern INTERNATIONAL_NUMBER = Pattern.compile("\\+[1-9]\\d{6,14}");

    private final IdentityModel mIdentityModel;
    private View view;
    private PhoneSpec phoneSpec;

    public SendSmsReceiptPresenter(IdentityModel identityModel) {
        mIdentityModel = identityModel;
    }

    /** What the screen shows for the presenter. */
    public interface View {

        void setPhoneNumber(String numberPicked);

        void onSmsReceiptSent();

        void onSmsReceiptError();

        void toggleLoading(boolean isLoading);

        void sendButtonEnabled(boolean isEnabled);

        void showPhoneNumberConfirmationDialog(String phoneNumber, String countryCode, String localisedBusinessCountryName);
    }

    /** The field starts empty, so sending starts disabled. */
    public void setView(View view) {
        this.view = view;
        view.sendButtonEnabled(false);
    }

    /** The merchant's country, for numbers written the national way; without it only international numbers are taken. */
    public void setPhoneSpec(PhoneSpec phoneSpec) {
        this.phoneSpec = phoneSpec;
    }

    public void onPhoneNumberChanged(Editable phoneNumber) {
        view.sendButtonEnabled(isValid(digitsOf(phoneNumber.toString())));
    }

    /**
     * An international number is sent at once; a national one after the user confirms the
     * merchant's country. An invalid number is refused.
     */
    public void sendSmsReceipt(String phoneNumber) {
        String number = digitsOf(phoneNumber);
        if (!isValid(number)) {
            view.sendButtonEnabled(false);
        } else if (number.startsWith("+")) {
            processReceiptRequest(number);
        } else {
            view.showPhoneNumberConfirmationDialog(number, phoneSpec.getCallingCode(),
                    new Locale("", phoneSpec.getCountryIsoCode()).getDisplayCountry());
        }
    }

    /** Asks the receipts service to text the last transaction's receipt to the number, in its international form. */
    public void processReceiptRequest(String phoneNumber) {
        String number = phoneNumber.startsWith("+") ? phoneNumber
                : phoneSpec.getCallingCode() + phoneNumber.replaceFirst("^0", "");
        view.toggleLoading(true);
        ReceiptsService receipts = ReaderModuleCoreState.Instance().get(ReceiptsService.class);
        receipts.sendSmsReceipt(OrderModel.Instance().getTransaction().getTxCode(), number, new ReceiptsService.Callback() {
            @Override
            public void onSuccess() {
                view.toggleLoading(false);
                view.onSmsReceiptSent();
            }

            @Override
            public void onFailure() {
                view.toggleLoading(false);
                view.onSmsReceiptError();
            }
        });
    }

    public void pickPhone(Activity activity) {
        activity.startActivityForResult(OSUtils.contactPickerIntent(), PICK_CONTACT_REQUEST_CODE);
    }

    /** The picked contact's number goes into the field. */
    public void onPickContactResponse(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_CONTACT_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try (Cursor contact = activity.getContentResolver().query(data.getData(),
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            if (contact != null && contact.moveToFirst()) {
                view.setPhoneNumber(contact.getString(0));
            }
        }
    }

    private boolean isValid(String number) {
        if (number.startsWith("+")) {
            return INTERNATIONAL_NUMBER.matcher(number).matches();
        }
        return phoneSpec != null && number.matches(phoneSpec.getNationalNumberPattern());
    }

    /** The number without the spaces, dashes, dots and brackets that people write in it. */
    private static String digitsOf(String phoneNumber) {
        return phoneNumber.replaceAll("[\\s\\-().]", "");
    }
}
