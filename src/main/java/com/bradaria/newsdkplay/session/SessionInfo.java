/*
 * Mutable session holder whose string fields start as empty strings rather than null and whose age
 * starts at 0. Each string setter throws on null, so getToken, getUserId and getAttachStr never
 * return null.
 */
package com.bradaria.newsdkplay.session;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class SessionInfo {
    private String token;
    private int userAge;
    private String userId;
    private String nickname;
    private String remark;
    private String attachStr;

    public final String getToken() {
        return this.token;
    }

    /**
     * The failure message on null names "token"; setUserId's message names "id".
     */
    public final void setToken(@NotNull String token) {
        Intrinsics.checkParameterIsNotNull(token, "token");
        this.token = token;
    }

    /**
     * Age is stored without a range check, so negative values are kept as given.
     */
    public final void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public final void setUserId(@NotNull String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        this.userId = id;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setAttachStr(@NotNull String attachStr) {
        Intrinsics.checkParameterIsNotNull(attachStr, "attachStr");
        this.attachStr = attachStr;
    }

    public final int getUserAge() {
        return this.userAge;
    }

    public final String getAttachStr() {
        return this.attachStr;
    }

    public SessionInfo() {
        this.token = "";
        this.userId = "";
        this.nickname = "";
        this.remark = "";
        this.attachStr = "";
    }
}
