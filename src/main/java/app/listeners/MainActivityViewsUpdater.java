/*
 * Switches MainActivity to a loading state: it hides the login button, the no-account text, the
 * wifi controls and the logo, and shows the loading bar.
 */
package app.listeners;

import android.view.View;

import com.melsaro.easydonate.MainActivity;

public class MainActivityViewsUpdater implements Runnable {

    public final MainActivity mainActivity;

    public MainActivityViewsUpdater(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        // INVISIBLE keeps each view's layout space, so the screen does not reflow while loading.
        mainActivity.loginButton.setVisibility(View.INVISIBLE);
        mainActivity.loadingBar.setVisibility(View.VISIBLE);
        mainActivity.noAccountText.setVisibility(View.INVISIBLE);
        mainActivity.wifiSettingsButton.setVisibility(View.INVISIBLE);
        mainActivity.wifiText.setVisibility(View.INVISIBLE);
        mainActivity.logoImage.setVisibility(View.INVISIBLE);
    }
}
