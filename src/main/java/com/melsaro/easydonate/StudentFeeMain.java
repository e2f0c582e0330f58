package com.melsaro.easydonate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.fenvevo.merchant.reader.api.SumUpAPI;

import imageloader.ImageLoadListener;
import imageloader.ImageLoader;
import imageloader.ImageRequest;

import app.listeners.StudentFeeExitListener;
import app.listeners.StudentFeeImmersiveListener;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

/**
 * Student fee selection page. Shows up to four preset fee tiles, optionally offers an admin fee
 * contribution, then opens StudentDetails. It returns to HomePage after 110 s without interaction.
 */
public class StudentFeeMain extends AppCompatActivity {

    //Global variables
    public boolean logoReduced = false;
    public boolean logoShown = false;
    public String sumUpChargePercent;
    public String adminPercent;
    public String adminFixedAmount;
    public boolean adminFeeEnabled;

    public int dialogWidth;        //Used to set the adminfee dialog width

    //Global Strings to hold data between activities
    public String fee0Label;
    public String fee0Description;
    public String fee1Label;
    public String fee1Description;
    public String fee2Label;
    public String fee2Description;
    public String fee3Label;
    public String fee3Description;
    public String selectedAmount;
    public String selectedDonationType;
    public String optionalContribution;


    /**
     * Set true by the first accepted tap, so a second quick tap does nothing. It is cleared again
     * in onCreate, in onResume and when the admin fee dialog opens.
     */
    public Boolean navigating;	                                //Global boolean to prevent double-navigation if a button is pressed twice quickly

    //Access the global SharedPreferences File
    public static SharedPreferences prefs;

    //Create handler for asynchronous tasks for preparing checkout
    public static final Handler mainHandler = new Handler();

    //Create runnable to allow checkout to be prepared while the page is being filled in
    public static final Runnable prepareCheckoutTask = new Runnable() {

        // Reads the static prefs, so it must only run after onCreate has assigned it. onResume
        // only posts it after onCreate has run.
        @Override
        public void run() {
            //Prepare Checkout
            SumUpAPI.prepareForCheckout();

            //Store the time the Checkout was prepared
            long TimeSumUpPrepared = new Date().getTime();
            // onResume compares this time with TimeSumUpCompleted to decide whether checkout needs
            // preparing again.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("TimeSumUpPrepared", TimeSumUpPrepared);
            editor.apply();
        }
    };

    //Idle timeout timer task, started as soon as the activity is created
    public final CountDownTimer timeoutTimer = new CountDownTimer(110000, 1000) {
        // Ticks are ignored; only onFinish matters. Counting starts when the activity object is
        // built, and onResume restarts it from the full 110 s.
        public void onTick(long millisUntilFinished) {
        }

        // Drop any pending or delayed prepare so it does not run after this page has been left.
        public void onFinish() {
            //Remove the prepare checkout task
            mainHandler.removeCallbacks(prepareCheckoutTask);
            //Reset to start
            Intent start = new Intent(StudentFeeMain.this, HomePage.class);
            // CLEAR_TOP removes any activities stacked above an existing HomePage instance.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            timeoutTimer.cancel();
            startActivity(start);
        }
    }.start();


