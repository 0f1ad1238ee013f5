package com.bradaria.sdkplay.callback;

public interface Callback2 {
    public void onComplete();
}
