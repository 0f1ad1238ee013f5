/*
 * A single-method listener: onComplete takes no arguments and returns nothing.
 */
package com.bradaria.sdkplay.callback;

public interface ToastCallback {
    public void onComplete();
}
