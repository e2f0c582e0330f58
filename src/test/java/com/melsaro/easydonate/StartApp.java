/*
 * Boots the app under Robolectric on a 411×731 dp screen, resolves the package's launch intent to
 * its activity class, and builds that activity through its full setup before draining the main
 * looper. It then walks the decor view tree to print what is visible and draws the same tree into
 * an ARGB bitmap saved as a PNG. Last, it asks the ReaderModuleCoreState singleton for three
 * services and prints only the runtime class of each.
 */
package com.melsaro.easydonate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.location.LocationManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import connectivitycheck.ConnectivityCheckStandIn;

/**
 * The start: boots the Application and the manifest's launcher activity, prints the screen's
 * visible texts and writes target/start-screen.png, then names what the payment SDK's module
 * answers. Run by README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        ConnectivityCheckStandIn.install();
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the next line's getComponent would then throw a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work the activity posted during setup, so the printed texts and the screenshot show
        // the settled screen rather than the first frame.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + launcher.getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, so layout must already have happened in
        // setup; createBitmap throws if the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist or FileOutputStream throws before anything is written.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
        // Each get is keyed by an interface or class, and printing getSimpleName shows which
        // implementation the module hands back for that key.
        ReaderModuleCoreState sdk = ReaderModuleCoreState.Instance();
        System.out.println("Payment SDK module: location " + sdk.get(LocationManager.class).getClass().getSimpleName()
                + ", images " + sdk.get(ImageLoader.class).getClass().getSimpleName()
                + ", monitoring " + sdk.get(PythiaMonitoringLogger.class).getClass().getSimpleName());
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE returns at once with its whole
     * subtree, so a hidden container also hides its visible children's text.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text prints that text; an empty TextView, or any other view, falls
        // through to its content description, printed in brackets when set.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
