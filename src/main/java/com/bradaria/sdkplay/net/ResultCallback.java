/*
 * ApiRequests.createGuestUser calls exactly one of these per request, always on the main thread.
 */
package com.bradaria.sdkplay.net;

/**
 * Outcome of a request: the parsed result, a server error code with its message, or no answer at
 * all (network unavailable or an empty body).
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(String code, String message);

    void onEmpty();
}
