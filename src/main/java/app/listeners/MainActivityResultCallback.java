/*
 * Completion handler for a task started from MainActivity. It records the login on both success
 * and failure, and adds a short error toast on failure.
 */
package app.listeners;

import android.widget.Toast;

import com.melsaro.easydonate.MainActivity;
import com.melsaro.easydonate.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class MainActivityResultCallback implements OnSuccessListener, OnFailureListener {

    public final MainActivity activity;

    public MainActivityResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object o) {
        activity.recordLogin();
    }

    @Override
    public void onFailure(Exception e) {
        // The toast uses the FirestoreError string resource. recordLogin runs afterwards
        // regardless, so a failed task does not block the login record.
        Toast.makeText(activity,activity.getString(R.string.FirestoreError), Toast.LENGTH_SHORT).show();
        activity.recordLogin();
    }
}
