/*
 * Immutable holder of a subject and three token strings, all required to be non-null and kept in
 * final fields. equals and hashCode compare and combine all four strings. toString labels the
 * tokens with the constructor's parameter names instead of the field names.
 */
package com.bradaria.newsdkplay.core;

import kotlin.jvm.internal.Intrinsics;

public final class TokenResult {
  private final String subject;

  private final String accessToken;

  private final String refreshToken;

  private final String serviceToken;

  public final String getSubject() {
    return this.subject;
  }

  public final String getAccessToken() {
    return this.accessToken;
  }

  public final String getRefreshToken() {
    return this.refreshToken;
  }

  public final String getServiceToken() {
    return this.serviceToken;
  }

  /**
   * Parameter names differ from field names: newAccessToken fills accessToken, newRefreshToken
   * fills refreshToken, and newServiceToken fills serviceToken. Each argument is passed to
   * Intrinsics.checkNotNullParameter under its parameter name.
   */
  public TokenResult(String subject, String newAccessToken, String newRefreshToken,
      String newServiceToken) {
    Intrinsics.checkNotNullParameter(subject, "subject");
    Intrinsics.checkNotNullParameter(newAccessToken, "newAccessToken");
    Intrinsics.checkNotNullParameter(newRefreshToken, "newRefreshToken");
    Intrinsics.checkNotNullParameter(newServiceToken, "newServiceToken");
    this.subject = subject;
    this.accessToken = newAccessToken;
    this.refreshToken = newRefreshToken;
    this.serviceToken = newServiceToken;
  }

  /**
   * Identity returns true at once; otherwise all four strings must match through
   * Intrinsics.areEqual, so a null or foreign-type argument returns false.
   */
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof TokenResult) {
        TokenResult that = (TokenResult) other;
        if (Intrinsics.areEqual(this.subject, that.subject) && Intrinsics
            .areEqual(this.accessToken, that.accessToken) && Intrinsics.areEqual(this.refreshToken, that.refreshToken)
            && Intrinsics.areEqual(this.serviceToken, that.serviceToken)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  /**
   * The constructor rejects null, so the null branches below never run for an instance it built.
   * Each step computes (result + h) * 31, and the last field is added without a multiply.
   */
  public int hashCode() {
    String text = this.subject;
    int result = (text != null ? text.hashCode() : 0) * 31;
    text = this.accessToken;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.refreshToken;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    String service = this.serviceToken;
    return result + (service != null ? service.hashCode() : 0);
  }

  /**
   * The labels read newAccessToken, newRefreshToken and newServiceToken, although the fields
   * themselves drop the "new" prefix.
   */
  public String toString() {
    return "TokenResult(subject=" + this.subject + ", newAccessToken=" + this.accessToken + ", newRefreshToken=" + this.refreshToken + ", newServiceToken=" + this.serviceToken + ")";
  }
}
