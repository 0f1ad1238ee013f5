/*
 * Both calls build one JSON body from the game's client id and secret plus their own fields. They
 * post it to the anti-addiction service's base URL joined with the path that its URL map holds
 * under the action's name. The answer text is split at its first "&&" into a status and a JSON
 * body.
 */
package com.bradaria.sdkplay.auth

import com.bradaria.newsdkplay.HttpRequester
import com.bradaria.newsdkplay.callback.SdkManager
import com.bradaria.newsdkplay.core.AuthCheckType
import com.bradaria.sdkplay.open.callback.LoginCallback
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * The old real-name service: submits a name and id number, and reads a user's real-name status.
 * A 200 answer hands its "obj" to onLoginInfo; any other hands the "code" and "msg" to onLogin.
 */
object RealnameAuth {
    @JvmStatic
    fun verifyRealname(name: String, idNumber: String, userId: String, callback: LoginCallback) {
        post(AuthCheckType.RealNameAuth, mapOf("user_id" to userId, "real_name" to name, "id_number" to idNumber), callback)
    }

    @JvmStatic
    fun queryRealnameStatus(userId: String, callback: LoginCallback) {
        post(AuthCheckType.RealNameAuthStatus, mapOf("user_id" to userId), callback)
    }

    /**
     * runBlocking holds the calling thread until the answer is in, so the callback runs on that
     * thread before post returns.
     */
    private fun post(action: AuthCheckType, params: Map<String, String>, callback: LoginCallback) {
        val service = SdkManager.getInstance().antiAddictionService
        val helper = SdkManager.getInstance().initService
        val body = JSONObject(
            mapOf("game_id" to helper.getClientId(), "game_secret" to helper.getClientSecret()) + params
        ).toString()
        runBlocking {
            // getValue throws NoSuchElementException when the URL map has no entry for the
            // action's name.
            val raw = HttpRequester().sendRequest(service.getBaseUrl() + service.getUrls().getValue(action.name), "POST", body, null)
            // For "200&&{...}" this gives ["200", "{...}"], and limit 2 keeps any later "&&"
            // inside the JSON. An answer with no "&&" has no second part, so parts[1] throws.
            val parts = raw.split("&&", limit = 2)
            val resp = JSONObject(parts[1])
            if (parts[0] == "200") {
                callback.onLoginInfo(JSONObject(resp.getString("obj")))
            } else {
                // A body without "code" reports the status text instead: "500&&{\"msg\":\"x\"}"
                // gives onLogin("500", "x").
                callback.onLogin(resp.optString("code", parts[0]), resp.optString("msg"))
            }
        }
    }
}
