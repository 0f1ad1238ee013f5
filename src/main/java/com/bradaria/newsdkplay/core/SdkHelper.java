package com.bradaria.newsdkplay.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.taptap.sdk.TapLoginHelper;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SdkHelper {
    private final SDKConfig sdkConfig;
    private final LoginServiceImpl localStorageService;
    private final String successCode;
    private final String unknownErrorCode;
    private final String notInitCode;
    private final String notLoggedInCode;
    private final String parseErrorCode;
    private final String networkErrorCode;
    private final String emptyUserCode;
    @NotNull
    private final String code7;
    @NotNull
    private final String code3000;
    @NotNull
    private final String code3001;
    @NotNull
    private final String qqPayParamsErrorCode;
    @NotNull
    private final String qqPayNoResponseCode;
    @NotNull
    private final String weChatPayFailedCode;
    @NotNull
    private final String code3021;

    /**
     * Returns the manifest versionName, or "undefined" when the package lookup fails. Only
     * NameNotFoundException is caught, so a null versionName throws instead of falling back.
     */
    private final String getAppVersion(Activity activity) {
        String fallback;
        try {
            PackageManager manager = activity.getPackageManager();
            Intrinsics.checkExpressionValueIsNotNull(manager, "activity.packageManager");
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            Intrinsics.checkExpressionValueIsNotNull(info, "manager.getPackageInfo(activity.packageName, 0)");
            String versionName = info.versionName;
            Intrinsics.checkExpressionValueIsNotNull(versionName, "versionName");
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        fallback = "undefined";
        return fallback;
    }

    public final String getWeChatPayFailedCode() {
        return this.weChatPayFailedCode;
    }

    /**
     * Copies manifest metadata and the given hosts into the shared SDKConfig, then builds the
     * WeChat, QQ pay and TapTap clients. setSdkInit(true) runs last, so it is set only if every
     * earlier step returned normally.
     */
    public final void init(Activity activity,String sdkLoginHost,String sdkPayHost,String sdkAntiAddictionHost, String sdkAntiAddictionNewHost,Boolean antiAddictionEnable) {
        // A null activity throws before anything is written, which leaves the config unchanged.
        if (activity == null) {
            throw new IllegalArgumentException("Activity is null!");
        } else {
            this.sdkConfig.setActivity(activity);
            this.sdkConfig.setChannel(this.localStorageService.getMetaDataString(activity, "bradaria_channel"));
            this.sdkConfig.setClientId(this.localStorageService.getMetaDataString(activity, "client_id"));
            this.sdkConfig.setClientSecret(this.localStorageService.getMetaDataString(activity, "client_secret"));
            this.sdkConfig.setQqAppId(this.localStorageService.getMetaDataInt(activity, "qq_app_id"));
            this.sdkConfig.setWeChatAppId(this.localStorageService.getMetaDataString(activity, "wechat_app_id"));
            this.sdkConfig.setTapTapClientId(this.localStorageService.getMetaDataString(activity, "taptap_client_id"));
            this.sdkConfig.setSdkLoginHost(sdkLoginHost);
            this.sdkConfig.setSdkPayHost(sdkPayHost);
            this.sdkConfig.setSdkAntiAddictionHost(sdkAntiAddictionHost);
            this.sdkConfig.setSdkAntiAddictionNewHost(sdkAntiAddictionNewHost);
            // A null value is stored as is, and isAntiAddictionEnabled reads it as enabled.
            this.sdkConfig.setAntiAddictionEnable(antiAddictionEnable);
            this.sdkConfig.setGameVersion(this.getAppVersion(activity));
            this.sdkConfig.setRating18(this.localStorageService.getMetaDataBoolean(activity, "rating_18"));
            SDKConfig config = this.sdkConfig;
            // This depends on the WeChat app id stored above. The third argument asks WXAPIFactory
            // to check app signatures.
            IWXAPI createdApi = WXAPIFactory.createWXAPI((Context)activity, this.sdkConfig.getWeChatAppId(), true);
            config.setWeChatApi(createdApi);
            IWXAPI weChatApi = this.sdkConfig.getWeChatApi();
            // Throws if createWXAPI gave back null, before registerApp could be called on it.
            Intrinsics.checkNotNull(weChatApi);
            weChatApi.registerApp(this.sdkConfig.getWeChatAppId());

            config = this.sdkConfig;
            // Uses the qq_app_id metadata value stored a few lines above.
            config.setQqPayApi(OpenApiFactory.getInstance((Context)activity, this.sdkConfig.getQqAppId()));
            // TapTap login is set up only when the taptap_client_id metadata produced a non-empty
            // id.
            if (!Intrinsics.areEqual(this.sdkConfig.getTapTapClientId(), "")) {
                TapLoginHelper.init((Context)activity, this.sdkConfig.getTapTapClientId());
            }

            this.sdkConfig.setSdkInit(true);
        }
    }

    public final void setBindGuest(Boolean bindGuest) {
        this.sdkConfig.setIsBindGuest(bindGuest);
    }

    public final boolean isUseLocalTime() {
        Boolean useLocalTime = this.sdkConfig.getUseLocalTime();
        Intrinsics.checkNotNull(useLocalTime);
        return useLocalTime.booleanValue();
    }

    public final String getGameVersion() {
        return this.sdkConfig.getGameVersion();
    }

    public final Activity getActivity() {
        return this.sdkConfig.getActivity();
    }

    public final String getChannel() {
        return this.sdkConfig.getChannel();
    }

    public final String getClientId() {
        return this.sdkConfig.getClientId();
    }

    public final String getClientSecret() {
        return this.sdkConfig.getClientSecret();
    }

    public final String getQqAppId() {
        return this.sdkConfig.getQqAppId();
    }

    public final String getSdkLoginHost() {
        return this.sdkConfig.getSdkLoginHost();
    }

    public final String getSdkPayHost() {
        return this.sdkConfig.getSdkPayHost();
    }

    public final String getSdkAntiAddictionHost() {
        return this.sdkConfig.getSdkAntiAddictionHost();
    }

    public final String getSdkAntiAddictionNewHost() {
        return this.sdkConfig.getSdkAntiAddictionNewHost();
    }

    /**
     * Throws when the config holds no WeChat API, so call this only after init has stored one.
     */
    public final IWXAPI getWxApi() {
        IWXAPI weChatApi = this.sdkConfig.getWeChatApi();
        Intrinsics.checkNotNull(weChatApi);
        return weChatApi;
    }

    /**
     * Throws when the config holds no QQ pay client, so call this only after init has stored one.
     */
    public final IOpenApi getTencentApi() {
        IOpenApi qqPayApi = this.sdkConfig.getQqPayApi();
        Intrinsics.checkNotNull(qqPayApi);
        return qqPayApi;
    }

    /**
     * An unset (null) flag counts as enabled; only an explicit false turns anti-addiction off.
     */
    public final boolean isAntiAddictionEnabled() {
        boolean enabled;
        if (this.sdkConfig.getAntiAddictionEnable() == null) {
            enabled = true;
        } else {
            Boolean antiAddictionEnable = this.sdkConfig.getAntiAddictionEnable();
            Intrinsics.checkNotNull(antiAddictionEnable);
            enabled = antiAddictionEnable.booleanValue();
        }

        return enabled;
    }

    public final boolean isSdkInit() {
        return this.sdkConfig.isSdkInit();
    }

    public final boolean isBindGuest() {
        Boolean bindGuest = this.sdkConfig.getIsBindGuest();
        Intrinsics.checkNotNull(bindGuest);
        return bindGuest.booleanValue();
    }

    public final boolean isRating18() {
        return this.sdkConfig.getRating18();
    }

    public final String getSuccessCode() {
        return this.successCode;
    }
    public final String getUnknownErrorCode() {
        return this.unknownErrorCode;
    }
    public final String getNotInitCode() {
        return this.notInitCode;
    }
    public final String getNotLoggedInCode() {
        return this.notLoggedInCode;
    }
    public final String getParseErrorCode() {
        return this.parseErrorCode;
    }
    public final String getNetworkErrorCode() {
        return this.networkErrorCode;
    }
    public final String getEmptyUserCode() {
        return this.emptyUserCode;
    }

    @NotNull
    public final String getQqPayParamsErrorCode() {
        return this.qqPayParamsErrorCode;
    }

    @NotNull
    public final String getQqPayNoResponseCode() {
        return this.qqPayNoResponseCode;
    }

    /**
     * The result code strings are fixed here and can never change afterwards.
     */
    public SdkHelper(@NotNull SDKConfig sdkConfig, @NotNull LoginServiceImpl localStorageService) {
        Intrinsics.checkParameterIsNotNull(sdkConfig, "sdkConfig");
        Intrinsics.checkParameterIsNotNull(localStorageService, "localStorageService");
        this.sdkConfig = sdkConfig;
        this.localStorageService = localStorageService;
        this.successCode = "0";
        this.unknownErrorCode = "1";
        this.notInitCode = "2";
        this.notLoggedInCode = "3";
        this.parseErrorCode = "4";
        this.networkErrorCode = "5";
        this.emptyUserCode = "6";
        this.code7 = "7";
        this.code3000 = "3000";
        this.code3001 = "3001";
        this.qqPayParamsErrorCode = "3010";
        this.qqPayNoResponseCode = "3011";
        this.weChatPayFailedCode = "3020";
        this.code3021 = "3021";
    }
}