    /**
     * --------------------------------------
     * Start of onCreate method
     * --------------------------------------
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Apply the theme and background colour
        int backgroundColour = ((InitialiseSumUpComponents) getApplication()).backgroundColour;
        int theme = ((InitialiseSumUpComponents) getApplication()).theme;
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setTheme(theme);
        this.getWindow().getDecorView().setBackgroundColor(backgroundColour);

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_student_fee_main);

        //Force immersive mode always
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        decorView.setOnSystemUiVisibilityChangeListener(
                new StudentFeeImmersiveListener(this));

        //Set default state for buttons
        navigating = false;

        //Access the shared preferences file
        prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        //Access Shared Preferences Data
        //Charity Number
        final String CharityNo = prefs.getString("CharityNo", getString(R.string.charity_number));
        //Charity Name
        final String CharityName = prefs.getString("CharityName", getString(R.string.charity_name));

        //Get the student fee tiles
        //Tile 0
        fee0Description = prefs.getString("StudentFeeDescription", "");
        // The amount is kept as the stored text. A tile is hidden only when it is exactly "0" or
        // the description is empty, so "0.00" still shows a tile.
        final String fee0AmountString = prefs.getString("StudentFeeAmount", "0");
        // The label carries the currency sign, e.g. CurrencySign + "25". showAdminFeeDialog strips
        // the sign again before parsing.
        fee0Label = getString(R.string.CurrencySign) + fee0AmountString;
        Button fee0Tile = findViewById(R.id.btn_studentfee_0);
        //Tile 1
        fee1Description = prefs.getString("StudentFeeDescription1", "");
        final String fee1AmountString = prefs.getString("StudentFeeAmount1", "0");
        fee1Label = getString(R.string.CurrencySign) + fee1AmountString;
        Button fee1Tile = findViewById(R.id.btn_studentfee_1);
        //Tile 2
        fee2Description = prefs.getString("StudentFeeDescription2", "");
        final String fee2AmountString = prefs.getString("StudentFeeAmount2", "0");
        fee2Label = getString(R.string.CurrencySign) + fee2AmountString;
        Button fee2Tile = findViewById(R.id.btn_studentfee_2);
        //Tile 3
        fee3Description = prefs.getString("StudentFeeDescription3", "");
        final String fee3AmountString = prefs.getString("StudentFeeAmount3", "0");
        fee3Label = getString(R.string.CurrencySign) + fee3AmountString;
        Button fee3Tile = findViewById(R.id.btn_studentfee_3);

        //Fetch the SumUp transaction percent charge value
        sumUpChargePercent = prefs.getString("SumUpChargePercent", getString(R.string.SumUpCharge));
        //Fetch the optional admin fee percent value
        adminPercent = prefs.getString("StudentFeeOptionalAdminPercent", "0");
        //Fetch the optional admin fee fixed charge value
        adminFixedAmount = prefs.getString("StudentFeeOptionalAdminFixedAmount", "0");
        //Fetch the optional admin fee enabled status
        adminFeeEnabled = prefs.getBoolean("StudentFeeOptionalAdminFeeEnabled", false);
        //If the two optional admin fees have not been defined, set the admin percent to the SumUp charge
        if (adminPercent.equals("0") && adminFixedAmount.equals("0")) {
            // With no admin fee configured, the contribution defaults to covering only the SumUp
            // percentage. showAdminFeeDialog detects this case by comparing the strings again.
            adminPercent = sumUpChargePercent;
        }

        //If the Tile 0 amount equals 0 or the description does not exist hide Tile 0, otherwise show Tile 0 with the relevant presets
        if (!fee0AmountString.equals("0") && !fee0Description.isEmpty()) {
            fee0Tile.setText(
                    Html.fromHtml(fee0Description + "<br>" + "<b>" + fee0Label + "</b>"));
        } else {
            fee0Tile.setVisibility(View.GONE);
        }

        //If the Tile 1 amount equals 0 or the description does not exist hide Tile 1, otherwise show Tile 1 with the relevant presets
        if (!fee1AmountString.equals("0") && !fee1Description.isEmpty()) {
            fee1Tile.setText(
                    Html.fromHtml(fee1Description + "<br>" + "<b>" + fee1Label + "</b>"));
        } else {
            fee1Tile.setVisibility(View.GONE);
        }

        //If the Tile 2 amount equals 0 or the description does not exist hide Tile 2, otherwise show Tile 2 with the relevant presets
        if (!fee2AmountString.equals("0") && !fee2Description.isEmpty()) {
            fee2Tile.setText(
                    Html.fromHtml(fee2Description + "<br>" + "<b>" + fee2Label + "</b>"));
        } else {
            fee2Tile.setVisibility(View.GONE);
        }

        //If the Tile 3 amount equals 0 or the description does not exist hide Tile 3, otherwise show Tile 3 with the relevant presets
        if (!fee3AmountString.equals("0") && !fee3Description.isEmpty()) {
            fee3Tile.setText(
                    Html.fromHtml(fee3Description + "<br>" + "<b>" + fee3Label + "</b>"));
        } else {
            fee3Tile.setVisibility(View.GONE);
        }

        //If a Student Fees module heading exists, use that to customise the page header
        String StudentFeeHeading = prefs.getString("StudentFeeHeading", "");
        String PageHeader;
        if (!StudentFeeHeading.isEmpty()) {
            // e.g. a heading "Trip" gives "Trip Selection".
            PageHeader = StudentFeeHeading + " Selection";
        } else {
            PageHeader = getString(R.string.studentfeeheader);
        }
        TextView PageHeaderView = findViewById(R.id.pageHeader);
        PageHeaderView.setText(PageHeader);

        //If the transaction fee shown attributed is set to false in shared preferences, then hide the transaction fee textview
        boolean TxFeeShown = prefs.getBoolean("TxFeeShown", true);
        TextView DonateNow2 = findViewById(R.id.donateText2);

        if (!TxFeeShown) {
            //Hide the textview
            DonateNow2.setVisibility(View.GONE);
        } else {
            //If Donations transaction fee attribution is custom, then use the preference, else use the default message.
            String DonateTransactionFee = "<b>" + "Please note: " + "</b>" + CharityName + " is charged a " + sumUpChargePercent + "% transaction charge for card payments.";
            // A custom message replaces the whole default text, including its bold "Please note"
            // prefix. It is still rendered as HTML.
            DonateTransactionFee = prefs.getString("StudentFeeTxFeeCustomMessage", DonateTransactionFee);
            DonateNow2.setText(Html.fromHtml(DonateTransactionFee));
        }

        //Do not show the footer buttons and help button
        final LinearLayout footerButtonsLeft = findViewById(R.id.leftFooterButtonsLayout);
        footerButtonsLeft.setVisibility(View.GONE);
        final LinearLayout footerButtonsRight = findViewById(R.id.rightFooterButtonsLayout);
        footerButtonsRight.setVisibility(View.GONE);
        final TextView helpButtonView = findViewById(R.id.helpButton);
        helpButtonView.setVisibility(View.GONE);

        //Only show the charity number if it has been defined
        TextView CharityIDView = findViewById(R.id.CharityID);
        //If the charity number has not been changed then clear the text
        //If it has been changed then set the text field
        if (CharityNo.equals(getString(R.string.charity_number))) {
            // The charity number is shown only when it differs from the resource default.
            CharityIDView.setText("");
        } else {
            CharityIDView.setText(getString(R.string.charity_number_text) + " " + CharityNo);
        }

        //Work out scaling of the adminfee dialog by checking which layout this is
        TextView isPhone = findViewById(R.id.isPhoneLayout);
        TextView isTablet7 = findViewById(R.id.isTablet7Layout);
        TextView isTablet10 = findViewById(R.id.isTablet10Layout);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        //Define the dialog width based upon the layout
        if (isPhone != null) {
            // Only one of the three marker views exists in a given layout. e.g. a 1080 px wide
            // phone gives 972. If none exists, dialogWidth stays 0.
            dialogWidth = (int) (screenWidth * 0.90);
        } else if (isTablet7 != null) {
            dialogWidth = (int) (screenWidth * 0.75);
        } else if (isTablet10 != null) {
            dialogWidth = (int) (screenWidth * 0.60);
        }

        //Update charity logo
        ImageView charityLogo = findViewById(R.id.charityLogo);
        final String logoUrl = prefs.getString("LogoURL", "none");
        //If the logo URL has not been set, hide the image view
        if (logoUrl.equals("none")) {
            charityLogo.setVisibility(View.GONE);
        } else {
            //Get the scroll view
            final ScrollView scrollView = findViewById(R.id.scrollView);
            //Get the view tree observer
            final ViewTreeObserver vto = scrollView.getViewTreeObserver();
            //Add a global layout Listener
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Called on every layout pass and never removed. logoReduced and logoShown make
                // each step happen at most once. First pass: if the content scrolls, shrink the
                // logo. The next pass (triggered by the new size) shows the logo.
                @Override
                public void onGlobalLayout() {
                    //Get the height of the ImageView object
                    int ImageViewHeight = charityLogo.getHeight();
                    //Get the minimum height for the logo (48dp), convert to pixels based upon device settings
                    int ImageViewHeightMin = (int) (48 * getResources().getDisplayMetrics().density);
                    //Get the screen height
                    int ScreenHeight = scrollView.getHeight();

                    // Content height
                    int contentHeight = scrollView.getChildAt(0).getHeight();
                    Log.i("Sizing", "Content Height: " + contentHeight +
                            " Screen Height: " + ScreenHeight +
                            " ImageView Height: " + ImageViewHeight +
                            " Minimum Image Height: " + ImageViewHeightMin);

                    //If content is vertically scrollable and the logo has not been reduced yet, reduce the logo before adding the image
                    if ((scrollView.canScrollVertically(1) || scrollView.canScrollVertically(-1)) && !logoReduced) {
                        //Work out the difference between content height and screen height, and then subtract this from the logo height
                        int reducedHeight = ImageViewHeight - (contentHeight - ScreenHeight);
                        //If reducing the logo to fit would take it below the minimum height
                        if ((contentHeight - ImageViewHeight + ImageViewHeightMin) >= ScreenHeight) {
                            //Set the ImageView height to the minimum height
                            ViewGroup.LayoutParams params = charityLogo.getLayoutParams();
                            // Even at the minimum height the content would still fill the screen.
                            // e.g. content 2000, logo 400, min 96 (48dp at density 2), screen
                            // 1500: 2000 - 400 + 96 = 1696 >= 1500, so use 96.
                            params.height = ImageViewHeightMin;
                            charityLogo.setLayoutParams(params);
                            // Changing the layout params causes another layout pass, which then
                            // takes the else branch because logoReduced is true.
                            logoReduced = true;
                            Log.i("Sizing", "Logo Reduced in size to minimum: " + ImageViewHeightMin);
                        } else {
                            //Set the ImageView height to the reduced height
                            ViewGroup.LayoutParams params = charityLogo.getLayoutParams();
                            // Shrink the logo by exactly the overflow. e.g. content 2000, screen
                            // 1800, logo 300: 300 - 200 = 100 px.
                            params.height = reducedHeight;
                            charityLogo.setLayoutParams(params);
                            logoReduced = true;
                            Log.i("Sizing", "Logo Reduced in size to: " + reducedHeight);
                        }
                    } else {
                        //The scroll view contents do not exceed screen height, or the logo has been reduced in size - add the logo once
                        if (!logoShown) {
                            // Set before posting so later layout passes do not queue a second
                            // load.
                            logoShown = true;
                            // Posted so the width and height are read after the current layout
                            // pass has finished.
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    int ImageViewWidth = charityLogo.getWidth();
                                    int ImageViewHeight = charityLogo.getHeight();
                                    Log.i("Sizing", "Logo Shown. ImageView Height: " + ImageViewHeight + " ImageView Width: " + ImageViewWidth);

                                    //Store the dimensions of the logo image view for future load events
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // StudentPasswordEntry reads these to size its logo. They are
                                    // 0 there until this page has shown a logo once.
                                    editor.putInt("LogoWidth", ImageViewWidth);
                                    editor.putInt("LogoHeight", ImageViewHeight);
                                    editor.apply();

                                    //Load the logo into the image view, sized to the image view
                                    ImageRequest request = ImageLoader.get().load(logoUrl);
                                    request.options.resize(ImageViewWidth, ImageViewHeight);
                                    request.centerInside();
                                    request.into(charityLogo, new ImageLoadListener() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError(Exception exception) {
                                            //If loading logo fails then hide the image view
                                            charityLogo.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            });
        }
    }
    /**
     * --------------------------------------
     * End of onCreate method
     * --------------------------------------
     */


