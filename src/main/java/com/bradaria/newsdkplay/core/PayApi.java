/*
 * Constant names key the three paths built by createPayEndpoints.
 */
package com.bradaria.newsdkplay.core;

public enum PayApi {
  PayableStatus,
  Pay,
  QueryOrderState
}
