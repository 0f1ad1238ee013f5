/*
 * Sends one HTTP call through a shared OkHttp client and hands the outcome back to a suspending
 * caller. The request is built from the URL, optional headers and a method string, the client is
 * created lazily and kept in HttpHelper, and the enqueue callback resumes the coroutine. Callers
 * such as the anti-addiction service wrap the call in runBlocking and split the returned string on
 * "&&".
 */
package com.bradaria.newsdkplay

import com.bradaria.net.HttpHelper
import kotlin.coroutines.suspendCoroutine
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class HttpRequester {
    // Enqueues the request and suspends until the callback resumes with "code&&body" or the failure.
    suspend fun sendRequest(url: String, method: String, postData: String, headers: Headers?): String {
        // The body is always JSON-typed; GET and HEAD below leave it unused.
        val requestBody = postData.toRequestBody(HttpHelper.JSON_MEDIA_TYPE)
        val requestBuilder = Request.Builder().url(url)
        if (headers != null) {
            for (header in headers) {
                // addHeader keeps repeated names, so a Headers object that carries one name twice
                // sends both values.
                requestBuilder.addHeader(header.first, header.second)
            }
        }
        // Any other method, lowercase included, is sent as PUT with the body.
        val methodBuilder = when (method) {
            "GET" -> requestBuilder.get()
            "HEAD" -> requestBuilder.head()
            "POST" -> requestBuilder.post(requestBody)
            "DELETE" -> requestBuilder.delete(requestBody)
            else -> requestBuilder.put(requestBody)
        }
        val request = methodBuilder.build()
        // One client is created on first use and reused by every later request.
        if (HttpHelper.defaultClient == null) {
            HttpHelper.defaultClient = OkHttpClient()
        }
        // ResponseCallback gets the outcome on an OkHttp background thread, not the caller's.
        return suspendCoroutine { continuation ->
            HttpHelper.defaultClient!!.newCall(request).enqueue(ResponseCallback(continuation))
        }
    }
}
