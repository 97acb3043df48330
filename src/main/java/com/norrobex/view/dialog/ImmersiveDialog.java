/*
 * Dialog base that, on KitKat and later, sets the stable-layout and low-profile system UI flags on
 * its window. It consumes the volume keys while AppConfig.isDebugRender is set and always consumes
 * the search key on release; every other key goes to BaseDialog.
 */
package com.norrobex.view.dialog;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.norrobex.AppConfig;

public class ImmersiveDialog  extends BaseDialog {

    public ImmersiveDialog(Context context, int theme) {
        super(context, theme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // There is no break after the volume cases, so when the flag is off they fall out of the
        // switch and reach the superclass like any other key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (AppConfig.isDebugRender) {
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (AppConfig.isDebugRender) {
                    return true;
                }
                break;
            // The search key is consumed on key-up whatever the debug flag says, so the superclass
            // never sees its release.
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
