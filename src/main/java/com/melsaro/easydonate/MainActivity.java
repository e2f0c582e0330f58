/*
 * Drives the app's start-up login screen: it checks that the device can reach the internet, opens
 * the SumUp login screen, makes sure a Firebase user is signed in, then reads the merchant's
 * licence record from Firestore before moving on. checkInternetAndLogin runs on a background
 * thread and hands UI work back with runOnUiThread; the SumUp result arrives in onActivityResult,
 * and the Firebase sign-in result arrives through loginLauncher. Both paths lead to checkLicence,
 * which saves the licence and display settings to the "Settings" preferences and then starts
 * loadCharitySettings. The steps that continue from there include uploadIncompleteTransaction and
 * recordLogin, and they end in goToNextScreen, which finishes this activity. On a managed device,
 * a one-minute timer sends an admin email if login takes too long, built from the running log that
 * appendLog keeps.
 */
package com.melsaro.easydonate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.FirebaseApp;
import com.firebase.ui.auth.AuthUI;

import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.KickoffActivity;
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.firebase.ui.auth.data.model.FlowParameters;
import com.firebase.ui.auth.ui.HelperActivityBase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpLogin;

import app.listeners.MainActivityImmersiveListener;
import app.listeners.MainActivityResultCallback;
import app.listeners.MainActivityToastRunnable;
import app.listeners.MainActivityViewsUpdater;
import app.listeners.PrefsSyncCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.google.firebase.firestore.DocumentSnapshot;

import com.google.firebase.auth.FirebaseUser;

import com.google.android.gms.common.internal.Preconditions;

import com.google.firebase.functions.CallFunctionContinuation;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FunctionsMultiResourceComponent;
import com.google.firebase.functions.GetContextContinuation;
import com.google.firebase.functions.HttpsCallOptions;
import com.google.firebase.functions.HttpsCallableResult;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Many of these fields are public, so helper classes that receive this activity can read and set
 * them. The login chain needs them in a set order: merchantCode and licenceStatus have to be set
 * before the upload and login-recording steps run.
 */
public class MainActivity extends AppCompatActivity {

