package com.bradaria.newsdkplay;

import android.util.Log;

import c.c.d_2;
import c.l;
import c.m;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ResponseCallback implements Callback {
    final d_2 continuation;

    @Override
    public void onFailure(Call call, IOException e) {
        Log.w("okHttpClient", "onFailure.");
        d_2 target = this.continuation;
        l.a_2 resultCompanion = l.a;
        target.b(l.e(m.a(e)));
    }

    @Override
    public void onResponse(Call call, Response response) {
        Log.w("okHttpClient", "OnResponse.");
        d_2 target = this.continuation;
        // Status code, "&&", then body text; a 404 with body "x" gives "404&&x".
        String str = String.valueOf(response.code()) + "&&" + response.body().string();
        l.a_2 resultCompanion = l.a;
        target.b(l.e(str));
    }

    ResponseCallback(d_2 continuation) {
        this.continuation = continuation;
    }
}
