/*
 * Runs one card payment, from the amounts passed in the launching intent, through the reader
 * checkout, to a receipt document in Firestore, and then routes back to a home screen. onCreate
 * parses the amount and fee, reads settings and calls checkLicence. checkLicence either waits out
 * a minimum gap or calls startSumUpCheckout, which saves a pending-transaction record in the
 * "Settings" preferences, schedules checkResultRunnable and launches the checkout with request
 * code 2. onActivityResult clears that record and, depending on the result code, submits the
 * receipt or shows a failure or error dialog. Two countdown timers, reset on touch and after a
 * result, send the screen back through returnHome, which also clears the pending record.
 */
package com.melsaro.easydonate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpPayment;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.models.TransactionInfo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.listeners.PaymentActivityDismissListener;
import app.listeners.PaymentActivityUiListener;
import app.listeners.PaymentActivityDelayedTask;

import com.google.firebase.auth.FirebaseUser;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskExecutors;

public class PaymentActivity extends AppCompatActivity {

    /**
     * setup variables and constants
     */
    public static final int zeroConstant = 0;
    /**
     * Holds the "Settings" preferences file and is assigned in onCreate. Every method that reads
     * or writes the pending record or the timing keys depends on it being set first.
     */
    public SharedPreferences prefs;
    public final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /**
     * The fields that start as "Unknown" keep that value when a checkout result does not supply
     * them. transactionTimestamp is set in startSumUpCheckout and prefixes both the Firestore
     * document name and foreignTransactionId.
     */
    public String timeText, dateText, transactionCode = "Unknown", userReportingId, userDisplayName, userEmail, appVersion, licenceStatus, errorMessage = "Unknown", entryMode = "Unknown", donationTitle, project, projectOption, paymentType, successOptions, firstName, lastName, houseNumber, postCode, memberReference, merchantCode, transactionStatus = "Unknown", foreignTransactionId, transactionTimestamp;
    /**
     * amount is the parsed total. donationAmount is amount minus adminContribution, rounded to two
     * decimals, and is 0 (not amount) when no contribution extra was passed.
     */
    public double amount = 0.0, donationAmount, adminContribution, transactionFee;
    public Date startDate;
    public int dialogWidth;
    public boolean skipErrorScreen;
    /**
     * Milliseconds between TimeSumUpStarted and the result arriving. Values of 120000 (two
     * minutes) or more make every result path skip its dialogs and call returnHome.
     */
    public long elapsedMillis;
    /**
     * false from the moment checkout is launched until a result arrives. While false, touches and
     * onResume do not restart the countdown, so the screen is not sent home during a payment.
     */
    public boolean awaitingResult = false;

