/*
 * Reads a custom student-fee amount and, when the optional admin fee is on, offers a dialog
 * showing a grossed-up fee before moving on to StudentDetails. Settings read in onCreate (charge
 * percent, admin fee percent and fixed amount, logo) feed Continue. Continue checks the text in
 * amountInput, then either shows the fee dialog, whose Yes and No buttons go to separate listener
 * classes, or calls openStudentDetails with a zero contribution. A two-minute inactivityTimer,
 * used by the lifecycle methods, the text watcher and onTouchEvent, sends the user to HomePage
 * when idle. It is restarted on each edit or touch while resumed and cancelled when this screen is
 * left.
 */
package com.melsaro.easydonate;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import app.listeners.StudentFeeAmountClickListener;
import app.listeners.StudentFeeAmountImmersiveListener;
import app.listeners.StudentFeeZeroAmountClickListener;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StudentFeeCustomAmount extends AppCompatActivity {

    public EditText amountInput;
    public String amount;
    public String sumUpChargePercent;
    public String adminFeePercent;
    public String adminFeeFixedAmount;
    public boolean adminFeeEnabled;
    public String optionalContribution;
    public Dialog adminFeeDialog;
    /**
     * Pixel width for the fee dialog, set once in onCreate from the layout variant that was
     * inflated.
     */
    public int dialogWidth;
    /**
     * Guards against launching StudentDetails twice from repeated taps; set false in onCreate and
     * onResume, so it must be assigned before Continue unboxes it.
     */
    public Boolean processing;

    public void BackButton(View view) {
        // Cancelling first stops the timer from later starting HomePage after this screen has
        // already finished.
        inactivityTimer.cancel();
        finish();
    }

    public void Continue(View view) {
        TextInputLayout textInputLayout = findViewById(R.id.text_input_amount);
        amount = amountInput.getText().toString();
        textInputLayout.setError(null);
        if ((amount).isEmpty()) {
            textInputLayout.setError(getString(R.string.blankamounterror));
        } else if (!amount.matches(".*\\d.*") || Double.parseDouble(amount) < 1) {
            textInputLayout.setError(getString(R.string.minumumdonationamount));
        } else if (!processing) {
            // Stays true on the no-fee path until onResume, so a second tap cannot open
            // StudentDetails again.
            processing = true;
            if (adminFeeEnabled) {
                // Reset at once on the fee path because the dialog, not this method, decides what
                // happens next.
                processing = false;
                // Any currency sign and thousands commas are removed before parsing.
                double amountDouble = Double.parseDouble(amount.replace(getString(R.string.CurrencySign), "").replace(",", ""));

                double adminFeePercentDouble = Double.parseDouble(adminFeePercent);
                double adminFeeFixedDouble = Double.parseDouble(adminFeeFixedAmount);
                // gross up the amount so that the percentage fee is covered
                double percentContribution = (double)(amountDouble/(100-adminFeePercentDouble)*100) - amountDouble;
                // Example: amount 10, percent 2.5, fixed 0.20 gives 10/97.5*100 - 10 = 0.2564, so
                // the total fee is 0.4564. That is shown as "0.46", and the grossed-up total as
                // "10.46".
                double totalAdminFee = adminFeeFixedDouble + percentContribution;
                String adminFeestring = String.format(Locale.UK, "%.2f", totalAdminFee);
                // The total is formatted from the unrounded sum, not from the already rounded fee
                // string.
                String adminFeePlusAmount = String.format(Locale.UK, "%.2f", amountDouble + totalAdminFee);
                String adminFeeMessage;

                // The comparison is on the raw setting texts, so "2.5" and "2.50" count as
                // different. This branch also covers the case where onCreate copied the charge
                // percent in because both admin settings were "0".
                if (adminFeePercent.equals(sumUpChargePercent) && adminFeeFixedAmount.equals("0")) {
                    adminFeeMessage = getString(R.string.AdminFeeMessage) + " <b>" + getString(R.string.CurrencySign) + adminFeestring + "</b> " + getString(R.string.AdminFeeMessage1atxonly);
                } else {
                    adminFeeMessage = getString(R.string.AdminFeeMessage) + " <b>" + getString(R.string.CurrencySign) + adminFeestring + "</b> " + getString(R.string.AdminFeeMessage1a);
                }

                adminFeeDialog = new Dialog(this);
                adminFeeDialog.setContentView(R.layout.dialog_adminfee);
                adminFeeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Objects.requireNonNull(adminFeeDialog.getWindow()).setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView adminFeeMessageTextView = adminFeeDialog.findViewById(R.id.adminfeemessage);
                adminFeeMessageTextView.setText(Html.fromHtml(adminFeeMessage));
                Button Yes = adminFeeDialog.findViewById(R.id.buttonYes);
                Button No = adminFeeDialog.findViewById(R.id.buttonNo);
                Yes.setOnClickListener(new StudentFeeAmountClickListener(this, adminFeePlusAmount, adminFeestring));
                No.setOnClickListener(new StudentFeeZeroAmountClickListener(this));
                // The window is made unfocusable while shown so the visibility setting on its
                // decor view takes effect before it gains focus. It is then made focusable again
                // so it can take input.
                adminFeeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                adminFeeDialog.getWindow().getDecorView().setSystemUiVisibility(5894);
                adminFeeDialog.show();
                adminFeeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                optionalContribution = "0";
                openStudentDetails();
            }
        }
    }

    /**
     * Passes the amount exactly as typed, plus the current optionalContribution. The timer is
     * cancelled so it cannot pull the user home from the next screen.
     */
    public final void openStudentDetails() {
        Intent intent = new Intent(this, StudentDetails.class);
        intent.putExtra("AMOUNT", amount );
        intent.putExtra("OPTIONALCONTRIBUTION", optionalContribution );
        intent.putExtra("DONATIONTYPE", getString(R.string.StudentFeeReceiptDescription));
        inactivityTimer.cancel();
        startActivity(intent);
    }

    /**
     * start() runs when the field is initialised, so the two-minute count begins when the activity
     * is constructed, before onCreate. Tick events are ignored; only onFinish matters.
     */
    public final CountDownTimer inactivityTimer = new CountDownTimer(120000,1000) {
        public void onTick(long millisUntilFinished) {
            // do nothing
        }
        public void onFinish() {
            Intent intent = new Intent(StudentFeeCustomAmount.this, HomePage.class);
            // CLEAR_TOP removes the activities above an existing HomePage, so this idle screen and
            // its dialog are closed as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            inactivityTimer.cancel();
            startActivity(intent);
        }
    }.start();

    @Override
    public void onBackPressed() {
        inactivityTimer.cancel();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Application app = getApplication();
        // The application object must be an InitialiseSumUpComponents, or this cast throws.
        int backgroundColour = (((InitialiseSumUpComponents) app).backgroundColour);
        int theme = (((InitialiseSumUpComponents) app).theme);
        // The theme is set before super.onCreate and setContentView so it applies to the inflated
        // views.
        setTheme(theme);
        getWindow().getDecorView().setBackgroundColor(backgroundColour);

        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fadein, R.anim.nothing);

        setContentView(R.layout.activity_student_fee_custom_amount);

        final View activityRootView = getWindow().getDecorView();
        activityRootView.setSystemUiVisibility(4102);
        activityRootView.setOnSystemUiVisibilityChangeListener(new StudentFeeAmountImmersiveListener(this));

        processing = false;

        SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);

        TextView helpButton = findViewById(R.id.helpButton);
        helpButton.setVisibility(View.GONE);

        TextView headerText = findViewById(R.id.pageHeader);
        headerText.setText(R.string.CustomFeeAmountHeader);

        final ImageView imageView = findViewById(R.id.charityLogo);
        // With no stored logo URL the logo is hidden. Otherwise only the stored height goes into
        // the layout params, while both the stored width and height size the loaded image. A load
        // error also hides the view.
        String imageUrl = settings.getString("LogoURL","none");
        if (imageUrl.equals("none")){
            imageView.setVisibility(View.GONE);
        }else{
            int width = settings.getInt("LogoWidth",0);
            int height = settings.getInt("LogoHeight",0);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = height;
            imageView.setLayoutParams(params);

            ImageRequest imageRequest = ImageLoader.get().load(imageUrl);
            imageRequest.options.resize(width, height);
            imageRequest.centerInside();
            imageRequest.into(imageView, new ImageLoadListener() {
                @Override
                public void onError(Exception e) {
                    imageView.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess() {

                }
            });
        }

        sumUpChargePercent = settings.getString("SumUpChargePercent",getString(R.string.SumUpCharge));
        adminFeePercent = settings.getString("StudentFeeOptionalAdminPercent","0");
        adminFeeFixedAmount = settings.getString("StudentFeeOptionalAdminFixedAmount","0");
        // The admin fee is treated as enabled when the setting has never been stored.
        adminFeeEnabled = settings.getBoolean("StudentFeeOptionalAdminFeeEnabled",true);

        // When both admin fee settings are "0", the percentage falls back to the charge percent,
        // so the offered fee still covers that charge.
        if (adminFeePercent.equals("0") && adminFeeFixedAmount.equals("0")){
            adminFeePercent = sumUpChargePercent;
        }

        amountInput = findViewById(R.id.amount);
        InputFilter[] filters = new InputFilter[1];
        // Allows at most five integer digits and two decimals, e.g. "12345.67".
        filters[0] = new DecimalInputFilter(5,2);
        amountInput.setFilters(filters);
        amountInput.requestFocus();
        amountInput.setGravity(Gravity.CENTER);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                inactivityTimer.cancel();
                // Restarted only while resumed, so an edit made while paused cannot restart a
                // timer that onPause stopped.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){inactivityTimer.start();}
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        TextView isPhone = findViewById(R.id.isPhoneLayout);
        TextView isTablet7 = findViewById(R.id.isTablet7Layout);
        TextView isTablet10 = findViewById(R.id.isTablet10Layout);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = (int)(metrics.widthPixels * 1);
        // Only the marker view for the current screen class exists in the inflated layout. For
        // example, a 1080-pixel-wide phone gets a 972-pixel dialog.
        if (isPhone != null) { dialogWidth = (int)(screenWidth * .9); }
        else if (isTablet7 != null) { dialogWidth = (int)(screenWidth * .75); }
        else if (isTablet10 != null) { dialogWidth = (int)(screenWidth * .60); }
    }

    // Limits input to a decimal number with at most leftDigits integer digits and rightDigits decimals
    public static class DecimalInputFilter implements InputFilter {
        private final Pattern pattern;

        @SuppressWarnings("SameParameterValue")
        DecimalInputFilter(Integer leftDigits, Integer rightDigits) {
            // The top-level alternation accepts either an optional minus sign, digits and an
            // optional fraction, or just an optional lone dot. matches() must cover the whole
            // text, so "", "-" and "." all pass, and "123456" fails.
            pattern = Pattern.compile("-?[0-9]{0," + (leftDigits != null ? leftDigits : 100) + "}+((\\.[0-9]{0," + (rightDigits != null ? rightDigits : 100) + "})?)|(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source1, int start1, int end1, Spanned dest, int start2, int end2) {
            CharSequence newString = source1.subSequence(start1, end1);
            // Builds the text the field would hold if the edit went through, by splicing the new
            // characters over the replaced range of dest.
            String newVal = dest.subSequence(0, start2) + newString.toString() + dest.subSequence(end2, dest.length());
            Matcher matcher = pattern.matcher(newVal);
            // Returning null keeps the edit as typed.
            if (matcher.matches()) return null;
            // A rejected deletion (empty source) returns the removed characters so they stay. For
            // example, deleting "." from "12345.6" would leave six digits, so the dot is kept. A
            // rejected insertion returns "" and inserts nothing.
            return TextUtils.isEmpty(source1) ? dest.subSequence(start2, end2) : "";
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped while another screen or app is in front; onResume starts it again.
        inactivityTimer.cancel();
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
        // Coming back, for example from StudentDetails, allows Continue to be used again.
        processing = false;
        final View activityRootView = getWindow().getDecorView();
        activityRootView.setSystemUiVisibility(4102);
        activityRootView.setOnSystemUiVisibilityChangeListener(new StudentFeeAmountImmersiveListener(this));

        // start countdown timer
        inactivityTimer.cancel();
        // Cancel then start resets the full two minutes rather than resuming a partial count.
        inactivityTimer.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();

        // An activity's onTouchEvent only sees touches that no view consumed, so this covers taps
        // on empty areas; edits are covered by the text watcher.
        if (action == MotionEvent.ACTION_DOWN) {
            inactivityTimer.cancel();
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                inactivityTimer.start();
        }

        return super.onTouchEvent(event);
    }
}
