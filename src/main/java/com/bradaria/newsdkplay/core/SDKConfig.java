/*
 * Mutable SDK-wide settings: the activity, identity strings, per-service hosts, feature flags, app
 * ids, the two payment API handles and an init flag. Seven strings must be non-null and are
 * checked in both the constructor and their setters. The other fields accept null, and three flags
 * are boxed as Boolean so they can also be left unset. Every field has a getter and every field
 * except useLoaclTime has a setter. equals, hashCode and toString cover all nineteen fields, so
 * any setter call changes both equality and the hash.
 */
package com.bradaria.newsdkplay.core;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mobileqq.openpay.api.IOpenApi;

public final class SDKConfig {
  /**
   * May be null; equals compares it through Activity's own equals via Intrinsics.areEqual.
   */
  private Activity activity;

  private String channel;

  private String clientId;

  /**
   * Exposed by its getter and included in equals, hashCode and toString like every other field.
   */
  private String clientSecret;

  /**
   * The four host fields accept null through both the constructor and their setters.
   */
  private String sdkLoginHost;

  private String sdkPayHost;

  private String sdkAntiAddictionHost;

  private String sdkAntiAddictionNewHost;

  /**
   * Boxed, so equals treats null, TRUE and FALSE as three distinct values.
   */
  private Boolean isBindGuest;

  /**
   * Same boxed three-state behavior as isBindGuest.
   */
  private Boolean antiAddictionEnable;

  private String gameVersion;

  /**
   * Read through getUseLocalTime; it has no setter, so only the constructor sets it.
   */
  private Boolean useLoaclTime;

  /**
   * Primitive, so it can never be unset, and it hashes as 1 or 0 rather than through
   * Boolean.hashCode.
   */
  private boolean rating18;

  private String QQAppId;

  private String WeChatAppId;

  private String TapTapClientId;

  /**
   * Both API handles are stored as passed in; equality on them falls back to their own equals.
   */
  private IWXAPI WeChatApi;

  private IOpenApi QQPayApi;

  /**
   * Holds whatever the constructor received until setSdkInit changes it.
   */
  private boolean isSDKInit;

  public final Activity getActivity() {
    return this.activity;
  }

  public final void setActivity(Activity activity) {
    this.activity = activity;
  }

  public final String getChannel() {
    return this.channel;
  }

  /**
   * channel, clientId, clientSecret, gameVersion, QQAppId, WeChatAppId and TapTapClientId pass
   * through Intrinsics.checkNotNullParameter in both the constructor and their setters. The
   * hosts, flags, activity and API handles never do. Keep the two lists matching.
   */
  public final void setChannel(String channel) {
    Intrinsics.checkNotNullParameter(channel, "<set-?>");
    this.channel = channel;
  }

  public final String getClientId() {
    return this.clientId;
  }

  public final void setClientId(String clientId) {
    // A failing check throws before the assignment runs, so the previous value stays in place.
    Intrinsics.checkNotNullParameter(clientId, "<set-?>");
    this.clientId = clientId;
  }

  public final String getClientSecret() {
    return this.clientSecret;
  }

  public final void setClientSecret(String clientSecret) {
    Intrinsics.checkNotNullParameter(clientSecret, "<set-?>");
    this.clientSecret = clientSecret;
  }

  public final String getSdkLoginHost() {
    return this.sdkLoginHost;
  }

  /**
   * No check here, so passing null stores null.
   */
  public final void setSdkLoginHost(String sdkLoginHost) {
    this.sdkLoginHost = sdkLoginHost;
  }

  public final String getSdkPayHost() {
    return this.sdkPayHost;
  }

  public final void setSdkPayHost(String sdkPayHost) {
    this.sdkPayHost = sdkPayHost;
  }

  public final String getSdkAntiAddictionHost() {
    return this.sdkAntiAddictionHost;
  }

  public final void setSdkAntiAddictionHost(String sdkAntiAddictionHost) {
    this.sdkAntiAddictionHost = sdkAntiAddictionHost;
  }

  public final String getSdkAntiAddictionNewHost() {
    return this.sdkAntiAddictionNewHost;
  }

  public final void setSdkAntiAddictionNewHost(String sdkAntiAddictionNewHost) {
    this.sdkAntiAddictionNewHost = sdkAntiAddictionNewHost;
  }

  public final Boolean getIsBindGuest() {
    return this.isBindGuest;
  }

  /**
   * Accepts null, which stays distinct from FALSE in both equals and hashCode.
   */
  public final void setIsBindGuest(Boolean isBindGuest) {
    this.isBindGuest = isBindGuest;
  }