    public static final int DEFAULT_CODE = 0;
    public final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /**
     * Set only by checkLicence, to "Full" or "Trial". uploadIncompleteTransaction and recordLogin
     * call equals on it, so it must be set before either of them runs.
     */
    public String licenceStatus;
    public String anyDeskId;
    /**
     * A boxed Boolean because Firestore's typed get returns null for a missing field; checkLicence
     * changes any null to FALSE before it unboxes the value in its if test.
     */
    public Boolean licenceActive;
    public Boolean memberFeesEnabled;
    public Boolean studentFeesEnabled;
    public Boolean multipleDonationTypes;
    public ProgressBar loadingBar;
    /**
     * Read from the default preferences in onCreate. When true, the "no account" link stays hidden
     * and the login-delay timer is started.
     */
    public boolean managedDevice;
    /**
     * Private "Settings" store. It holds the login status, the licence and theme values, the
     * login-delay flag and the saved incomplete transaction.
     */
    public SharedPreferences settingsPrefs;
    /**
     * The app's default preference store. It holds the managed-device settings and a copy of
     * MultipleDonationTypes.
     */
    public SharedPreferences defaultPrefs;
    public Button loginButton;
    public ImageView logoImage;
    public int themeResId;
    public int backgroundColour;
    /**
     * The SumUp merchant code of the logged-in account. It is used as the document or collection
     * ID in each Firestore path this class builds, so it must be set by checkLicence before any of
     * those reads or writes.
     */
    public String merchantCode;
    /**
     * Loaded in onCreate. "NotSet" means no reporting name has been entered yet, and
     * goToNextScreen then opens EnterName instead of HomePage.
     */
    public String userReportingId;
    /**
     * Stays false until the first onResume. After that, later resumes add a "Login screen resumed"
     * line to the log.
     */
    public boolean loginScreenShown;
    public TextView noAccountText;
    public TextView wifiText;
    public ImageButton wifiSettingsButton;
    /**
     * Changed to "Yes" only by the LoginNow button. recordLogin writes a login record only for
     * these manual logins.
     */
    public String loginRequested = "No";
    /**
     * A plain-text log. logHtml is its HTML twin, and both are always extended together by
     * appendLog. sendAdminEmail sends both as the email body.
     */
    public String logText;
    public String logHtml;
    /**
     * True while the background internet check is running. It stops onResume from starting a
     * second check.
     */
    public boolean sumUpCheckInProgress;
    /**
     * True from the moment the SumUp login screen is opened until onActivityResult receives
     * request code 1.
     */
    public boolean sumUpLoginInProgress;
    public String logoUrl;
    /**
     * Set to TRUE when the SumUp login screen is first opened. Nothing in this class sets it back,
     * so later onResume calls never start an automatic login again.
     */
    public Boolean sumUpLoginStarted = Boolean.FALSE;
    /**
     * Uploads a transaction that was saved to preferences but not finished, then continues the
     * login chain. In trial mode, or when no saved document name exists, it skips the upload and
     * calls recordLogin straight away; the saved keys are then left as they are. Otherwise it
     * reads every saved field, removes the keys, and writes the record to Firestore.
     */
    public static void uploadIncompleteTransaction(MainActivity activity) {
        String status;
        Double paymentAmount;
        String personLastName;
        String personHouse;
        long transactionTimestamp;
        String docName = activity.settingsPrefs
                .getString("IncompleteTransactionDocName", "NotSet");
        // Trial accounts never upload here. This also means licenceStatus must be non-null, or
        // this call throws.
        if (activity.licenceStatus.equals("Trial")) {
            activity.recordLogin();
        } else if (docName.equals("NotSet")) {
            activity.recordLogin();
        } else {
            String owningMerchant = activity.settingsPrefs
                    .getString("IncompleteTransactionMerchantID", "Unknown Merchant");
            status = activity.settingsPrefs
                    .getString("IncompleteTransactionStatus", "NotSet");
            String tranCode = activity.settingsPrefs
                    .getString("IncompleteTransactionCode", "NotSet");
            String category = activity.settingsPrefs
                    .getString("IncompleteTransactionTitle", "NotSet");
            String project = activity.settingsPrefs
                    .getString("IncompleteTransactionProject", "NotSet");
            String projectOption = activity.settingsPrefs
                    .getString("IncompleteTransactionProjectOption", "NotSet");
            // The amounts are stored as strings and parsed back. A saved "12.50" becomes 12.5, a
            // missing key gives "0", which becomes 0.0, and a non-numeric string throws
            // NumberFormatException.
            paymentAmount = Double.valueOf(activity.settingsPrefs
                    .getString("IncompleteTransactionAmount", "0"));
            Double donationAmount = Double.valueOf(activity.settingsPrefs
                    .getString("IncompleteTransactionDonationAmount", "0"));
            Double adminCharge = Double.valueOf(activity.settingsPrefs
                    .getString("IncompleteTransactionAdminContribution", "0"));
            Double transactionFee = Double.valueOf(activity.settingsPrefs
                    .getString("IncompleteTransactionTransactionFee", "0"));
            String transactionDate = activity.settingsPrefs
                    .getString("IncompleteTransactionDate", "NotSet");
            String transactionTime = activity.settingsPrefs
                    .getString("IncompleteTransactionTime", "NotSet");
            String paymentType = activity.settingsPrefs
                    .getString("IncompleteTransactionPaymentType", "NotSet");
            String personFirstName = activity.settingsPrefs
                    .getString("IncompleteTransactionFirstName", "NotSet");
            personLastName = activity.settingsPrefs
                    .getString("IncompleteTransactionLastName", "NotSet");
            personHouse = activity.settingsPrefs
                    .getString("IncompleteTransactionHouse", "NotSet");
            String personPostCode = activity.settingsPrefs
                    .getString("IncompleteTransactionPostCode", "NotSet");
            String memberReference = activity.settingsPrefs
                    .getString("IncompleteTransactionMemberReference", "NotSet");
            String giftAidAccepted = activity.settingsPrefs
                    .getString("IncompleteTransactionGiftAidAccepted", "NotSet");
            String giftAidType = activity.settingsPrefs
                    .getString("IncompleteTransactionGiftAidType", "NotSet");
            String userReportingId = activity.settingsPrefs
                    .getString("IncompleteTransactionUserReportingID", "NotSet");
            String firebaseUserDisplayName = activity.settingsPrefs
                    .getString("IncompleteTransactionFirebaseUserDisplayName", "NotSet");
            String firebaseUserEmail = activity.settingsPrefs
                    .getString("IncompleteTransactionFirebaseUserEmail", "NotSet");
            String easyDonateVersion = activity.settingsPrefs
                    .getString("IncompleteTransactioneasyDonateVersion", "NotSet");
            String foreignTransactionId = activity.settingsPrefs
                    .getString("IncompleteTransactionForeignTransactionID", "NotSet");
            // Epoch milliseconds. 0 means no timestamp was saved, and in that case the DateTime
            // field is left out below.
            transactionTimestamp = activity.settingsPrefs
                    .getLong("IncompleteTransactionDateTime", 0);

            Date transactionDateTime = new Date(transactionTimestamp);
            // SharedPreferences treats putString with null as removing the key. The keys are
            // removed here, before the write starts, so from this point the map built below is the
            // only copy of the transaction.
            SharedPreferences.Editor editor = activity.settingsPrefs.edit();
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
            editor.putString("IncompleteTransactionMemberReference", null);
            editor.putString("IncompleteTransactionGiftAidAccepted", null);
            editor.putString("IncompleteTransactionGiftAidType", null);
            editor.putString("IncompleteTransactionUserReportingID", null);
            editor.putString("IncompleteTransactionFirebaseUserDisplayName", null);
            editor.putString("IncompleteTransactionFirebaseUserEmail", null);
            editor.putString("IncompleteTransactioneasyDonateVersion", null);
            editor.putString("IncompleteTransactionForeignTransactionID", null);
            editor.putLong("IncompleteTransactionDateTime", 0);
            editor.apply();

            // Optional personal and project fields are only added when they have a real value.
            // GiftAidType and the fields after it are always sent, even when they still hold the
            // string "NotSet".
            Map<String, Object> transactionData = new HashMap<>();

            transactionData.put("PaymentStatus", status);
            transactionData.put("TransactionCode", tranCode);
            transactionData.put("Title", category);
            if (!project.equals("NotSet")) {
                transactionData.put("Project", project);
            }
            if (!projectOption.equals("NotSet")) {
                transactionData.put("ProjectOption", projectOption);
            }
            transactionData.put("Amount", paymentAmount);
            transactionData.put("DonationAmount", donationAmount);
            transactionData.put("AdminContribution", adminCharge);
            transactionData.put("TransactionFee", transactionFee);
            transactionData.put("Date", transactionDate);
            transactionData.put("Time", transactionTime);
            transactionData.put("PaymentType", paymentType);
            if (!personFirstName.equals("NotSet")) {
                transactionData.put("FirstName", personFirstName);
            }
            if (!personLastName.equals("NotSet")) {
                transactionData.put("LastName", personLastName);
            }
            if (!personHouse.equals("NotSet")) {
                transactionData.put("House", personHouse);
            }
            if (!personPostCode.equals("NotSet")) {
                transactionData.put("PostCode", personPostCode);
            }
            if (!memberReference.equals("NotSet")) {
                transactionData.put("MemberReference", memberReference);
            }
            if (!giftAidAccepted.equals("NotSet")) {
                transactionData.put("GiftAidAccepted", giftAidAccepted);
            }
            transactionData.put("GiftAidType", giftAidType);
            transactionData.put("UserReportingID", userReportingId);
            transactionData.put("FirebaseUserDisplayName", firebaseUserDisplayName);
            transactionData.put("FirebaseUserEmail", firebaseUserEmail);
            transactionData.put("easyDonateVersion", easyDonateVersion);
            transactionData.put("ForeignTransactionID", foreignTransactionId);
            // Leaving out DateTime keeps a 1970 epoch date out of the record when no timestamp was
            // saved.
            if (transactionTimestamp != 0) {
                transactionData.put("DateTime", transactionDateTime);
            }

            Task<Void> task = activity.firestore.collection("Transactions")
                    .document("Charities").collection(owningMerchant).document(docName)
                    .set(transactionData);
            // Each listener gets its own MainActivityResultCallback instance, and both run on the
            // main thread. So success and failure each hand control back to this activity through
            // that callback type.
            MainActivityResultCallback successCallback = new MainActivityResultCallback(activity);
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successCallback);
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new MainActivityResultCallback(activity));
        }
    }

    /**
     * Reloads the Application's theme and background from the settings just stored, then goes on
     * with the pending transaction upload.
     */
    public static void reloadSettings(MainActivity activity) {
        ((InitialiseSumUpComponents) activity.getApplication()).loadSettings();
        // This keeps the order the upload step needs: the application's settings are loaded first,
        // then the upload runs, and the upload depends on licenceStatus having been set by
        // checkLicence.
        uploadIncompleteTransaction(activity);
    }

    /**
     * Safe to call from the background check thread, because the toast runnable is posted to the
     * UI thread.
     */
    public static void showMessage(MainActivity activity, String message) {
        activity.runOnUiThread(new MainActivityToastRunnable(activity, message));
    }

    /**
     * Tells whether there is an active network link. It does not test real internet access;
     * checkInternetAndLogin does that afterwards with an HTTP probe. A null context or a missing
     * ConnectivityManager gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean networkAvailable = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // From Android Q the active network's capabilities are checked: cellular, Wi-Fi or
                // Ethernet transport counts as available. Older versions use
                // NetworkInfo.isConnected instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

                    if ((capabilities != null) && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                        return true;
                    }

                } else {

                    // Exceptions from the older API are only logged. The method then falls through
                    // and returns false.
                    try {
                        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                        if ((activeNetwork != null) && (activeNetwork.isConnected())) {
                            Log.i("update_status", "Network is available : true");
                            return true;
                        }
                    } catch (Exception exception) {
                        Log.i("update_status", "" + exception.getMessage());
                    }
                }
            }
            Log.i("update_status", "Network is available : FALSE ");
        }
        // networkAvailable is never set to true; the true results come only from the early returns
        // above.
        return networkAvailable;
    }

    /**
     * Reads the CharitySettings document named by merchantCode and passes the finished task,
     * whether it succeeded or failed, to PrefsSyncCallback. merchantCode must already be set.
     */
    public static void loadCharitySettings(MainActivity activity) {
        (activity.firestore.collection("CharitySettings").document(activity.merchantCode).get())
                .addOnCompleteListener(new PrefsSyncCallback(activity));
    }

    /**
     * Registered in a field initializer, so registration happens while the activity is being
     * built. The Activity Result API requires registration before the activity is started.
     */
    public final ActivityResultLauncher<Intent> loginLauncher =

            registerForActivityResult(new FirebaseAuthUIActivityResultContract(),
                    new ActivityResultCallback<FirebaseAuthUIAuthenticationResult>() {
                        @Override
                        public void onActivityResult(FirebaseAuthUIAuthenticationResult result) {
                            MainActivity.this.onSignInResult(result);
                        }
                    });

    /**
     * RESULT_OK goes on to the licence check. A null IdpResponse is shown as a cancelled sign-in;
     * any other failure gets the error toast. Both failure cases bring back the login controls.
     */
    private void onSignInResult(FirebaseAuthUIAuthenticationResult result) {
        IdpResponse response = result.getIdpResponse();

        if (result.getResultCode() == Activity.RESULT_OK) {
            checkLicence();
        } else if (response == null) {
            Toast.makeText(this, this.getString(R.string.firebaselogincancelled), Toast.LENGTH_SHORT).show();
            showLoginButton();
        } else {
            Toast.makeText(this, this.getString(R.string.firebaseloginerror), Toast.LENGTH_SHORT).show();
            showLoginButton();
        }
    }

    /**
     * Stores a fresh app-load time and resets the two SumUp timing keys to 0, then, only if SumUp
     * reports a logged-in merchant, looks up LicencedAccounts/<merchant code>. If SumUp is not
     * logged in, nothing else happens and the screen is left as it is.
     */
    public final void checkLicence() {
        long appLoadedTime = (new Date()).getTime();
        SharedPreferences.Editor editor = this.settingsPrefs.edit();
        editor.putLong("TimeSumUpCompleted", 0L);
        editor.putLong("TimeSumUpPrepared", 0L);
        editor.putLong("TimeAppLoaded", appLoadedTime);
        editor.apply();
        // The merchant code read here is used later by every Firestore path that includes the
        // merchant.
        if (SumUpAPI.isLoggedIn()) {
            this.merchantCode = SumUpAPI.getCurrentMerchant().getMerchantCode();
            // The login controls are hidden while the lookup runs.
            this.loginButton.setVisibility(View.INVISIBLE);
            this.loadingBar.setVisibility(View.VISIBLE);
            this.noAccountText.setVisibility(View.INVISIBLE);
            this.wifiSettingsButton.setVisibility(View.INVISIBLE);
            this.wifiText.setVisibility(View.INVISIBLE);
            this.logoImage.setVisibility(View.VISIBLE);
            (this.firestore.collection("LicencedAccounts").document(this.merchantCode).get())
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {
                                // A read that fails (for example, no network) is treated
                                // differently from a read that succeeds but finds no document:
                                // only a failed read logs the user out.
                                if (task.isSuccessful()) {
                                    DocumentSnapshot settingsRecord = task.getResult();
                                    // These defaults are used when no licence document exists: not
                                    // licensed, member and student fees on, one donation type, the
                                    // light theme, the default background and no logo.
                                    MainActivity.this.licenceActive = Boolean.FALSE;
                                    MainActivity.this.memberFeesEnabled = Boolean.TRUE;
                                    MainActivity.this.studentFeesEnabled = Boolean.TRUE;
                                    MainActivity.this.multipleDonationTypes = Boolean.FALSE;
                                    MainActivity.this.themeResId = R.style.AppThemeLight;
                                    MainActivity.this.backgroundColour =
                                            MainActivity.this.getResources().getColor(R.color
                                            .backGround, MainActivity.this.getTheme());
                                    MainActivity.this.logoUrl = null;
                                    // When the document exists, any missing field becomes FALSE,
                                    // not the default above. For example, with no document
                                    // MemberFeesEnabled is TRUE, but with a document that lacks
                                    // the field it is FALSE.
                                    if (settingsRecord.exists()) {
                                        MainActivity.this.licenceActive =
                                                settingsRecord.get("LicenceActive",
                                                        Boolean.class);
                                        if (MainActivity.this.licenceActive == null) {
                                            MainActivity.this.licenceActive = Boolean.FALSE;
                                        }

                                        MainActivity.this.memberFeesEnabled =
                                                settingsRecord.get("MemberFeesEnabled", Boolean.class);
                                        if (MainActivity.this.memberFeesEnabled == null) {
                                            MainActivity.this.memberFeesEnabled = Boolean.FALSE;
                                        }

                                        MainActivity.this.studentFeesEnabled =
                                                settingsRecord.get("StudentFeesEnabled",
                                                        Boolean.class);
                                        if (MainActivity.this.studentFeesEnabled == null) {
                                            MainActivity.this.studentFeesEnabled = Boolean.FALSE;
                                        }

                                        MainActivity.this.multipleDonationTypes =
                                                settingsRecord.get("MultipleDonationTypes",
                                                        Boolean.class);
                                        if (MainActivity.this.multipleDonationTypes == null) {
                                            MainActivity.this.multipleDonationTypes = Boolean.FALSE;
                                        }

                                        InitialiseSumUpComponents application = (InitialiseSumUpComponents) MainActivity.this.getApplication();
                                        String settingsTheme = settingsRecord.get("Theme",
                                                String.class);
                                        // Only the exact value "dark" changes the theme; any other
                                        // value, or none, keeps the light theme.
                                        if (settingsTheme != null && settingsTheme.equals("dark")) {
                                            MainActivity.this.themeResId = R.style.AppThemeDark;
                                        }

                                        // The application's theme and background are updated only
                                        // in this branch. When no document exists they keep
                                        // whatever values they already had.
                                        application.theme = MainActivity.this.themeResId;
                                        String backColorString = settingsRecord.get("BackgroundColour", String.class);
                                        // Color.parseColor accepts forms such as "#RRGGBB".
                                        // "#FF0000" gives opaque red, while a value it cannot
                                        // parse throws IllegalArgumentException and the default
                                        // colour is used.
                                        if (backColorString != null && !backColorString.isEmpty()) {
                                            try {
                                                MainActivity.this.backgroundColour = Color.parseColor(backColorString);
                                                application.backgroundColour = MainActivity.this.backgroundColour;
                                            } catch (IllegalArgumentException e) {
                                                MainActivity.this.backgroundColour = MainActivity.this.getResources().getColor(R.color.backGround, MainActivity.this.getTheme());
                                                application.backgroundColour = MainActivity.this.backgroundColour;
                                            }
                                        } else {
                                            application.backgroundColour = MainActivity.this.backgroundColour;
                                        }

                                        // An empty LogoURL is changed to null, so later code only
                                        // has to check for null.
                                        MainActivity.this.logoUrl = settingsRecord.get("LogoURL", String.class);
                                        if ("".equals(MainActivity.this.logoUrl)) {
                                            MainActivity.this.logoUrl = null;
                                        }
                                    }

                                    // MultipleDonationTypes is written to both preference stores:
                                    // to the default store here, and to the Settings store below.
                                    SharedPreferences.Editor defaultEditor = MainActivity.this.defaultPrefs.edit();
                                    defaultEditor.putBoolean("MultipleDonationTypes", MainActivity.this.multipleDonationTypes);
                                    defaultEditor.apply();
                                    SharedPreferences.Editor sp;
                                    // A licensed account saves its settings and continues at once.
                                    // An unlicensed one waits for the user to acknowledge the
                                    // dialog, then continues in trial mode with the same settings
                                    // saved.
                                    if (MainActivity.this.licenceActive) {
                                        MainActivity.this.licenceStatus = "Full";
                                        sp = MainActivity.this.settingsPrefs.edit();
                                        sp.putString("LogInStatus", "LoggedIn");
                                        sp.putString("LicenceStatus", MainActivity.this.licenceStatus);
                                        sp.putBoolean("MemberFeesEnabled", MainActivity.this.memberFeesEnabled);
                                        sp.putBoolean("StudentFeesEnabled", MainActivity.this.studentFeesEnabled);
                                        sp.putBoolean("MultipleDonationTypes", MainActivity.this.multipleDonationTypes);
                                        sp.putInt("customTheme", MainActivity.this.themeResId);
                                        sp.putInt("customBackgroundColour", MainActivity.this.backgroundColour);
                                        sp.putString("LogoURL", MainActivity.this.logoUrl);
                                        sp.apply();
                                        MainActivity.loadCharitySettings(MainActivity.this);
                                    } else {
                                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);
                                        alertBuilder.setTitle(R.string.unlicencedaccountheader);
                                        // The dialog cannot be cancelled, so pressing OK is the
                                        // only way forward into trial mode.
                                        alertBuilder.setCancelable(false);
                                        alertBuilder.setMessage(R.string.unlicencedaccounttext);
                                        alertBuilder.setPositiveButton(MainActivity.this.getString(R.string.OKButton), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                MainActivity.this.licenceStatus = "Trial";
                                                SharedPreferences.Editor sp = MainActivity.this.settingsPrefs.edit();
                                                sp.putString("LogInStatus", "LoggedIn");
                                                sp.putString("LicenceStatus", MainActivity.this.licenceStatus);
                                                sp.putBoolean("MemberFeesEnabled", MainActivity.this.memberFeesEnabled);
                                                sp.putBoolean("StudentFeesEnabled", MainActivity.this.studentFeesEnabled);
                                                sp.putBoolean("MultipleDonationTypes", MainActivity.this.multipleDonationTypes);
                                                sp.putInt("customTheme", MainActivity.this.themeResId);
                                                sp.putInt("customBackgroundColour", MainActivity.this.backgroundColour);
                                                sp.putString("LogoURL", MainActivity.this.logoUrl);
                                                sp.apply();
                                                MainActivity.loadCharitySettings(MainActivity.this);
                                            }
                                        });
                                        AlertDialog alertDialog = alertBuilder.create();
                                        alertDialog.show();
                                    }
                                } else {
                                    // The SumUp session is closed and the status stored as
                                    // LoggedOut, so the next onResume will not log in
                                    // automatically.
                                    SumUpAPI.logout();
                                    SharedPreferences.Editor sp = MainActivity.this.settingsPrefs.edit();
                                    sp.putString("LogInStatus", "LoggedOut");
                                    sp.apply();
                                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);
                                    alertBuilder.setTitle(R.string.licencecheckerrorheader);
                                    alertBuilder.setCancelable(false);
                                    alertBuilder.setMessage(R.string.licencecheckerrortext);
                                    alertBuilder.setPositiveButton(

                                            MainActivity.this.getString(R.string.OKButton),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int
                                                        which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    AlertDialog alertDialog = alertBuilder.create();
                                    alertDialog.show();
                                    // The login button comes back, but the Wi-Fi controls hidden
                                    // at the start of this method stay hidden on this path.
                                    MainActivity.this.loginButton.setVisibility(View.VISIBLE);
                                    MainActivity.this.loadingBar.setVisibility(View.INVISIBLE);
                                    if (!MainActivity.this.managedDevice) {
                                        MainActivity.this.noAccountText.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        }
                    );
        }

    }

    /**
     * Calls the "sendAdminMail" Cloud Function in us-central1, sending the current plain and HTML
     * logs with the given subject, and returns a task that ends with the function's string result.
     * Callers may ignore the returned task, as goToNextScreen does.
     */
    public final Task<String> sendAdminEmail(String subject) {
        // Look up (or create) the Cloud Functions instance for the us-central1 region
        FirebaseApp firebaseApp = FirebaseApp.getInstance();
        firebaseApp.checkNotDeleted();
        FunctionsMultiResourceComponent functionsComponent = firebaseApp.get(FunctionsMultiResourceComponent.class);
        Preconditions.checkNotNull(functionsComponent, "Functions component does not exist.");
        FirebaseFunctions functions;
        // The lookup-or-create is done while holding the component's lock, so the instance cached
        // under "us-central1" is created only once and then reused.
        synchronized (functionsComponent) {
            functions = functionsComponent.instances.get("us-central1");
            FirebaseApp componentApp = functionsComponent.app;
            componentApp.checkNotDeleted();
            String projectId = componentApp.getOptions().getProjectId();
            if (functions == null) {
                functions = new FirebaseFunctions(functionsComponent.app, functionsComponent.context, projectId, "us-central1", functionsComponent.contextProvider);
                functionsComponent.instances.put("us-central1", functions);
            }
        }
        HashMap<String, Object> sendData = new HashMap<>();
        sendData.put("emailBody", this.logText);
        sendData.put("emailBodyHTML", this.logHtml);
        sendData.put("subject", subject);
        sendData.put("push", true);
        HttpsCallOptions options = new HttpsCallOptions();
        // The call runs only after the providerInstalled task has finished, and then after the
        // context step. If the function returns null, requireNonNull throws inside the
        // continuation, and the returned task fails instead of giving null.
        return FirebaseFunctions.providerInstalled.getTask().continueWithTask(new GetContextContinuation(functions, 7)).continueWithTask(new CallFunctionContinuation(functions, "sendAdminMail", sendData, options)).continueWith(new Continuation() {
            @Override
            public Object then(Task task) throws Exception {
                String result = (String) ((HttpsCallableResult) task.getResult()).getData();
                Objects.requireNonNull(result);
                return result;
            }
        });
    }

    /**
     * Takes a View so it can serve as a button click handler. It marks the login as manual, so
     * recordLogin will write a login record, then starts the connectivity check.
     */
    public void LoginNow(View view) {
        this.loginRequested = "Yes";
        this.appendLog("Login with SumUp button pressed.");
        this.checkInternetAndLogin();
    }

    /**
     * Opens a web page in an external browser. startActivity throws ActivityNotFoundException if
     * no app can handle a browsable VIEW intent.
     */
    public void NoSumUpAccount(View view) {
        this.appendLog("No SumUp account button pressed.");
        Intent getSumup = new Intent();
        getSumup.setAction("android.intent.action.VIEW");
        getSumup.addCategory("android.intent.category.BROWSABLE");
        getSumup.setData(Uri.parse("https://sumup.co.uk/easydonate/"));
        this.startActivity(getSumup);
    }

    /**
     * Opens the system wireless settings screen so the user can join a network.
     */
    public void WifiSettings(View view) {
        this.appendLog("Wifi Settings button pressed.");
        Intent getSettings = new Intent("android.settings.WIRELESS_SETTINGS");
        this.startActivity(getSettings);
    }

    /**
     * Handles the SumUp login result, which uses request code 1, the same code passed to
     * openLoginActivity. All other request codes are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("ConnectivityCheck", "onActivity Result called. Request Code = " + requestCode + ", Data = " + data);
        if (requestCode == 1) {
            this.sumUpLoginInProgress = false;
            // Any non-null data counts as a successful SumUp login; null data puts the login
            // button back.
            if (data != null) {
                Log.i("ConnectivityCheck", "SumUp Login Successful");
                // A user already signed in to Firebase goes straight to the licence check.
                // Otherwise the Firebase sign-in flow is launched, and its result reaches
                // onSignInResult.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    this.checkLicence();
                } else {
                    // The progress bar is hidden because the sign-in screen is about to take over.
                    this.loadingBar.setVisibility(View.INVISIBLE);
                    List<AuthUI.IdpConfig> idpConfigs = Collections.singletonList((new AuthUI.IdpConfig.EmailBuilder()).build());
                    AuthUI authUI = AuthUI.getInstance(FirebaseApp.getInstance());
                    ArrayList<AuthUI.IdpConfig> providers = new ArrayList<>();
                    Set<String> providerSet = AuthUI.SUPPORTED_PROVIDERS;

                    Preconditions.checkNotNull(idpConfigs, "idpConfigs cannot be null");
                    if (idpConfigs.size() == 1 && idpConfigs.get(0).getProviderId().equals("anonymous")) {
                        throw new IllegalStateException("Sign in as guest cannot be the only sign in method. In this case, sign the user in anonymously your self; no UI is needed.");
                    }

                    providers.clear();
                    // The list has one entry, so the duplicate check cannot fire; it would throw
                    // if the same provider were listed twice.
                    for (AuthUI.IdpConfig idpConfig : idpConfigs) {
                        if (providers.contains(idpConfig)) {
                            throw new IllegalArgumentException("Each provider can only be set once. " + idpConfig.getProviderId() + " was set twice.");
                        }
                        providers.add(idpConfig);
                    }

                    // Since the loop always adds the one entry, this fallback to email sign-in is
                    // only reached when the list is empty.
                    if (providers.isEmpty()) {
                        providers.add((new AuthUI.IdpConfig.EmailBuilder()).build());
                    }

                    FirebaseApp app = authUI.getApp();
                    app.checkNotDeleted();
                    Context appContext = app.getApplicationContext();
                    app = authUI.getApp();
                    app.checkNotDeleted();
                    // Builds the sign-in flow settings: this Firebase app, the email provider list
                    // and the R.style.FirebaseUI theme.
                    final FlowParameters flowParameters = new FlowParameters(app.getName(), providers, null, R.style.FirebaseUI, -1, null, null, true, true, false, false, false, null, null, null);

                    Intent intent = HelperActivityBase.createBaseIntent(appContext, KickoffActivity.class, flowParameters);
                    // The result comes back through loginLauncher and onSignInResult.
                    this.loginLauncher.launch(intent, null);
                }
            } else {
                this.showLoginButton();
            }
        }

    }

    /**
     * Moves the whole task to the background instead of finishing this activity, so pressing Back
     * leaves the login state in place.
     */
    @Override
    public void onBackPressed() {
        this.moveTaskToBack(true);
    }

    /**
     * Applies the theme and background colour held by the application object before the layout is
     * inflated, finds the views, loads preferences and, on a fresh start only, sets up the login
     * state. The automatic login itself is started in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        int backgroundColour = ((InitialiseSumUpComponents) getApplication()).backgroundColour;
        int themeResId = ((InitialiseSumUpComponents) getApplication()).theme;
        // setTheme must be called before super.onCreate and setContentView, or the inflated views
        // would not use the chosen theme.
        this.setTheme(themeResId);
        this.getWindow().getDecorView().setBackgroundColor(backgroundColour);
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.fadein, R.anim.nothing);
        this.setContentView(R.layout.activity_main);
        View decorView = this.getWindow().getDecorView();
        // Sticky immersive full-screen mode
        decorView.setSystemUiVisibility(5894);
        decorView.setOnSystemUiVisibilityChangeListener(new MainActivityImmersiveListener(this));
        Log.i("ConnectivityCheck", "onCreate Called");
        this.loginButton = this.findViewById(R.id.btn_login);
        this.loadingBar = this.findViewById(R.id.progressBar);
        this.noAccountText = this.findViewById(R.id.noAccountLink);
        this.wifiText = this.findViewById(R.id.WifiText);
        this.wifiSettingsButton = this.findViewById(R.id.btn_wifisettings);
        this.logoImage = this.findViewById(R.id.easyDonateLogo);
        // The dark theme gets a white logo, so the logo stays visible on a dark background.
        if (themeResId == R.style.AppThemeDark) {
            this.logoImage.setImageResource(R.drawable.easydonatelogo1_white);
        }


        this.settingsPrefs = this.getSharedPreferences("Settings", MODE_PRIVATE);
        this.userReportingId = this.settingsPrefs.getString("UserReportingID", "NotSet");

        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The managed-device flag and its ID come from the default preference store, not from
        // Settings.
        this.managedDevice = this.defaultPrefs.getBoolean("managed_device", false);
        this.anyDeskId = this.defaultPrefs.getString("managed_device_ID", "Unknown AnyDesk ID");

        // savedInstanceState is null only on a fresh launch. When the activity is recreated, the
        // delay timer is not posted again and the flags are not reset here.
        if (savedInstanceState == null) {
            if (this.managedDevice) {
                // After 60000 ms (one minute), loginDelayRunnable marks the login as delayed and
                // emails an admin. goToNextScreen cancels it if login finishes first.
                this.handler.postDelayed(this.loginDelayRunnable, 60000L);
                Log.i("ConnectivityCheck", "Managed Device");
                this.noAccountText.setVisibility(View.INVISIBLE);
            }

            this.appendLog("Login process started");
            Log.i("ConnectivityCheck", "Application Started - Login Process Starting");
            this.loginScreenShown = false;
            this.sumUpCheckInProgress = false;
            this.sumUpLoginInProgress = false;
        } else {
            Log.i("ConnectivityCheck", "Login Activity already started");
        }

    }


    /**
     * Sets the fade-out animation to use when this screen goes away.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

    /**
     * Re-applies immersive mode, which the system can drop while the activity is in the
     * background. It then tries an automatic login, but only when no check or SumUp login has
     * started.
     */
    @Override
    public void onResume() {
        super.onResume();
        View decorView = this.getWindow().getDecorView();
        decorView.setSystemUiVisibility(5894);
        decorView.setOnSystemUiVisibilityChangeListener(new MainActivityImmersiveListener(this));

        Log.i("ConnectivityCheck", "onResume Called");
        if (!this.sumUpLoginStarted && !this.sumUpCheckInProgress && !this.sumUpLoginInProgress) {
            String logInStatus = this.settingsPrefs.getString("LogInStatus", "defaultValue");
            // loginScreenShown separates the first resume after onCreate from later ones; only
            // later resumes are logged.
            if (this.loginScreenShown) {
                this.appendLog("Login screen resumed");
            }
            this.loginScreenShown = true;
            // An automatic login runs if SumUp still has a session, or if the stored status says
            // LoggedIn. After a logout it is left to the user.
            if (SumUpAPI.isLoggedIn()) {
                this.checkInternetAndLogin();
            } else if ("LoggedIn".equals(logInStatus)) {
                this.checkInternetAndLogin();
            } else if (this.logText == null || !this.logText.contains("Not attempting to login automatically as previously logged out.")) {
                this.appendLog("Not attempting to login automatically as previously logged out.");
            }
        }
    }

    /**
     * Ends the login flow: cancels the delay timer, sends a recovery email if the previous
     * start-up was delayed, opens the next screen and finishes this activity.
     */
    public final void goToNextScreen() {
        this.handler.removeCallbacks(this.loginDelayRunnable);
        this.appendLog("Logged in Successfully.");
        // The flag is cleared before the email is sent, so the recovery message goes out only once
        // for each delay.
        if (this.settingsPrefs.getBoolean("LoginDelayDetected", false)) {
            SharedPreferences.Editor editor = this.settingsPrefs.edit();
            editor.putBoolean("LoginDelayDetected", false);
            editor.apply();
            this.sendAdminEmail(this.anyDeskId + ": Login Succeeded After Delay");
        }

        // Without a reporting ID, the user first has to enter a name. With one, the home page
        // opens directly.
        if (this.userReportingId.equals("NotSet")) {
            Intent intent = new Intent(this, EnterName.class);
            this.startActivity(intent);
        } else {
            Intent intent = new Intent(this, HomePage.class);
            this.startActivity(intent);
        }

        // finish() removes this screen from the back stack, so pressing Back on the next screen
        // does not come back here.
        this.finish();
    }

    /**
     * Writes a login record only for manual logins, those with loginRequested set to "Yes". In
     * every case it then calls goToNextScreen.
     */
    public final void recordLogin() {
        if (this.loginRequested.equals("Yes")) {
            String loginType;
            // Any status other than "Trial", including "Full", is recorded as "Licenced".
            if (!this.licenceStatus.equals("Trial")) {
                loginType = "Licenced";
            } else {
                loginType = "Trial";
            }
            // The Firebase user's name, email and UID are read here, so a user must be signed in
            // by the time this runs.
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            String firebaseUserDisplayName = firebaseUser.getDisplayName();
            String firebaseUserEmail = firebaseUser.getEmail();
            String firebaseUserUID = firebaseUser.getUid();
            Map<String, Object> firebaseGlobalLoginData = new HashMap<>();
            firebaseGlobalLoginData.put("FirebaseUserDisplayName", firebaseUserDisplayName);
            firebaseGlobalLoginData.put("FirebaseUserEmail", firebaseUserEmail);
            // The record is stored at Logins/<Licenced or Trial>/<merchant code>/<user UID>, so
            // each user has one document per merchant that is overwritten on every manual login.
            Task<Void> task = this.firestore.collection("Logins").document(loginType).collection(this.merchantCode).document(firebaseUserUID).set(firebaseGlobalLoginData);
            // Both success and failure go on to the next screen, so a failed login record never
            // blocks the user.
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener() {
                @Override
                public void onSuccess(Object result) {
                    MainActivity.this.goToNextScreen();
                }
            });
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    MainActivity.this.goToNextScreen();
                }
            });
        } else {
            this.goToNextScreen();
        }

    }

    /**
     * Runs the network and internet checks on a new thread, because the HTTP probe must not run on
     * the main thread. It then opens the SumUp login screen on the UI thread, or shows the login
     * controls with a message. Every branch resets sumUpCheckInProgress.
     */
    public final void checkInternetAndLogin() {
        // Set before the thread starts, so an onResume that runs in the meantime will not start a
        // second check.
        this.sumUpCheckInProgress = true;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The check for a network link comes first. If there is no link, the HTTP probe is
                // skipped and a message is shown straight away.
                if (MainActivity.isNetworkAvailable(MainActivity.this)) {
                    MainActivity.this.runOnUiThread(new MainActivityViewsUpdater(MainActivity.this));

                    try {
                        URL url = new URL("https://connectivitycheck.gstatic.com/generate_204");
                        HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                        urlc.setRequestProperty("User-Agent", "Android");
                        urlc.setRequestProperty("Connection", "close");
                        // The connect and read timeouts of 5000 ms cap how long a dead connection
                        // or a server that never answers can stall the check.
                        urlc.setConnectTimeout(5000);
                        urlc.setReadTimeout(5000);
                        urlc.connect();
                        // Only an HTTP 204 with an empty body counts as online. A network that
                        // returns a 200 page or a redirect instead fails this test and is treated
                        // as having no internet.
                        boolean noContent = urlc.getResponseCode() == 204 && urlc.getContentLength() == 0;
                        urlc.disconnect();
                        if (noContent) {
                            MainActivity.this.appendLog("Internet connection OK. Attempting to login to SumUp.");
                            Log.i("ConnectivityCheck", "Connected to the Internet. Attempting to login to SumUp.");
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A second check that arrives while SumUp login is still open
                                    // only logs, so the login screen is never opened twice.
                                    if (!MainActivity.this.sumUpLoginInProgress) {
                                        Log.i("ConnectivityCheck", "Starting SumUp Login");
                                        String affiliateKey = MainActivity.this.getString(R.string.sumup_affiliate_key);
                                        SumUpLogin sumUpLogin = SumUpLogin.builder(affiliateKey).build();
                                        // Request code 1 links this launch to the requestCode == 1
                                        // branch of onActivityResult.
                                        SumUpAPI.openLoginActivity(MainActivity.this, sumUpLogin, 1);
                                        MainActivity.this.sumUpLoginStarted = Boolean.TRUE;
                                        MainActivity.this.sumUpLoginInProgress = true;
                                    } else {
                                        Log.i("ConnectivityCheck", "Another SumUp Login already in progress");
                                    }

                                    // This reset happens on the UI thread, after the login
                                    // decision has been made.
                                    MainActivity.this.sumUpCheckInProgress = false;
                                }
                            });
                            return;
                        }

                        // The probe ran but did not get the expected answer. The controls come
                        // back so the user can try again or open Wi-Fi settings.
                        MainActivity.this.appendLog("No Internet Connection");
                        MainActivity.showMessage(MainActivity.this, "No Internet connection is available. Please check your connection and try again.");
                        Log.i("ConnectivityCheck", "No Internet Connection");
                        MainActivity.this.showLoginButton();
                        MainActivity.this.sumUpCheckInProgress = false;
                    } catch (IOException e) {
                        MainActivity.this.appendLog("Error checking internet connection");
                        MainActivity.showMessage(MainActivity.this, "Error checking Internet connection. Please check your connection and try again.");
                        Log.e("ConnectivityCheck", "Error checking internet connection", e);
                        MainActivity.this.showLoginButton();
                        MainActivity.this.sumUpCheckInProgress = false;
                    }
                } else {
                    MainActivity.this.appendLog("No network available!");
                    MainActivity.showMessage(MainActivity.this, "No connection available. Please connect to a Wifi or cellular connection.");
                    Log.w("ConnectivityCheck", "No network available!");
                    MainActivity.this.showLoginButton();
                    MainActivity.this.sumUpCheckInProgress = false;
                }

            }
        })).start();
    }

    /**
     * Adds a line stamped with the date and time to both the plain-text and the HTML log. The
     * first call also writes a header with the charity name and the managed-device ID, plus a note
     * if the previous start-up was delayed.
     */
    public final void appendLog(String logEntry) {
        Date date = new Date();
        // The pattern ends in a space, which separates the stamp from the entry text.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss ", Locale.UK);
        String dateStamp = sdf.format(date);
        // Whether the header has been written is decided by logText alone. logHtml is always
        // written together with it, so both logs stay in step.
        if (this.logText != null && !this.logText.isEmpty()) {
            this.logText = this.logText + "\n" + dateStamp + logEntry;
            this.logHtml = this.logHtml + "<br>\n" + dateStamp + logEntry;
        } else {
            // The charity name comes from Settings and shows as "Charity Name Not Set" when that
            // key is absent.
            String charityName = this.settingsPrefs.getString("CharityName", "Charity Name Not Set");
            this.logText = "Charity Name: " + charityName + "\nAnyDesk ID: " + this.anyDeskId + "\n\nLog Information:\n" + dateStamp + logEntry;
            this.logHtml = "\n<b>Charity Name:</b> " + charityName + "<br>\n<b>AnyDesk ID:</b> <a href=\"anydesk:" + this.anyDeskId + "\">" + this.anyDeskId + "</a><br><br>\n\n<b>Log Information:</b><br>\n" + dateStamp + logEntry;
            // The note about a delayed start is added only to the header, so it appears once in
            // each log.
            boolean loginDelay = this.settingsPrefs.getBoolean("LoginDelayDetected", false);
            if (loginDelay) {
                this.logText = this.logText + "\n" + dateStamp + "Login was delayed on previous startup";
                this.logHtml = this.logHtml + "<br>\n" + dateStamp + "Login was delayed on previous startup";
            }
        }

    }

    /**
     * Can be called from any thread, since it posts its view changes to the UI thread. It shows
     * every control needed to retry, apart from the "no account" link on managed devices.
     */
    public final void showLoginButton() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.loginButton.setVisibility(View.VISIBLE);
                MainActivity.this.loadingBar.setVisibility(View.INVISIBLE);
                if (!MainActivity.this.managedDevice) {
                    MainActivity.this.noAccountText.setVisibility(View.VISIBLE);
                }

                MainActivity.this.wifiSettingsButton.setVisibility(View.VISIBLE);
                MainActivity.this.wifiText.setVisibility(View.VISIBLE);
                MainActivity.this.logoImage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Created while the activity is being built on the main thread, so the delayed runnables it
     * posts run on the main thread.
     */
    public final Handler handler = new Handler();
    /**
     * Runs when login has taken longer than a minute. It saves the delay flag for goToNextScreen
     * and appendLog, and tries to email an admin. Until an email succeeds, it posts itself again
     * every 60000 ms.
     */
    public final Runnable loginDelayRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is saved first, so the delay is remembered even if the email is never sent.
            SharedPreferences.Editor editor = MainActivity.this.settingsPrefs.edit();
            editor.putBoolean("LoginDelayDetected", true);
            editor.apply();
            // Only the network link is checked here, not real internet access. If the send then
            // fails, the failure handler below tries again.
            if (MainActivity.isNetworkAvailable(MainActivity.this)) {
                Task<String> task = MainActivity.this.sendAdminEmail(MainActivity.this.anyDeskId + ": Login Delayed");
                task.addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.e("ConnectivityCheck", "Error sending login delay email: " + task.getException());
                            // A failed send schedules another attempt a minute later, so a lasting
                            // failure leads to one attempt each minute.
                            MainActivity.this.handler.postDelayed(MainActivity.this.loginDelayRunnable, 60000L);
                        } else {
                            String emailStatus = task.getResult();
                            Log.i("ConnectivityCheck", "Login delay email status: " + emailStatus);
                        }
                    }
                });
            } else {
                // With no network link, the send is not attempted and the same one-minute retry is
                // scheduled.
                MainActivity.this.handler.postDelayed(MainActivity.this.loginDelayRunnable, 60000L);
                Log.e("ConnectivityCheck", "Unable to send login delay email due to no network");
            }
        }
    };
}
