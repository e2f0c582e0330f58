// Stands in for the card-payment SDK's facade: the merchant login, held in this process.
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;

import com.fenvevo.merchant.reader.models.Merchant;
import com.fenvevo.merchant.reader.models.OrderModel;

public final class SumUpAPI {
    static Merchant merchant;
    /** The result code the checkout stand-in answers: 2 (declined) unless a test's own call sets it. */
    static int checkoutAnswer = 2;
    static String checkoutMessage;
    /** Whether the reader is woken and paired for the next checkout. */
    public static boolean readerReady;

    private SumUpAPI() {
    }

    public static boolean isLoggedIn() {
        return merchant != null;
    }

    public static Merchant getCurrentMerchant() {
        return merchant;
    }

    public static void logout() {
        merchant = null;
    }

    /** Opens the login screen; it answers requestCode with a data intent once a merchant code is entered. */
    public static void openLoginActivity(Activity activity, SumUpLogin login, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginStandInActivity.class)
                .putExtra("affiliate-key", login.affiliateKey), requestCode);
    }

    /** Sets what the checkout stand-in answers: 1 approved, 2 declined, 3..12 an error with this message. */
    public static void answerCheckoutsWith(int resultCode, String message) {
        checkoutAnswer = resultCode;
        checkoutMessage = message;
    }

    /**
     * Wakes the reader so that the next checkout starts quickly: the reader chosen in the settings
     * screen is linked and asked for its device info, and is ready once it answers.
     */
    public static void prepareForCheckout() {
        if (!CardReaderStandIn.prepare()) {
            readerReady = true;
        }
    }

    /** Forgets the paired card reader. */
    public static void clearCardTerminalSettings() {
        CardReaderStandIn.forget();
        readerReady = false;
    }

    /** Opens the checkout screen for this payment; it answers requestCode. */
    public static void checkout(Activity activity, SumUpPayment payment, int requestCode) {
        OrderModel.Instance().setTransaction(null);
        activity.startActivityForResult(new Intent(activity, CheckoutStandInActivity.class)
                .putExtra("total", payment.total)
                .putExtra("currency", payment.currency.name()).putExtra("title", payment.title)
                .putExtra("foreign-tx-id", payment.foreignTransactionId)
                .putExtra("skip-screen-success", payment.skipSuccessScreen), requestCode);
    }

    /** Opens the card reader settings screen, where a paired reader is chosen; it answers requestCode. */
    public static void openPaymentSettingsActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ReaderSettingsStandInActivity.class), requestCode);
    }
}
