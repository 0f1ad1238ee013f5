/*
 * Mutable record of one user's login session: credentials, tokens, identifiers, a set of
 * login-mode flags and two optional listeners. Twelve string fields can never hold null, because
 * the constructor and each string setter throw on null. The four flags touristLogin, qqLogin,
 * wxLogin and tapTapLogin have getters but no setters, so they are fixed at construction. The
 * loggedIn flag is outside the constructor, starts false and is left out of equals, hashCode and
 * toString; every other field takes part in all three.
 */
package com.bradaria.newsdkplay.core;

import com.bradaria.newsdkplay.callback.OnCompleteListener;
import com.bradaria.newsdkplay.callback.OnLoginListener;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoginServiceState {
    @NotNull
    private String userName;
    @NotNull
    private String userPassword;
    @NotNull
    private String sdkRefreshToken;
    @NotNull
    private String sdkAccessToken;
    @NotNull
    private String sdkServiceTokens;
    /**
     * The flags below are plain booleans with no relationship enforced among them. For example,
     * touristMode and touristLogin are separate fields set independently.
     */
    private boolean thirdPartLogin;
    @NotNull
    private String loginSource;
    @NotNull
    private String userId;
    @NotNull
    private String deviceId;
    @NotNull
    private String subject;
    @NotNull
    private String showId;
    @NotNull
    private String oldPhone;
    @NotNull
    private String oldCode;
    /**
     * logined and loggedIn are separate flags: logined comes from the constructor and is part of
     * equality, while loggedIn is not. Setting one never changes the other.
     */
    private boolean logined;
    private boolean touristMode;
    private boolean clickVer;
    private boolean autoLogin;
    private boolean useNewRealnameAuth;
    /**
     * These four take the constructor's touristLogin, QQLogin, WXLogin and TapTapLogin arguments
     * in that order, and nothing else writes them.
     */
    private boolean touristLogin;
    private boolean qqLogin;
    private boolean wxLogin;
    private boolean tapTapLogin;
    /**
     * Stays at the Java default of false until setLoggedIn runs, since the constructor never
     * assigns it.
     */
    private boolean loggedIn;
    /**
     * Optional listeners; null is allowed, and equals compares them by their own equals method.
     */
    @Nullable
    private OnLoginListener loginCallback;
    @Nullable
    private OnCompleteListener bindGuestCallback;

    @NotNull
    public final String getUserName() {
        return this.userName;
    }

    /**
     * Stores the listener as given, null included, and getBindGuestCallback returns it unchanged.
     */
    public final void setBindGuestCallback(@Nullable OnCompleteListener bindGuestCallback) {
        this.bindGuestCallback = bindGuestCallback;
    }

    /**
     * Replacing the login listener changes both the equality and the hash of this state.
     */
    public final void setLoginCallback(@Nullable OnLoginListener loginCallback) {
        this.loginCallback = loginCallback;
    }


    /**
     * Throws on null through the Kotlin intrinsic check, whose message names "<set-?>" instead of
     * the field. Every string setter below follows the same pattern.
     */
    public final void setUserName(@NotNull String p) {
        Intrinsics.checkParameterIsNotNull(p, "<set-?>");
        this.userName = p;
    }

    public final void setThirdPartLogin(boolean p) {
        this.thirdPartLogin = p;
    }

    @NotNull
    public final String getUserPassword() {
        return this.userPassword;
    }

    public final void setUserPassword(@NotNull String p) {
        Intrinsics.checkParameterIsNotNull(p, "<set-?>");
        this.userPassword = p;
    }

    public final void setLogined(boolean p) {
        this.logined = p;
    }

    @NotNull
    public final String getSdkRefreshToken() {
        return this.sdkRefreshToken;
    }

    /**
     * Replacing a token changes hashCode, so an instance stored as a hash key must not be updated
     * in place.
     */
    public final void setSdkRefreshToken(@NotNull String p) {
        Intrinsics.checkParameterIsNotNull(p, "<set-?>");
        this.sdkRefreshToken = p;
    }

    public final void setTouristMode(boolean p) {
        this.touristMode = p;
    }

    @NotNull
    public final String getSdkAccessToken() {
        return this.sdkAccessToken;
    }

    public final void setSdkAccessToken(@NotNull String p) {
        Intrinsics.checkParameterIsNotNull(p, "<set-?>");
        this.sdkAccessToken = p;
    }

    public final void setClickVer(boolean p) {
        this.clickVer = p;
    }

    @NotNull
    public final String getSdkServiceTokens() {
        return this.sdkServiceTokens;
    }

    public final void setSdkServiceTokens(@NotNull String p) {
        Intrinsics.checkParameterIsNotNull(p, "<set-?>");
        this.sdkServiceTokens = p;
    }

    public final void setAutoLogin(boolean p) {
        this.autoLogin = p;
    }

    public final boolean isThirdPartLogin() {
        return this.thirdPartLogin;
    }

    /**
     * loginSource is a free-form string: any non-null value is accepted, with no format check.
     */
    public final void setLoginSource(@NotNull String p) {
        Intrinsics.checkParameterIsNotNull(p, "<set-?>");
        this.loginSource = p;
    }

    public final void setUseNewRealnameAuth(boolean p) {
        this.useNewRealnameAuth = p;
    }

    @NotNull
    public final String getLoginSource() {
        return this.loginSource;
    }

    public final void setUserId(@NotNull String p) {
        Intrinsics.checkParameterIsNotNull(p, "<set-?>");
        this.userId = p;
    }

    @NotNull
    public final String getUserId() {
        return this.userId;
    }

    public final void setDeviceId(@NotNull String p) {
        Intrinsics.checkParameterIsNotNull(p, "<set-?>");
        this.deviceId = p;
    }

    @NotNull
    public final String getDeviceId() {
        return this.deviceId;
    }

    public final void setSubject(@NotNull String p) {
        Intrinsics.checkParameterIsNotNull(p, "<set-?>");
        this.subject = p;
    }

    @NotNull
    public final String getSubject() {
        return this.subject;
    }

    public final void setShowId(@NotNull String p) {
        Intrinsics.checkParameterIsNotNull(p, "<set-?>");
        this.showId = p;
    }

    @NotNull
    public final String getShowId() {
        return this.showId;
    }

    /**
     * oldPhone and oldCode are ordinary non-null strings here, and no format or length is checked
     * on set.
     */
    public final void setOldPhone(@NotNull String p) {
        Intrinsics.checkParameterIsNotNull(p, "<set-?>");
        this.oldPhone = p;
    }

    @NotNull
    public final String getOldPhone() {
        return this.oldPhone;
    }

    public final void setOldCode(@NotNull String p) {
        Intrinsics.checkParameterIsNotNull(p, "<set-?>");
        this.oldCode = p;
    }

    @NotNull
    public final String getOldCode() {
        return this.oldCode;
    }

    /**
     * Returns logined, which is independent of isLoggedIn below.
     */
    public final boolean isLogined() {
        return this.logined;
    }

    public final boolean isTouristMode() {
        return this.touristMode;
    }

    public final boolean isClickVer() {
        return this.clickVer;
    }

    public final boolean isAutoLogin() {
        return this.autoLogin;
    }

    public final boolean isUseNewRealnameAuth() {
        return this.useNewRealnameAuth;
    }

    public final boolean isTouristLogin() {
        return this.touristLogin;
    }

    public final boolean isQqLogin() {
        return this.qqLogin;
    }

    public final boolean isWxLogin() {
        return this.wxLogin;
    }

    public final void setLoggedIn(boolean p) {
        this.loggedIn = p;
    }

    /**
     * Returns the flag last written by setLoggedIn, or false if it was never called.
     */
    public final boolean isLoggedIn() {
        return this.loggedIn;
    }

    public final boolean isTapTapLogin() {
        return this.tapTapLogin;
    }

    @Nullable
    public final OnLoginListener getLoginCallback() {
        return this.loginCallback;
    }

    @Nullable
    public final OnCompleteListener getBindGuestCallback() {
        return this.bindGuestCallback;
    }

    /**
     * Takes 24 arguments in the same order that equals, hashCode and toString walk them: twelve
     * strings, then ten flags interleaved as in the field list, then two listeners.
     */
    public LoginServiceState(@NotNull String userName, @NotNull String userPassword, @NotNull String sdkRefreshToken, @NotNull String sdkAccessToken, @NotNull String sdkServiceTokens, boolean isThirdPartLogin, @NotNull String loginSource, @NotNull String userId, @NotNull String deviceId, @NotNull String subject, @NotNull String showId, @NotNull String oldPhone, @NotNull String oldCode, boolean isLogined, boolean isTouristMode, boolean isClickVer, boolean isAutoLogin, boolean useNewRealnameAuth, boolean touristLogin, boolean QQLogin, boolean WXLogin, boolean TapTapLogin, @Nullable OnLoginListener loginCallback, @Nullable OnCompleteListener bindGuestCallback) {
        // All twelve string checks run before any field is written, in argument order, so the
        // failure names the earliest null parameter.
        Intrinsics.checkParameterIsNotNull(userName, "userName");
        Intrinsics.checkParameterIsNotNull(userPassword, "userPassword");
        Intrinsics.checkParameterIsNotNull(sdkRefreshToken, "sdkRefreshToken");
        Intrinsics.checkParameterIsNotNull(sdkAccessToken, "sdkAccessToken");
        Intrinsics.checkParameterIsNotNull(sdkServiceTokens, "sdkServiceTokens");
        Intrinsics.checkParameterIsNotNull(loginSource, "loginSource");
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        Intrinsics.checkParameterIsNotNull(deviceId, "deviceId");
        Intrinsics.checkParameterIsNotNull(subject, "subject");
        Intrinsics.checkParameterIsNotNull(showId, "showId");
        Intrinsics.checkParameterIsNotNull(oldPhone, "oldPhone");
        Intrinsics.checkParameterIsNotNull(oldCode, "oldCode");
        this.userName = userName;
        this.userPassword = userPassword;
        this.sdkRefreshToken = sdkRefreshToken;
        this.sdkAccessToken = sdkAccessToken;
        this.sdkServiceTokens = sdkServiceTokens;
        // The argument isThirdPartLogin lands in field thirdPartLogin. Likewise, isLogined,
        // isTouristMode, isClickVer and isAutoLogin drop the "is" prefix below.
        this.thirdPartLogin = isThirdPartLogin;
        this.loginSource = loginSource;
        this.userId = userId;
        this.deviceId = deviceId;
        this.subject = subject;
        this.showId = showId;
        this.oldPhone = oldPhone;
        this.oldCode = oldCode;
        this.logined = isLogined;
        this.touristMode = isTouristMode;
        this.clickVer = isClickVer;
        this.autoLogin = isAutoLogin;
        this.useNewRealnameAuth = useNewRealnameAuth;
        this.touristLogin = touristLogin;
        // The argument names QQLogin, WXLogin and TapTapLogin map to the camel-case fields
        // qqLogin, wxLogin and tapTapLogin.
        this.qqLogin = QQLogin;
        this.wxLogin = WXLogin;
        this.tapTapLogin = TapTapLogin;
        this.loginCallback = loginCallback;
        this.bindGuestCallback = bindGuestCallback;
    }

    /**
     * The same reference is equal at once. Otherwise, another LoginServiceState must match on all
     * 24 constructor-set fields, strings by content and listeners by their equals. The comparison
     * stops at the first mismatch, checking in constructor order.
     */
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof LoginServiceState) {
                LoginServiceState state = (LoginServiceState)other;
                // Booleans are compared with ==, and strings and listeners through
                // Intrinsics.areEqual, which also treats two nulls as equal.
                if (Intrinsics.areEqual(this.userName, state.userName) && Intrinsics.areEqual(this.userPassword, state.userPassword) && Intrinsics.areEqual(this.sdkRefreshToken, state.sdkRefreshToken) && Intrinsics.areEqual(this.sdkAccessToken, state.sdkAccessToken) && Intrinsics.areEqual(this.sdkServiceTokens, state.sdkServiceTokens) && this.thirdPartLogin == state.thirdPartLogin && Intrinsics.areEqual(this.loginSource, state.loginSource) && Intrinsics.areEqual(this.userId, state.userId) && Intrinsics.areEqual(this.deviceId, state.deviceId) && Intrinsics.areEqual(this.subject, state.subject) && Intrinsics.areEqual(this.showId, state.showId) && Intrinsics.areEqual(this.oldPhone, state.oldPhone) && Intrinsics.areEqual(this.oldCode, state.oldCode) && this.logined == state.logined && this.touristMode == state.touristMode && this.clickVer == state.clickVer && this.autoLogin == state.autoLogin && this.useNewRealnameAuth == state.useNewRealnameAuth && this.touristLogin == state.touristLogin && this.qqLogin == state.qqLogin && this.wxLogin == state.wxLogin && this.tapTapLogin == state.tapTapLogin && Intrinsics.areEqual(this.loginCallback, state.loginCallback) && Intrinsics.areEqual(this.bindGuestCallback, state.bindGuestCallback)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Folds the same 24 fields in constructor order as h = h*31 + fieldHash: strings by
     * String.hashCode, flags as 1 or 0, and null listeners as 0, with ints wrapping on overflow.
     * Because equals uses the same fields, equal states always share a hash. For example, the
     * thirdPartLogin step turns a running 10 into (10 + 1)*31 = 341 when the flag is true.
     */
    public int hashCode() {
        String text = this.userName;
        // Combines the first two strings: userName's hash times 31 plus userPassword's hash, then
        // times 31 ready for the next field.
        int result = ((text != null ? text.hashCode() : 0) * 31 + (this.userPassword != null ? this.userPassword.hashCode() : 0)) * 31;
        text = this.sdkRefreshToken;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.sdkAccessToken;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.sdkServiceTokens;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        boolean flag = this.thirdPartLogin;
        // The nested conditional only maps true to 1 and false to 0, and each later flag repeats
        // it.
        int flagHash = flag ? 1 : (flag ? 1 : 0);
        result = (result + flagHash) * 31;
        text = this.loginSource;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.userId;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.deviceId;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.subject;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.showId;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.oldPhone;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.oldCode;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        flag = this.logined;
        flagHash = flag ? 1 : (flag ? 1 : 0);
        result = (result + flagHash) * 31;
        flag = this.touristMode;
        flagHash = flag ? 1 : (flag ? 1 : 0);
        result = (result + flagHash) * 31;
        flag = this.clickVer;
        flagHash = flag ? 1 : (flag ? 1 : 0);
        result = (result + flagHash) * 31;
        flag = this.autoLogin;
        flagHash = flag ? 1 : (flag ? 1 : 0);
        result = (result + flagHash) * 31;
        flag = this.useNewRealnameAuth;
        flagHash = flag ? 1 : (flag ? 1 : 0);
        result = (result + flagHash) * 31;
        flag = this.touristLogin;
        flagHash = flag ? 1 : (flag ? 1 : 0);
        result = (result + flagHash) * 31;
        flag = this.qqLogin;
        flagHash = flag ? 1 : (flag ? 1 : 0);
        result = (result + flagHash) * 31;
        flag = this.wxLogin;
        flagHash = flag ? 1 : (flag ? 1 : 0);
        result = (result + flagHash) * 31;
        flag = this.tapTapLogin;
        flagHash = flag ? 1 : (flag ? 1 : 0);
        result = (result + flagHash) * 31;
        OnLoginListener loginListener = this.loginCallback;
        result = (result + (loginListener != null ? loginListener.hashCode() : 0)) * 31;
        OnCompleteListener bindListener = this.bindGuestCallback;
        // The last field is added without a trailing *31, so bindGuestCallback contributes its
        // hash unscaled.
        return result + (bindListener != null ? bindListener.hashCode() : 0);
    }

    /**
     * Prints fields in constructor order under the constructor's argument names, such as
     * isThirdPartLogin and QQLogin, rather than the field names, and includes every string in
     * full.
     */
    public String toString() {
        return "LoginServiceState(userName=" + this.userName + ", userPassword=" + this.userPassword + ", sdkRefreshToken=" + this.sdkRefreshToken + ", sdkAccessToken=" + this.sdkAccessToken + ", sdkServiceTokens=" + this.sdkServiceTokens + ", isThirdPartLogin=" + this.thirdPartLogin + ", loginSource=" + this.loginSource + ", userId=" + this.userId + ", deviceId=" + this.deviceId + ", subject=" + this.subject + ", showId=" + this.showId + ", oldPhone=" + this.oldPhone + ", oldCode=" + this.oldCode + ", isLogined=" + this.logined + ", isTouristMode=" + this.touristMode + ", isClickVer=" + this.clickVer + ", isAutoLogin=" + this.autoLogin + ", useNewRealnameAuth=" + this.useNewRealnameAuth + ", touristLogin=" + this.touristLogin + ", QQLogin=" + this.qqLogin + ", WXLogin=" + this.wxLogin + ", TapTapLogin=" + this.tapTapLogin + ", loginCallback=" + this.loginCallback + ", bindGuestCallback=" + this.bindGuestCallback + ")";
    }
}
