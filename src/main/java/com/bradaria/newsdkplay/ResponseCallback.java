package com.bradaria.newsdkplay;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

public final class ResponseCallback implements Callback {
    final Continuation<? super String> continuation;

    @Override
    public void onFailure(Call call, IOException e) {
        Log.w("okHttpClient", "onFailure.");
        continuation.resumeWith(ResultKt.createFailure(e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        Log.w("okHttpClient", "OnResponse.");
        // Status code, "&&", then body text; a 404 with body "x" gives "404&&x". A body that
        // cannot be read resumes with the failure, as onFailure does.
        String result;
        try {
            result = String.valueOf(response.code()) + "&&" + response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        continuation.resumeWith(result);
    }

    ResponseCallback(Continuation<? super String> continuation) {
        this.continuation = continuation;
    }
}
