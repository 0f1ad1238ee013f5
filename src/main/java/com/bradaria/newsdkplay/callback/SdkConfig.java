/*
 * Holds the hosts for login, pay and two anti-addiction services, plus an on/off flag for
 * anti-addiction. All five values are set only by the constructor and read through getters; there
 * are no setters. equals, hashCode and toString each cover all five fields, so two configs built
 * from the same values compare equal and hash alike.
 */
package com.bradaria.newsdkplay.callback;

import kotlin.jvm.internal.Intrinsics;

/**
 * SDK 环境的一些配置
 */

public final class SdkConfig {
    private String loginHost;
    private String payHost;
    private String antiAddictionHost;
    private String antiAddictionNewHost;
    private boolean antiAddictionEnable;

    public SdkConfig(String loginHost, String payHost, String antiAddictionHost, String antiAddictionNewHost, boolean antiAddictionEnable) {
        this.loginHost = loginHost;
        this.payHost = payHost;
        this.antiAddictionHost = antiAddictionHost;
        this.antiAddictionNewHost = antiAddictionNewHost;
        this.antiAddictionEnable = antiAddictionEnable;
    }

    public final String getLoginHost() {
        return this.loginHost;
    }

    public final String getPayHost() {
        return this.payHost;
    }

    public final String getAntiAddictionHost() {
        return this.antiAddictionHost;
    }

    public final String getAntiAddictionNewHost() {
        return this.antiAddictionNewHost;
    }

    public final boolean isAntiAddictionEnable() {
        return this.antiAddictionEnable;
    }

    @Override
    public boolean equals(Object other) {
        // If both are the same reference, the result is true at once. Otherwise the other object
        // must be an SdkConfig whose five fields all match.
        if (this != other) {
            if (other instanceof SdkConfig) {
                SdkConfig that = (SdkConfig)other;
                // Intrinsics.areEqual counts two nulls as equal, so two configs with the same null
                // host still match.
                if (Intrinsics.areEqual(this.loginHost, that.loginHost) && Intrinsics.areEqual(this.payHost, that.payHost) && Intrinsics.areEqual(this.antiAddictionHost, that.antiAddictionHost) && Intrinsics.areEqual(this.antiAddictionNewHost, that.antiAddictionNewHost) && this.antiAddictionEnable == that.antiAddictionEnable) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String host = this.loginHost;
        // A null host hashes as 0, and each field is folded in as result*31 + hash. With all hosts
        // null and the flag true, the result stays 0 through this line and the next, and the
        // method returns 0*31 + 1 = 1.
        int result = (host != null ? host.hashCode() : 0) * 31;
        host = this.payHost;
        result = ((result + (host != null ? host.hashCode() : 0)) * 31 + (this.antiAddictionHost != null ? this.antiAddictionHost.hashCode() : 0)) * 31 + (this.antiAddictionNewHost != null ? this.antiAddictionNewHost.hashCode() : 0);
        // The boolean counts as 1 or 0, matching how equals compares it.
        int enable = this.antiAddictionEnable ? 1 : 0;
        return result * 31 + enable;
    }

    @Override
    public String toString() {
        // Prints a fixed label, then each field as key=value in constructor order, separated by
        // commas. The printed keys are not the Java field names.
        return "SimbaSdkConfig(sdkLoginHost=" + this.loginHost + ", sdkPayHost=" + this.payHost + ", sdkAntiAddictionHost=" + this.antiAddictionHost + ", sdkAntiAddictionNewHost=" + this.antiAddictionNewHost + ", antiAddictionEnable=" + this.antiAddictionEnable + ")";
    }
}
