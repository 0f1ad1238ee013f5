/*
 * Each setter writes one id under its own key in the SDK's preferences through PrefsCache, so a
 * later save replaces the earlier one. PrefsCache reaches those preferences through the init
 * service's activity.
 */
package com.bradaria.sdkplay.net;

import com.bradaria.sdkplay.util.PrefsCache;

/**
 * Keeps the third-party ids of the signed-in player.
 */
public final class TokenStore {
    private TokenStore() {
    }

    public static void saveQqOpenId(String openId) {
        PrefsCache.getDefault().putString("qq_open_id", openId);
    }

    public static void saveWechatOpenId(String openId) {
        PrefsCache.getDefault().putString("wechat_open_id", openId);
    }

    public static void saveWechatUnionId(String unionId) {
        PrefsCache.getDefault().putString("wechat_union_id", unionId);
    }
}
