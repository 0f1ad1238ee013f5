/*
 * Two identical int tables, each filled once when the class is initialized; any PayChannel
 * constant not named in the static block keeps the int default 0.
 */
package com.bradaria.newsdkplay.core;

/**
 * Maps each PayChannel ordinal to its case number in switch statements.
 */
public final class PayChannelSwitchMap {
  public static final int[] FIRST_PAY_CHANNEL_SWITCH = new int[PayChannel.values().length];

  public static final int[] SECOND_PAY_CHANNEL_SWITCH;

  static {
    // The index comes from ordinal() at load time, so the tables stay correct if PayChannel
    // constants are reordered.
    FIRST_PAY_CHANNEL_SWITCH[PayChannel.WeChatPay.ordinal()] = 1;
    FIRST_PAY_CHANNEL_SWITCH[PayChannel.AliPay.ordinal()] = 2;
    FIRST_PAY_CHANNEL_SWITCH[PayChannel.QQPay.ordinal()] = 3;
    SECOND_PAY_CHANNEL_SWITCH = new int[PayChannel.values().length];
    SECOND_PAY_CHANNEL_SWITCH[PayChannel.WeChatPay.ordinal()] = 1;
    SECOND_PAY_CHANNEL_SWITCH[PayChannel.AliPay.ordinal()] = 2;
    SECOND_PAY_CHANNEL_SWITCH[PayChannel.QQPay.ordinal()] = 3;
  }
}
