package com.bradaria.sdkplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradaria.sdkplay.util.ResourceUtil;
import com.bradaria.sdkplay.util.StringUtils;

/**
 * Keeps one app-wide loading dialog in static fields: showLoading inflates a fresh loading view,
 * sets its hint, replaces any dialog still tracked and shows the new one, and dismissLoading
 * closes and forgets it. setHintText changes the hint on the TextView last looked up by
 * showLoading.
 */
public class LoadingDialogUtil {

    private static Dialog loadingDialog;
    private static TextView hintText;
    private static View loadingView;

    public static View getLoadingView() {
        return loadingView;
    }

    public static void resetFontScale(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // Forces the font scale to 1.0 on the context's resources so the loading text keeps its
        // layout size whatever the system font setting is.
        config.fontScale = 1.0f;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static void showLoadingById(Context context, int res) {
        resetFontScale(context);
        LoadingDialogUtil.showLoading(context, context.getString(res));
    }

    public static void showLoading(Context context, String hint) {
        try {
            // A null or restricted context shows nothing and leaves any current dialog in place.
            if (null != context && !context.isRestricted()) {
                loadingView = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "bradaria_loading_dialog"),
                        null);

                // With an empty hint the layout's own text stays and hintText is left as it was.
                if (!StringUtils.isNullOrEmpty(hint)) {
                    hintText = (TextView) loadingView.findViewById(ResourceUtil.getId(context,"loading_hint_text"));
                    hintText.setText(hint);
                }
                // Closing the previous dialog first keeps only one on screen; a failure while
                // closing it is only logged.
                if (loadingDialog != null) {
                    try {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                loadingDialog = new Dialog(context, ResourceUtil.getStyle(context,"CustomLoadingDialog"));
                loadingDialog.setCanceledOnTouchOutside(true);
                loadingDialog.setContentView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                loadingDialog.show();
            }
        }catch(Exception e){
            // Any failure forgets the dialog, so a later dismissLoading does nothing.
            loadingDialog = null;
        }
    }

    public static void setHintText(String hint) {
        if (hintText != null && hint != null) {
            hintText.setText(hint);
        }
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // The finally clears the field even when dismiss throws, so repeated calls are
                // harmless.
                loadingDialog = null;
            }
        }
    }
}
