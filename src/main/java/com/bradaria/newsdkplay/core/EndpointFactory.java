/*
 * Builds one configured service per area (account, two anti-addiction variants, login and pay) and
 * returns each as an ApiEndpoints. Every factory method follows the same path: it checks its
 * arguments for null, then takes the area's host from SdkHelper, or a built-in default when that
 * host is null. It next builds a map from enum constant name to request path and passes the host,
 * the map and its other arguments to the service constructor. The factory keeps no state, so its
 * methods can be called in any order.
 */
package com.bradaria.newsdkplay.core;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import com.bradaria.newsdkplay.callback.OnErrorListener;
import com.bradaria.sdkplay.activity.MapConsumer;


public final class EndpointFactory {
  public final ApiEndpoints createAccountEndpoints(SdkHelper initService,
      LoginServiceState loginState, OnErrorListener exceptionHandler, MapConsumer loginStateStore) {
    Intrinsics.checkNotNullParameter(initService, "initService");
    Intrinsics.checkNotNullParameter(loginState, "loginState");
    Intrinsics.checkNotNullParameter(exceptionHandler, "exceptionHandler");
    Intrinsics.checkNotNullParameter(loginStateStore, "loginStateStore");
    // Falls back to the default host when none is configured.
    String baseUrl;
    // The getter is read twice when it returns non-null, and the second read is the value that
    // gets stored.
    if (initService.getSdkLoginHost() == null) {
      baseUrl = "https://accounts.example";
    } else {
      baseUrl = initService.getSdkLoginHost();
    }

    // Keys are enum name() strings, so renaming a constant changes the key that any lookup must
    // use. Kotlin's mapOf keeps this pair order and keeps the last value for a repeated key. The
    // RebindPhone path keeps its {oldPhoneNumber} placeholder; nothing here fills it in.
    LoginService service = new LoginService(baseUrl, MapsKt.mapOf(
        TuplesKt.to(AccountAction.Register.name(), "/game-sdk/api/v1/register"),
        TuplesKt.to(AccountAction.Login.name(), "/game-sdk/api/v1/login"),
        TuplesKt.to(AccountAction.RefreshToken.name(), "/game-sdk/api/v1/refresh-tokens"),
        TuplesKt.to(AccountAction.ChangePassword.name(), "/game-sdk/api/v1/change-password"),
        TuplesKt.to(AccountAction.SendVerifyCode.name(), "/game-sdk/api/v1/send-verify-code"),
        TuplesKt.to(AccountAction.CheckVerifyCode.name(), "/game-sdk/api/v1/check-verify-code"),
        TuplesKt.to(AccountAction.RebindPhone.name(), "/game-sdk/api/v1/users/{oldPhoneNumber}/rebind-phone"),
        TuplesKt.to(AccountAction.BindGuestUser.name(), "/game-sdk/api/v1/bind-guest-user")),
        initService, loginState, exceptionHandler, loginStateStore);
    // createLoginEndpoints uses the same host fallback, so both services end up on the same login
    // host.
    return service;
  }

  public final ApiEndpoints createAntiAddictionEndpoints(AntiAddictionConfig antiAddictionConfig,
      SdkHelper initService, LoginService loginService) {
    Intrinsics.checkNotNullParameter(antiAddictionConfig, "antiAddictionConfig");
    Intrinsics.checkNotNullParameter(initService, "initService");
    Intrinsics.checkNotNullParameter(loginService, "loginService");
    String baseUrl;
    // A null host selects this method's own default, which differs from the one in
    // createAntiAddictionNewEndpoints; that method reads a separate getter.
    if (initService.getSdkAntiAddictionHost() == null) {
      baseUrl = "https://legacy-guard.example";
    } else {
      baseUrl = initService.getSdkAntiAddictionHost();
    }

    // Three paths, keyed by AuthCheckType names, go to the constructor together with the config,
    // the helper and the login service.
    AntiAddictionService service = new AntiAddictionService(baseUrl, MapsKt.mapOf(
        TuplesKt.to(AuthCheckType.RealNameAuth.name(), "/maple/notoken/realname/auth"),
        TuplesKt.to(AuthCheckType.RealNameAuthStatus.name(), "/maple/notoken/realname/auth/status"),
        TuplesKt.to(AuthCheckType.HolidayCheck.name(), "/maple/notoken/realname/holiday/check")),
        antiAddictionConfig, initService, loginService);
    return service;
  }

  public final ApiEndpoints createAntiAddictionNewEndpoints(
      AntiAddictionNewConfig antiAddictionNewConfig, SdkHelper initService,
      LoginService loginService) {
    Intrinsics.checkNotNullParameter(antiAddictionNewConfig, "antiAddictionNewConfig");
    Intrinsics.checkNotNullParameter(initService, "initService");
    Intrinsics.checkNotNullParameter(loginService, "loginService");
    String baseUrl;
    if (initService.getSdkAntiAddictionNewHost() == null) {
      baseUrl = "https://playtime-guard.example";
    } else {
      baseUrl = initService.getSdkAntiAddictionNewHost();
    }

    // AuthEvent and AuthCheckType both have a constant named RealNameAuth, so both maps share that
    // key string while mapping it to different paths.
    AntiAddictionNewService service = new AntiAddictionNewService(baseUrl, MapsKt.mapOf(
        TuplesKt.to(AuthEvent.RealNameAuth.name(), "/api/v1/authentication/check"),
        TuplesKt.to(AuthEvent.CheckRealNameAuth.name(), "/api/v1/authentication"),
        TuplesKt.to(AuthEvent.Heartbeats.name(), "/api/v1/heartbeats")),
        antiAddictionNewConfig, initService, loginService);
    return service;
  }

  public final ApiEndpoints createLoginEndpoints(SdkHelper initService,
      LoginService loginService, OnErrorListener exceptionHandler) {
    Intrinsics.checkNotNullParameter(initService, "initService");
    Intrinsics.checkNotNullParameter(loginService, "loginService");
    Intrinsics.checkNotNullParameter(exceptionHandler, "exceptionHandler");
    String baseUrl;
    if (initService.getSdkLoginHost() == null) {
      baseUrl = "https://accounts.example";
    } else {
      baseUrl = initService.getSdkLoginHost();
    }

    // A one-entry map whose Login key points at the same path the account service uses for
    // AccountAction.Login.
    TapTapService service = new TapTapService(baseUrl, MapsKt.mapOf(
        TuplesKt.to(LoginAction.Login.name(), "/game-sdk/api/v1/login")), initService, loginService,
        exceptionHandler);
    return service;
  }

  public final ApiEndpoints createPayEndpoints(PayConfigNew payConfigNew,
      SdkHelper initService, LoginService loginService) {
    Intrinsics.checkNotNullParameter(payConfigNew, "payConfigNew");
    Intrinsics.checkNotNullParameter(initService, "initService");
    Intrinsics.checkNotNullParameter(loginService, "loginService");
    String baseUrl;
    if (initService.getSdkPayHost() == null) {
      baseUrl = "https://billing.example";
    } else {
      baseUrl = initService.getSdkPayHost();
    }

    // QueryOrderState is the only path here that ends in a slash.
    PayService service = new PayService(baseUrl, MapsKt.mapOf(
        TuplesKt.to(PayApi.PayableStatus.name(), "/api/v1/users/pay/validation"),
        TuplesKt.to(PayApi.Pay.name(), "/api/v1/pay/orders"),
        TuplesKt.to(PayApi.QueryOrderState.name(), "/api/v1/orders/paystatus/")), payConfigNew, initService,
        loginService);
    return service;
  }
}
