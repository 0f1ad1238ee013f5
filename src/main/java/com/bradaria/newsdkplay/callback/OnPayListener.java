package com.bradaria.newsdkplay.callback;

public interface OnPayListener {

    void onStart();

    void onResult(String code, String info);

    /**
     * progressCode is a bare int; this interface defines no values for it.
     */
    void onProgress(int progressCode);
}
