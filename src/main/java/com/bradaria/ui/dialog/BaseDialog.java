/*
 * Base dialog that, once created, sets itself up the same way each time. It is non-cancelable and
 * centred with no window background, takes its animation style from resources, and resets the
 * context's font scale to 1.0. The theme and animation styles are looked up by name through
 * ResourceUtil. Touches with more than one finger are consumed and never dispatched.
 */
package com.bradaria.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;

import com.bradaria.sdkplay.util.ResourceUtil;

public class BaseDialog extends Dialog {
    private Context context;

    /**
     * Package-private, so only code in this package can call it. The theme is resolved from a
     * style name at construction time.
     */
    BaseDialog(Context context) {
        this(context, ResourceUtil.getStyle(context, "BradariaAaActivityTheme"));
    }

    private BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private void applyWindowAnimation() {
        if (getWindow() != null) {
            getWindow().setWindowAnimations(ResourceUtil.getStyle(context, "MyDialogAnimation"));
        }
    }

    private void configureWindow() {
        // With cancelable set to false, the back key cannot close the dialog; it closes only
        // through dismiss.
        setCancelable(false);
        Window window = getWindow();
        if(window != null){
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(null);
            // Writes the window's current layout parameters back to it after the gravity and
            // background changes.
            window.setAttributes(window.getAttributes());
        }
    }

    // Resets the font scale of the context's resources to 1.0.
    public void applyFontScale() {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // Changes the configuration of the context's Resources object, not just this dialog's
        // views, so anything else using the same Resources also sees scale 1.0.
        config.fontScale = 1.0F;
        DisplayMetrics dm = res.getDisplayMetrics();
        res.updateConfiguration(config, dm);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // Multi-touch events are consumed without being dispatched.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A two-finger touch has a pointer count of 2, so this returns true and super never sees
        // the event. A single touch is dispatched as usual.
        return ev.getPointerCount() > 1 || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window setup runs after super.onCreate. A subclass that calls super first, as
        // MessageDialog does, therefore gets this setup before it sets its content.
        configureWindow();
        applyWindowAnimation();
        applyFontScale();
    }

    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void show() {
        super.show();
    }
}
