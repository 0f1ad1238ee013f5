/*
 * Eight account operation constants; each ordinal follows declaration order.
 */
package com.bradaria.newsdkplay.core;

public enum AccountAction {
    Register,
    Login,
    RefreshToken,
    ChangePassword,
    SendVerifyCode,
    CheckVerifyCode,
    RebindPhone,
    BindGuestUser,
}
