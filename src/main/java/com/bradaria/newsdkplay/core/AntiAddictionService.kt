/*
 * Checks a user's real-name authentication status against a remote endpoint and routes the player
 * to the right next step, plus a separate holiday check. startRealnameAuth gates on SDK
 * initialization and tourist mode, then calls checkRealnameStatus, which blocks on an HTTP POST
 * and parses a "code&&json" reply into a LoginCallback. Authenticated users get their age stored
 * and passed to a MinorLimiter, while others are sent to RealnameAuthActivity. The forced flag,
 * user age and auth callback live in the shared AntiAddictionConfig, so values set here are
 * visible to anything holding that config.
 */
package com.bradaria.newsdkplay.core

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.bradaria.limit.MinorLimiter
import com.bradaria.newsdkplay.HttpRequester
import com.bradaria.newsdkplay.callback.OnActionListener
import com.bradaria.newsdkplay.callback.OnAntiAddictionListener
import com.bradaria.newsdkplay.callback.OnStatusListener
import com.bradaria.sdkplay.activity.RealnameAuthActivity
import com.bradaria.sdkplay.dialog.AntiAddictionDialog
import com.bradaria.sdkplay.dialog.LoadingDialogUtil
import com.bradaria.sdkplay.open.callback.LoginCallback
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject

