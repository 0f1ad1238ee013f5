/*
 * Holds one signed-in user's ids (user id, show id, subject, login source) and the SDK access,
 * refresh and third-party service tokens, all as strings. The fields are assigned only in the
 * constructor, which rejects nulls, and are read back through getters. equals and hashCode both
 * cover all seven fields, so two sessions match only when every id and token matches.
 */
package com.bradaria.newsdkplay.core;

import kotlin.jvm.internal.Intrinsics;

public final class UserSession {

    /**
     * User Id
     */
    private String userId;

    /**
     * Show Id
     */
    private String showId;

    /**
     * Subject
     */
    private String subject;

    /**
     * Login Source
     */
    private String loginSource;

    /**
     * SDK Access Token
     */
    private String sdkAccessToken;

    /**
     * SDK Refresh Token
     */
    private String sdkRefreshToken;

    /**
     * Tokens of third-party services
     */
    private String sdkServiceTokens;

    /**
     * Creates a user session; every value must be non-null.
     */
    public UserSession(String userId, String showId, String subject,
                       String loginSource, String sdkAccessToken,
                       String sdkRefreshToken, String sdkServiceTokens) {
        super();
        // The checks run in parameter order and throw on the first null, naming that parameter,
        // before any field is assigned, so no session is ever built half-filled.
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(showId, "showId");
        Intrinsics.checkNotNullParameter(subject, "subject");
        Intrinsics.checkNotNullParameter(loginSource, "loginSource");
        Intrinsics.checkNotNullParameter(sdkAccessToken, "sdkAccessToken");
        Intrinsics.checkNotNullParameter(sdkRefreshToken, "sdkRefreshToken");
        Intrinsics.checkNotNullParameter(sdkServiceTokens, "sdkServiceTokens");
        this.userId = userId;
        this.showId = showId;
        this.subject = subject;
        this.loginSource = loginSource;
        this.sdkAccessToken = sdkAccessToken;
        this.sdkRefreshToken = sdkRefreshToken;
        this.sdkServiceTokens = sdkServiceTokens;
    }

    /**
     * Get userId
     */
    public final String getUserId() {
        return this.userId;
    }

    /**
     * Get Subject
     */
    public final String getSubject() {
        return this.subject;
    }

    /**
     * Get LoginSource
     */
    public final String getLoginSource() {
        return this.loginSource;
    }

    /**
     * Get sdkAccessToken
     */
    public final String getSdkAccessToken() {
        return this.sdkAccessToken;
    }

    /**
     * Get sdkRefreshToken
     */
    public final String getSdkRefreshToken() {
        return this.sdkRefreshToken;
    }

    /**
     * Get sdkServiceTokens
     */
    public final String getSdkServiceTokens() {
        return this.sdkServiceTokens;
    }

    /**
     * The same reference returns true at once; null or any other type fails the instanceof test
     * and returns false. Otherwise fields are compared with null-aware equality in declaration
     * order, and the first mismatch returns false.
     */
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof UserSession) {
                UserSession that = (UserSession) o;
                if (!Intrinsics.areEqual(this.userId, that.userId)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.showId, that.showId)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.subject, that.subject)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.loginSource, that.loginSource)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.sdkAccessToken, that.sdkAccessToken)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.sdkRefreshToken, that.sdkRefreshToken)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.sdkServiceTokens, that.sdkServiceTokens)) {
                    return false;
                }

                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public int hashCode() {
        // Folds the seven field hashes with a multiplier of 31, matching the fields equals
        // compares, so equal sessions hash alike. The result equals h(userId)*31^6 +
        // h(showId)*31^5 + ... + h(sdkServiceTokens), with int overflow wrapping. Example: if
        // every hash is 0 except showId's, which is 1, the result is 31^5 = 28629151.
        int fieldHash = this.userId != null ? this.userId.hashCode() : 0;
        int result = fieldHash * 31;
        fieldHash = this.showId != null ? this.showId.hashCode() : 0;
        result = (result + fieldHash) * 31;
        fieldHash = this.subject != null ? this.subject.hashCode() : 0;
        result = (result + fieldHash) * 31;
        fieldHash = this.loginSource != null ? this.loginSource.hashCode() : 0;
        result = (result + fieldHash) * 31;
        fieldHash = this.sdkAccessToken != null ? this.sdkAccessToken.hashCode() : 0;
        result = (result + fieldHash) * 31;
        fieldHash = this.sdkRefreshToken != null ? this.sdkRefreshToken.hashCode() : 0;
        result = (result + fieldHash) * 31;
        fieldHash = this.sdkServiceTokens != null ? this.sdkServiceTokens.hashCode() : 0;
        return result + fieldHash;
    }

    public String toString() {
        // Lists all seven fields by name, including the three token values, under the label
        // UserResult.
        return "UserResult(userId=" + this.userId + ", showId=" + this.showId + ", subject=" + this.subject + ", loginSource=" + this.loginSource + ", sdkAccessToken=" + this.sdkAccessToken + ", sdkRefreshToken=" + this.sdkRefreshToken + ", sdkServiceTokens=" + this.sdkServiceTokens + ")";
    }
}
