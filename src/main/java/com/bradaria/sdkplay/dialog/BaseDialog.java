/*
 * Gives the SDK's dialogs a shared look and behaviour. The style found by name is passed as the
 * theme. onCreate makes the dialog non-cancelable, centres the window, clears its background,
 * applies a named animation and forces font scale back to 1. Subclasses call super.onCreate before
 * setting their own content, so these settings are in place first. Touch dispatch also swallows
 * any event that has more than one pointer.
 */
package com.bradaria.sdkplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;

import com.bradaria.sdkplay.util.ResourceUtil;

/**
 * 创建dialog基本类
 */
public class BaseDialog extends Dialog {

    private Context context;

    /**
     * Package-private, so only dialogs in this package can use it; the theme id comes from
     * ResourceUtil by style name.
     */
    BaseDialog(Context context) {
        this(context, ResourceUtil.getStyle(context, "MyDialogStyle"));
    }

    private BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Apply the window's animation when has showed.
     */
    private void applyWindowAnimation() {
        // The null check covers a dialog that has no window; in that case no animation is set.
        if (this.getWindow() != null)
            this.getWindow().setWindowAnimations(ResourceUtil.getStyle(context, "MyDialogAnimation"));
    }

    /**
     * Apply some parameters to the window.
     */
    private void configureWindow() {
       // 设置点击对话框外部，不可取消对话框
        this.setCancelable(false);

        Window thisWindow = getWindow();
        if (null != thisWindow) {
            // 设置对话框在屏幕中，默认是靠底部
            thisWindow.setGravity(Gravity.CENTER);
            thisWindow.setBackgroundDrawable(null);
            thisWindow.setAttributes(thisWindow.getAttributes());
        }
    }

    /**
     * You would get a large font size when the user set the system to the larger font mode. We should change it back
     * to the default size.
     */
     public void resetFontScale() {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // This changes the shared Resources of the passed context, so a scale of 1.0 also applies
        // to other views that read these resources, not only to this dialog.
        config.fontScale = 1.0f;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Events with two or more pointers return true without being dispatched, so multi-finger
        // gestures are ignored; single-pointer events are handled normally.
        return motionEvent.getPointerCount() > 1 || super.dispatchTouchEvent(motionEvent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        applyWindowAnimation();
        resetFontScale();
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
