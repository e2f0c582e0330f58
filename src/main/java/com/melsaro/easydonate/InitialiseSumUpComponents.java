/*
 * Runs once at process start: it initialises SumUpState and then loads the saved theme and
 * background colour into public fields. Each screen reads these fields before inflating its
 * layout.
 */
package com.melsaro.easydonate;

import compat.ThemeResources;

import android.app.Application;
import android.content.SharedPreferences;

import com.fenvevo.merchant.reader.api.SumUpState;

public class InitialiseSumUpComponents extends Application
{
    public int backgroundColour;
    public int theme;
    public void loadSettings()
    {
        SharedPreferences settings =
                getSharedPreferences("Settings", MODE_PRIVATE);
        // Reading the field makes sure ThemeResources is initialised first.
        Object lock = ThemeResources.lock;
        int saved_background_colour =
                settings.getInt("customBackgroundColour", ThemeResources.Colors.getColor(this, R.color.backGround));
        // Without saved values the light theme and the backGround colour resource are used; stored
        // ints are taken as they are.
        int saved_theme = settings.getInt("customTheme", R.style.AppThemeLight);
        this.backgroundColour = saved_background_colour;
        this.theme = saved_theme;
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        SumUpState.init(this);
        loadSettings();
    }
}
