/*
 * Runs asynchronous JSON requests over one OkHttp client with 5-second connect and read timeouts,
 * and hands each result to an ApiCallback on the main thread. get passes the whole response object
 * to onSuccess, while post expects an envelope and passes only its obj member. Failures arrive as
 * string codes: the HTTP status, the envelope's business code, -100000 for an unreadable or
 * non-object body, or -200000 when the retry also throws.
 */
package com.bradaria.net;

import android.os.Handler;
import android.os.Looper;

import com.bradaria.net.callback.ApiCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    /**
     * Content type for JSON request bodies; MinorLimiter builds its POST body with it.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    //okhttp客户端封装
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)//超时时间 秒
            .readTimeout(5, TimeUnit.SECONDS)
            .build();
    // Shared by the requests that build their own calls; created on first use.
    public static OkHttpClient defaultClient;
    //主线程Handler
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Cancels every request under way on the get/post client.
     */
    public static void cancelAll() {
        // Acts only on calls made through client; defaultClient is not touched.
        client.dispatcher().cancelAll();
    }

    /**
     * 异步的 get 请求
     */
    public static void get(String url, final ApiCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try{
                    // On a transport failure the request is cloned and run once more synchronously
                    // on this OkHttp thread. Even if that attempt gets a response, its status and
                    // message go to onFailure, and a second IOException is reported as -200000.
                    Call clone = call.clone();
                    Response execute = clone.execute();
                    dispatchFailure(callback, execute.code() + "", execute.message());
                    execute.close();
                }catch (IOException ex){
                    dispatchFailure(callback, "-200000", ex.toString());
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // isSuccessful covers 200 to 299, but only 200 has its body parsed.
                if (response.isSuccessful()) {
                    try {
                        if (response.code() == 200) {// 成功返回
                            // string() reads the whole body, and a body that is JSON but not an
                            // object, such as an array, throws JSONException into the catch.
                            final JSONObject jsonObj = new JSONObject(response.body().string());
                            dispatchSuccess(callback, jsonObj);
                        }

                    } catch (JSONException | IOException e) {
                        // A body that is not a JSON object, or cannot be read, is reported as code
                        // "-100000".
                        dispatchFailure(callback, "-100000", e.toString());
                    }

                } else {
                    // The status becomes a string code, so 404 arrives as "404".
                    dispatchFailure(callback, response.code() + "", response.message());
                }
                // Closing after both branches releases the connection whichever way the response
                // went.
                response.close();
            }
        });
    }

    /**
     * 异步的 post 请求
     */
    static void post(String url, RequestBody body, final ApiCallback callback) {
        // Unlike get, the body is an envelope. Business code "0" passes the "obj" member to
        // onSuccess. Any other code passes that code and "msg" to onFailure.
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try{
                    // The same single synchronous retry as in get.
                    Call clone = call.clone();
                    Response execute = clone.execute();
                    dispatchFailure(callback, execute.code()+"", execute.message());
                    execute.close();
                }catch(IOException ex){
                    dispatchFailure(callback, "-200000", ex.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        if (response.code() == 200) {// 成功返回
                            final JSONObject jsonObj = new JSONObject(response.body().string());
                            String code = jsonObj.getString("code");
                            // For {"code":"0","obj":{"is_legal":true}} onSuccess gets
                            // {"is_legal":true}; a code of "5" instead sends "5" and msg to
                            // onFailure.
                            if ("0".equals(code)) {
                                //获取业务层返回值
                                JSONObject result = jsonObj.getJSONObject("obj");
                                dispatchSuccess(callback, result);
                            } else {
                                String msg = jsonObj.getString("msg");
                                // 业务层返回错误
                                dispatchFailure(callback, code, msg);
                            }

                        }

                    } catch (JSONException | IOException e) {
                        // This also covers a missing "code", "obj" or "msg" field, and a body that
                        // cannot be read.
                        dispatchFailure(callback, "-100000", e.toString());
                    }

                } else {
                    dispatchFailure(callback, response.code() + "", response.message());
                }
                response.close();
            }
        });
    }

    /**
     * Posting to the main looper lets callbacks touch UI, and a null callback turns the request
     * into fire-and-forget.
     */
    private static void dispatchSuccess(final ApiCallback callback, final Object object) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }
        });
    }

    /**
     * This makes the same main-thread hop as dispatchSuccess, so failures raised on OkHttp
     * threads, including those from the retry, also reach the caller on the UI thread.
     */
    private static void dispatchFailure(final ApiCallback callback, final String code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }
}