  public final Boolean getAntiAddictionEnable() {
    return this.antiAddictionEnable;
  }

  public final void setAntiAddictionEnable(Boolean antiAddictionEnable) {
    this.antiAddictionEnable = antiAddictionEnable;
  }

  public final String getGameVersion() {
    return this.gameVersion;
  }

  public final void setGameVersion(String gameVersion) {
    Intrinsics.checkNotNullParameter(gameVersion, "<set-?>");
    this.gameVersion = gameVersion;
  }

  public final Boolean getUseLocalTime() {
    return this.useLoaclTime;
  }

  public final boolean getRating18() {
    return this.rating18;
  }

  public final void setRating18(boolean rating18) {
    this.rating18 = rating18;
  }

  public final String getQqAppId() {
    return this.QQAppId;
  }

  public final void setQqAppId(String QQAppId) {
    Intrinsics.checkNotNullParameter(QQAppId, "<set-?>");
    this.QQAppId = QQAppId;
  }

  public final String getWeChatAppId() {
    return this.WeChatAppId;
  }

  public final void setWeChatAppId(String WeChatAppId) {
    Intrinsics.checkNotNullParameter(WeChatAppId, "<set-?>");
    this.WeChatAppId = WeChatAppId;
  }

  public final String getTapTapClientId() {
    return this.TapTapClientId;
  }

  public final void setTapTapClientId(String TapTapClientId) {
    Intrinsics.checkNotNullParameter(TapTapClientId, "<set-?>");
    this.TapTapClientId = TapTapClientId;
  }

  public final IWXAPI getWeChatApi() {
    return this.WeChatApi;
  }

  /**
   * Replacing a handle changes what equals and hashCode return for this config.
   */
  public final void setWeChatApi(IWXAPI WeChatApi) {
    this.WeChatApi = WeChatApi;
  }

  public final IOpenApi getQqPayApi() {
    return this.QQPayApi;
  }

  public final void setQqPayApi(IOpenApi QQPayApi) {
    this.QQPayApi = QQPayApi;
  }

  public final boolean isSdkInit() {
    return this.isSDKInit;
  }

  public final void setSdkInit(boolean isSDKInit) {
    this.isSDKInit = isSDKInit;
  }

  public SDKConfig(Activity activity, String channel, String clientId,
      String clientSecret, String sdkLoginHost, String sdkPayHost, String sdkAntiAddictionHost,
      String sdkAntiAddictionNewHost, Boolean isBindGuest, Boolean antiAddictionEnable,
      String gameVersion, Boolean useLoaclTime, boolean rating18, String QQAppId,
      String WeChatAppId, String TapTapClientId, IWXAPI WeChatApi,
      IOpenApi QQPayApi, boolean isSDKInit) {
    // All seven checks run before the first assignment, so a null argument stops construction
    // before any field is written.
    Intrinsics.checkNotNullParameter(channel, "channel");
    Intrinsics.checkNotNullParameter(clientId, "clientId");
    Intrinsics.checkNotNullParameter(clientSecret, "clientSecret");
    Intrinsics.checkNotNullParameter(gameVersion, "gameVersion");
    Intrinsics.checkNotNullParameter(QQAppId, "QQAppId");
    Intrinsics.checkNotNullParameter(WeChatAppId, "WeChatAppId");
    Intrinsics.checkNotNullParameter(TapTapClientId, "TapTapClientId");
    this.activity = activity;
    this.channel = channel;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.sdkLoginHost = sdkLoginHost;
    this.sdkPayHost = sdkPayHost;
    this.sdkAntiAddictionHost = sdkAntiAddictionHost;
    this.sdkAntiAddictionNewHost = sdkAntiAddictionNewHost;
    this.isBindGuest = isBindGuest;
    this.antiAddictionEnable = antiAddictionEnable;
    this.gameVersion = gameVersion;
    this.useLoaclTime = useLoaclTime;
    this.rating18 = rating18;
    this.QQAppId = QQAppId;
    this.WeChatAppId = WeChatAppId;
    this.TapTapClientId = TapTapClientId;
    this.WeChatApi = WeChatApi;
    this.QQPayApi = QQPayApi;
    this.isSDKInit = isSDKInit;
  }

