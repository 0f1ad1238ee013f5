/*
 * Mutable value holder for an age, a forced flag and an anti-addiction listener, with value
 * equality over all three fields. The setters and the constructor write fields directly with no
 * checks, so any int age and a null listener are accepted.
 */
package com.bradaria.newsdkplay.core;

import com.bradaria.newsdkplay.callback.OnAntiAddictionListener;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.Nullable;

public final class AntiAddictionConfig {
    private int userAge;
    private boolean forced;
    @Nullable
    private OnAntiAddictionListener authCallback;

    public final void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public final void setAuthCallback(@Nullable OnAntiAddictionListener authCallback) {
        this.authCallback = authCallback;
    }

    public final void setForced(boolean forced) {
        this.forced = forced;
    }

    public final boolean isForced() {
        return this.forced;
    }

    @Nullable
    public final OnAntiAddictionListener getAuthCallback() {
        return this.authCallback;
    }

    public AntiAddictionConfig(int userAge, boolean forced, @Nullable OnAntiAddictionListener authCallback) {
        this.userAge = userAge;
        this.forced = forced;
        this.authCallback = authCallback;
    }

    /**
     * Equal when this is the same reference, or another AntiAddictionConfig whose age, flag and
     * listener all match. The listener is compared by its own equals, and two nulls count as
     * equal.
     */
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof AntiAddictionConfig) {
                AntiAddictionConfig config = (AntiAddictionConfig)other;
                if (this.userAge == config.userAge && this.forced == config.forced && Intrinsics.areEqual(this.authCallback, config.authCallback)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Folds the fields with multiplier 31. For age 18, forced true and a null listener, (18*31 +
     * 1)*31 + 0 = 17329. A setter call changes this hash.
     */
    public int hashCode() {
        int result = this.userAge * 31;
        boolean forcedValue = this.forced;
        int forcedHash = forcedValue ? 1 : (forcedValue ? 1 : 0);
        return (result + forcedHash) * 31 + (this.authCallback != null ? this.authCallback.hashCode() : 0);
    }

    public String toString() {
        return "AntiAddictionConfig(userAge=" + this.userAge + ", forced=" + this.forced + ", authCallback=" + this.authCallback + ")";
    }
}
