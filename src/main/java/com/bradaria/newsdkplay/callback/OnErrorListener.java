/*
 * Declares one callback, onError, which receives an Exception.
 */
package com.bradaria.newsdkplay.callback;

public interface OnErrorListener {

    void onError(Exception e);
}
