/*
 * Declares one no-argument callback, onComplete, which returns nothing.
 */
package com.bradaria.newsdkplay.callback;

public interface OnCompleteListener {

    void onComplete();
}
