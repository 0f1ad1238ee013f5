package com.bradaria.newsdkplay.core;

import c.a.ac;
import c.f.b.j;
import c.o;

import com.bradaria.newsdkplay.callback.OnErrorListener;
import com.bradaria.sdkplay.activity.MapConsumer;

import java.util.Map;

/**
 * Each method takes its host from an SdkHelper getter and falls back to a fixed default only when
 * that getter returns null. Each method keys its paths by enum name().
 */
public final class EndpointFactory {
  public final ApiEndpoints createAccountEndpoints(SdkHelper initService,
      LoginServiceState loginState, OnErrorListener exceptionHandler, MapConsumer activityManager) {
    j.d(initService, "initService");
    j.d(loginState, "loginState");
    j.d(exceptionHandler, "exceptionHandler");
    j.d(activityManager, "activityManager");
    // Falls back to the default host when none is configured.
    String baseUrl;
    if (initService.getParamTwo() == null) {
      baseUrl = "https://accounts.example";
    } else {
      baseUrl = initService.getParamTwo();
    }

    // Keys are AccountAction names, so renaming a constant changes its key. The RebindPhone path
    // keeps the literal {oldPhoneNumber} segment.
    LoginService service = new LoginService(baseUrl, (Map) ac.a(
        o.a(AccountAction.Register.name(), "/game-sdk/api/v1/register"),
        o.a(AccountAction.Login.name(), "/game-sdk/api/v1/login"),
        o.a(AccountAction.RefreshToken.name(), "/game-sdk/api/v1/refresh-tokens"),
        o.a(AccountAction.ChangePassword.name(), "/game-sdk/api/v1/change-password"),
        o.a(AccountAction.SendVerifyCode.name(), "/game-sdk/api/v1/send-verify-code"),
        o.a(AccountAction.CheckVerifyCode.name(), "/game-sdk/api/v1/check-verify-code"),
        o.a(AccountAction.RebindPhone.name(), "/game-sdk/api/v1/users/{oldPhoneNumber}/rebind-phone"),
        o.a(AccountAction.BindGuestUser.name(), "/game-sdk/api/v1/bind-guest-user")),
        initService, loginState, exceptionHandler, activityManager);
    return (ApiEndpoints) service;
  }

  public final ApiEndpoints createAntiAddictionEndpoints(AntiAddictionConfig antiAddictionConfig,
      SdkHelper initService, LoginService loginService) {
    j.d(antiAddictionConfig, "antiAddictionConfig");
    j.d(initService, "initService");
    j.d(loginService, "loginService");
    String baseUrl;
    // This host comes from getParamFour, unlike the account and pay hosts.
    if (initService.getParamFour() == null) {
      baseUrl = "https://legacy-guard.example";
    } else {
      baseUrl = initService.getParamFour();
    }

    AntiAddictionService service = new AntiAddictionService(baseUrl, (Map) ac.a(
        o.a(AuthCheckType.RealNameAuth.name(), "/maple/notoken/realname/auth"),
        o.a(AuthCheckType.RealNameAuthStatus.name(), "/maple/notoken/realname/auth/status"),
        o.a(AuthCheckType.HolidayCheck.name(), "/maple/notoken/realname/holiday/check")),
        antiAddictionConfig, initService, loginService);
    return (ApiEndpoints) service;
  }

  public final ApiEndpoints createAntiAddictionNewEndpoints(
      AntiAddictionNewConfig antiAddictionNewConfig, SdkHelper initService,
      LoginService loginService) {
    j.d(antiAddictionNewConfig, "antiAddictionNewConfig");
    j.d(initService, "initService");
    j.d(loginService, "loginService");
    String baseUrl;
    // This service's host comes from getVersionName; a null value selects the default.
    if (initService.getVersionName() == null) {
      baseUrl = "https://playtime-guard.example";
    } else {
      baseUrl = initService.getVersionName();
    }

    AntiAddictionService2 service = new AntiAddictionService2(baseUrl, (Map) ac.a(
        o.a(AuthEvent.RealNameAuth.name(), "/api/v1/authentication/check"),
        o.a(AuthEvent.CheckRealNameAuth.name(), "/api/v1/authentication"),
        o.a(AuthEvent.Heartbeats.name(), "/api/v1/heartbeats")),
        antiAddictionNewConfig, initService, loginService);
    return (ApiEndpoints) service;
  }

  public final ApiEndpoints createLoginEndpoints(SdkHelper initService,
      LoginService loginService, OnErrorListener exceptionHandler) {
    j.d(initService, "initService");
    j.d(loginService, "loginService");
    j.d(exceptionHandler, "exceptionHandler");
    String baseUrl;
    // Uses the same host getter and the same Login path as createAccountEndpoints.
    if (initService.getParamTwo() == null) {
      baseUrl = "https://accounts.example";
    } else {
      baseUrl = initService.getParamTwo();
    }

    TapTapService service = new TapTapService(baseUrl, (Map) ac.a(o
        .a(LoginAction.Login.name(), "/game-sdk/api/v1/login")), initService, loginService,
        exceptionHandler);
    return (ApiEndpoints) service;
  }

  public final ApiEndpoints createPayEndpoints(PayConfigNew payConfigNew,
      SdkHelper initService, LoginService loginService) {
    j.d(payConfigNew, "payConfigNew");
    j.d(initService, "initService");
    j.d(loginService, "loginService");
    String baseUrl;
    // The pay host comes from getParamThree.
    if (initService.getParamThree() == null) {
      baseUrl = "https://billing.example";
    } else {
      baseUrl = initService.getParamThree();
    }

    // The QueryOrderState path ends with a slash; the other paths do not.
    PayService service = new PayService(baseUrl, (Map) ac.a(o
        .a(PayApi.PayableStatus.name(), "/api/v1/users/pay/validation"), o
        .a(PayApi.Pay.name(), "/api/v1/pay/orders"), o
        .a(PayApi.QueryOrderState.name(), "/api/v1/orders/paystatus/")), payConfigNew, initService,
        loginService);
    return (ApiEndpoints) service;
  }
}
