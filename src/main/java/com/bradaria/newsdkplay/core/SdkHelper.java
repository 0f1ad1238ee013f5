/*
 * Front end over a shared SDKConfig. init fills it from the activity's metadata keys, the caller's
 * host strings and the app's version name, creates the WeChat and QQ pay API objects, starts
 * TapTap login when a client id is present, and marks the config initialised last. The getters
 * then read back from that config; those that unwrap a nullable Boolean or API object throw if the
 * value is still null, so they must be called after init or the matching setter. The code fields
 * are fixed strings set in the constructor.
 */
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
    /**
     * Each code field holds its own name's digits as text, for example code3020 is "3020", and the
     * values never change after construction.
     */
    private final String code0;
    private final String code1;
    private final String code2;
    private final String code3;
    private final String code4;
    private final String code5;
    private final String code6;
    @NotNull
    private final String code7;
    @NotNull
    private final String code3000;
    @NotNull
    private final String code3001;
    @NotNull
    private final String code3010;
    @NotNull
    private final String code3011;
    @NotNull
    private final String code3020;
    @NotNull
    private final String code3021;

    /**
     * Looks up this package's PackageInfo and returns its versionName. A missing package is
     * caught, its trace printed, and "undefined" returned instead; other exceptions, including a
     * failed null check on versionName, propagate.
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

    public final String getCode3020() {
        return this.code3020;
    }

    /**
     * Throws IllegalArgumentException on a null activity before touching the config, so nothing is
     * written in that case. The host strings and antiAddictionEnable are stored as given, null
     * included.
     */
    public final void init(Activity activity,String sdkLoginHost,String sdkPayHost,String sdkAntiAddictionHost, String sdkAntiAddictionNewHost,Boolean antiAddictionEnable) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity is null!");
        } else {
            this.sdkConfig.setActivity(activity);
            // The channel, client id, secret and third-party app ids come from metadata keys on
            // the activity; the QQ id is read through the int getter.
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
            this.sdkConfig.setAntiAddictionEnable(antiAddictionEnable);
            // The game version is the installed package's versionName, or "undefined" if the
            // lookup fails.
            this.sdkConfig.setGameVersion(this.getAppVersion(activity));
            this.sdkConfig.setRating18(this.localStorageService.getMetaDataBoolean(activity, "rating_18"));
            SDKConfig config = this.sdkConfig;
            // The WeChat API is created from the app id already stored, so the id setter above
            // must run first; registerApp then uses the same id.
            IWXAPI createdApi = WXAPIFactory.createWXAPI((Context)activity, this.sdkConfig.getWeChatAppId(), true);
            config.setWeChatApi(createdApi);
            IWXAPI weChatApi = this.sdkConfig.getWeChatApi();
            // Throws if the config did not keep the API just set, before registerApp could be
            // called on null.
            Intrinsics.checkNotNull(weChatApi);
            weChatApi.registerApp(this.sdkConfig.getWeChatAppId());

            config = this.sdkConfig;
            config.setQqPayApi(OpenApiFactory.getInstance((Context)activity, this.sdkConfig.getQqAppId()));
            // TapTap login is started only when the stored client id is not equal to the empty
            // string.
            if (!Intrinsics.areEqual(this.sdkConfig.getTapTapClientId(), "")) {
                TapLoginHelper.init((Context)activity, this.sdkConfig.getTapTapClientId());
            }

            // Set last, so isSdkInit reports true only after every preceding step finished without
            // throwing.
            this.sdkConfig.setSdkInit(true);
        }
    }

    public final void setBindGuest(Boolean bindGuest) {
        this.sdkConfig.setIsBindGuest(bindGuest);
    }

    /**
     * Throws through checkNotNull when the config holds null for useLocalTime; init never sets it.
     */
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
     * Throws when the config holds no WeChat API object; init is the only shown code that stores
     * one.
     */
    public final IWXAPI getWxApi() {
        IWXAPI weChatApi = this.sdkConfig.getWeChatApi();
        Intrinsics.checkNotNull(weChatApi);
        return weChatApi;
    }

    /**
     * Behaves the same for the QQ pay API, which init stores through OpenApiFactory.
     */
    public final IOpenApi getTencentApi() {
        IOpenApi qqPayApi = this.sdkConfig.getQqPayApi();
        Intrinsics.checkNotNull(qqPayApi);
        return qqPayApi;
    }

    /**
     * A null setting counts as enabled, so passing null for antiAddictionEnable to init makes this
     * return true. Only an explicit false turns it off.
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

    /**
     * Throws when the bind-guest flag is null, for example when setBindGuest(null) was the last
     * write.
     */
    public final boolean isBindGuest() {
        Boolean bindGuest = this.sdkConfig.getIsBindGuest();
        Intrinsics.checkNotNull(bindGuest);
        return bindGuest.booleanValue();
    }

    public final boolean isRating18() {
        return this.sdkConfig.getRating18();
    }

    public final String getCode0() {
        return this.code0;
    }
    public final String getCode1() {
        return this.code1;
    }
    public final String getCode2() {
        return this.code2;
    }
    public final String getCode3() {
        return this.code3;
    }
    public final String getCode4() {
        return this.code4;
    }
    public final String getCode5() {
        return this.code5;
    }
    public final String getCode6() {
        return this.code6;
    }

    @NotNull
    public final String getCode3010() {
        return this.code3010;
    }

    @NotNull
    public final String getCode3011() {
        return this.code3011;
    }

    /**
     * Both collaborators must be non-null. The code strings are fixed here, and the config is
     * filled only later by init.
     */
    public SdkHelper(@NotNull SDKConfig sdkConfig, @NotNull LoginServiceImpl localStorageService) {
        Intrinsics.checkParameterIsNotNull(sdkConfig, "sdkConfig");
        Intrinsics.checkParameterIsNotNull(localStorageService, "localStorageService");
        this.sdkConfig = sdkConfig;
        this.localStorageService = localStorageService;
        this.code0 = "0";
        this.code1 = "1";
        this.code2 = "2";
        this.code3 = "3";
        this.code4 = "4";
        this.code5 = "5";
        this.code6 = "6";
        this.code7 = "7";
        this.code3000 = "3000";
        this.code3001 = "3001";
        this.code3010 = "3010";
        this.code3011 = "3011";
        this.code3020 = "3020";
        this.code3021 = "3021";
    }
}
