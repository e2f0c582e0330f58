/*
 * Shows a long toast with a fixed message, using MainActivity as its context.
 */
package app.listeners;

import android.widget.Toast;

import com.melsaro.easydonate.MainActivity;

public class MainActivityToastRunnable implements Runnable {
    public final MainActivity activity;
    public final String message;

    public MainActivityToastRunnable(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    /**
     * Both fields are set at construction, so every run shows the same message.
     */
    @Override
    public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
