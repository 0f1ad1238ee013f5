/*
 * Declares three callbacks: start, a code-and-info result, and onProgress with an int.
 */
package com.bradaria.newsdkplay.callback;

public interface OnPayListener {

    void onStart();

    void onResult(String code, String info);

    void onProgress(int age);
}
