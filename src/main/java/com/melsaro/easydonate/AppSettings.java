/*
 * Settings screen for a logged-in merchant. onCreate opens the private "Settings" preferences file
 * and hides the home-page button when both fee flags are off. It also hides the admin button
 * unless the launching intent carries the ADMIN reference. Each onResume rereads the settings-lock
 * PIN and kiosk flag, reapplies full-screen flags, and either shows the merchant code or sends the
 * user to MainActivity when SumUpAPI reports no login. refreshKioskState fills kioskPin and
 * kioskDeviceEnabled, which KioskModeOptions and LogoutNow read, so it must have run before either
 * handler. Logout resets stored login state and reloads application settings, then signs out of
 * identity providers unless the device is flagged as a kiosk.
 */
package com.melsaro.easydonate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.fenvevo.merchant.reader.api.SumUpAPI;

import com.google.android.gms.common.api.GoogleApiClient;

import com.google.firebase.FirebaseApp;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.GoogleSignOutContinuation;
import com.firebase.ui.auth.SignOutContinuation;

import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.common.internal.Preconditions;

import googlesignin.SignOutCall;

import java.util.Date;
import java.util.Set;

import app.listeners.AppSettingsSuccessCallback;

import app.listeners.AppSettingsUiListener;

import com.google.android.gms.common.GoogleApiAvailability;

import com.google.android.gms.auth.api.credentials.Credentials;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.firebase.auth.FirebaseUser;

public class AppSettings extends AppCompatActivity {
    /**
     * Index into the home_activities array for the SetHomePage dialog; seeded from HomePageInt
     * each time the dialog opens, and stored only when OK is pressed.
     */
    public int selectedHomePage;
    /**
     * Copy of the kiosk_device flag, refreshed by refreshKioskState; when true, logout skips
     * identity sign-out and the option to disable the settings lock is not offered.
     */
    public boolean kioskDeviceEnabled = false;

    /**
     * Opened in onCreate; every handler that edits preferences relies on onCreate having run
     * first.
     */
    public SharedPreferences prefs;
    /**
     * PIN as last read by refreshKioskState; the string NotSet or an empty value means no lock is
     * configured.
     */
    public String kioskPin;