class AntiAddictionService(
    baseUrl: String,
    urls: Map<String, String>,
    private val config: AntiAddictionConfig,
    private val initService: SdkHelper,
    private val loginService: LoginService
) : ApiEndpoints(baseUrl, urls) {

    /**
     * Writes straight through to the shared config; a later server response in startRealnameAuth
     * overwrites this flag again.
     */
    fun setForced(forced: Boolean) {
        config.setForced(forced)

    }

    fun isForced(): Boolean = config.isForced()
    fun getAuthCallback(): OnAntiAddictionListener? = config.getAuthCallback()

    /**
     * Reports failures (uninitialized SDK, non-200 reply, malformed status JSON) through
     * authCallback.onResult and known outcomes through onStatusChanged. The tourist branch and the
     * response branches force-unwrap activity, so callers need a non-null one once the SDK is
     * initialized.
     */
    fun startRealnameAuth(activity: Activity?, userId: String, authCallback: OnAntiAddictionListener) {

        if (!initService.isSdkInit()) {
            authCallback.onResult(initService.getCode2(), "SDK没有完成初始化")
        } else {
            // Tourists can't authenticate, so they are reported as not forced with age 0, and the
            // age check runs on the UI thread with that age.
            if (loginService.isTouristMode()) {
                Log.w("realnameAuth", "Now is TouristMode, player can't realname auth")
                authCallback.onStatusChanged(false,0)
                activity!!.runOnUiThread(Runnable {
                    if (initService.isAntiAddictionEnabled()) {
                        val minorLimiter = MinorLimiter(activity, 0)
                        minorLimiter.checkAgeRestriction()
                    }
                })

            } else {
                loginService.setUseNewRealnameAuth(false)
                // Stored before the request so getAuthCallback returns it while the rest of the
                // flow runs.
                config.setAuthCallback(authCallback)
                LoadingDialogUtil.showLoading(activity, "正在检测...")
                checkRealnameStatus(userId, object : LoginCallback {
                    // Only reached for a non-200 reply, whose status code is passed on to onResult
                    // unchanged.
                    override fun onLogin(code: String, msg: String) {
                        LoadingDialogUtil.dismissLoading()
                        authCallback.onResult(code, msg)
                    }
                    override fun onLoginInfo(loginInfo: JSONObject?) {
                        LoadingDialogUtil.dismissLoading()
                        try {
                            // The status object must hold "authed", "forced" and "age"; any
                            // missing key throws JSONException, reported with getCode4. The forced
                            // flag is saved before authed is checked, so it updates even for
                            // unauthenticated users.
                            val authStatus = loginInfo!!.getBoolean("authed")
                            config.setForced(loginInfo.getBoolean("forced"))
                            val age= loginInfo.getInt("age")
                            if (authStatus) {
                                // The listener is notified before the age is written to config.
                                authCallback.onStatusChanged(config.isForced(),age)
                                config.setUserAge(age)
                                // The callback runs on whichever thread called
                                // checkRealnameStatus, so the age check is posted to the UI
                                // thread.
                                activity!!.runOnUiThread(Runnable {
                                    if (initService.isAntiAddictionEnabled()) {
                                        val minorLimiter = MinorLimiter(activity, age)
                                        minorLimiter.checkAgeRestriction()
                                    }
                                })

                            } else {
                                // Unauthenticated users always end up in RealnameAuthActivity with
                                // their user id; with anti-addiction enabled, the launch waits for
                                // the dialog's action.
                                if (initService.isAntiAddictionEnabled()) {
                                    AntiAddictionDialog.showDialog(activity, object : OnActionListener {
                                        override fun onAction() {
                                            val intent = Intent(activity, RealnameAuthActivity::class.java).apply {
                                                putExtra("user_id", userId)
                                            }
                                            activity!!.startActivity(intent)
                                        }
                                    })
                                } else {
                                    val intent = Intent(activity, RealnameAuthActivity::class.java).apply {
                                        putExtra("user_id", userId)
                                    }
                                    activity!!.startActivity(intent)
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            authCallback.onResult(initService.getCode4(),e.toString())
                        }
                    }
                })
            }
        }
    }

    /**
     * runBlocking holds the calling thread until sendRequest returns, and the callback is invoked
     * on that thread before this method returns. The body carries the game id, secret and user id
     * as JSON.
     */
    private fun checkRealnameStatus(userId: String, callback: LoginCallback) {
        val param = mapOf(
            "game_id" to initService.getClientId(),
            "game_secret" to initService.getClientSecret(),
            "user_id" to userId
        )
        val paramData = JSONObject(param).toString()
        runBlocking {
            val requester = HttpRequester()
            val result = requester.sendRequest(getBaseUrl() + getUrls().getValue(AuthCheckType.RealNameAuthStatus.name), "POST", paramData, null)
            // Response format: "<status code>&&<json body>"
            val resultA = result.split("&&")
            // For example, "200&&{...}" yields code "200" and the JSON body; a reply without "&&"
            // has no second element and indexing it throws.
            val resultB = resultA[1]
            val code = resultA[0]
            if (code == "200") {
                val resInfo = JSONObject(resultB)
                // The "obj" field is itself a JSON string, so it is parsed a second time to get
                // the status fields.
                val statusInfo = JSONObject(resInfo.getString("obj"))
                callback.onLoginInfo(statusInfo)
            } else {
                callback.onLogin(code, "Get realnameStatus failed")
            }
        }
    }

    /**
     * Overwrites the age that startRealnameAuth stores after a successful check.
     */
    fun setAge(age: Int) {
        config.setUserAge(age)
    }

    /**
     * Uses the same blocking request and "code&&json" parsing as checkRealnameStatus, with an
     * empty JSON object as the body. Only "is_legal" is kept, wrapped in HolidayResult. Non-200
     * codes go to onMessage, and JSON errors are not caught here, so they reach the caller.
     */
    fun holidayCheck(callback: OnStatusListener) {
        runBlocking {
            val requester = HttpRequester()
            val param = "{}"
            val result = requester.sendRequest(getBaseUrl() + getUrls().getValue(AuthCheckType.HolidayCheck.name), "POST", param, null)
            val resultA = result.split("&&")
            val resultB = resultA[1]
            val code = resultA[0]
            if (code == "200") {
                val resInfo = JSONObject(resultB)
                val holidayInfo = JSONObject(resInfo.getString("obj"))
                val holidayResult = HolidayResult(holidayInfo.getBoolean("is_legal"))
                callback.onStatus(holidayResult)
            } else {
                callback.onMessage(code, "HolidayCheck failed")
            }
        }
    }
}
