// Stands in for AndroidX AppCompatActivity on the FragmentActivity stand-in, with registerForActivityResult and the framework's action bar.
package androidx.appcompat.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.List;

public class AppCompatActivity extends FragmentActivity implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry();
    private static final int FIRST_REQUEST_CODE = 0xF000;
    private final List<Object[]> registered = new ArrayList<>();

    public <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        // Request codes count up from 0xF000 in registration order (the third registration gets
        // 0xF002), where AndroidX's registry picks random codes.
        int requestCode = FIRST_REQUEST_CODE + registered.size();
        registered.add(new Object[]{contract, callback});
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input, Object options) {
                // The options argument is ignored, where AndroidX passes the launch options on to
                // the started activity.
                startActivityForResult(contract.createIntent(AppCompatActivity.this, input), requestCode);
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int index = requestCode - FIRST_REQUEST_CODE;
        if (index >= 0 && index < registered.size()) {
            ActivityResultContract<?, ?> contract = (ActivityResultContract<?, ?>) registered.get(index)[0];
            ((ActivityResultCallback<Object>) registered.get(index)[1]).onActivityResult(contract.parseResult(resultCode, data));
        }
    }

    /** The theme's action bar, or null where the theme has none. */
    public ActionBar getSupportActionBar() {
        // Each call makes a new wrapper around the framework action bar.
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.setCurrentState(Lifecycle.State.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    protected void onPause() {
        lifecycle.setCurrentState(Lifecycle.State.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        super.onDestroy();
    }
}
