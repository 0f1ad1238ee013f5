package com.bradaria.newsdkplay.core

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.bradaria.newsdkplay.HttpRequester
import com.bradaria.newsdkplay.callback.OnErrorListener
import com.bradaria.sdkplay.activity.LoginActivity
import com.bradaria.sdkplay.strings.UiStrings
import com.bradaria.sdkplay.util.ToastUtils
import com.taptap.sdk.AccessToken
import com.taptap.sdk.AccountGlobalError
import com.taptap.sdk.TapLoginHelper
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * TapTapService handles TapTap authorization and the account login that follows it.
 *
 * @property baseUrl The base url for API requests.
 * @property urls The API endpoints urls.
 * @property initService Provides the app id and the current activity.
 * @property loginService Stores the login source and the logged in user.
 * @property errorHandler Receives errors raised while reading the login response.
 */
class TapTapService(baseUrl: String, urls: Map<String, String>, private val initService: SdkHelper,
                 private val loginService: LoginService, private val errorHandler: OnErrorListener
) : ApiEndpoints(baseUrl, urls) {

    /**
     * Starts the Tap authorization process.
     */
    fun loginWithTapTap(activity: Activity) {
        val callback = object : TapLoginHelper.TapLoginResultCallback {
            override fun onLoginSuccess(token: AccessToken) {
                Log.d("TapTapService Login", "TapTap authorization succeed")
                // This must be set before loginWithPassword, because the request body reads
                // loginService.source.
                loginService.setSource("TapTap")
                val accessToken = token.access_token.trim()
                val macKey = token.mac_key.trim()
                // The TapTap token and mac key are used as account credentials
                loginWithPassword(accessToken, macKey)
            }

            override fun onLoginCancel() {
                Log.d("TapTapService Login", "TapTap authorization cancelled")
                ToastUtils.showToastMessage(UiStrings.promptLoginCancel)
            }

            override fun onLoginError(e: AccountGlobalError) {
                Log.d("TapTapService Login", "TapTap authorization failed. cause: ${e.message}")
                ToastUtils.showToastMessage(UiStrings.promptLoginFail + e.message)
            }
        }
        // Register the callback
        TapLoginHelper.registerLoginCallback(callback)
        // Start the tap authorization process
        TapLoginHelper.startTapLogin(activity, "public_profile")
    }

    /**
     * Logs in using an account name and password.
     *
     * @param username The platform id of the account.
     * @param password The password.
     */
    fun loginWithPassword(username: String, password: String) {
        val body = JSONObject(
            mapOf(
                "source" to loginService.getSource(),
                "platformId" to username,
                "password" to password,
                "appId" to initService.clientId
            )
        ).toString()
        // This blocks the calling thread until the request and the response handling finish.
        runBlocking {
            val url = baseUrl + urls.getValue(AccountAction.Login.name)
            val httpRequester = HttpRequester()
            // The response is expected as segments joined by "&&", and only the second is parsed
            // as JSON. A failed request or a response that does not parse goes to errorHandler.
            val json = try {
                val res = httpRequester.sendRequest(url, "POST", body, null)
                val jsonstr = res.split("&&")[1]
                JSONObject(jsonstr)
            } catch (e: Exception) {
                errorHandler.onError(e)
                return@runBlocking
            }
            // Any "code" field counts as a rejection, whatever its value.
            if (json.has("code")) {
                // Login rejected: show the error code and go back to the login screen
                val code = json.getString("code")
                // This may not run on the UI thread, so the toast is posted to it.
                initService.activity!!.runOnUiThread {
                    Toast.makeText(
                        initService.activity,
                        "${UiStrings.promptLoginFail}:${code}",
                        Toast.LENGTH_LONG
                    ).show()
                }
                val intent = Intent(initService.activity, LoginActivity::class.java)
                initService.activity!!.startActivity(intent)
            } else {
                // Every field is read before saveUserInfo, so a missing field saves nothing.
                try {
                    val subject = json.getString("subject")
                    val refreshToken = json.getString("refreshToken")
                    val accessToken = json.getString("accessToken")
                    // This is parsed and re-serialized, so a value that is not a JSON object
                    // throws into the catch.
                    val serviceTokens = JSONObject(json.getString("serviceTokens")).toString()
                    // The payload has to be valid JSON
                    JSONObject(json.getString("payload"))
                    // The subject carries source and user id joined by "_". For example, "a_b_c"
                    // gives source "a" and user id "b". A subject without "_" throws, and the catch
                    // hands that to errorHandler.
                    val parts = subject.split("_")
                    val source = parts[0]
                    val userId = parts[1]
                    loginService.saveUserInfo(subject, userId, accessToken, refreshToken, serviceTokens, source)
                    loginService.onLoginSuccess(userId, userId)
                } catch (e:Exception){
                    errorHandler.onError(e)
                }
            }
        }
    }
}
