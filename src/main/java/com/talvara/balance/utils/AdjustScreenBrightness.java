/*
 * Brightness is a per-window override: screenTurnOff sets it on the given activity's window only,
 * while the static flag keeps the last choice for every caller.
 */
package com.talvara.balance.utils;

import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Dims the screen (during a test) and restores it, remembering whether it is dimmed.
 */
public class AdjustScreenBrightness {
    private static final float DARK_BRIGHTNESS = 0.01f;
    private static Boolean screenDark = false;

    public static Boolean isScreenDark() {
        return screenDark;
    }

    public static void screenTurnOff(boolean turnOff, AppCompatActivity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE drops the override, so the window returns to the user's system
        // brightness.
        params.screenBrightness = turnOff ? DARK_BRIGHTNESS : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(params);
        screenDark = turnOff;
    }
}
