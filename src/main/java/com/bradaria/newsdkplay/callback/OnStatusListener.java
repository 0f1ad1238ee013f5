package com.bradaria.newsdkplay.callback;

import com.bradaria.newsdkplay.core.HolidayResult;

/**
 * Two methods: a holiday result, or a failure code with a message.
 */
public interface OnStatusListener {

    void onStatus(HolidayResult holidayResult);

    void onMessage(String code, String message);
}
