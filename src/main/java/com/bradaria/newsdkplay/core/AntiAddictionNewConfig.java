/*
 * Mutable holder for an age, a force flag, five required strings and an optional pay listener,
 * with value equality over all eight fields. The constructor throws on a null for any of the five
 * strings, while age, flag and listener go in unchecked. Later only age, force flag, user id and
 * listener can be changed, so realName, idNumber, appId and bizId stay fixed after construction.
 */
package com.bradaria.newsdkplay.core;

import com.bradaria.newsdkplay.callback.OnPayListener;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AntiAddictionNewConfig {
    private int userAge;
    private boolean force;
    @NotNull
    private String userId;
    @NotNull
    private String realName;
    @NotNull
    private String idNumber;
    @NotNull
    private String appId;
    @NotNull
    private String bizId;
    @Nullable
    private OnPayListener newRealNameAuthCallback;

    public final String getUserId() {
        return this.userId;
    }

    public final void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public final void setNewRealNameAuthCallback(@Nullable OnPayListener newRealNameAuthCallback) {
        this.newRealNameAuthCallback = newRealNameAuthCallback;
    }

    /**
     * Throws on null, and the failure message uses the label "<set-?>" rather than the field name.
     */
    public final void setUserId(@NotNull String p) {
        Intrinsics.checkParameterIsNotNull(p, "<set-?>");
        this.userId = p;
    }

    public final void setForce(boolean force) {
        this.force = force;
    }

    @Nullable
    public final OnPayListener getNewRealNameAuthCallback() {
        return this.newRealNameAuthCallback;
    }

    public AntiAddictionNewConfig(int userAge, boolean force, @NotNull String userId, @NotNull String realName, @NotNull String idNumber, @NotNull String appId, @NotNull String bizId, @Nullable OnPayListener newRealNameAuthCallback) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        Intrinsics.checkParameterIsNotNull(realName, "realName");
        Intrinsics.checkParameterIsNotNull(idNumber, "idNumber");
        // The labels for appId and bizId carry a "_BS" suffix, so a null-argument failure names
        // appId_BS or bizId_BS; toString prints under the same labels.
        Intrinsics.checkParameterIsNotNull(appId, "appId_BS");
        Intrinsics.checkParameterIsNotNull(bizId, "bizId_BS");
        this.userAge = userAge;
        this.force = force;
        this.userId = userId;
        this.realName = realName;
        this.idNumber = idNumber;
        this.appId = appId;
        this.bizId = bizId;
        this.newRealNameAuthCallback = newRealNameAuthCallback;
    }

    /**
     * Matches only another AntiAddictionNewConfig with equal age and flag and strings equal by
     * content. Listeners must be equal by their own equals or both null.
     */
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof AntiAddictionNewConfig) {
                AntiAddictionNewConfig config = (AntiAddictionNewConfig)other;
                if (this.userAge == config.userAge && this.force == config.force && Intrinsics.areEqual(this.userId, config.userId) && Intrinsics.areEqual(this.realName, config.realName) && Intrinsics.areEqual(this.idNumber, config.idNumber) && Intrinsics.areEqual(this.appId, config.appId) && Intrinsics.areEqual(this.bizId, config.bizId) && Intrinsics.areEqual(this.newRealNameAuthCallback, config.newRealNameAuthCallback)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * The hash is built left to right as h = h*31 + next over age, flag (1 or 0), userId,
     * realName, idNumber, appId, bizId and listener, with int overflow wrapping silently. For age
     * 20 and force true, the first two steps give 20*31 + 1 = 621 before userId is folded in. A
     * null listener adds 0.
     */
    public int hashCode() {
        int ageHash = this.userAge * 31;
        boolean forceValue = this.force;
        int forceHash = forceValue ? 1 : (forceValue ? 1 : 0);
        int result = ageHash + forceHash;
        String value = this.userId;
        int partial = (result * 31 + (value != null ? value.hashCode() : 0)) * 31;
        value = this.realName;
        result = partial + (value != null ? value.hashCode() : 0);
        result *= 31;
        value = this.idNumber;
        result = result + (value != null ? value.hashCode() : 0);
        result *= 31;
        value = this.appId;
        result = result + (value != null ? value.hashCode() : 0);
        result *= 31;
        value = this.bizId;
        result = result + (value != null ? value.hashCode() : 0);
        result *= 31;
        OnPayListener callback = this.newRealNameAuthCallback;
        return result + (callback != null ? callback.hashCode() : 0);
    }

    public String toString() {
        return "AntiAddictionNewConfig(userAge=" + this.userAge + ", force=" + this.force + ", userId=" + this.userId + ", realName=" + this.realName + ", idNumber=" + this.idNumber + ", appId_BS=" + this.appId + ", bizId_BS=" + this.bizId + ", newRealNameAuthCallback=" + this.newRealNameAuthCallback + ")";
    }
}
