/*
 * Mutable holder for one payment request: the activity, two channel flags, session info, a result
 * listener, and the product and order fields. The constructor sets every field without null
 * checks. Most fields have both a getter and a setter, but QQPay and WXPay can only be read and
 * payInfoNew can only be written. equals, hashCode and toString cover all twelve fields, so any
 * setter call changes both equality and the hash.
 */
package com.bradaria.newsdkplay.core;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

import com.bradaria.newsdkplay.callback.OnShareListener;
import com.bradaria.newsdkplay.session.SessionInfo;

public final class PayConfigNew {
  private Activity activity;

  /**
   * Read through isQQPay; only the constructor writes it.
   */
  private boolean QQPay;

  /**
   * Read through isWXPay; only the constructor writes it.
   */
  private boolean WXPay;

  /**
   * Written by the constructor and setPayInfoNew; within this class it is read only by equals,
   * hashCode and toString.
   */
  private SessionInfo payInfoNew;

  private OnShareListener payCallback;

  private String productId;

  private String productName;

  private String productPrice;

  /**
   * Boxed, so null is a legal value here and hashes to 0.
   */
  private Integer productCount;

  private String cpOrderNo;

  private String attach;

  private String outTradeNo;

  public final Activity getActivity() {
    return this.activity;
  }

  public final void setActivity(Activity activity) {
    this.activity = activity;
  }

  public final boolean isQQPay() {
    return this.QQPay;
  }

  public final boolean isWXPay() {
    return this.WXPay;
  }

  public final void setPayInfoNew(SessionInfo payInfoNew) {
    this.payInfoNew = payInfoNew;
  }

  public final OnShareListener getPayCallback() {
    return this.payCallback;
  }

  public final void setPayCallback(OnShareListener payCallback) {
    this.payCallback = payCallback;
  }

  public final String getProductId() {
    return this.productId;
  }

  public final void setProductId(String productId) {
    this.productId = productId;
  }

  public final String getProductName() {
    return this.productName;
  }

  public final void setProductName(String productName) {
    this.productName = productName;
  }

  public final String getProductPrice() {
    return this.productPrice;
  }

  public final void setProductPrice(String productPrice) {
    this.productPrice = productPrice;
  }

  public final Integer getProductCount() {
    return this.productCount;
  }

  public final void setProductCount(Integer productCount) {
    this.productCount = productCount;
  }

  public final String getCpOrderNo() {
    return this.cpOrderNo;
  }

  public final void setCpOrderNo(String cpOrderNo) {
    this.cpOrderNo = cpOrderNo;
  }

  public final String getAttach() {
    return this.attach;
  }

  public final void setAttach(String attach) {
    this.attach = attach;
  }

  public final String getOutTradeNo() {
    return this.outTradeNo;
  }

  public final void setOutTradeNo(String outTradeNo) {
    this.outTradeNo = outTradeNo;
  }

  /**
   * No argument is checked, so every reference field, productCount included, may be null.
   */
  public PayConfigNew(Activity activity, boolean QQPay, boolean WXPay, SessionInfo payInfoNew,
      OnShareListener payCallback, String productId, String productName, String productPrice,
      Integer productCount, String cpOrderNo, String attach, String outTradeNo) {
    this.activity = activity;
    this.QQPay = QQPay;
    this.WXPay = WXPay;
    this.payInfoNew = payInfoNew;
    this.payCallback = payCallback;
    this.productId = productId;
    this.productName = productName;
    this.productPrice = productPrice;
    this.productCount = productCount;
    this.cpOrderNo = cpOrderNo;
    this.attach = attach;
    this.outTradeNo = outTradeNo;
  }

  /**
   * Object fields are compared with Intrinsics.areEqual; the two primitive flags use ==. Keep
   * this field list in step with hashCode.
   */
  public boolean equals(Object other) {
    // Identity returns true at once. A null or foreign-type argument fails instanceof and returns
    // false.
    if (this != other) {
      if (other instanceof PayConfigNew) {
        PayConfigNew that = (PayConfigNew) other;
        if (Intrinsics.areEqual(this.activity, that.activity) && this.QQPay == that.QQPay
            && this.WXPay == that.WXPay && Intrinsics.areEqual(this.payInfoNew, that.payInfoNew) && Intrinsics
            .areEqual(this.payCallback, that.payCallback) && Intrinsics.areEqual(this.productId, that.productId) && Intrinsics
            .areEqual(this.productName, that.productName) && Intrinsics
            .areEqual(this.productPrice, that.productPrice) && Intrinsics.areEqual(this.productCount, that.productCount)
            && Intrinsics.areEqual(this.cpOrderNo, that.cpOrderNo) && Intrinsics
            .areEqual(this.attach, that.attach) && Intrinsics.areEqual(this.outTradeNo, that.outTradeNo)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  /**
   * Fields are folded in declaration order as (result + h) * 31, with null counted as 0 and each
   * flag as 1 or 0; int overflow wraps silently. For example, if only outTradeNo is non-null and
   * both flags are false, every earlier step yields 0 and the result is outTradeNo.hashCode().
   * Because the hash reads mutable fields, an instance must not go through a setter while it sits
   * in a hash-based collection.
   */
  public int hashCode() {
    Activity currentActivity = this.activity;
    int result = (currentActivity != null ? currentActivity.hashCode() : 0) * 31;
    // A true QQPay adds 1 here, and that 1 is then multiplied by 31 ten times before the end.
    result = (result + (this.QQPay ? 1 : 0)) * 31;
    result = (result + (this.WXPay ? 1 : 0)) * 31;
    SessionInfo payInfo = this.payInfoNew;
    result = (result + (payInfo != null ? payInfo.hashCode() : 0)) * 31;
    OnShareListener callback = this.payCallback;
    result = (result + (callback != null ? callback.hashCode() : 0)) * 31;
    String text = this.productId;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.productName;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.productPrice;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    Integer count = this.productCount;
    result = (result + (count != null ? count.hashCode() : 0)) * 31;
    text = this.cpOrderNo;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.attach;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.outTradeNo;
    return result + (text != null ? text.hashCode() : 0);
  }

  /**
   * Prints every field in declaration order; the activity, session info and listener print through
   * their own toString.
   */
  public String toString() {
    return "PayConfigNew(activity=" + this.activity + ", QQPay=" + this.QQPay + ", WXPay=" + this.WXPay + ", payInfoNew=" + this.payInfoNew + ", payCallback=" + this.payCallback + ", productId=" + this.productId + ", productName=" + this.productName + ", productPrice=" + this.productPrice + ", productCount=" + this.productCount + ", cpOrderNo=" + this.cpOrderNo + ", attach=" + this.attach + ", outTradeNo=" + this.outTradeNo + ")";
  }
}
