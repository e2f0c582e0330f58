/*
 * Shows a read-only information screen with the app logo, version text and either the charity name
 * or a trial notice, and returns to HomePage after a minute without touches. onCreate reads the
 * theme and background colour held by the application object and the "Settings" preferences.
 * onResume reapplies full-screen mode and may make the logo clickable. One countdown timer is
 * shared by every path: touches restart it, and pausing, going back or the timeout itself cancels
 * it.
 */
package com.melsaro.easydonate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import listeners.InfoActivityClickListener;
import app.listeners.InfoActivityImmersiveListener;

public class InfoActivity extends AppCompatActivity
{
    /**
     * Assigned in onCreate and read again in onResume, so onResume relies on onCreate having run
     * first.
     */
    public SharedPreferences preferences;
    public void onCreate(Bundle savedInstanceState)
    {
        // The application object must be an InitialiseSumUpComponents, whose loadSettings has
        // already filled these values from preferences.
        int backgroundColour = ((InitialiseSumUpComponents) getApplication()).backgroundColour;
        int theme = ((InitialiseSumUpComponents) getApplication()).theme;
        // Set before super.onCreate and setContentView so the inflated layout picks up the chosen
        // theme.
        setTheme(theme);
        getWindow().getDecorView().setBackgroundColor(backgroundColour);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_info);
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars; sticky immersive mode lets a swipe show them
        // briefly before they hide again.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener (new InfoActivityImmersiveListener(this));
        preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        String charityName =
                    preferences.getString("CharityName", getString(R.string.charity_name_caps));
        // A missing value reads as "Trial", so only a stored "Full" shows the charity name below.
        String licenceStatus = preferences.getString("LicenceStatus", "Trial");
        LinearLayout leftFooterButtonsLayout = findViewById(R.id.leftFooterButtonsLayout);
        leftFooterButtonsLayout.setVisibility(View.GONE);
        LinearLayout rightFooterButtonsLayout = findViewById(R.id.rightFooterButtonsLayout);
        rightFooterButtonsLayout.setVisibility(View.GONE);
        TextView help = findViewById(R.id.helpButton);
        help.setVisibility(View.GONE);
        TextView pageHeader = findViewById(R.id.pageHeader);
        pageHeader.setText(R.string.help_header);
        ImageView charityLogo = findViewById(R.id.charityLogo);
        // Picks the white logo only when the stored theme is exactly AppThemeDark; any other theme
        // value gets the standard logo.
        if(theme == R.style.AppThemeDark)
        {
            charityLogo.setImageResource(R.drawable.easydonatelogo1_white);
        }
        else
        {
            charityLogo.setImageResource(R.drawable.easydonatelogo1);
        }
        TextView info = findViewById(R.id.CharityID);
        if(licenceStatus.equals("Full"))
        {
            info.setText(getString(R.string.app_name) + " v3.0.0 " +
                            getString(R.string.app_detail) + "\n" +
                            charityName);
        }
        else
        {
            info.setText(getString(R.string.app_name) + " v3.0.0 Running In Trial Mode.");
        }
    }
    /**
     * Sixty seconds with one-second ticks that do nothing, so only onFinish matters. The field
     * initialiser starts it when the activity object is built, and each later restart runs a full
     * minute again.
     */
    public final CountDownTimer inactivityTimer = new CountDownTimer(60000, 1000)
    {
        public void onTick(long millisUntilFinished){}
        public void onFinish()
        {
            Intent i = new Intent(InfoActivity.this, HomePage.class);
            // CLEAR_TOP removes activities above an existing HomePage in the task, so the timeout
            // lands back on the home screen instead of stacking another one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            inactivityTimer.cancel();
            startActivity(i);
        }
    }.start();
    public void BackButton(View view)
    {
        inactivityTimer.cancel();
        finish();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Only the first finger-down of a gesture counts as activity; moves and lifts do not
        // restart the countdown.
        if(ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            inactivityTimer.cancel();
            // Restarting only while resumed keeps a touch delivered during a pause from reviving a
            // timer that onPause stopped.
            if (((LifecycleRegistry) this.getLifecycle()).getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            {
                inactivityTimer.start();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Stopped while another screen or app is in front; onResume starts it again.
        inactivityTimer.cancel();
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new InfoActivityImmersiveListener(this));
        // A missing or empty PIN both count as no kiosk lock.
        String kioskPin = preferences.getString("KioskPin", "NotSet");
        if(kioskPin.equals("NotSet") || TextUtils.isEmpty(kioskPin))
        {
            ImageView topImage = findViewById(R.id.charityLogo);
            // With a PIN set, no click listener is attached here.
            topImage.setOnClickListener(new InfoActivityClickListener(this));
        }
        // Cancel then start restarts from a full sixty seconds, whether or not the timer was
        // running.
        inactivityTimer.cancel();
        inactivityTimer.start();
    }
    @Override
    public void onBackPressed()
    {
        inactivityTimer.cancel();
        finish();
    }
}