  /**
   * All nineteen fields are compared: rating18 and isSDKInit with ==, the rest with
   * Intrinsics.areEqual. Keep this list in the same order as hashCode.
   */
  public boolean equals(Object other) {
    if (this != other) {
      // Any argument that is not an SDKConfig, null included, fails instanceof and returns false.
      if (other instanceof SDKConfig) {
        SDKConfig that = (SDKConfig) other;
        // The conditions short-circuit in field order, so the first field that differs ends the
        // comparison.
        if (Intrinsics.areEqual(this.activity, that.activity) && Intrinsics
            .areEqual(this.channel, that.channel) && Intrinsics.areEqual(this.clientId, that.clientId) && Intrinsics
            .areEqual(this.clientSecret, that.clientSecret) && Intrinsics
            .areEqual(this.sdkLoginHost, that.sdkLoginHost) && Intrinsics
            .areEqual(this.sdkPayHost, that.sdkPayHost) && Intrinsics
            .areEqual(this.sdkAntiAddictionHost, that.sdkAntiAddictionHost) && Intrinsics
            .areEqual(this.sdkAntiAddictionNewHost, that.sdkAntiAddictionNewHost) && Intrinsics
            .areEqual(this.isBindGuest, that.isBindGuest) && Intrinsics
            .areEqual(this.antiAddictionEnable, that.antiAddictionEnable) && Intrinsics
            .areEqual(this.gameVersion, that.gameVersion) && Intrinsics
            .areEqual(this.useLoaclTime, that.useLoaclTime) && this.rating18 == that.rating18 && Intrinsics
            .areEqual(this.QQAppId, that.QQAppId) && Intrinsics.areEqual(this.WeChatAppId, that.WeChatAppId) && Intrinsics
            .areEqual(this.TapTapClientId, that.TapTapClientId) && Intrinsics
            .areEqual(this.WeChatApi, that.WeChatApi) && Intrinsics
            .areEqual(this.QQPayApi, that.QQPayApi) && this.isSDKInit == that.isSDKInit) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  /**
   * Uses the same fold as the other value types here: (result + h) * 31 in field order, with null
   * as 0, each primitive flag as 1 or 0, and silent int wraparound.
   */
  public int hashCode() {
    Activity currentActivity = this.activity;
    int result = (currentActivity != null ? currentActivity.hashCode() : 0) * 31;
    String text = this.channel;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.clientId;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.clientSecret;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.sdkLoginHost;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.sdkPayHost;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.sdkAntiAddictionHost;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.sdkAntiAddictionNewHost;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    Boolean flag = this.isBindGuest;
    // A boxed flag contributes Boolean.hashCode: 1231 for TRUE, 1237 for FALSE, and 0 for null.
    result = (result + (flag != null ? flag.hashCode() : 0)) * 31;
    flag = this.antiAddictionEnable;
    result = (result + (flag != null ? flag.hashCode() : 0)) * 31;
    text = this.gameVersion;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    flag = this.useLoaclTime;
    result = (result + (flag != null ? flag.hashCode() : 0)) * 31;
    // Six more multiplications by 31 follow, so flipping rating18 alone moves the hash by 31^6 =
    // 887503681.
    result = (result + (this.rating18 ? 1 : 0)) * 31;
    text = this.QQAppId;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.WeChatAppId;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.TapTapClientId;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    IWXAPI weChat = this.WeChatApi;
    result = (result + (weChat != null ? weChat.hashCode() : 0)) * 31;
    IOpenApi qqPay = this.QQPayApi;
    result = (result + (qqPay != null ? qqPay.hashCode() : 0)) * 31;
    // The last field is added without a multiply, so two configs that differ only in isSDKInit
    // have hashes exactly 1 apart.
    return result + (this.isSDKInit ? 1 : 0);
  }

  /**
   * Prints all nineteen fields in declaration order, clientSecret included, and uses the field
   * name useLoaclTime as that value's label.
   */
  public String toString() {
    return "SDKConfig(activity=" + this.activity + ", channel=" + this.channel + ", clientId=" + this.clientId + ", clientSecret=" + this.clientSecret + ", sdkLoginHost=" + this.sdkLoginHost + ", sdkPayHost=" + this.sdkPayHost + ", sdkAntiAddictionHost=" + this.sdkAntiAddictionHost + ", sdkAntiAddictionNewHost=" + this.sdkAntiAddictionNewHost + ", isBindGuest=" + this.isBindGuest + ", antiAddictionEnable=" + this.antiAddictionEnable + ", gameVersion=" + this.gameVersion + ", useLoaclTime=" + this.useLoaclTime + ", rating18=" + this.rating18 + ", QQAppId=" + this.QQAppId + ", WeChatAppId=" + this.WeChatAppId + ", TapTapClientId=" + this.TapTapClientId + ", WeChatApi=" + this.WeChatApi + ", QQPayApi=" + this.QQPayApi + ", isSDKInit=" + this.isSDKInit + ")";
  }
}