    /**
     * Button page intent methods
     */

    public void BackButton(View view) {
        //Uses overridden backbutton functionality
        onBackPressed();
    }

    /**
     * Custom amount skips the admin fee dialog and goes straight to StudentFeeCustomAmount.
     */
    public void ButtonCustomDonate(View view) {
        if (!navigating) {
            navigating = true;

            Intent CustomAmount = new Intent(StudentFeeMain.this, StudentFeeCustomAmount.class);
            //Cancel the idle timer
            timeoutTimer.cancel();
            startActivity(CustomAmount);
        }
    }

    /**
     * Fee buttons store the tile label (with currency sign) and description. showAdminFeeDialog
     * then either navigates on or opens the dialog.
     */
    public void ButtonFee0(View view) {
        if (!navigating) {
            navigating = true;
            selectedAmount = fee0Label;
            selectedDonationType = fee0Description;

            showAdminFeeDialog();
        }
    }

    public void ButtonFee1(View view) {
        if (!navigating) {
            navigating = true;
            selectedAmount = fee1Label;
            selectedDonationType = fee1Description;

            showAdminFeeDialog();
        }
    }

    public void ButtonFee2(View view) {
        if (!navigating) {
            navigating = true;
            selectedAmount = fee2Label;
            selectedDonationType = fee2Description;

            showAdminFeeDialog();
        }
    }

