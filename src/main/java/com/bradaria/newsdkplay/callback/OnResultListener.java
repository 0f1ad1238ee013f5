/*
 * Declares two no-argument callbacks, one for success and one for cancel.
 */
package com.bradaria.newsdkplay.callback;

public interface OnResultListener {

    void onSuccess();

    void onCancel();
}
