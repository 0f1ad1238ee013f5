package com.bradaria.newsdkplay;

import c.c.a.b_2;
import c.c.b.a.h;
import c.c.d_2;
import c.c.i;
import c.k;

import com.bradaria.sdkplay.net.HttpHelper;

import java.util.Iterator;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class HttpRequester {
    // Enqueues the request and suspends until the callback resumes with "code&&body" or the failure.
    public final Object sendRequest(String url, String method, String postData, Headers headers, d_2<? super String> completion) {
        // The body is always JSON-typed; GET and HEAD below leave it unused.
        RequestBody mRequest = RequestBody.Companion.create(HttpHelper.JSON_MEDIA_TYPE, postData);
        Request.Builder mRequestBuilder = (new Request.Builder()).url(url);
        if (headers != null) {
            Iterator iterator = headers.iterator();

            while(iterator.hasNext()) {
                k header = (k)iterator.next();
                mRequestBuilder.addHeader((String)header.a(), (String)header.b());
            }
        }

        i safeContinuation = new i(b_2.a(completion));
        final d_2 callbackContinuation = safeContinuation;
        Request.Builder methodBuilder;
        // Each case confirms the exact string after its hash match; any other method, lowercase
        // included, is sent as PUT with the body.
        switch(method.hashCode()) {
            case 70454:
                methodBuilder = !method.equals("GET") ? mRequestBuilder.put(mRequest) : mRequestBuilder.get();
                break;
            case 2213344:
                methodBuilder = !method.equals("HEAD") ? mRequestBuilder.put(mRequest) : mRequestBuilder.head();
                break;
            case 2461856:
                methodBuilder = !method.equals("POST") ? mRequestBuilder.put(mRequest) : mRequestBuilder.post(mRequest);
                break;
            case 2012838315:
                methodBuilder = !method.equals("DELETE") ? mRequestBuilder.put(mRequest) : mRequestBuilder.delete(mRequest);
                break;
            default:
                methodBuilder = mRequestBuilder.put(mRequest);
        }

        Request request = methodBuilder.build();
        // One client is created on first use and reused by every later request.
        if (HttpHelper.defaultClient == null) {
            HttpHelper.defaultClient = new OkHttpClient();
        }

        // ResponseCallback gets the outcome on an OkHttp background thread, not the caller's.
        HttpHelper.defaultClient.newCall(request).enqueue(new ResponseCallback(callbackContinuation));
        Object result = safeContinuation.b();
        if (result == b_2.a()) {
            h.c(completion);
        }

        return result;
    }
}
