package com.bradaria.newsdkplay.callback;

import com.bradaria.newsdkplay.core.TokenResult;

/**
 * Two methods: a token result, or a failure code with a message.
 */
public interface OnDataListener {
    void onData(TokenResult tokenResult);

    void onMessage(String code, String message);
}
