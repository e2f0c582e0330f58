package com.melsaro.easydonate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.fenvevo.merchant.reader.api.SumUpAPI;

import imageloader.ImageLoadListener;
import imageloader.ImageLoader;
import imageloader.ImageRequest;

import app.listeners.DonateMainExitListener;
import app.listeners.DonateMainUiListener;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class DonateMain extends AppCompatActivity {

    public static SharedPreferences prefs;

    public boolean logoReduced = false;
    public boolean logoShown = false;

    public String amount1;
    public String amount2;
    public String amount3;
    public String amount4;
    public String amount5;
    public String amount6;
    public String amount7;
    public String amount8;
    public String selectedAmount;
    public String optionalContribution;
    public String adminPercent;
    public String adminFixedAmount;
    public String sumUpChargePercent;
    public boolean adminFeeEnabled;

    public boolean adminFeeDialogShowing;

    public static final Handler handler = new Handler();

    public boolean memberFeesEnabled;
    public boolean studentFeesEnabled;
    public int homePageMode;
    public Boolean navigationStarted;
    public Boolean multipleDonationTypes;
    public Dialog adminFeeDialog;
    public int dialogWidth;

    /**
     * 60 seconds with no restart returns to HomePage. The ticks do nothing; only onFinish acts.
     */
    public final CountDownTimer inactivityTimer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            // The handler and task are static, so a queued prepare outlives this activity. It is
            // removed before leaving for another page.
            handler.removeCallbacks(prepareReaderTask);

            Intent intent = new Intent(DonateMain.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DonateMain.this.inactivityTimer.cancel();

            DonateMain.this.startActivity(intent);
        }
    }.start();

    /**
     * Reads the static prefs, so onCreate must have assigned it before this runs. The stored time
     * lets onResume skip a second prepare within two minutes.
     */
    public static final Runnable prepareReaderTask = new Runnable() {
        @Override
        public void run() {
            SumUpAPI.prepareForCheckout();
            long time = new Date().getTime();
            SharedPreferences.Editor edit = DonateMain.prefs.edit();
            edit.putLong("TimeSumUpPrepared", time);
            edit.apply();
            Log.i("SumUpPrepare", "Preparing reader from Donation Page");
        }
    };

    public void MenuButton(View view) {
        // A single guard for every way off this page, so double taps open only one activity. It is
        // a Boolean object, set to false in onCreate before any click can arrive, and cleared
        // again in onResume.
        if (!navigationStarted) {
            navigationStarted = true;
            handler.removeCallbacks(prepareReaderTask);
            inactivityTimer.cancel();
            //Check if app settings have password set
            String appinit_pin = prefs.getString("KioskPin", "NotSet");
            // A missing key reads as "NotSet", and both that and an empty string mean no PIN, so
            // settings open directly.
            if (appinit_pin.equals("NotSet") || TextUtils.isEmpty(appinit_pin)) {
                startActivity(new Intent(DonateMain.this, AppSettings.class));
            } else {
                startActivity(new Intent(DonateMain.this, PinEntry.class));
            }
        }
    }

    public void MembershipFeeButton(View view) {
        if (!navigationStarted) {
            navigationStarted = true;
            handler.removeCallbacks(prepareReaderTask);
            inactivityTimer.cancel();
            String appinit_pin = prefs.getString("MemberFeePassword", "NotSet");
            if (appinit_pin.equals("NotSet") || TextUtils.isEmpty(appinit_pin)) {
                startActivity(new Intent(DonateMain.this, MemberFeeMain.class));
            } else {
                startActivity(new Intent(DonateMain.this, MembershipPasswordEntry.class));
            }
        }
    }

    public void StudentFeeButton(View view) {
        if (!navigationStarted) {
            navigationStarted = true;
            handler.removeCallbacks(prepareReaderTask);
            inactivityTimer.cancel();
            String appinit_pin = prefs.getString("StudentFeeModulePassword", "NotSet");
            if (appinit_pin.equals("NotSet") || TextUtils.isEmpty(appinit_pin)) {
                startActivity(new Intent(DonateMain.this, StudentFeeMain.class));
            } else {
                startActivity(new Intent(DonateMain.this, StudentPasswordEntry.class));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless a fee module is enabled and homePageMode is not 0. This is the
        // exact opposite of the condition that hides the back button in onCreate.
        if ((memberFeesEnabled || studentFeesEnabled) && homePageMode != 0) {
            if (!navigationStarted) {
                navigationStarted = true;
                handler.removeCallbacks(prepareReaderTask);
                inactivityTimer.cancel();
                finish();
            }
        }
    }

    public void InfoButton(View view) {
        if (!navigationStarted) {
            navigationStarted = true;
            inactivityTimer.cancel();
            startActivity(new Intent(DonateMain.this, InfoActivity.class));
        }
    }

    public void BackButton(View view) {
        onBackPressed();
    }

    public void Button1Donate(View view) {
        if (!navigationStarted) {
            navigationStarted = true;
            selectedAmount = amount1;
            confirmAdminFee();
        }
    }

    public void Button2Donate(View view) {
        if (!navigationStarted) {
            navigationStarted = true;
            selectedAmount = amount2;
            confirmAdminFee();
        }
    }

    public void Button3Donate(View view) {
        if (!navigationStarted) {
            navigationStarted = true;
            selectedAmount = amount3;
            confirmAdminFee();
        }
    }

    public void Button4Donate(View view) {
        if (!navigationStarted) {
            navigationStarted = true;
            selectedAmount = amount4;
            confirmAdminFee();
        }
    }

    public void Button5Donate(View view) {
        if (!navigationStarted) {
            navigationStarted = true;
            selectedAmount = amount5;
            confirmAdminFee();
        }
    }

    public void Button6Donate(View view) {
        if (!navigationStarted) {
            navigationStarted = true;
            selectedAmount = amount6;
            confirmAdminFee();
        }
    }

    public void Button7Donate(View view) {
        if (!navigationStarted) {
            navigationStarted = true;
            selectedAmount = amount7;
            confirmAdminFee();
        }
    }

    public void Button8Donate(View view) {
        if (!navigationStarted) {
            navigationStarted = true;
            selectedAmount = amount8;
            confirmAdminFee();
        }
    }

    public void ButtonCustomDonate(View view) {
        if (!navigationStarted) {
            navigationStarted = true;
            Intent intent = new Intent(this, CustomAmount.class);
            inactivityTimer.cancel();
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Set the theme and background colour chosen in the application
        int night = ((InitialiseSumUpComponents) getApplication()).backgroundColour;
        // setTheme has to come before super.onCreate and setContentView so that the inflated views
        // use it.
        setTheme(((InitialiseSumUpComponents) getApplication()).theme);

        //Give the activity a background colour which matches the selected theme
        getWindow().getDecorView().setBackgroundColor(night);

        super.onCreate(savedInstanceState);
        //Fade in transition
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_donate_main);

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        decorView.setOnSystemUiVisibilityChangeListener(new DonateMainUiListener(DonateMain.this));

        //Allow a single navigation from this page
        navigationStarted = false;

        //initialize variables
        prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String charityNo = prefs.getString("CharityNo", getString(R.string.charity_number));
        String charityName = prefs.getString("CharityName", getString(R.string.charity_name));
        String donateText = prefs.getString("DonateText", getString(R.string.donate_text1));
        String donatePageHeader = prefs.getString("DonatePageHeader", getString(R.string.donate_header));
        String donateAmountHeader = prefs.getString("DonateAmountHeader", getString(R.string.donate_amount_header));
        homePageMode = prefs.getInt("HomePageInt", 0);

        //Get current SumUp credit card transaction charge amount
        sumUpChargePercent = prefs.getString("SumUpChargePercent", (getString(R.string.SumUpCharge)));
        //Get admin fee percentage
        adminPercent = prefs.getString("OptionalAdminPercent", "0");
        //Get fixed payment amount
        adminFixedAmount = prefs.getString("OptionalAdminFixedAmount", "0");
        //Check if the optional admin fee is activated
        adminFeeEnabled = prefs.getBoolean("OptionalAdminFeeEnabled", false);

        //If percentage and fixed amount fees are not set, use the sumup transaction charge (if the admin fee
        // is enabled, this will ensure the charity gets the full donation amount and a new total is
        // added on top of this depending on whether the donor chooses the admin fee contribution)
        if (adminPercent.equals("0") && adminFixedAmount.equals("0")) {
            // Only the exact text "0" counts as unset. A value such as "0.0" keeps its own value
            // and is not replaced by the charge.
            adminPercent = sumUpChargePercent;
        }

        //Get shared preference that determines if the optional admin fee will show on this device
        SharedPreferences setup_sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean optionalAdminFeeEnabled = setup_sharedPrefs.getBoolean("optional_admin_fees_enabled_device", true);
        if (!optionalAdminFeeEnabled) {
            // Both the stored setting and this per-device switch must allow the fee; the device
            // switch defaults to true.
            adminFeeEnabled = false;
        }

        memberFeesEnabled = prefs.getBoolean("MemberFeesEnabled", false);
        if (!memberFeesEnabled || homePageMode!= 0) {
            ImageButton membershipbtn = findViewById(R.id.MembershipFeeBtn);
            membershipbtn.setVisibility(View.GONE);
        }

        studentFeesEnabled = prefs.getBoolean("StudentFeesEnabled", false);
        if (!studentFeesEnabled || homePageMode != 0) {
            ImageButton studentbtn = findViewById(R.id.StudentFeeBtn);
            studentbtn.setVisibility(View.GONE);
        }

        TextView headerText = findViewById(R.id.pageHeader);
        headerText.setText(donatePageHeader);

        TextView backLayout = findViewById(R.id.backButtonLayout);
        // Hidden under the opposite of the onBackPressed condition, so the button is shown exactly
        // when back works.
        if ((!memberFeesEnabled && !studentFeesEnabled) || homePageMode == 0) {
            backLayout.setVisibility(View.GONE);
            TextView dummyBackLayout = findViewById(R.id.dummyBackButtonLayout);
            dummyBackLayout.setVisibility(View.GONE);
        }

        //Determine if the user has the option to select different project/ restricted donation types,
        // if not, take them straight to the gift aid screen
        multipleDonationTypes = prefs.getBoolean("MultipleDonationTypes", false);
        //Get shared preference that determines if the multiple types will show on this device
        Boolean multipletypes_donations_enabled = setup_sharedPrefs.getBoolean("multiple_donation_types_device", true);
        if (!multipletypes_donations_enabled) {
            // As with the admin fee, the per-device switch can only turn the feature off.
            multipleDonationTypes = false;
        }

        amount1 = getString(R.string.CurrencySign) + prefs.getString("Button1Amount", getString(R.string.DonateButton1));
        final Button Button1 = findViewById(R.id.btn_donate1);
        Button1.setText(amount1);

        amount2 = getString(R.string.CurrencySign) + prefs.getString("Button2Amount", getString(R.string.DonateButton2));
        final Button Button2 = findViewById(R.id.btn_donate2);
        Button2.setText(amount2);

        amount3 = getString(R.string.CurrencySign) + prefs.getString("Button3Amount", getString(R.string.DonateButton3));
        final Button Button3 = findViewById(R.id.btn_donate3);
        Button3.setText(amount3);

        amount4 = getString(R.string.CurrencySign) + prefs.getString("Button4Amount", getString(R.string.DonateButton4));
        final Button Button4 = findViewById(R.id.btn_donate4);
        Button4.setText(amount4);

        amount5 = getString(R.string.CurrencySign) + prefs.getString("Button5Amount", getString(R.string.DonateButton5));
        final Button Button5 = findViewById(R.id.btn_donate5);
        Button5.setText(amount5);

        amount6 = getString(R.string.CurrencySign) + prefs.getString("Button6Amount", getString(R.string.DonateButton6));
        final Button Button6 = findViewById(R.id.btn_donate6);
        Button6.setText(amount6);

        amount7 = getString(R.string.CurrencySign) + prefs.getString("Button7Amount", getString(R.string.DonateButton7));
        final Button Button7 = findViewById(R.id.btn_donate7);
        Button7.setText(amount7);

        amount8 = getString(R.string.CurrencySign) + prefs.getString("Button8Amount", getString(R.string.DonateButton8));
        final Button Button8 = findViewById(R.id.btn_donate8);
        Button8.setText(amount8);

        final TextView charityID_text = findViewById(R.id.CharityID);
        // A number equal to the resource default is treated as unset and shown as blank text.
        if (charityNo.equals(getString(R.string.charity_number))) {
            charityID_text.setText("");
        } else {
            charityID_text.setText(getString(R.string.charity_number_text) + " " + charityNo);
        }

        TextView f_donateText = findViewById(R.id.donateText1);
        f_donateText.setText(Html.fromHtml(donateText));

        TextView donateamountHeader = findViewById(R.id.donateamountHeader);
        donateamountHeader.setText(donateAmountHeader);

        boolean transaction_fee_charged = prefs.getBoolean("TxFeeShown", true);

        TextView f_txFee_donateText = findViewById(R.id.donateText2);

        //Show the tx fee message if the charity is being charged the fee, otherwise hide the text box
        if (!transaction_fee_charged) {
            View midDivider = findViewById(R.id.midDivider);
            f_txFee_donateText.setVisibility(View.GONE);
            midDivider.setVisibility(View.INVISIBLE);
        } else {
            // The transaction fee is charged (by default)
            //Show the transaction fee description (but allow it to be overridden by a shared preference setting)
            String defaultWarning = "<b>Please note:</b> " + charityName + " is charged a " +
                    sumUpChargePercent + "% transaction charge for card donations.";
            String txFeeDescription = prefs.getString("TxFeeCustomMessage", defaultWarning);
            f_txFee_donateText.setText(Html.fromHtml(txFeeDescription));
        }

        //Determine the dialog width depending on device resolution
        final TextView isPhone = findViewById(R.id.isPhoneLayout);
        final TextView istablet7 = findViewById(R.id.isTablet7Layout);
        final TextView istablet10 = findViewById(R.id.isTablet10Layout);

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        if (isPhone != null) {
            // The layout marker view that exists picks the share of screen width. Example: 1080 px
            // on a phone gives 972. If none exists, dialogWidth keeps its previous value, 0 on
            // first create.
            dialogWidth = (int) (screenWidth * 0.90);
        } else if (istablet7 != null) {
            dialogWidth = (int) (screenWidth * 0.75);
        } else if (istablet10 != null) {
            dialogWidth = (int) (screenWidth * 0.60);
        }

        final ImageView logoView = findViewById(R.id.charityLogo);
        // "none" means no logo; that path never adds the sizing listener.
        final String logoUrl = prefs.getString("LogoURL", "none");

        //If there is no logo URL then hide the logo view
        if (logoUrl.equals("none")) {
            logoView.setVisibility(View.GONE);
        } else {
            final ScrollView scrollView = findViewById(R.id.scrollView);
            // This listener runs after every layout pass, including the one caused by resizing the
            // logo. logoReduced limits shrinking to once, and logoShown limits loading to once.
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int imageViewHeight = logoView.getHeight();
                    // 48 dp turned into pixels. Example: at density 2.0 this is 96 px.
                    int logoIdealHeight = (int) ((getResources().getDisplayMetrics().density) * 48);
                    int screenHeight = scrollView.getHeight();
                    int contentHeight = scrollView.getChildAt(0).getHeight();
                    Log.i("Sizing", "Content Height: " + contentHeight + " Screen Height: " + screenHeight + " ImageView Height: " + imageViewHeight + " Minimum Image Height: " + logoIdealHeight);

                    //Check if the content of the scroll view fits on the screen and the logo has not been reduced yet
                    if ((scrollView.canScrollVertically(1) || scrollView.canScrollVertically(-1)) && !logoReduced) {
                        //Content does not fit on the screen. Use the screen height and contentHeight to
                        // determine how much to reduce logo view

                        //Determine the difference in screen height to content height
                        int heightDifference = contentHeight - screenHeight;

                        //Use the minimum logo height if removing the difference would make the logo smaller than that
                        if ((contentHeight - imageViewHeight) + logoIdealHeight >= screenHeight) {
                            // Even at the minimum height the content still does not fit, so the
                            // minimum is used rather than shrinking further. Example: content
                            // 1400, screen 1200, image 150, minimum 96: 1400 - 150 + 96 = 1346 ≥
                            // 1200.
                            ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
                            layoutParams.height = logoIdealHeight;
                            logoView.setLayoutParams(layoutParams);
                            logoReduced = true;
                            Log.i("Sizing", "Logo Reduced in size to minimum: " + logoIdealHeight);
                        } else {
                            //Only reduce the content height to minimum needed
                            int reducedImageViewHeight = imageViewHeight - heightDifference;

                            // Shrinks the logo by just the overflow. Example: content 1400, screen
                            // 1200, image 400, minimum 96: 1096 < 1200, so the height becomes 400
                            // - 200 = 200.
                            ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
                            layoutParams.height = reducedImageViewHeight;
                            logoView.setLayoutParams(layoutParams);
                            logoReduced = true;
                            Log.i("Sizing", "Logo Reduced in size to: " + reducedImageViewHeight);
                        }
                    } else if(!logoShown) {  //If view changes due to logo resize then make sure logo is not displayed again
                        // Content fits in the view
                        // Retrieve the logo and show it at the view's size
                        logoShown = true;
                        final String logoURL = logoUrl;
                        handler.post(new Runnable() {
                            // Posted so the size is read after the pending layout pass. The stored
                            // LogoWidth and LogoHeight are the view size at that moment. On error
                            // the view is hidden.
                            public void run() {
                                int width = logoView.getWidth();
                                int height = logoView.getHeight();
                                Log.i("Sizing", "Logo Shown. ImageView Height: " + height + " ImageView Width: " + width);

                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putInt("LogoWidth", width);
                                edit.putInt("LogoHeight", height);
                                edit.apply();

                                ImageRequest imageRequest = ImageLoader.get().load(logoURL);
                                imageRequest.options.resize(width, height);
                                imageRequest.centerInside();
                                imageRequest.into(logoView, new ImageLoadListener() {
                                    public void onError(Exception e) {
                                        logoView.setVisibility(View.GONE);
                                    }

                                    public void onSuccess() {
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped while another screen or app is in front; onResume starts it again.
        inactivityTimer.cancel();
        //Check if dialog is already showing
        if (adminFeeDialogShowing) {
            //If dialog is showing then try and dismiss it
            try {
                // Dismissed while pausing so the dialog does not outlive its window. Any exception
                // from dismiss is logged and ignored.
                adminFeeDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //Show fade out transition on leaving
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

    //On entry, preload the SumUp Card Reader
    public void onResume() {
        super.onResume();

        //Check that the SumUp and Firebase logins are still valid
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Either login missing sends the user to MainActivity. The queued prepare and the timer
        // are stopped first, so neither fires on the next screen.
        if (!SumUpAPI.isLoggedIn() || user == null) {
            //Logged out in background, kick back to login
            handler.removeCallbacks(prepareReaderTask);
            Intent intent = new Intent(this, MainActivity.class);
            inactivityTimer.cancel();
            startActivity(intent);
        } else {
            //Allow a single navigation from this page again
            navigationStarted = false;

            //Hide the system UI again
            View decorView = getWindow().getDecorView();
            // Applied again on each resume, since the flags set in onCreate do not survive leaving
            // the page and coming back.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            decorView.setOnSystemUiVisibilityChangeListener(new DonateMainUiListener(DonateMain.this));

            // The timer starts running as soon as the field is created. It is cancelled here and
            // restarted only when a back route exists: a fee module is enabled and homePageMode is
            // not 0. This is the same condition that onBackPressed uses.
            inactivityTimer.cancel();
            if ((memberFeesEnabled || studentFeesEnabled) && homePageMode != 0) {
                inactivityTimer.start();
            }

            long currentTime = new Date().getTime();
            long timeAppLoaded = prefs.getLong("TimeAppLoaded", currentTime);
            long timeSumUpCompleted = prefs.getLong("TimeSumUpCompleted", 0);
            // A missing TimeAppLoaded counts as now, so the hour limit is never reached. A missing
            // TimeSumUpPrepared counts as 0, which is always over two minutes old, so the reader
            // gets prepared.
            long timeSumUpPrepared = prefs.getLong("TimeSumUpPrepared", 0);

            // Clears any prepare still queued from an earlier resume before deciding again. After
            // this, 3600000 ms (one hour) since TimeAppLoaded ends the session. Otherwise the
            // reader is prepared only if a transaction completed after the last prepare, or the
            // last prepare is over 120000 ms (two minutes) old.
            handler.removeCallbacks(prepareReaderTask);

            //Check if more than an hour has elapsed since application opened
            if((timeAppLoaded + 3600000) <= currentTime) {
                //If the application has been open for more than an hour, then do not prepare reader
                // for transaction, just restart the application

                //Stop inactivity timer
                inactivityTimer.cancel();

                //Check if app settings have password set. If so, just kill the app
                String appinit_pin = prefs.getString("KioskPin", "NotSet");
                if (appinit_pin.equals("NotSet") || TextUtils.isEmpty(appinit_pin)) {
                    //Show a dialog asking the user to re-open the application
                    AlertDialog.Builder builder = new AlertDialog.Builder(DonateMain.this);
                    builder.setMessage("Application timed out. Please re-open the application");
                    builder.setCancelable(false);
                    builder.setPositiveButton("EXIT", new DonateMainExitListener(DonateMain.this));
                    builder.show();
                } else {
                    //Kill the app when resumed if the device is in kiosk mode
                    finishAffinity();
                    // With a PIN set the device is treated as a kiosk, so the process ends instead
                    // of showing a dialog that asks the user to reopen the app.
                    System.exit(0);
                }
            } else {
                //Prepare the reader to take a transaction from this page, unless it was prepared
                // within the last 2 minutes and no transaction has completed since.
                if (timeSumUpCompleted > timeSumUpPrepared || ((currentTime - timeSumUpPrepared) > 120000)) {
                    //Calculate the timer value minus the time elapsed since last transaction completed
                    long timedDelay = (8000 - (currentTime - timeSumUpCompleted));
                    // The prepare is held until 8 seconds have passed since the last completed
                    // transaction. Example: completed 3000 ms ago gives a 5000 ms delay. Completed
                    // 10 s ago, or never (stored as 0), gives a negative value, so the task is
                    // posted at once.
                    if (timedDelay > 0) {
                        handler.postDelayed(prepareReaderTask, timedDelay);
                    } else {
                        handler.post(prepareReaderTask);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches not used by a child view reach here. A restart happens only while resumed,
        // so a touch during leaving does not start the timer again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            inactivityTimer.cancel();
            boolean isDisplayed = getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
            if (isDisplayed && (memberFeesEnabled || studentFeesEnabled) && homePageMode != 0) {
                inactivityTimer.start();
            }
        }
        return super.onTouchEvent(event);
    }

    public final void confirmAdminFee() {
        if (!adminFeeEnabled) {
            //If the optional admin fee is not enabled, take the user directly to the next page
            optionalContribution = "0";
            openNextPage();
        } else {
            //Allow the amount buttons to be pressed again while the dialog is open
            navigationStarted = false;

            // navigationStarted was cleared just above because Yes and No call openNextPage
            // without checking it. This flag tells onPause there is a dialog to dismiss.
            adminFeeDialogShowing = true;

            //The amount to be paid by the user
            double paymentTotal = Double.parseDouble(selectedAmount.replace(getString(R.string.CurrencySign), "").replace(",", ""));
            //The calculated admin fee on top of the amount that also needs to be paid
            double finalOptionalContribution = ((paymentTotal / (100 - Double.parseDouble(adminPercent))) * 100) - paymentTotal;
            //Add the fixed payment amount to the calculated admin fee (this can be 0 but needs to be added if set)
            double fixedPayment = Double.parseDouble(adminFixedAmount);
            // The percentage line above grosses the donation up so that taking adminPercent off
            // the new total leaves the original amount, and keeps only the part added on top. The
            // fixed amount then goes on top of that. Example: 10.00 at 2.5% gives 10 / 97.5 * 100
            // = 10.2564, a contribution of 0.2564, and 10.2564 less 2.5% is 10.00 again; a fixed
            // 0.20 makes it 0.4564.
            finalOptionalContribution += fixedPayment;

            //Display the finalOptionalContribution to 2 d.p.
            final String optionalContributionFormated = String.format(Locale.UK, "%.2f", finalOptionalContribution);

            //The amount being donated to the charity by the customer
            double donationTotal = paymentTotal + finalOptionalContribution;
            // Locale.UK gives a point as the decimal mark and no grouping, so the text can be
            // parsed again later. Total and contribution are each rounded from the unrounded
            // values, so 10.2564 shows as "10.26" and 0.2564 as "0.26".
            final String donationTotalFormatted = String.format(Locale.UK, "%.2f", donationTotal);

            //Create dialog message based on if the % admin fee is equal to the SumUp tx % charge or not
            //If adminPercent and fixedPayments are both 0, then these have not been manually set in
            // the charity app settings and will therefore be initialised to the transaction charge.
            //By default the charity will then not be taking an admin fee contribution and alternative
            // messaging should therefore be used.
            String adminFeedDialogMessage;
            if (adminPercent.equals(sumUpChargePercent) && adminFixedAmount.equals("0")) {
                adminFeedDialogMessage = getString(R.string.AdminFeeMessage) + " <b>" +
                        getString(R.string.CurrencySign) + optionalContributionFormated +
                        "</b> " + getString(R.string.AdminFeeMessage1txonly);
            } else {
                adminFeedDialogMessage = getString(R.string.AdminFeeMessage) + " <b>" +
                        getString(R.string.CurrencySign) + optionalContributionFormated +
                        "</b> " + getString(R.string.AdminFeeMessage1);
            }

            //Show the confirmation dialog to the user
            adminFeeDialog = new Dialog(this);
            adminFeeDialog.setContentView(R.layout.dialog_adminfee);
            adminFeeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Window window = adminFeeDialog.getWindow();
            Objects.requireNonNull(window);
            window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView messageText = adminFeeDialog.findViewById(R.id.adminfeemessage);
            messageText.setText(Html.fromHtml(adminFeedDialogMessage));

            final Button yesButton = adminFeeDialog.findViewById(R.id.buttonYes);
            Button noButton = adminFeeDialog.findViewById(R.id.buttonNo);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On this path AMOUNT carries the formatted total without the currency sign.
                    // On the No path, and when the fee is off, it carries the button text with the
                    // sign.
                    selectedAmount = donationTotalFormatted;
                    optionalContribution = optionalContributionFormated;
                    openNextPage();
                    adminFeeDialogShowing = false;
                    adminFeeDialog.dismiss();

                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionalContribution = "0";
                    openNextPage();
                    adminFeeDialogShowing = false;
                    adminFeeDialog.dismiss();

                }
            });

            //Make the dialog window unfocusable until it has been shown
            adminFeeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            //Activate Immersive mode on the dialog
            adminFeeDialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // The window was set not focusable just above, so showing it does not take focus and
            // bring back the system bars before its immersive flags apply. Focus is restored right
            // after show.
            adminFeeDialog.show();
            //Make the dialog window focusable again
            adminFeeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public final void openNextPage() {
        //If there is only one type of donation allowed, then submit an empty donation type
        if (!multipleDonationTypes) {
            //Send to the next gift aid page (with selected amount sent to the next page)
            Intent intent = new Intent(this, GiftAidCheck.class);
            intent.putExtra("AMOUNT", selectedAmount);
            intent.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
            // With a single donation type there is no choice, so the type is sent as empty and
            // both project extras as "NotSet".
            intent.putExtra("DONATIONTYPE", "");
            intent.putExtra("PROJECT", "NotSet");
            intent.putExtra("PROJECTOPTION", "NotSet");
            inactivityTimer.cancel();

            startActivity(intent);
        } else {
            //Send to the donation type page (with selected amount sent to the next page)
            Intent intent = new Intent(this, DonateSelectType.class);
            intent.putExtra("AMOUNT", selectedAmount);
            intent.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
            inactivityTimer.cancel();

            startActivity(intent);
        }
    }
}
