/*
 * Ordinals follow declaration order: PayFinish is 0, PayAgain is 1.
 */
package com.bradaria.newsdkplay.core;

public enum PayNextStep {
  PayFinish,
  PayAgain
}
