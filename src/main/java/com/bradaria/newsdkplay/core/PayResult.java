/*
 * Value holder for one order id, compared and hashed by that id alone.
 */
package com.bradaria.newsdkplay.core;

import kotlin.jvm.internal.Intrinsics;

public final class PayResult {
  private String orderId;

  public final String getOrderId() {
    return this.orderId;
  }

  /**
   * orderId may be null; unlike TokenResult, this constructor checks nothing.
   */
  public PayResult(String orderId) {
    this.orderId = orderId;
  }

  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof PayResult) {
        PayResult that = (PayResult) other;
        if (Intrinsics.areEqual(this.orderId, that.orderId)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  /**
   * A null orderId hashes to 0, so two results with null ids are equal and share that hash.
   */
  public int hashCode() {
    String id = this.orderId;
    return id != null ? id.hashCode() : 0;
  }

  public String toString() {
    return "PayResult(orderId=" + this.orderId + ")";
  }
}
