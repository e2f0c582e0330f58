/*
 * A screen where a member types their own fee amount. The amount is checked, and either passed
 * straight to MemberGiftAidCheck or, when the optional admin fee is on, shown in a dialog with a
 * fee grossed up from stored percentages. Preferences read in onCreate fill the fields that
 * Continue later uses. The processing flag stops a second Continue while one is under way, and
 * onResume clears it. A 120-second inactivity timer sends the app to HomePage. Text changes,
 * touches and onResume restart it, and onPause, the back actions and proceedToGiftAid cancel it.
 */
package com.melsaro.easydonate;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.textfield.TextInputLayout;

import imageloader.ImageLoadListener;
import imageloader.ImageLoader;
import imageloader.ImageRequest;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.listeners.MemberFeeAmountClickListener;
import app.listeners.MemberFeeCustomAmountUiListener;
import app.listeners.MemberFeeZeroAmountClickListener;

public class MemberFeeCustomAmount extends AppCompatActivity {

    public static final int NO_FLAGS = 0;

    public EditText amountInput;
    /**
     * All of these are kept as text and only parsed with Double.parseDouble inside Continue, so a
     * stored value that is not a number throws there, not when it is read.
     */
    public String adminPercent, adminFixedAmount, defaultChargePercent, amount, optionalContribution;
    public int dialogWidth;
    public boolean adminFeeEnabled;
    public Dialog adminFeeDialog;
    /**
     * This is a boxed Boolean, so Continue's unboxing depends on onCreate and onResume setting it
     * first.
     */
    public Boolean processing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InitialiseSumUpComponents globalApp=(InitialiseSumUpComponents) getApplication();
        int colorCode = globalApp.backgroundColour;
        // The theme is set before super.onCreate and setContentView, so the layout is inflated
        // with it.
        setTheme(globalApp.theme);
        getWindow().getDecorView().setBackgroundColor(colorCode);

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein,R.anim.nothing);
        setContentView(R.layout.activity_member_fee_custom_amount);

        View decorView = getWindow().getDecorView();
        // Sticky immersive mode hides the status and navigation bars, and the listener is told
        // when their visibility changes; onResume applies the same flags again.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new MemberFeeCustomAmountUiListener(this));

        processing=false;
        SharedPreferences preferences = getSharedPreferences("Settings", MODE_PRIVATE);

        //Hide the helpButton
        TextView helpButton = findViewById(R.id.helpButton);
        helpButton.setVisibility(View.GONE);

        //Set page header
        TextView pageHeader=findViewById(R.id.pageHeader);
        pageHeader.setText(R.string.CustomFeeAmountHeader);

        //Get logo image from saved preferences and add to the header image
        ImageView charityLogo=findViewById(R.id.charityLogo);
        String URL = preferences.getString("LogoURL","none");
        // "none" is the default when no logo URL has been saved; the logo is also hidden if
        // loading fails.
        if (URL.equals("none")) {
            charityLogo.setVisibility(View.GONE);
        } else {
            // Both values default to 0 when unset; only the height goes onto the view, while the
            // width is used just to resize the loaded image.
            int width=preferences.getInt("LogoWidth",0);
            int height=preferences.getInt("LogoHeight",0);
            ViewGroup.LayoutParams layoutparams=charityLogo.getLayoutParams();
            layoutparams.height=height;
            charityLogo.setLayoutParams(layoutparams);

            ImageRequest request = ImageLoader.get().load(URL);
            request.options.resize(width,height);
            request.centerInside();
            request.into(charityLogo, new ImageLoadListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception exception) {
                    charityLogo.setVisibility(View.GONE);
                }
            });
        }

        //Get required settings from preferences
        defaultChargePercent = preferences.getString("SumUpChargePercent", getString(R.string.SumUpCharge));
        adminPercent = preferences.getString("MemberFeeOptionalAdminPercent", "0");
        adminFixedAmount = preferences.getString("MemberFeeOptionalAdminFixedAmount", "0");
        adminFeeEnabled=preferences.getBoolean("MemberFeeOptionalAdminFeeEnabled",true);

        //Set adminPercent to the default if both it and the fixed amount are zero
        if (adminPercent.equals("0") && adminFixedAmount.equals("0")) {
            adminPercent = defaultChargePercent;
        }

        amountInput=findViewById(R.id.amount);
        // Allows up to 5 whole digits and 2 decimals, e.g. "12345.67" is accepted and "1.234" is
        // not.
        amountInput.setFilters(new InputFilter[] { new AmountInputFilter(5, 2) });
        amountInput.requestFocus();
        amountInput.setGravity(Gravity.CENTER);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Each edit restarts the full countdown, but only while the screen is resumed, so
                // a change arriving while paused does not restart the timer that onPause stopped.
                inactivityTimer.cancel();
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    inactivityTimer.start();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        TextView isPhoneLayout=findViewById(R.id.isPhoneLayout);
        TextView isTablet7Layout=findViewById(R.id.isTablet7Layout);
        TextView isTablet10Layout=findViewById(R.id.isTablet10Layout);

        Resources system = getResources();//Application resources
        DisplayMetrics screenSize = system.getDisplayMetrics();//Screen metrics
        int screenWidth=screenSize.widthPixels;//Screen pixels

        // Only the layout variant that was inflated contains its marker view, which picks the
        // dialog width fraction; if none is found, dialogWidth stays 0.
        if (isPhoneLayout!=null) {
            dialogWidth=(int) (screenWidth * 0.9);
        } else if (isTablet7Layout!=null) {
            dialogWidth=(int) (screenWidth * 0.75);
        } else if (isTablet10Layout!=null) {
            dialogWidth=(int) (screenWidth * 0.6);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped while another screen or app is in front; onResume starts it again.
        inactivityTimer.cancel();
        overridePendingTransition(R.anim.nothing,R.anim.fadeout);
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
        // Cleared here so that after coming back from the next screen Continue works again.
        processing=false;

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new MemberFeeCustomAmountUiListener(this));

        // Cancelling first gives one fresh 120-second count rather than stacking on the running
        // one.
        inactivityTimer.cancel();
        inactivityTimer.start();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press restarts the timer; this method sees only touches that no child view has
        // consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            inactivityTimer.cancel();
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                inactivityTimer.start();
            }

        }
        return super.onTouchEvent(event);
    }

    public void Continue(View view) {

        TextInputLayout amount_layout=findViewById(R.id.text_input_amount);
        amount=amountInput.getText().toString();
        amount_layout.setError(null);

        // Checks go in order: "" gives the blank error, while text with no digit (such as "." or
        // "-") or a value below 1 (such as "-5" or "0.50") gives the minimum-amount error. The
        // digit test runs before parseDouble, so "." is never parsed.
        if (amount.isEmpty()) {
            amount_layout.setError(getString(R.string.blankamounterror));
        } else if (!amount.matches(".*\\d.*") || Double.parseDouble(amount) < 1) {
            amount_layout.setError(getString(R.string.minumumdonationamount));
        } else {
            // With the fee off, the flag stays true until onResume, so further taps during the
            // screen change do nothing. With the fee on, it is cleared at once and the choice
            // moves to the dialog buttons.
            if (!processing) {
                processing=true;

                if (!adminFeeEnabled) {
                    optionalContribution="0";
                    proceedToGiftAid();
                } else {
                    processing=false;

                    String tempAmount = amount.replace(getString(R.string.CurrencySign), "");
                    tempAmount = tempAmount.replace(",", "");

                    double newAmount = Double.parseDouble(tempAmount);
                    // This grosses the amount up so that taking adminPercent off the total leaves
                    // the amount. For example, 10 at 1.69 gives gross 10/98.31*100 = 10.1719, so
                    // the fee is 0.1719 and shows as "0.17". A fixed amount of 0.20 would be added
                    // on top, making it "0.37".
                    double gross = newAmount / (100 - Double.parseDouble(adminPercent));
                    gross = gross * 100;
                    double adminFee = gross - newAmount;
                    adminFee = adminFee + Double.parseDouble(adminFixedAmount);
                    // Locale.UK forces a '.' decimal separator whatever the device locale is.
                    String adminFeeDisplay = String.format(Locale.UK, "%.2f", adminFee);
                    // The total is built from the unrounded fee and then formatted to two places.
                    double totalAmount = newAmount + adminFee;

                    String totalAmountDisplay = String.format(Locale.UK, "%.2f", totalAmount);//2 decimal places

                    String message = getString(R.string.AdminFeeMessage) + " <b>" + getString(R.string.CurrencySign) + adminFeeDisplay + "</b> ";
                    // The wording depends on whether the default charge rate is in use with no
                    // fixed part (including after the substitution in onCreate) or shop-specific
                    // values.
                    if (adminPercent.equals(defaultChargePercent) && adminFixedAmount.equals("0")) {
                        //Using default value
                        message = message + getString(R.string.AdminFeeMessage1atxonly);
                    } else {
                        //Using specified value
                        message = message + getString(R.string.AdminFeeMessage1a);
                    }

                    // Each valid Continue builds a new dialog and overwrites the field, so
                    // onDestroy dismisses only the latest one.
                    adminFeeDialog = new Dialog(this);
                    adminFeeDialog.setContentView(R.layout.dialog_adminfee);
                    adminFeeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    Objects.requireNonNull(adminFeeDialog.getWindow()).setLayout(dialogWidth,ViewGroup.LayoutParams.WRAP_CONTENT);

                    TextView adminFeeMessage=adminFeeDialog.findViewById(R.id.adminfeemessage);
                    // Html.fromHtml renders the <b> tags, so the currency sign and fee appear in
                    // bold.
                    adminFeeMessage.setText(Html.fromHtml(message));

                    Button YesButton=adminFeeDialog.findViewById(R.id.buttonYes);
                    Button NoButton=adminFeeDialog.findViewById(R.id.buttonNo);

                    // The listeners get this activity plus the formatted total and fee strings.
                    YesButton.setOnClickListener(new MemberFeeAmountClickListener(MemberFeeCustomAmount.this, totalAmountDisplay, adminFeeDisplay));
                    NoButton.setOnClickListener(new MemberFeeZeroAmountClickListener(MemberFeeCustomAmount.this));

                    // The window is non-focusable while shown so that showing the dialog does not
                    // take focus and bring back the system bars. After show() the flag is cleared
                    // so the dialog can take focus and input.
                    adminFeeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    adminFeeDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    adminFeeDialog.show();

                    adminFeeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
        }

    }

    /**
     * Reached from Continue when the fee is off. AMOUNT carries the text exactly as typed, not the
     * stripped copy. The timer is cancelled here as well as in onPause.
     */
    public final void proceedToGiftAid() {

        Intent myIntent = new Intent(this, MemberGiftAidCheck.class);
        myIntent.putExtra("AMOUNT", amount);
        myIntent.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
        myIntent.putExtra("DONATIONTYPE", getString(R.string.MemberFeeReceiptDescription));
        inactivityTimer.cancel();

        startActivity(myIntent);

    }

    public void BackButton(View view) {
        inactivityTimer.cancel();
        finish();
    }

    @Override
    public void onBackPressed() {
        inactivityTimer.cancel();
        finish();
    }

    /**
     * The timer runs for 120000 ms with unused 1000 ms ticks, and start() runs as the field is
     * set, before onCreate. If HomePage is already in the task, CLEAR_TOP closes the screens above
     * it, this one included.
     */
    public final CountDownTimer inactivityTimer=new CountDownTimer(120000,1000) {
        @Override
        public void onTick(long l) {
            //do nothing
        }

        @Override
        public void onFinish() {
            Intent launchHome = new Intent(MemberFeeCustomAmount.this, HomePage.class);
            launchHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            inactivityTimer.cancel();
            startActivity(launchHome);
        }
    }.start();

    public static class AmountInputFilter implements InputFilter {
        public final java.util.regex.Pattern mPattern;

        public AmountInputFilter(Integer i, Integer j) {
            // The pattern allows an optional '-', up to i digits, then an optional '.' with up to
            // j digits; the other alternative accepts only "" or a lone ".". A null limit becomes
            // 100.
            mPattern = Pattern.compile("-?[0-9]{0," + (i == null ? 100 : i) + "}+((\\.[0-9]{0," + (j == null ? 100 : j) + "})?)|(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sourceResult = source.subSequence(start, end).toString();
            // This is the text the field would hold if the change were applied: the kept prefix,
            // the new characters, then the kept suffix.
            String destResult = dest.subSequence(0, dstart) + sourceResult + dest.subSequence(dend, dest.length());
            Matcher m = mPattern.matcher(destResult);
            // Returning null accepts the change as it is.
            if (m.matches()) return null;
            // An empty source is a deletion; returning the removed characters undoes it. For
            // example, deleting "." from "12345.6" would give the 6-digit "123456", so the old
            // text is kept.
            if (TextUtils.isEmpty(source)) return dest.subSequence(dstart, dend);
            // Any other insertion that breaks the pattern is dropped.
            return "";
        }
    }

}
