/*
 * Declares one callback, onException, which receives an Exception.
 */
package com.bradaria.newsdkplay.callback;

public interface OnExceptionListener {

    void onException(Exception exception);
}
