/*
 * Overrides screen brightness for one activity's window without touching the system setting. The
 * constructor reads the system brightness into originalBrightness, which stays 0 if the setting
 * cannot be read. The two setters write full or quarter brightness into the window's layout
 * parameters.
 */
package com.brabebex.digikab.meter.android.location;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class ScreenBrightnessController {

    private final Window window;
    private int originalBrightness;

    public ScreenBrightnessController(Activity activity) {
        ContentResolver cResolver = activity.getContentResolver();
        window = activity.getWindow();

        try {
            originalBrightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }
    }

    /**
     * Set maximum brightness for the app mode
     *
     */
    public void setFullBrightness(){
        WindowManager.LayoutParams layoutpars = window.getAttributes();
        // screenBrightness is a fraction from 0 to 1, so 1 is full and 1F/4F below is a quarter.
        layoutpars.screenBrightness = 1;
        window.setAttributes(layoutpars);
    }

    /**
     * Set dim brightness for the app mode
     *
     */
    public void setDimBrightness(){
        WindowManager.LayoutParams layoutpars = window.getAttributes();
        layoutpars.screenBrightness = 1F/4F;
        window.setAttributes(layoutpars);
    }
}