    public static final int defaultValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades this screen in; onPause pairs it with a fade out.
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_app_settings);

        View decorView = getWindow().getDecorView();
        //prevent navigation bar
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        // System UI flags can be cleared while the screen is away, so onResume sets the same flags
        // and listener again.
        decorView.setOnSystemUiVisibilityChangeListener(new AppSettingsUiListener(this));

        Intent startingIntent = getIntent();
        // Null when the intent has no REFERENCE extra; only the exact value ADMIN keeps the admin
        // button visible.
        String ActivityReference = startingIntent.getStringExtra("REFERENCE");

        // CustomAmount reads the same "Settings" file, so key names must match there.
        prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        // Both flags default to false, so with nothing stored the home page button is hidden.
        boolean MemberFeesEnabled = prefs.getBoolean("MemberFeesEnabled", false);
        boolean StudentFeesEnabled = prefs.getBoolean("StudentFeesEnabled", false);

        //hide set home page button if neither member nor student fees are enabled
        if (!MemberFeesEnabled && !StudentFeesEnabled) {
            Button SetHomePageButton = findViewById(R.id.btn_setHomepage);
            SetHomePageButton.setVisibility(View.GONE);
        }

        //hide the admin settings button unless the starting intent carries the ADMIN reference
        if (!(ActivityReference != null && ActivityReference.equals("ADMIN"))) {
            Button AdminSettings = findViewById(R.id.btn_adminMenu);
            AdminSettings.setVisibility(View.GONE);
        }

        //hide footer buttonsLayout
        LinearLayout leftFooterButtonsLayout = findViewById(R.id.leftFooterButtonsLayout);
        leftFooterButtonsLayout.setVisibility(View.GONE);

        //hide footer buttonsLayout
        LinearLayout rightFooterButtonsLayout = findViewById(R.id.rightFooterButtonsLayout);
        rightFooterButtonsLayout.setVisibility(View.GONE);

    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs before the login check so kioskPin and the lock button's label are current even
        // when the user is redirected.
        refreshKioskState();

        View decorView = getWindow().getDecorView();
        //prevent navigation bar
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new AppSettingsUiListener(this));

        //check user is still logged in
        if (!SumUpAPI.isLoggedIn()) {
            // This screen is not finished here, so it stays on the back stack beneath
            // MainActivity.
            startActivity(new Intent(AppSettings.this, MainActivity.class));

        } else {
            //show the merchant code
            String CharityReferenceNumber = SumUpAPI.getCurrentMerchant().getMerchantCode();
            TextView CharityRefText = findViewById(R.id.CharityID);
            CharityRefText.setText(getString(R.string.merchant_ID) + " " + CharityReferenceNumber);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes this screen; the whole task moves to the background with this activity
        // kept as it was.
        moveTaskToBack(true);
    }

    public void ChangeName(View v) {
        startActivity(new Intent(AppSettings.this, EnterName.class));
    }

    public void SetHomePage(View v) {
        // The stored HomePageInt is an index into this array, so the array must keep its order or
        // saved choices will point at different pages.
        final String[] HomeActivitiesArray = getResources().getStringArray(R.array.home_activities);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Default Page");

        // Default 0 preselects the first entry when nothing has been saved.
        selectedHomePage = prefs.getInt("HomePageInt", 0);
        builder.setSingleChoiceItems(HomeActivitiesArray, selectedHomePage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping an item only updates the field; nothing is stored until OK, and Cancel
                // leaves the saved value as it was.
                selectedHomePage = which;
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("HomePageInt", selectedHomePage);
                editor.apply();
            }
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void PaymentSettings(View v) {
        // The 3 is the request code; onActivityResult only forwards to the superclass, so the
        // result is not examined here.
        SumUpAPI.openPaymentSettingsActivity(this, 3);
    }

    public void WifiSettings(View v) {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public void ClearPaymentSettings(View v) {
        SumUpAPI.clearCardTerminalSettings();
        SumUpAPI.prepareForCheckout();
        Toast.makeText(this, getString(R.string.readercleared), Toast.LENGTH_LONG).show();
    }

    public void TransactionSettings(View v) {
        startActivity(new Intent(AppSettings.this, DonationSettings.class));
    }

    public void AdminSettings(View v) {
        startActivity(new Intent(AppSettings.this, AdminSettings.class));
    }

    public void ExitApp(View v) {
        // finishAffinity closes every activity in this task, then System.exit ends the process so
        // no in-memory state survives.
        finishAffinity();
        System.exit(0);
    }

    public void StartDonate(View v) {
        //Don't let user donate if firebase authentication check fails
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // Both a SumUpAPI login and a signed-in Firebase user are required; if either is missing
        // the user goes back to MainActivity.
        if (SumUpAPI.isLoggedIn() && firebaseUser != null) {
            //record when the SumUp step was completed
            Date currentDate = new Date();
            // Stored as epoch milliseconds under TimeSumUpCompleted in the Settings file.
            long timestamp1 = currentDate.getTime();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("TimeSumUpCompleted", timestamp1);
            editor.apply();

            startActivity(new Intent(this, HomePage.class));
        } else {
            startActivity(new Intent(AppSettings.this, MainActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
    }

    public void LogoutNow(View v) {
        //logout of sumUp
        SumUpAPI.logout();

        //clear app preferences on logout
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LogInStatus","LoggedOut"); //important to set login status
        // Putting null for a key removes it from SharedPreferences.
        editor.putString("UserReportingID", null);
        editor.remove("customTheme");
        editor.remove("customBackgroundColour");
        // apply() updates the in-memory preferences at once and writes to disk later, so
        // loadSettings below already sees these values.
        editor.apply();

        //reset app for logged out state
        InitialiseSumUpComponents initializer = (InitialiseSumUpComponents) getApplication();
        // The cast throws ClassCastException if the application object is not an
        // InitialiseSumUpComponents.
        initializer.loadSettings();

        // Kiosk-flagged devices skip identity sign-out and go straight to MainActivity.
        if (!kioskDeviceEnabled) {
            Set<String> providers = AuthUI.SUPPORTED_PROVIDERS;
            AuthUI authUI = AuthUI.getInstance(FirebaseApp.getInstance());
            int versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            //sign out of Google only when Play services are available
            boolean playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0;
            if (!playServicesAvailable) {
                Log.w("AuthUI", "Google Play services not available during signOut");
            }
            Task googleSignOutTask;
            if (playServicesAvailable) {
                GoogleApiClient apiClient = Credentials.getClient(this).asGoogleApiClient();
                Preconditions.checkNotNull(apiClient, "client must not be null");
                // Without Play services an already-completed task is used instead, so the whenAll
                // below can still complete.
                googleSignOutTask = PendingResultUtil.toVoidTask(apiClient.execute(new SignOutCall(apiClient)));
            } else {
                googleSignOutTask = Tasks.forResult(null);
            }
            // This continuation is attached to the Google task on its own; its resulting task is
            // not part of the whenAll below.
            googleSignOutTask.continueWith(new GoogleSignOutContinuation(authUI));
            // Waits for both provider sign-out and Google sign-out, runs SignOutContinuation, then
            // hands completion to AppSettingsSuccessCallback with this activity.
            Tasks.whenAll(authUI.signOutIdps(this), googleSignOutTask)
                    .continueWith(new SignOutContinuation(authUI))
                    .addOnCompleteListener(new AppSettingsSuccessCallback(this));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    public void KioskModeOptions(View v) {
        // With a real PIN a dialog offers change, disable or cancel; with NotSet or empty, SetPin
        // opens directly to create one. This relies on refreshKioskState having set kioskPin.
        if (!kioskPin.equals("NotSet") && !TextUtils.isEmpty(kioskPin)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Settings Lock Options");
            builder.setMessage("Choose an option");

            builder.setPositiveButton("Change Settings Lock Pin", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(AppSettings.this, SetPin.class);
                    startActivity(intent);
                }
            });

            // Disabling is not offered on kiosk-flagged devices, so the lock cannot be removed
            // there from this screen.
            if (!kioskDeviceEnabled) {
                builder.setNegativeButton("Disable Settings Lock", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //remove kiosk pin
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("KioskPin", "NotSet");
                        editor.apply();
                        Toast.makeText(AppSettings.this, getString(R.string.pinremoved), Toast.LENGTH_LONG).show();
                        // Rereads the PIN so kioskPin and the button label reflect the removal
                        // without leaving the screen.
                        refreshKioskState();
                    }
                });
            }

            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();

        } else {
            Intent intent = new Intent(AppSettings.this, SetPin.class);
            startActivity(intent);
        }
    }

    public final void refreshKioskState() {
        // getString returns NotSet when the key was never written, so a fresh install counts as
        // unlocked.
        kioskPin = prefs.getString("KioskPin", "NotSet");
        if (!kioskPin.equals("NotSet") && !TextUtils.isEmpty(kioskPin)) {
            ((Button) findViewById(R.id.btn_kiosk_options)).setText(getString(R.string.disable_kiosk_button));
        } else {
            ((Button) findViewById(R.id.btn_kiosk_options)).setText(getString(R.string.enable_kiosk_button));
        }

        // Read from the default preferences file, which is a different file from the Settings one
        // used above.
        kioskDeviceEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("kiosk_device", false);
    }
}
