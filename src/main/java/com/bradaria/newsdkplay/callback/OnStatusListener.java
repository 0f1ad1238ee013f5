package com.bradaria.newsdkplay.callback;

import com.bradaria.newsdkplay.core.HolidayResult;

/**
 * Two methods: a holiday result, or a message with a data string.
 */
public interface OnStatusListener {

    void onStatus(HolidayResult onStatus);

    void onMessage(String message, String data);
}