    // Runnable to check result after a delay
    public final Handler handler = new Handler();
    /**
     * Polls OrderModel two minutes after checkout starts, in case no activity result has come
     * back. It records what it finds in transactionStatus, which the RESULT_CANCELED branch of
     * onActivityResult later reads.
     */
    public final Runnable checkResultRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // getTransaction or its chained getters can throw before any transaction exists.
                // The catch block below treats that as not yet finished rather than as a failure.
                if (OrderModel.Instance().getTransaction().getTxResult()) {
                    transactionCode = OrderModel.Instance().getTransaction().getTxCode();
                    entryMode = OrderModel.Instance().getTransaction().getTxInfo().getEntryMode();
                    transactionStatus = "Successful";
                } else {
                    transactionStatus = "Failed";
                }
                // Closes the checkout activity that was started with request code 2. A result then
                // reaches onActivityResult, which removes this runnable and acts on
                // transactionStatus.
                finishActivity(2);
            }
            catch(Exception e) {
                // No transaction available yet, check again later
                transactionStatus = "Incomplete";
                // Reschedules itself every 120000 ms until a transaction is readable or
                // onActivityResult removes the callback.
                handler.postDelayed(checkResultRunnable, 120000L);
            }
        }
    };

    /**
     * The fee types get the 60-second timer and the donation types get the 15-second timer. Any
     * other paymentType starts neither. Callers cancel both timers before calling this, so only
     * one runs at a time.
     */
    public final void startCountdown() {
        switch (paymentType) {
            case "MemberFee-WithoutGiftAid":
            case "MemberFee-WithGiftAid":
            case "StudentFee":
                memberFeeTimer.start();
                break;
            case "Donation-WithoutGiftAid":
            case "Donation-WithGiftAid":
                donationTimer.start();
                break;
        }
    }

    /**
     * Call Return Home method if countdown completed
     */
    public final CountDownTimer donationTimer = new CountDownTimer(15000, 1000) {
        public void onTick(long millisUntilFinished) {
        }
        // Because .start() is chained onto the initialiser, this 15-second timer begins when the
        // activity object is constructed, before onCreate. If it is never cancelled, returnHome
        // runs when it ends. The one-second ticks do nothing.
        public void onFinish() {
            returnHome();
        }
    }.start();
    /**
     * Also started at construction and running for 60 seconds. Both timers keep running until a
     * touch, startSumUpCheckout, the login-failure path, the error dialog's Cancel, or returnHome
     * cancels them.
     */
    public final CountDownTimer memberFeeTimer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
        }
        public void onFinish() {
            returnHome();
        }
    }.start();


    /**
     * Reset countdown on touch event
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Every finger-down stops both timers. They are restarted only when the activity is
        // resumed and a result has already arrived. Before checkout, a touch therefore stops the
        // countdown without restarting it.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            donationTimer.cancel();
            memberFeeTimer.cancel();
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                if (awaitingResult) {
                    startCountdown();
                }
            }
        }
        // The event is still passed on, so buttons and dialogs receive the touch as usual.
        return super.dispatchTouchEvent(e);
    }



    /**
     * On Activity Result Method handles return of callback
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel the check-result runnable as we have a callback
        handler.removeCallbacks(checkResultRunnable);
        // A result has arrived, so the pending record saved by startSumUpCheckout is removed here,
        // whatever the outcome.
        clearIncompleteTransaction();
        // From now on, touches and onResume restart the countdown, which gives the staff member a
        // limited time on the result dialogs.
        awaitingResult = true;

        // startSumUpCheckout always uses request code 2. Any other code leads to "Unknown Error
        // Type 2".
        if (requestCode == 2) {
            Date endDate = new Date();
            long endTime = endDate.getTime();
            // The completion time is stored for checkLicence, which waits until at least 7500 ms
            // have passed since the last completion before starting another checkout.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("TimeSumUpCompleted", endTime);
            editor.apply();
            long startTime = prefs.getLong("TimeSumUpStarted", 0);
            // For example, a start value of 1000000 and an end value of 1090000 give 90000, which
            // is under 120000, so dialogs are shown. If TimeSumUpStarted is missing it reads as 0,
            // the difference is huge, and the screen goes home.
            elapsedMillis = endTime - startTime;

            donationTimer.cancel();
            memberFeeTimer.cancel();
            // If the activity is not yet resumed, the countdown is not restarted here, because
            // onResume restarts it once awaitingResult is true.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                startCountdown();
            }

            // With result code 1, the transaction code and the optional TransactionInfo entry mode
            // are read. entryMode stays "Unknown" when no TransactionInfo is present, which later
            // affects the receipt suffix chosen in submitTransaction.
            if (resultCode == 1 && data != null) {
                Bundle bundle = data.getExtras();
                transactionCode = bundle.getString("smp-tx-code");
                TransactionInfo transactionInfo = bundle.getParcelable("tx-info");
                if (transactionInfo != null) {
                    entryMode = transactionInfo.getEntryMode();
                }
                submitTransaction();
            } else if (resultCode == 2) {
                // Code 2 within two minutes shows the configurable failure dialog, unless onCreate
                // set skipErrorScreen, in which case it goes straight home.
                if (elapsedMillis < 120000) {
                    if (skipErrorScreen) {
                        returnHome();
                    } else {
                        showFailureDialog();
                    }
                } else {
                    returnHome();
                }
            } else {
                // Codes 3 to 12 inclusive, with data present, show the "smp-message" text in the
                // error dialog. A null message is shown as the text "null".
                if (resultCode >= 3
                        && resultCode <= 12 && data != null) {
                    Bundle bundle = data.getExtras();
                    errorMessage = bundle.getString("smp-message");
                    showErrorDialog();
                } else {
                    // Checkout closed without a result, e.g. by the check-result runnable
                    if (resultCode == RESULT_CANCELED) {
                        // transactionStatus becomes "Successful" only inside checkResultRunnable.
                        // A RESULT_CANCELED result therefore submits a receipt only when that poll
                        // found a successful transaction, and goes home otherwise.
                        if (transactionStatus.equals("Successful")) {
                            submitTransaction();
                        } else {
                            returnHome();
                        }
                    } else {
                        // Covers every remaining code, for example RESULT_OK (-1), 13, or code 1
                        // arriving with null data, since 1 is neither 0 nor in the range 3 to 12.
                        errorMessage = "Unknown Error Type 1";
                        showErrorDialog();
                    }
                }
            }
        } else {
            errorMessage = "Unknown Error Type 2";
            showErrorDialog();
        }
    }


    /**
     * Overridden On Create Method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set theme before calling super
        int mainBackgroundColour = ((InitialiseSumUpComponents) getApplication()).backgroundColour;
        // The application object must be InitialiseSumUpComponents, or this cast throws. setTheme
        // has to come before super.onCreate so the theme applies to the window that is created
        // there.
        int appTheme = ((InitialiseSumUpComponents) getApplication()).theme;
        setTheme(appTheme);
        getWindow().getDecorView().setBackgroundColor(mainBackgroundColour);
        super.onCreate(savedInstanceState);
        // Plays a fade-in for this screen and leaves the previous screen's animation empty.
        // onPause plays the matching fade-out.
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_payment);

        // Hide navigation bar anytime if it's shown
        View decorView = getWindow().getDecorView();
        // Immersive sticky mode hides the status and navigation bars. A swipe brings them back
        // only briefly. The same flags are reapplied in onResume because the system can clear them
        // while the activity is in the background.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new PaymentActivityUiListener(this));

        // Views used to test for screen size
        TextView phoneText = findViewById(R.id.isPhoneLayout);
        // These ids are looked up only to test whether they exist in the inflated layout. Further
        // down, whichever is found first chooses the dialog width.
        TextView tabletText7 = findViewById(R.id.isTablet7Layout);
        TextView tabletText10 = findViewById(R.id.isTablet10Layout);

        // Written into both the receipt and the pending record as the easyDonateVersion field.
        appVersion = "3.0.0";
        prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        // An unset reporting id becomes "Not Set" and also ends up inside foreignTransactionId. An
        // unset licence status defaults to "Trial", and checkLicence rejects that value.
        userReportingId = prefs.getString("UserReportingID", "Not Set");
        licenceStatus = prefs.getString("LicenceStatus", "Trial");
        // Set values for transaction fee
        String SumUpChargePercent = prefs.getString("SumUpChargePercent", getString(R.string.SumUpCharge));

        // Initialise variables
        Intent intent = getIntent();
        // AMOUNT must be present, because it is dereferenced below. The other extras may be null,
        // and the title and project extras fall back to defaults.
        String Amount = intent.getStringExtra("AMOUNT");
        String optionalContribution = intent.getStringExtra("OPTIONALCONTRIBUTION");
        donationTitle = intent.getStringExtra("DONATIONTYPE");
        project = intent.getStringExtra("PROJECT");
        projectOption = intent.getStringExtra("PROJECTOPTION");
        paymentType = intent.getStringExtra("GA_OR_FEE_TYPE");
        firstName = intent.getStringExtra("FIRSTNAME");
        lastName = intent.getStringExtra("LASTNAME");
        houseNumber = intent.getStringExtra("HOUSENUMBER");
        postCode = intent.getStringExtra("POSTCODE");
        memberReference = intent.getStringExtra("REFERENCE");

        // Set transaction fees and amount
        String currencySign = getString(R.string.CurrencySign);
        // Strips the currency sign and the thousands separators before parsing. For example, with
        // a sign of £, "£1,250.00" becomes "1250.00" and then 1250.0.
        String s = Amount.replace(currencySign, "");
        String finalString = s.replace(",", "");
        amount = Double.parseDouble(finalString);

        if (optionalContribution != null) {
            adminContribution = Double.parseDouble(optionalContribution);
            // Formatting to two decimals with Locale.UK keeps '.' as the separator, so parseDouble
            // can read the string back, and rounds away binary noise. For example, 0.3 − 0.1 gives
            // 0.19999999999999998, which becomes "0.20" and then 0.2.
            donationAmount = Double.parseDouble(String.format(Locale.UK, "%.2f", amount - adminContribution));
        } else {
            adminContribution = 0d;
            donationAmount = 0d;
        }

        // The setting is a percentage string. For example, "1.69" with an amount of 20.00 gives
        // 0.338, which is rounded to 0.34. A non-numeric setting makes parseDouble throw.
        double fee = (Double.parseDouble(SumUpChargePercent) / 100) * amount;
        transactionFee = Double.parseDouble(String.format(Locale.UK, "%.2f", fee));
        // The merchant code names the Firestore collection that receives the receipt and is also
        // saved in the pending record.
        merchantCode = SumUpAPI.getCurrentMerchant().getMerchantCode();

        // A missing or empty title falls back to a receipt description that depends on
        // paymentType. An unmatched type leaves the title as it was.
        if ("".equals(donationTitle) || donationTitle == null) {
            switch (paymentType) {
                case "Donation-WithoutGiftAid":
                case "Donation-WithGiftAid":
                    donationTitle = getString(R.string.ReceiptDescription);
                    break;
                case "MemberFee-WithoutGiftAid":
                case "MemberFee-WithGiftAid":
                    donationTitle = getString(R.string.MemberFeeReceiptDescription);
                    break;
                case "StudentFee":
                    donationTitle = getString(R.string.StudentFeeReceiptDescription);
                    break;
            }
        }
        // "NotSet" is a sentinel value. submitTransaction omits the Project and ProjectOption
        // fields when it is set, and startSumUpCheckout leaves them out of the checkout title.
        if ("".equals(project) || project == null) {
            project = "NotSet";
        }
        if ("".equals(projectOption) || projectOption == null) {
            projectOption = "NotSet";
        }

        // Set Dialogue Box size
        double widthPixels = getResources().getDisplayMetrics().widthPixels;
        if (phoneText != null) {
            // For example, a 1080-pixel-wide phone gives (int)(1080 × 0.9) = 972 pixels. The
            // 7-inch and 10-inch tablet layouts use 75% and 60% of the width.
            dialogWidth = (int) (widthPixels * 0.900);
        } else if (tabletText7 != null) {
            dialogWidth = (int) (widthPixels * 0.750);
        } else if (tabletText10 != null) {
            dialogWidth = (int) (widthPixels * 0.600);
        }

        SharedPreferences sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(this);
        // The values compared elsewhere are "both" (the default), "receipt_only" and
        // "message_only". Each of them changes which success screens appear.
        successOptions = sharedPreferences.getString("success_options","both");
        boolean giftAidEnabled = prefs.getBoolean("GiftAidEnabled", true);
        boolean giftAidEnabledDevice = sharedPreferences.getBoolean("gift_aid_enabled_device", true);
        // The device-level preference can only switch gift aid off, never on. The
        // multiple-donation-types check below follows the same rule.
        if (!giftAidEnabledDevice) {
            giftAidEnabled = false;
        }
        boolean multipleDonationTypesEnabled = prefs.getBoolean("MultipleDonationTypes", false);
        boolean multipleDonationTypesEnabledDevice = sharedPreferences.getBoolean("multiple_donation_types_device", true);
        if (!multipleDonationTypesEnabledDevice) {
            multipleDonationTypesEnabled = false;
        }
        // The failure screen is skipped only for donations, and only when gift aid and multiple
        // donation types are both off and success_options is not "both".
        if (!multipleDonationTypesEnabled && !giftAidEnabled && !successOptions.equals("both") && paymentType.contains("Donation")) {
            skipErrorScreen = true;
        }

        // Check licence has been validated prior to processing payment
        checkLicence();
    }

    /**
     * Set screen transition effect on pause
     */
    @Override
    public void onPause() {
        super.onPause();
        // Plays a fade-out when the screen is left, to match the fade-in set in onCreate.
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }


    /**
     *  Hide navigation bar on resume and restart countdown
     */
    @Override
    public void onResume() {
        super.onResume();

        // Hide navigation bar whenever it's shown
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Reapplied on every resume, because the bar-hiding flags set in onCreate can be lost
        // while the activity is paused.
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new PaymentActivityUiListener(this));

        // The timers restart only after a result has arrived. Before checkout, whatever the timers
        // were doing is left unchanged.
        if (awaitingResult) {
            donationTimer.cancel();
            memberFeeTimer.cancel();
            startCountdown();
        }
    }


    /**
     * Check login and that the licence is active
     */
    public final void checkLicence() {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();

        // Both a logged-in reader account and a signed-in Firebase user are required. Otherwise
        // the user goes to MainActivity, with both timers cancelled first so returnHome cannot
        // fire after finish.
        if (!SumUpAPI.isLoggedIn() || user == null) {
            Toast.makeText(this, getString(R.string.loginerror), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            donationTimer.cancel();
            memberFeeTimer.cancel();
            startActivity(intent);
            finish();
        } else {
            // Both values are copied into the pending record and the receipt. Either can be null
            // if the account has no display name or email.
            userDisplayName = user.getDisplayName();
            userEmail = user.getEmail();
            // Only the exact value "Full" proceeds to checkout. Any other status shows an alert
            // whose OK button opens the failure dialog, and that dialog's Retry button calls this
            // method again.
            if (licenceStatus.equals("Full")) {
                // Removes any pending runs of the tasks these three screens posted on their
                // handlers, so none of them runs once a payment is under way here.
                DonateMain.handler.removeCallbacks(DonateMain.prepareReaderTask);
                MemberFeeMain.handler.removeCallbacks(MemberFeeMain.prepareSumUpTask);
                StudentFeeMain.mainHandler.removeCallbacks(StudentFeeMain.prepareCheckoutTask);
                Date currentDateAndTime = new Date();
                long now = currentDateAndTime.getTime();
                long sumUpCompleted = prefs.getLong("TimeSumUpCompleted",0);
                long sumUpPrepared = prefs.getLong("TimeSumUpPrepared",0);
                long sumUpTimeSpent;
                long sumUpMinimumTime;
                // The more recent of the two stored times sets the minimum gap: 7500 ms after a
                // completion, or 4000 ms after preparation. For example, a completion 3000 ms ago
                // gives 7500 − 3000 = 4500 ms of waiting. If both values are 0, the else branch
                // gives a large negative delay, and checkout starts at once.
                if (sumUpCompleted > sumUpPrepared) {
                    sumUpTimeSpent = now - sumUpCompleted;
                    sumUpMinimumTime = 7500;
                } else {
                    sumUpTimeSpent = now - sumUpPrepared;
                    sumUpMinimumTime = 4000;
                }
                long sumUpDelay = sumUpMinimumTime - sumUpTimeSpent;

                if (sumUpDelay > 0) {
                    // Create dialogue to inform customer that it is preparing for payment
                    Dialog progressDialog = new Dialog(this);
                    // A non-cancellable progress dialog covers the remaining wait, and the delayed
                    // task receives it when it runs.
                    progressDialog.setContentView(R.layout.dialog_progress);
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    Objects.requireNonNull(progressDialog.getWindow()).setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                    progressDialog.setCancelable(false);

                    // Hide navigation and status bar
                    progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    // The window is kept unfocusable while it is shown, so showing the dialog does
                    // not reset the immersive flags. Focus is restored right after show.
                    progressDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    progressDialog.show();
                    progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                    Handler handler = new Handler();
                    // Posted on a new Handler created here, separate from the field handler, so
                    // removing checkResultRunnable does not affect this task.
                    handler.postDelayed(new PaymentActivityDelayedTask(this, progressDialog), sumUpDelay);
                } else {
                    // No wait is needed when the minimum gap has already passed.
                    startSumUpCheckout();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.unlicencedaccountheader);
                builder.setCancelable(false);
                builder.setMessage(R.string.unlicencedaccounttext);
                builder.setPositiveButton(getString(R.string.OKButton), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        showFailureDialog();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }


    /**
     * Clear Incomplete transaction details
     */
    public final void clearIncompleteTransaction() {
        // putString with null removes the key. These keys must match the ones written in
        // startSumUpCheckout. IncompleteTransactionDateTime is set to 0 instead of being removed.
        // apply updates the in-memory values immediately and writes to disk in the background.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("IncompleteTransactionMerchantID", null);
        editor.putString("IncompleteTransactionDocName", null);
        editor.putString("IncompleteTransactionStatus", null);
        editor.putString("IncompleteTransactionCode", null);
        editor.putString("IncompleteTransactionTitle", null);
        editor.putString("IncompleteTransactionProject", null);
        editor.putString("IncompleteTransactionProjectOption", null);
        editor.putString("IncompleteTransactionAmount", null);
        editor.putString("IncompleteTransactionDonationAmount", null);
        editor.putString("IncompleteTransactionAdminContribution", null);
        editor.putString("IncompleteTransactionTransactionFee", null);
        editor.putString("IncompleteTransactionDate", null);
        editor.putString("IncompleteTransactionTime", null);
        editor.putString("IncompleteTransactionPaymentType", null);
        editor.putString("IncompleteTransactionFirstName", null);
        editor.putString("IncompleteTransactionLastName", null);
        editor.putString("IncompleteTransactionHouse", null);
        editor.putString("IncompleteTransactionPostCode", null);
        editor.putString("IncompleteTransactionGiftAidAccepted", null);
        editor.putString("IncompleteTransactionGiftAidType", null);
        editor.putString("IncompleteTransactionMemberReference", null);
        editor.putString("IncompleteTransactionUserReportingID", null);
        editor.putString("IncompleteTransactionFirebaseUserDisplayName", null);
        editor.putString("IncompleteTransactionFirebaseUserEmail", null);
        editor.putString("IncompleteTransactioneasyDonateVersion", null);
        editor.putString("IncompleteTransactionForeignTransactionID", null);
        editor.putLong("IncompleteTransactionDateTime", 0);
        editor.apply();

    }


    /**
     * Show Error Dialogue
     */
    public final void showErrorDialog() {
        // errorMessage comes from the checkout's "smp-message" or one of the fixed "Unknown Error
        // Type" strings. It is rendered as HTML, so it appears after a bold label.
        String errorText = "\n\n<b>Error Message:</b> " + errorMessage;
        // Create dialogue to inform customer about error
        Dialog progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.dialog_error);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Objects.requireNonNull(progressDialog.getWindow()).setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        progressDialog.setCancelable(false);

        TextView errorText2 = progressDialog.findViewById(R.id.errorText2);
        errorText2.setText(Html.fromHtml(errorText));

        Button buttonRetry = progressDialog.findViewById(R.id.buttonRetry);
        Button buttonCancel = progressDialog.findViewById(R.id.buttonCancel);
        Button buttonExit = progressDialog.findViewById(R.id.buttonExit);

        // A case-insensitive match on any of these words hides Retry and Cancel, which leaves only
        // Exit. "log" also matches longer words such as "login" or "logged".
        if (errorMessage.toLowerCase().contains("affiliate") || errorMessage.toLowerCase().contains("log") || errorMessage.toLowerCase().contains("token")) {
            buttonRetry.setVisibility(View.INVISIBLE);
            buttonCancel.setVisibility(View.INVISIBLE);
        }

        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry runs the whole licence and login check again, which can start a new
                // checkout and a new pending record.
                checkLicence();
                progressDialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (errorMessage.toLowerCase().contains("affiliate") || errorMessage.toLowerCase().contains("log") || errorMessage.toLowerCase().contains("token")) {
                    // finishAffinity closes this task's activities, and System.exit then ends the
                    // process.
                    finishAffinity();
                    System.exit(0);
                } else {
                    progressDialog.dismiss();
                    // The dialog's context is this activity, so this intent is equivalent to the
                    // one used in checkLicence's login-failure path.
                    Intent intent = new Intent(progressDialog.getContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    donationTimer.cancel();
                    memberFeeTimer.cancel();
                    startActivity(intent);
                    finish();
                }
            }
        });
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit always ends the process, whatever the error message.
                finishAffinity();
                System.exit(0);
            }
        });

        // Hide navigation and status bar
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        progressDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        progressDialog.show();
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * Show Failure Dialogue
     */
    public final void showFailureDialog() {
        // The key is read exactly as spelled, and whatever writes the custom message must use that
        // same spelling. Without it, the resource text is used.
        String failureMessage = prefs.getString("UnsuccesfulPaymentMessage", getString(R.string.UnsuccessfulPaymentText1));
        // Create Dialogue
        Dialog progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.dialog_failure);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Objects.requireNonNull(progressDialog.getWindow()).setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        progressDialog.setCancelable(false);

        TextView failureText = progressDialog.findViewById(R.id.failureText);
        failureText.setText(failureMessage);

        Button buttonRetry = progressDialog.findViewById(R.id.buttonRetry);
        Button buttonCancel = progressDialog.findViewById(R.id.buttonCancel);

        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry runs the full licence and login check again before any new checkout. The
                // dialog is dismissed after that call.
                checkLicence();
                progressDialog.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.dismiss();
                // Cancel goes through returnHome, which clears the pending record and cancels both
                // timers.
                returnHome();
            }
        });


        // Hide navigation and status bar
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        progressDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        progressDialog.show();
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * Submit Transaction to Firestore
     */
    public final void submitTransaction() {
        // Show Progress Dialogue whilst saving the transaction
        Dialog progressDialog = new Dialog(this);
        // The progress dialog stays up until the Firestore write either succeeds or fails. Both
        // listeners dismiss it.
        progressDialog.setContentView(R.layout.dialog_progress);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Objects.requireNonNull(progressDialog.getWindow()).setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        progressDialog.setCancelable(false);
        // Hide navigation and status bar
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        progressDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        progressDialog.show();
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Stays empty if paymentType matches none of the cases below.
        String dateAndTransactionCode = "";
        String giftAidDetail = "";

        // The suffix depends on paymentType, amount and entryMode. For example, a
        // Donation-WithoutGiftAid of 25 with entryMode "CONTACTLESS" and timestamp "123456" gives
        // "123456-GASDS". An amount of exactly 30 also passes the check, but 30.01 gives
        // "123456-NA". Only the all-upper and all-lower spellings of the entry mode match.
        switch (paymentType) {
            case "MemberFee-WithGiftAid":
                dateAndTransactionCode = transactionTimestamp + "-Membership With Gift Aid";
                giftAidDetail = getString(R.string.GADetail);
                break;
            case "MemberFee-WithoutGiftAid":
                if (amount > 30) {
                    dateAndTransactionCode = transactionTimestamp + "-Membership";
                    giftAidDetail = getString(R.string.NoneGADetail);
                } else {
                    if (entryMode.contains("CONTACTLESS") || entryMode.contains("contactless")) {
                        dateAndTransactionCode = transactionTimestamp + "-Membership GASDS";
                        giftAidDetail = getString(R.string.GASDSDetail);
                    } else {
                        dateAndTransactionCode = transactionTimestamp + "-Membership";
                        giftAidDetail = getString(R.string.NoneGADetail);
                    }
                }
                break;
            case "Donation-WithGiftAid":
                dateAndTransactionCode = transactionTimestamp + "-Gift Aid";
                giftAidDetail = getString(R.string.GADetail);
                break;
            case "Donation-WithoutGiftAid":
                if (amount > 30){
                    dateAndTransactionCode = transactionTimestamp + "-NA";
                    giftAidDetail = getString(R.string.NoneGADetail);
                } else {
                    if (entryMode.contains("CONTACTLESS") || entryMode.contains("contactless")) {
                        dateAndTransactionCode = transactionTimestamp + "-GASDS";
                        giftAidDetail = getString(R.string.GASDSDetail);
                    } else {
                        dateAndTransactionCode = transactionTimestamp + "-NA";
                        giftAidDetail = getString(R.string.NoneGADetail);
                    }
                }
                break;
            case "StudentFee":
                dateAndTransactionCode = transactionTimestamp + "-StudentFee";
                giftAidDetail = getString(R.string.NoneGADetail);
                break;
        }

        // Create hashMap to submit to Firestore
        final Map<String, Object> createReceipt = new HashMap<>();
        // Every caller of this method reaches it only on a path treated as successful, so the
        // status is always written as "Successful".
        createReceipt.put("PaymentStatus", "Successful");
        createReceipt.put("TransactionCode", transactionCode);
        createReceipt.put("Title", donationTitle);
        if (!project.equals("NotSet")) createReceipt.put("Project", project);
        if (!projectOption.equals("NotSet")) createReceipt.put("ProjectOption", projectOption);
        createReceipt.put("Amount", amount);
        createReceipt.put("DonationAmount", donationAmount);
        createReceipt.put("AdminContribution", adminContribution);
        createReceipt.put("TransactionFee", transactionFee);
        createReceipt.put("Date", dateText);
        createReceipt.put("Time", timeText);
        // The PaymentType field holds the card entry mode, not paymentType.
        createReceipt.put("PaymentType", entryMode);
        // Donation-WithoutGiftAid adds no personal fields. Member fees add MemberReference only
        // when it is not "NotSet", while StudentFee always adds it.
        switch (paymentType) {
            case "MemberFee-WithGiftAid":
                createReceipt.put("FirstName", firstName);
                createReceipt.put("LastName", lastName);
                createReceipt.put("House", houseNumber);
                createReceipt.put("PostCode", postCode);
                createReceipt.put("GiftAidAccepted", "Yes");
                if (!memberReference.equals("NotSet")) createReceipt.put("MemberReference", memberReference);
                break;
            case "MemberFee-WithoutGiftAid":
                createReceipt.put("FirstName", firstName);
                createReceipt.put("LastName", lastName);
                createReceipt.put("House", houseNumber);
                createReceipt.put("PostCode", postCode);
                if (!memberReference.equals("NotSet")) createReceipt.put("MemberReference", memberReference);
                break;
            case "Donation-WithGiftAid":
                createReceipt.put("FirstName", firstName);
                createReceipt.put("LastName", lastName);
                createReceipt.put("House", houseNumber);
                createReceipt.put("PostCode", postCode);
                createReceipt.put("GiftAidAccepted", "Yes");
                break;
            case "StudentFee":
                createReceipt.put("FirstName", firstName);
                createReceipt.put("LastName", lastName);
                createReceipt.put("House", houseNumber);
                createReceipt.put("PostCode", postCode);
                createReceipt.put("MemberReference", memberReference);
                break;
        }
        createReceipt.put("GiftAidType", giftAidDetail);
        createReceipt.put("UserReportingID", userReportingId);
        createReceipt.put("FirebaseUserDisplayName", userDisplayName);
        createReceipt.put("FirebaseUserEmail", userEmail);
        createReceipt.put("easyDonateVersion", appVersion);
        createReceipt.put("ForeignTransactionID", foreignTransactionId);
        // Stored as a Date, which Firestore saves as a timestamp. It is the same moment used for
        // transactionTimestamp, dateText and timeText.
        createReceipt.put("DateTime", startDate);

        // Send receipt details to Firestore
        firestore.collection("Transactions").document("Charities").collection(merchantCode).document(dateAndTransactionCode)
                .set(createReceipt).addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                progressDialog.dismiss();
                // Within two minutes of checkout starting, receipt_only donations go straight home
                // and everything else shows the success dialog. After two minutes, the screen
                // always goes home.
                if (elapsedMillis < 120000) {
                    if (successOptions.equals("receipt_only") && paymentType.contains("Donation-")) {
                        returnHome();
                    } else {
                        showSuccessDialog(PaymentActivity.this);
                    }
                } else {
                    returnHome();
                }
            }
        }).addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                progressDialog.dismiss();
                // A failed write only shows a toast. The navigation that follows is the same as on
                // success, so a payment that went through is never shown as failed. The pending
                // record was already removed in onActivityResult.
                Toast.makeText(PaymentActivity.this, getString(R.string.FirestoreError), Toast.LENGTH_LONG).show();
                if (elapsedMillis < 120000) {
                    if (successOptions.equals("receipt_only") && paymentType.contains("Donation-")) {
                        returnHome();
                    } else {
                        showSuccessDialog(PaymentActivity.this);
                    }
                } else {
                    returnHome();
                }
            }
        });
    }


    /**
     * Show Success Dialogue
     */
    public static void showSuccessDialog(final PaymentActivity ctx) {
        String successMessage;
        // Fee payments show their transaction code, while donations show the configurable success
        // message. All state is read from ctx, since this method is static.
        if (ctx.paymentType.contains("MemberFee") || ctx.paymentType.contains("StudentFee")) {
            successMessage = "Transaction Code: " + ctx.transactionCode;
        } else {
            successMessage = ctx.prefs.getString("SuccesfulPaymentMessage", ctx.getString(R.string.SuccessfulPaymentText1));
        }
        final Dialog progressDialog = new Dialog(ctx);
        progressDialog.setContentView(R.layout.dialog_success);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Objects.requireNonNull(progressDialog.getWindow()).setLayout(ctx.dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        progressDialog.setCancelable(false);

        TextView successText = progressDialog.findViewById(R.id.successText);
        successText.setText(successMessage);

        Button buttonOK = progressDialog.findViewById(R.id.buttonOK);
        // The OK button's listener receives both the activity and this dialog.
        buttonOK.setOnClickListener(new PaymentActivityDismissListener(ctx, progressDialog));

        // Hide navigation and status bar
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        progressDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        progressDialog.show();
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * Start SumUp Checkout
     */
    public final void startSumUpCheckout() {
        // Locale.UK fixes the day/month/year order and the 24-hour time in the strings saved to
        // both the pending record and the receipt.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.UK);
        startDate = new Date();
        long dateTimeMillis = startDate.getTime();
        // A single millisecond value supplies the document prefix, TimeSumUpStarted,
        // foreignTransactionId and IncompleteTransactionDateTime, so they all agree. For example,
        // 123456 with the reporting id "Not Set" gives "123456-Not Set".
        transactionTimestamp = String.valueOf(dateTimeMillis);
        dateText = dateFormat.format(startDate);
        timeText = timeFormat.format(startDate);
        SharedPreferences.Editor editor = prefs.edit();
        // onActivityResult reads this value to compute elapsedMillis.
        editor.putLong("TimeSumUpStarted", dateTimeMillis);

        foreignTransactionId = transactionTimestamp + "-" + userReportingId;
        // The pending record is saved before checkout launches. It stays in preferences until
        // onActivityResult or returnHome removes it with clearIncompleteTransaction.
        editor.putString("IncompleteTransactionMerchantID", merchantCode);
        editor.putString("IncompleteTransactionStatus","Unknown");
        editor.putString("IncompleteTransactionCode","Unknown");
        editor.putString("IncompleteTransactionTitle",donationTitle);
        editor.putString("IncompleteTransactionProject",project);
        editor.putString("IncompleteTransactionProjectOption",projectOption);
        editor.putString("IncompleteTransactionAmount",String.valueOf(amount));
        editor.putString("IncompleteTransactionDonationAmount",String.valueOf(donationAmount));
        editor.putString("IncompleteTransactionAdminContribution",String.valueOf(adminContribution));
        editor.putString("IncompleteTransactionTransactionFee",String.valueOf(transactionFee));
        editor.putString("IncompleteTransactionDate",dateText);
        editor.putString("IncompleteTransactionTime",timeText);
        editor.putString("IncompleteTransactionPaymentType","Unknown");

        // The personal fields written for each type match the ones submitTransaction puts in the
        // receipt. Donation-WithoutGiftAid writes only a document name and a gift aid type.
        switch (paymentType) {
            case "MemberFee-WithGiftAid":
                editor.putString("IncompleteTransactionDocName", transactionTimestamp + "-MembershipUnknown");
                editor.putString("IncompleteTransactionFirstName", firstName);
                editor.putString("IncompleteTransactionLastName", lastName);
                editor.putString("IncompleteTransactionHouse", houseNumber);
                editor.putString("IncompleteTransactionPostCode", postCode);
                editor.putString("IncompleteTransactionGiftAidAccepted", "Yes");
                editor.putString("IncompleteTransactionGiftAidType", getString(R.string.IncompleteTransactionGA));
                editor.putString("IncompleteTransactionMemberReference", memberReference);
                break;
            case "MemberFee-WithoutGiftAid":
                editor.putString("IncompleteTransactionDocName", transactionTimestamp + "-MembershipUnknown");
                editor.putString("IncompleteTransactionFirstName", firstName);
                editor.putString("IncompleteTransactionLastName", lastName);
                editor.putString("IncompleteTransactionHouse", houseNumber);
                editor.putString("IncompleteTransactionPostCode", postCode);
                if (amount > 30) {
                    editor.putString("IncompleteTransactionGiftAidType", getString(R.string.IncompleteTransactionNoGA));
                } else {
                    editor.putString("IncompleteTransactionGiftAidType", getString(R.string.IncompleteTransactionGAUnknown));
                }
                editor.putString("IncompleteTransactionMemberReference", memberReference);
                break;
            case "Donation-WithGiftAid":
                editor.putString("IncompleteTransactionDocName", transactionTimestamp + "-Unknown");
                editor.putString("IncompleteTransactionFirstName", firstName);
                editor.putString("IncompleteTransactionLastName", lastName);
                editor.putString("IncompleteTransactionHouse", houseNumber);
                editor.putString("IncompleteTransactionPostCode", postCode);
                editor.putString("IncompleteTransactionGiftAidAccepted", "Yes");
                editor.putString("IncompleteTransactionGiftAidType", getString(R.string.IncompleteTransactionGA));
                break;
            case "Donation-WithoutGiftAid":
                editor.putString("IncompleteTransactionDocName", transactionTimestamp + "-Unknown");
                if (amount > 30){
                    editor.putString("IncompleteTransactionGiftAidType", getString(R.string.IncompleteTransactionNoGA));
                } else {
                    editor.putString("IncompleteTransactionGiftAidType", getString(R.string.IncompleteTransactionGAUnknown));
                }
                break;
            case "StudentFee":
                editor.putString("IncompleteTransactionDocName", transactionTimestamp + "-StudentFeeUnknown");
                editor.putString("IncompleteTransactionFirstName", firstName);
                editor.putString("IncompleteTransactionLastName", lastName);
                editor.putString("IncompleteTransactionHouse", houseNumber);
                editor.putString("IncompleteTransactionPostCode", postCode);
                editor.putString("IncompleteTransactionGiftAidType", getString(R.string.IncompleteTransactionGANone));
                editor.putString("IncompleteTransactionMemberReference", memberReference);
                break;
        }
        editor.putString("IncompleteTransactionUserReportingID",userReportingId);
        editor.putString("IncompleteTransactionFirebaseUserDisplayName",userDisplayName);
        editor.putString("IncompleteTransactionFirebaseUserEmail",userEmail);
        editor.putString("IncompleteTransactioneasyDonateVersion",appVersion);
        editor.putString("IncompleteTransactionForeignTransactionID",foreignTransactionId);
        editor.putLong("IncompleteTransactionDateTime",dateTimeMillis);
        editor.apply();

        // Start SumUp Checkout
        String txTitle = "Unknown";
        // For example, a donation titled "Appeal" with project "Roof" and option "Tiles" gives
        // "Appeal (Roof - Tiles)". With only the project set, it gives "Appeal (Roof)".
        switch (paymentType) {
            case "MemberFee-WithGiftAid":
            case "MemberFee-WithoutGiftAid":
                if (!memberReference.equals("NotSet")) {
                    txTitle = donationTitle + " (" + memberReference + ")";
                } else {
                    txTitle = donationTitle;
                }
                break;
            case "Donation-WithGiftAid":
            case "Donation-WithoutGiftAid":
                if (!projectOption.equals("NotSet")) {
                    txTitle = donationTitle + " (" + project + " - " + projectOption + ")";
                } else if (!project.equals("NotSet")) {
                    txTitle = donationTitle + " (" + project + ")";
                } else {
                    txTitle = donationTitle;
                }
                break;
            case "StudentFee":
                txTitle = donationTitle + " (" + memberReference + ")";
                break;
        }
        // Both timers are stopped while checkout is open, and awaitingResult stays false until a
        // result arrives, so a touch or resume cannot restart them in the meantime.
        awaitingResult = false;
        donationTimer.cancel();
        memberFeeTimer.cancel();
        // The fallback poll is scheduled before checkout starts. onActivityResult removes it once
        // any result comes back.
        handler.postDelayed(checkResultRunnable, 120000L);
        // For message_only donations, the checkout's own success screen is skipped. Both calls use
        // request code 2, which onActivityResult requires. BigDecimal.valueOf goes through
        // Double.toString, so 12.5 is sent as 12.5.
        if (successOptions.equals("message_only") && paymentType.contains("Donation-")) {
            SumUpAPI.checkout(this, SumUpPayment.builder()
                    .total(BigDecimal.valueOf(amount))
                    .currency(SumUpPayment.Currency.GBP)
                    .title(txTitle)
                    .foreignTransactionId(foreignTransactionId)
                    .skipSuccessScreen()
                    .build(), 2);
        } else {
            SumUpAPI.checkout(this, SumUpPayment.builder()
                    .total(BigDecimal.valueOf(amount))
                    .currency(SumUpPayment.Currency.GBP)
                    .title(txTitle)
                    .foreignTransactionId(foreignTransactionId)
                    .build(), 2);
        }
    }


    /**
     * Return Home
     */
    public final void returnHome() {
        // Clears the pending record on every way home, including both timers running out.
        clearIncompleteTransaction();
        String memberPassword = prefs.getString("MemberFeePassword", "NotSet");
        String studentPassword = prefs.getString("StudentFeeModulePassword",  "NotSet");
        Intent intent = new Intent(this, HomePage.class);

        // Fee payments return to their own screen only when its password is set, not "NotSet" and
        // not empty. Otherwise, like donations and unmatched types, they return to HomePage.
        switch (paymentType) {
            case "MemberFee-WithGiftAid":
            case "MemberFee-WithoutGiftAid":
                if (!memberPassword.equals("NotSet") && !TextUtils.isEmpty(memberPassword)) {
                    intent = new Intent(this, MemberFeeMain.class);
                }
                break;
            case "StudentFee":
                if (!studentPassword.equals("NotSet") && !TextUtils.isEmpty(studentPassword)) {
                    intent = new Intent(this, StudentFeeMain.class);
                }
                break;
            case "Donation-WithGiftAid":
            case "Donation-WithoutGiftAid":
                intent = new Intent(this, HomePage.class);
                break;
        }
        // Both timers are cancelled before finish so neither can call returnHome a second time.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        donationTimer.cancel();
        memberFeeTimer.cancel();
        startActivity(intent);
        finish();
    }


    /**
     * Disable the back button
     */
    @Override
    public void onBackPressed() {
        // Intentional empty method
    }

}
