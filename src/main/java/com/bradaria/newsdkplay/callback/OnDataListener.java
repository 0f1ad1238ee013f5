package com.bradaria.newsdkplay.callback;

import com.bradaria.newsdkplay.core.TokenResult;

/**
 * Two methods: a token result, or a message with a data string.
 */
public interface OnDataListener {
    void onData(TokenResult tokenResult);

    void onMessage(String message, String data);
}
