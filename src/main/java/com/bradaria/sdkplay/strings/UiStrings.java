/*
 * Resolves a fixed set of UI text strings once, when the class is first loaded, by looking up
 * named string resources through the SDK's host activity.
 */
package com.bradaria.sdkplay.strings;

import android.content.Context;

import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.sdkplay.util.ResourceUtil;

public final class UiStrings {
    /**
     * Static initializers run in declaration order at first access, so SdkManager's init service
     * and its activity must be ready by then. The values are never re-read afterward.
     */
    public static final String networkUnavailable =
            getResourceString("bradaria_network_unavailable");
    public static final String hintLoginLoading =
            getResourceString("bradaria_hint_login_loading");
    public static final String promptLoginCancel =
            getResourceString("bradaria_prompt_login_cancel");
    public static final String promptLoginFail =
            getResourceString("bradaria_prompt_login_fail");

    private static String getResourceString(String name){
        Context context = SdkManager.getInstance()
                .getInitService().getActivity();
        return ResourceUtil.getString(context,name);
    }
}
