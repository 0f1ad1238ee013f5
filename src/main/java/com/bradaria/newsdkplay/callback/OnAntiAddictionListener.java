/*
 * Declares three callbacks: a start signal, a code-and-message result, and a status change with a
 * forced flag and an age.
 */
package com.bradaria.newsdkplay.callback;

public interface OnAntiAddictionListener {

    void onStart();

    void onResult(String code, String message);

    void onStatusChanged(boolean forced, int age);
}
