/*
 * Constant names serve as path-map keys in createLoginEndpoints.
 */
package com.bradaria.newsdkplay.core;

public enum LoginAction {
  Login
}
