/*
 * Sets the brightness of one activity's window only, by rewriting that window's layout attributes;
 * the static helper wraps a throwaway instance.
 */
package com.util;

import android.app.Activity;
import android.view.WindowManager;

public final class BrightnessController
{

    private Activity activity;

    public BrightnessController(Activity activity)
    {
        this.activity = activity;
    }

    public static void setBrightness(Activity ctx, float brightness)
    {
        (new BrightnessController(ctx)).setScreenBrightness(brightness);
    }

    public void setScreenBrightness(float brightness)
    {
        // A value from 0 to 1 overrides the brightness, and a value below 0 restores the user's
        // system setting.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }
}
