package com.bradaria.newsdkplay.callback;

public interface OnAntiAddictionListener {

    void onStart();

    void onResult(String code, String message);

    /**
     * status and type come unnamed; no type values are defined here.
     */
    void onStatusChanged(boolean status , int type);
}
