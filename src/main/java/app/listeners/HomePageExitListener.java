/*
 * Exits the app when a HomePage dialog button is clicked. Which button was clicked is not checked.
 */
package app.listeners;

import android.content.DialogInterface;

import com.melsaro.easydonate.HomePage;

public class HomePageExitListener implements DialogInterface.OnClickListener {
    public final HomePage homePage;

    public HomePageExitListener(HomePage homePage) {
        this.homePage = homePage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Finish the activity stack first, then end the process.
        homePage.finishAffinity();
        System.exit(0);
    }
}