    public void ButtonFee3(View view) {
        if (!navigating) {
            navigating = true;
            selectedAmount = fee3Label;
            selectedDonationType = fee3Description;

            showAdminFeeDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // The checkout prepare task and idle timer are stopped before leaving, so neither acts
        // after HomePage is started.
        if (!navigating) {
            navigating = true;
            //Remove the prepare checkout task
            mainHandler.removeCallbacks(prepareCheckoutTask);
            Intent returnHome = new Intent(StudentFeeMain.this, HomePage.class);
            //Cancel the idle timer
            timeoutTimer.cancel();
            startActivity(returnHome);
        }
    }

    /**
     * Override transition animations, kill intent if not logged in, initialise timeout timer and prepare checkout if required
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stopped while another screen or app is in front; onResume starts it again.
        timeoutTimer.cancel();
        // Fade-out is applied to every pause, whichever page comes next.
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fee dialog still open when the screen goes, e.g. cleared by the idle timer, goes with it.
        if (adminFeeDialog != null) {
            adminFeeDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //Get the logged in user (if any)
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        //Check user is logged in
        if (!SumUpAPI.isLoggedIn() || (user == null)) {
            //If not logged in remove prepare checkout task
            mainHandler.removeCallbacks(prepareCheckoutTask);
            // Not logged in to SumUp or Firebase: leave for MainActivity. navigating is not reset
            // on this path.
            Intent i = new Intent(this, MainActivity.class);
            //Cancel the idle timer
            timeoutTimer.cancel();
            startActivity(i);
        } else {

            //Default Back button navigation
            navigating = false;

            //Re-apply immersive mode flags
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
            decorView.setOnSystemUiVisibilityChangeListener(
                    new StudentFeeImmersiveListener(this));

            //Cancel any existing timer and start an idle timer
            timeoutTimer.cancel();
            // cancel before start restarts the countdown from the full 110 s rather than leaving a
            // running one.
            timeoutTimer.start();

            //Get the time of the app being loaded (or if null, now)
            long TimeNow = new Date().getTime();
            // A missing TimeAppLoaded defaults to now, so the one hour limit never triggers
            // without it.
            long AppLoadTime = prefs.getLong("TimeAppLoaded", TimeNow);

            //Get the time SumUp was last used (or set to 0 if not yet used)
            long TimeSumUpCompleted = prefs.getLong("TimeSumUpCompleted", 0);

            //Get the time SumUp was last prepared (or set to 0 if not yet prepared)
            long TimeSumUpPrepared = prefs.getLong("TimeSumUpPrepared", 0);

            //Cancel any existing prepare checkout task
            mainHandler.removeCallbacks(prepareCheckoutTask);

            //If current time (now) >= AppLoadTime + 1 hour, exit app because it was loaded an hour ago, else try and prepare checkout...
            if (AppLoadTime + 3600000 <= TimeNow) {
                //Cancel the idle timeout timer task
                timeoutTimer.cancel();
                //Close the app
                String checkPin = prefs.getString("KioskPin", "NotSet");
                //If a kiosk pin has been defined then close, otherwise ask the user to re-open the app
                if (!checkPin.equals("NotSet") && !TextUtils.isEmpty(checkPin)) {
                    //Close the app
                    finishAffinity();
                    // Reached only when more than an hour has passed since TimeAppLoaded and a
                    // non-empty KioskPin other than "NotSet" is stored. finishAffinity closes the
                    // task's activities before the process ends.
                    System.exit(0);
                } else {
                    // Not cancellable, so the only way out is the EXIT button handled by
                    // StudentFeeExitListener.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    AlertDialog alertDialog;
                    builder.setMessage("Application timed out. Please re-open the application")
                            .setCancelable(false)
                            .setPositiveButton("EXIT", new StudentFeeExitListener(this));
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            } else {
                //Less than 1 hour since the app was loaded, this app is active...
                //If SumUp was used after SumUp was last prepared or 2 minutes have elapsed since SumUp was prepared, then prepare SumUp Checkout
                //Else do nothing: SumUp has been prepared and not used since
                if (TimeSumUpCompleted > TimeSumUpPrepared || TimeNow - TimeSumUpPrepared > 120000) {
                    //If it has been less than 8 seconds since SumUp was used, wait to attempt to prepare the Checkout until the difference between completion and 8 seconds is reached
                    long waitTime = 8000 - (TimeNow - TimeSumUpCompleted);
                    // Keeps at least 8 s between a completed payment and the next prepare. e.g.
                    // completed 3 s ago: waitTime = 8000 - 3000 = 5000 ms. If never completed (0),
                    // waitTime is hugely negative and the task is posted at once.
                    if (waitTime > 0) {
                        // The handler was cleared above, so at most one prepare is queued.
                        mainHandler.postDelayed(prepareCheckoutTask, waitTime);
                    } else {
                        mainHandler.post(prepareCheckoutTask);
                    }
                }
                //else do nothing, SumUp is already prepared and has not been used since. It's ready to go, so no need to prepare it.
            }
        }
    }

    //Detect user interaction and reset the timeout timer if this happens
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only touches that no view consumed reach this method. A new press restarts the 110 s
        // countdown.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            timeoutTimer.cancel();
            // Restart only while resumed, so a late touch cannot restart a timer that would start
            // HomePage from the background.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                timeoutTimer.start();
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Built fresh on each call to showAdminFeeDialog.
     */
    public Dialog adminFeeDialog;

    //Admin fee dialog
    public final void showAdminFeeDialog() {
        //Hide the transaction processing fee dialog if the admin fee is not enabled
        if (!adminFeeEnabled) {
            // Admin fee disabled: go straight on with a zero contribution. navigating stays true
            // until onResume.
            optionalContribution = "0";
            openStudentDetails();
        } else {
            // While the dialog is open, back and tile taps must work again, so the guard is
            // released.
            navigating = false;     //For admin fee dialog, reset back button state

            //Get the transaction amount as a double value
            String baseAmountString = selectedAmount.replace(getString(R.string.CurrencySign), "");
            //Strip out any commas to avoid number format exceptions
            baseAmountString = baseAmountString.replace(",", "");
            // Throws NumberFormatException if the stripped label is not a number. Commas are
            // removed first, e.g. "1,200" becomes 1200.
            final double baseAmount = Double.parseDouble(baseAmountString);

            //Calculate and get percent charge value as a double, then add the fixed charge value and show to the user as two decimal places
            double adminPercentValue = (baseAmount / (100 - Double.parseDouble(adminPercent))) * 100 - baseAmount;
            // Grossing up: the percent part is chosen so that the total minus adminPercent% of
            // itself gives back the base. e.g. base 49, percent 2: 49 / 98 * 100 - 49 = 1.00. With
            // a fixed 0.50 the fee is 1.50 and the total 50.50.
            final double adminFixedValue = adminPercentValue + Double.parseDouble(adminFixedAmount);
            // Locale.UK fixes the decimal separator to '.', whatever the device locale.
            final String adminFee = String.format(Locale.UK, "%.2f", adminFixedValue);
            final String totalAmount = String.format(Locale.UK, "%.2f", baseAmount + adminFixedValue);
            String processingAmountText;    //Message shown to the user about the optional contribution
            //If only the SumUp percent rate has been used, produce a statement without the fixed charge value
            if (adminPercent.equals(sumUpChargePercent) && adminFixedAmount.equals("0")) {
                // Used only when adminPercent textually equals the SumUp percent and there is no
                // fixed amount. This is also the case set by the onCreate fallback.
                processingAmountText = getString(R.string.AdminFeeMessage) +
                        " <b>" + getString(R.string.CurrencySign) + adminFee + "</b> " +
                        getString(R.string.AdminFeeMessage1atxonly);
            } else {
                processingAmountText = getString(R.string.AdminFeeMessage) +
                        " <b>" + getString(R.string.CurrencySign) + adminFee + "</b> " +
                        getString(R.string.AdminFeeMessage1a);
            }

            //Create Dialog object and configure to show fee contribution message
            adminFeeDialog = new Dialog(StudentFeeMain.this);
            adminFeeDialog.setContentView(R.layout.dialog_adminfee);
            adminFeeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width comes from onCreate's layout check; the height wraps the content.
            Objects.requireNonNull(adminFeeDialog.getWindow()).setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView adminFeeMessage = adminFeeDialog.findViewById(R.id.adminfeemessage);
            adminFeeMessage.setText(Html.fromHtml(processingAmountText));
            Button yesButton = adminFeeDialog.findViewById(R.id.buttonYes);
            Button noButton = adminFeeDialog.findViewById(R.id.buttonNo);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The amount passed on becomes the two-decimal total, e.g. "50.50", with no
                    // currency sign.
                    selectedAmount = totalAmount;
                    //Pass the admin fee over as the optional contribution
                    optionalContribution = adminFee;
                    openStudentDetails();
                    // StudentDetails is started before the dialog is dismissed.
                    adminFeeDialog.dismiss();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining keeps the tile label as the amount.
                    optionalContribution = "0";
                    openStudentDetails();
                    adminFeeDialog.dismiss();
                }
            });
            adminFeeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            adminFeeDialog.getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
            adminFeeDialog.show();
            adminFeeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Passes AMOUNT, OPTIONALCONTRIBUTION and DONATIONTYPE as strings. The idle timer is cancelled
     * first so it cannot start HomePage over the next page.
     */
    public final void openStudentDetails() {
        //Go to the student details page with the selected amount, contribution and donation type
        Intent openStudentDetails = new Intent(this, StudentDetails.class);
        openStudentDetails.putExtra("AMOUNT", selectedAmount);
        openStudentDetails.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
        openStudentDetails.putExtra("DONATIONTYPE", selectedDonationType);
        //Cancel the idle timer
        timeoutTimer.cancel();
        startActivity(openStudentDetails);
    }
}
