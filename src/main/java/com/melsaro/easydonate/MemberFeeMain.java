/*
 * Shows up to four preset member-fee choices read from the "Settings" preferences, then sends the
 * chosen fee, with an optional admin contribution, to MemberGiftAidCheck. onCreate reads the fee
 * slots, hides unset buttons, builds the header and transaction-charge text, picks the dialog
 * width and shrinks the logo to fit the scroll view before loading it. onResume checks the login
 * state, restarts the idle timer, enforces a one-hour app lifetime and schedules prepareSumUpTask.
 * A busy flag stops repeat taps from starting two screens, and the inactivity timer returns to
 * HomePage after 110 seconds unless a touch restarts it.
 */
package com.melsaro.easydonate;

import android.app.Dialog;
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

import app.listeners.MemberFeeMainExitListener;
import app.listeners.MemberFeeMainUiListener;

import imageloader.ImageLoadListener;
import imageloader.ImageLoader;
import imageloader.ImageRequest;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class MemberFeeMain extends AppCompatActivity {

    /**
     * Display strings made of the currency sign followed by the stored amount text.
     * showAdminFeeDialog strips the sign and commas again to parse them.
     */
    public String fee0Amount;
    public String fee1Amount;
    public String fee2Amount;
    public String fee3Amount;

    /**
     * Button labels, also passed on as the donation type; an empty description hides that slot's
     * button.
     */
    public String fee0Description;
    public String fee1Description;
    public String fee2Description;
    public String fee3Description;

    /**
     * Holds the sign-prefixed preset amount, or, once the admin fee is accepted, the two-decimal
     * total without a sign.
     */
    public String selectedAmount;
    public String selectedDonationType;
    public String optionalContribution;
    /**
     * Percent values kept as text. showAdminFeeDialog compares them by string equality to tell a
     * transaction-only fee from a custom admin fee.
     */
    public String sumUpChargePercent;
    public String adminPercent;
    public String adminFixedAmount;
    public boolean adminFeeEnabled;
    /**
     * Kept in a field so onDestroy can dismiss a dialog that is still open.
     */
    public Dialog adminFeeDialog;

    /**
     * Pixel width for the admin fee dialog. It stays 0 if none of the layout marker views is
     * found.
     */
    public int dialogWidth;

    /**
     * Set by the first tap on a fee, custom or back action, and blocks the others until onResume
     * or the admin dialog clears it. It is null until onCreate assigns it.
     */
    public Boolean busy;

    /**
     * Assigned in onCreate; prepareSumUpTask writes through it, so the task relies on onCreate
     * having run first.
     */
    public static SharedPreferences prefs;

    /**
     * State for the logo layout listener: reduced means the logo was shrunk once, so the next pass
     * loads it; shown stops the image being loaded more than once.
     */
    public boolean logoReduced = false;
    public boolean logoShown = false;

    /**
     * Shared queue for prepareSumUpTask and the logo load; each exit path calls removeCallbacks so
     * a pending prepare does not run after the screen is left.
     */
    public final static Handler handler = new Handler();

    /**
     * Readies the card reader and stamps TimeSumUpPrepared; onResume compares that stamp with
     * TimeSumUpCompleted and the current time to decide whether to prepare again.
     */
    public final static Runnable prepareSumUpTask = new Runnable() {
        public void run() {
            SumUpAPI.prepareForCheckout();
            long timeNow = new Date().getTime();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("TimeSumUpPrepared", timeNow);
            editor.apply();
        }
    };

    /**
     * 110 000 ms countdown with 1 s ticks, started when the activity object is built; onTick does
     * nothing, so only expiry matters.
     */
    public final CountDownTimer inactivityTimer = new CountDownTimer(110000, 1000) {

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            // Drops any queued prepare before leaving, so it does not fire after the screen has
            // gone.
            handler.removeCallbacks(prepareSumUpTask);
            Intent intent = new Intent(MemberFeeMain.this, HomePage.class);
            // CLEAR_TOP brings an existing HomePage forward and removes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            inactivityTimer.cancel();
            startActivity(intent);
        }
    }.start();

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Each touch-down cancels the countdown and starts it again for the full 110 s, but only
        // while the screen is resumed, so a paused screen gets no running timer.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            inactivityTimer.cancel();
            if (getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                inactivityTimer.start();
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Click handler for the on-screen back button. It routes through onBackPressed so it shares
     * the busy guard.
     */
    public void BackButton(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this screen is not finished; HomePage is started on top of it,
        // at most once per busy cycle.
        if (!busy) {
            busy = true;
            handler.removeCallbacks(prepareSumUpTask);
            Intent intent = new Intent(this, HomePage.class);
            inactivityTimer.cancel();
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        int backgroundColour = ((InitialiseSumUpComponents) this.getApplication()).backgroundColour;
        int theme = ((InitialiseSumUpComponents) this.getApplication()).theme;
        setTheme(theme);

        this.getWindow().getDecorView().setBackgroundColor(backgroundColour);

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_member_fee_main);

        // Immersive sticky fullscreen system UI flags
        View view = getWindow().getDecorView();
        view.setSystemUiVisibility(5894);
        view.setOnSystemUiVisibilityChangeListener(
                new MemberFeeMainUiListener(this));

        busy = false;

        // Must be assigned before any of the reads below and before prepareSumUpTask can run.
        prefs = getSharedPreferences("Settings", MODE_PRIVATE);

        String charityNumber = prefs.getString("CharityNo", getString(R.string.charity_number));
        String charityName = prefs.getString("CharityName", getString(R.string.charity_name));

        // Each slot reads a description key and an amount key with the suffix none, 1, 2 or 3; a
        // missing amount defaults to "0".
        fee0Description = prefs.getString("MemberFeeDescription","");
        String fee0TempAmount = prefs.getString("MemberFeeAmount", "0");
        fee0Amount = getString(R.string.CurrencySign) + fee0TempAmount;
        Button btn0 = findViewById(R.id.btn_memberfee_0);

        fee1Description = prefs.getString("MemberFeeDescription1","");
        String fee1TempAmount = prefs.getString("MemberFeeAmount1", "0");
        fee1Amount = getString(R.string.CurrencySign) + fee1TempAmount;
        Button btn1 = findViewById(R.id.btn_memberfee_1);

        fee2Description = prefs.getString("MemberFeeDescription2","");
        String fee2TempAmount = prefs.getString("MemberFeeAmount2", "0");
        fee2Amount = getString(R.string.CurrencySign) + fee2TempAmount;
        Button btn2 = findViewById(R.id.btn_memberfee_2);

        fee3Description = prefs.getString("MemberFeeDescription3","");
        String fee3TempAmount = prefs.getString("MemberFeeAmount3", "0");
        fee3Amount = getString(R.string.CurrencySign) + fee3TempAmount;
        Button btn3 = findViewById(R.id.btn_memberfee_3);

        sumUpChargePercent = prefs.getString("SumUpChargePercent", getString(R.string.SumUpCharge));
        adminPercent = prefs.getString("MemberFeeOptionalAdminPercent", "0");
        adminFixedAmount = prefs.getString("MemberFeeOptionalAdminFixedAmount", "0");
        adminFeeEnabled = prefs.getBoolean("MemberFeeOptionalAdminFeeEnabled", false);

        // When both admin settings are "0", the admin percent falls back to the card charge, so
        // the optional fee covers only the transaction charge.
        if (adminPercent.equals("0") && adminFixedAmount.equals("0")) {
            adminPercent = sumUpChargePercent;
        }

        // A button is hidden only when its amount text is exactly "0" or its description is empty,
        // so "0.00" would still show. Otherwise it shows the description, a line break and the
        // bold amount.
        if (fee0TempAmount.equals("0") || fee0Description.isEmpty())
            btn0.setVisibility(View.GONE);
        else
            btn0.setText(Html.fromHtml(fee0Description + "<br><b>" + fee0Amount + "</b>"));
        if (fee1TempAmount.equals("0") || fee1Description.isEmpty())
            btn1.setVisibility(View.GONE);
        else
            btn1.setText(Html.fromHtml(fee1Description + "<br><b>" + fee1Amount + "</b>"));
        if (fee2TempAmount.equals("0") || fee2Description.isEmpty())
            btn2.setVisibility(View.GONE);
        else
            btn2.setText(Html.fromHtml(fee2Description + "<br><b>" + fee2Amount + "</b>"));
        if (fee3TempAmount.equals("0") || fee3Description.isEmpty())
            btn3.setVisibility(View.GONE);
        else
            btn3.setText(Html.fromHtml(fee3Description + "<br><b>" + fee3Amount + "</b>"));

        // A custom heading gets " Selection" appended; otherwise the resource text is used.
        String memberFeeHeading = prefs.getString("MemberFeeHeading", "");
        String header;
        if (!memberFeeHeading.isEmpty())
            header = memberFeeHeading + " " + "Selection";
        else
            header = getString(R.string.memberfeeheader);

        TextView pageHeader = findViewById(R.id.pageHeader);
        pageHeader.setText(header);

        // Shown by default. A stored custom message replaces the default HTML, which names the
        // charity and the card charge percent.
        boolean txFeeShown = prefs.getBoolean("TxFeeShown", true);
        TextView donateText2 = findViewById(R.id.donateText2);
        if (!txFeeShown) {
            donateText2.setVisibility(View.GONE);
        } else {
            String defaultTxFeeCustomMessage = "<b>Please note: </b>" + charityName + " is charged a " + sumUpChargePercent + "% transaction charge for card payments.";
            String customDonateMessage = prefs.getString("MemberFeeTxFeeCustomMessage", defaultTxFeeCustomMessage);
            donateText2.setText(Html.fromHtml(customDonateMessage));
        }

        LinearLayout leftFooterButtonsLayout = findViewById(R.id.leftFooterButtonsLayout);
        LinearLayout rightFooterButtonsLayout = findViewById(R.id.rightFooterButtonsLayout);
        TextView helpButton = findViewById(R.id.helpButton);

        // Footer buttons and help are always hidden on this screen.
        leftFooterButtonsLayout.setVisibility(View.GONE);
        rightFooterButtonsLayout.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);

        TextView charityID = findViewById(R.id.CharityID);
        // The charity ID line stays blank while the stored number still equals the resource
        // default.
        if(charityNumber.equals(getString(R.string.charity_number))){
            charityID.setText("");
        }
        else {
            charityID.setText(getString(R.string.charity_number_text) + " " + charityNumber);
        }

        // Set the custom dialog width from the screen width, depending on which layout variant is in use
        TextView androidPhone = findViewById(R.id.isPhoneLayout);
        TextView androidTablet7 = findViewById(R.id.isTablet7Layout);
        TextView androidTablet10 = findViewById(R.id.isTablet10Layout);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;

        // Only one marker view exists per layout variant. For a 1080 px wide screen the phone
        // width is 972, the 7-inch width 810 and the 10-inch width 648.
        if (androidPhone != null) {
            double dialogWidthPercent = 0.9;
            dialogWidth = (int)(dialogWidthPercent * screenWidth);
        } else if (androidTablet7 != null ) {
            double dialogWidthPercent = 0.75;
            dialogWidth = (int)(dialogWidthPercent * screenWidth);
        } else if (androidTablet10 != null) {
            double dialogWidthPercent = 0.6;
            dialogWidth = (int)(dialogWidthPercent * screenWidth);
        }

        // If no LogoURL has been set, hide the logo.
        ImageView logoImage = findViewById(R.id.charityLogo);
        // The "none" default means no logo URL was stored, so the logo view is removed from the
        // layout.
        String logoUrl = prefs.getString("LogoURL", "none");
        if (logoUrl.equals("none")) {
            logoImage.setVisibility(View.GONE);
        } else {
            // Check if there is sufficient vertical space on the screen to show the Logo.
            ScrollView scrollView = findViewById(R.id.scrollView);
            // The listener is never removed, so it runs on every layout pass; shrinking the logo
            // causes another pass, which then takes the load branch.
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int logoHeight = logoImage.getHeight();
                    // 48 dp in pixels, e.g. 96 px at density 2.0.
                    int minimumLogoHeight = (int) (48 * getResources().getDisplayMetrics().density);
                    int scrollViewHeight = scrollView.getHeight();
                    int scrollContentHeight = scrollView.getChildAt(0).getHeight();
                    Log.i("Sizing","Content Height: " + scrollContentHeight
                            + " Screen Height: " + scrollViewHeight
                            + " ImageView Height: " + logoHeight
                            + " Minimum Image Height: " + minimumLogoHeight);
                    // && binds tighter than ||, so the logo loads when the content fits without
                    // scrolling either way, or once it has been reduced.
                    if (!scrollView.canScrollVertically(1) && !scrollView.canScrollVertically(-1) || logoReduced) {
                        if (!logoShown) {
                            logoShown = true;
                            // Posted so the size is read after the current layout settles. The
                            // measured width and height are saved to preferences and used to size
                            // the image request.
                            handler.post(new Runnable() {
                                public void run() {
                                    int logoWidth = logoImage.getWidth();
                                    int shownLogoHeight = logoImage.getHeight();
                                    Log.i("Sizing","Logo Shown. " + "ImageView Height: " + shownLogoHeight + " ImageView Width: " + logoWidth);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("LogoWidth", logoWidth);
                                    editor.putInt("LogoHeight", shownLogoHeight);
                                    editor.apply();
                                    ImageRequest imageRequest = ImageLoader.get().load(logoUrl);
                                    imageRequest.options.resize(logoWidth, shownLogoHeight);
                                    imageRequest.centerInside();
                                    imageRequest.into(logoImage, new ImageLoadListener() {
                                        @Override
                                        public void onError(Exception e) {
                                            // A failed load hides the view so no empty logo box
                                            // remains.
                                            logoImage.setVisibility(View.GONE);
                                        }
                                        @Override
                                        public void onSuccess() {
                                        }
                                    });
                                }
                            });
                        }
                    } else if (scrollContentHeight - logoHeight + minimumLogoHeight >= scrollViewHeight) {
                        // Example: content 1200, logo 300, minimum 96, viewport 950; 1200 - 300 +
                        // 96 = 996 >= 950, so even the minimum logo cannot fit and it is set to
                        // 96.
                        ViewGroup.LayoutParams layoutParams = logoImage.getLayoutParams();
                        layoutParams.height = minimumLogoHeight;
                        logoImage.setLayoutParams(layoutParams);
                        logoReduced = true;
                        Log.i("Sizing","Logo Reduced in size to minimum: " + minimumLogoHeight);
                    } else {
                        // Shrinks by exactly the overflow so the content matches the viewport;
                        // with a 1000 px viewport, 300 - (1200 - 1000) = 100.
                        int reducedLogoHeight = logoHeight - (scrollContentHeight - scrollViewHeight);
                        ViewGroup.LayoutParams layoutParams = logoImage.getLayoutParams();
                        layoutParams.height = reducedLogoHeight;
                        logoImage.setLayoutParams(layoutParams);
                        logoReduced = true;
                        Log.i("Sizing","Logo Reduced in size to: " + reducedLogoHeight);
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
        // Fade-out transition for leaving this screen.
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
        // Without a reader login or a signed-in user, this screen leaves for MainActivity and
        // nothing else in onResume runs.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();

        if (!SumUpAPI.isLoggedIn() || currentUser == null) {
            handler.removeCallbacks(prepareSumUpTask);
            Intent intent = new Intent(this, MainActivity.class);
            inactivityTimer.cancel();
            startActivity(intent);
        }
        else {
            // Cleared so the buttons work again after returning from a later screen.
            busy = false;
            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(5894);
            view.setOnSystemUiVisibilityChangeListener(
                    new MemberFeeMainUiListener(this));
            // Cancelling first makes start run the full 110 s from now.
            inactivityTimer.cancel();
            inactivityTimer.start();
            long timeNow = new Date().getTime();
            // TimeAppLoaded defaults to now, so a missing key never triggers the timeout; the two
            // SumUp stamps default to 0.
            long timeStarted = prefs.getLong("TimeAppLoaded", timeNow);
            long timeSumUpCompleted = prefs.getLong("TimeSumUpCompleted", 0);
            long timeSumUpPrepared = prefs.getLong("TimeSumUpPrepared", 0);
            // Cleared before deciding, so at most one prepare is ever queued.
            handler.removeCallbacks(prepareSumUpTask);
            // 3 600 000 ms is one hour. Without a kiosk PIN a non-cancellable EXIT dialog is
            // shown; with one, finishAffinity and System.exit(0) end the process.
            if (timeStarted + 3600000 <= timeNow) {
                inactivityTimer.cancel();
                String userPin = prefs.getString("KioskPin","NotSet");
                if (userPin.equals("NotSet") || TextUtils.isEmpty(userPin)) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setMessage("Application timed out. Please re-open the application");
                    adb.setCancelable(false);
                    MemberFeeMainExitListener okListener = new MemberFeeMainExitListener(this);
                    adb.setPositiveButton("EXIT", okListener);
                    adb.show();
                }
                else {
                    finishAffinity();
                    System.exit(0);
                }
            }
            // Prepare SumUp component for faster checkout if:
            // TimeSumUpCompleted > TimeSumUpPrepared indicating SumUp component no longer ready to accept a payment
            // Or if more than 2 minutes have passed since the SumUp component was prepared.
            else if (timeSumUpCompleted <= timeSumUpPrepared && timeNow - timeSumUpPrepared <= 120000) {
                // Do nothing
            }
            else {
                // Check how long it has been since the last payment was taken.
                long delay = 8000 - (timeNow - timeSumUpCompleted);
                // Waits until 8 s after the last payment. Completed 3 s ago gives 8000 - 3000 =
                // 5000 ms; never completed (0) gives a large negative delay, so the task is posted
                // at once.
                if(delay > 0){
                    handler.postDelayed(prepareSumUpTask, delay);
                }
                else{
                    handler.post(prepareSumUpTask);
                }
            }
        }
    }

    /**
     * Layout click handlers for the four slots. Each copies its slot's amount and description,
     * then goes through the admin fee step.
     */
    public void ButtonFee0(View view) {
        if (!busy) {
            busy = true;
            selectedAmount = fee0Amount;
            selectedDonationType = fee0Description;
            showAdminFeeDialog();
        }
    }
    public void ButtonFee1(View view) {
        if (!busy) {
            busy = true;
            selectedAmount = fee1Amount;
            selectedDonationType = fee1Description;
            showAdminFeeDialog();
        }
    }

    public void ButtonFee2(View view) {
        if (!busy) {
            busy = true;
            selectedAmount = fee2Amount;
            selectedDonationType = fee2Description;
            showAdminFeeDialog();
        }
    }

    public void ButtonFee3(View view) {
        if (!busy) {
            busy = true;
            selectedAmount = fee3Amount;
            selectedDonationType = fee3Description;
            showAdminFeeDialog();
        }
    }

    /**
     * The custom amount path skips the admin fee dialog here and goes straight to
     * MemberFeeCustomAmount.
     */
    public void ButtonCustomDonate(View view) {
        if (!busy) {
            busy = true;
            Intent intent = new Intent(this, MemberFeeCustomAmount.class);
            inactivityTimer.cancel();
            startActivity(intent);
        }
    }

    /**
     * Grosses the amount up so that after the card percent is taken the charity keeps the full
     * amount. Example: 20 at 2 %: 20 / 98 * 100 = 20.408, fee 0.41, total 20.41; a fixed 0.20
     * makes the fee 0.61.
     */
    public final void showAdminFeeDialog() {
        if (adminFeeEnabled) {
            // Cleared as the dialog opens, so the buttons under it respond again.
            busy = false;
            // Strips the currency sign and commas before parsing; text that is still not numeric
            // makes parseDouble throw.
            double iAmount = Double.parseDouble(selectedAmount.replace(getString(R.string.CurrencySign), "").replace(",", ""));
            double iAdminFee;
            if (adminPercent.equals(sumUpChargePercent) && adminFixedAmount.equals("0")) {
                iAdminFee = (iAmount / (100 - Double.parseDouble(adminPercent)) * 100) - iAmount;
            } else {
                iAdminFee = (iAmount / (100 - Double.parseDouble(adminPercent)) * 100) - iAmount + Double.parseDouble(adminFixedAmount);
            }
            double amountPlusAdminFee = iAmount + iAdminFee;
            // Locale.UK keeps a dot decimal separator whatever the device locale is.
            String adminCharge = String.format(Locale.UK, "%.2f", iAdminFee);
            String amountWithAdminFee = String.format(Locale.UK, "%.2f", amountPlusAdminFee);
            String dialogMessage;
            // The same string test as the fee formula picks which explanatory message follows the
            // amount.
            if (adminPercent.equals(sumUpChargePercent) && adminFixedAmount.equals("0")) {
                dialogMessage = getString(R.string.AdminFeeMessage) + " <b>" + getString(R.string.CurrencySign) + adminCharge + "</b> " + getString(R.string.AdminFeeMessage1atxonly);
            } else {
                dialogMessage = getString(R.string.AdminFeeMessage) + " <b>" + getString(R.string.CurrencySign) + adminCharge + "</b> " + getString(R.string.AdminFeeMessage1a);
            }
            adminFeeDialog = new Dialog(this);
            adminFeeDialog.setContentView(R.layout.dialog_adminfee);
            adminFeeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is drawn at the width chosen in onCreate, with a transparent window
            // background.
            Objects.requireNonNull(adminFeeDialog.getWindow()).setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            TextView txtMessage = adminFeeDialog.findViewById(R.id.adminfeemessage);
            txtMessage.setText(Html.fromHtml(dialogMessage));
            Button buttonYes = adminFeeDialog.findViewById(R.id.buttonYes);
            Button buttonNo = adminFeeDialog.findViewById(R.id.buttonNo);
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes passes the grossed-up total and the fee; No keeps the preset amount and
                    // passes "0".
                    selectedAmount = amountWithAdminFee;
                    optionalContribution = adminCharge;
                    proceedToGiftAid();
                    adminFeeDialog.dismiss();
                }
            });
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionalContribution = "0";
                    proceedToGiftAid();
                    adminFeeDialog.dismiss();
                }
            });
            // Not focusable while shown, then focusable again, so the UI flags on its decor view
            // are in place before it takes focus.
            adminFeeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            adminFeeDialog.getWindow().getDecorView().setSystemUiVisibility(5894);
            adminFeeDialog.show();
            adminFeeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            // With the admin fee disabled there is no dialog and the contribution is "0".
            optionalContribution = "0";
            proceedToGiftAid();
        }
    }

    /**
     * Passes amount, contribution and donation type as extras. This screen stays in the back
     * stack, and only its timer is stopped.
     */
    public final void proceedToGiftAid() {
        Intent intent = new Intent(this, MemberGiftAidCheck.class);
        intent.putExtra("AMOUNT", selectedAmount);
        intent.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
        intent.putExtra("DONATIONTYPE", selectedDonationType);
        inactivityTimer.cancel();
        startActivity(intent);
    }
}
