/*
 * Checks a user's real-name status with an anti-addiction service, submits identity details, works
 * out the user's age and keeps a heartbeat running. checkRealNameAuth is the entry point: it
 * stores the user id and listener in the config, takes a bearer token from the login service
 * tokens, and blocks on a GET. The Status in the reply picks the path: age from server time, age
 * from the ID number, or the RealnameAuthActivity form; heartbeats then start. realNameAuth posts
 * the entered details and reads the listener that checkRealNameAuth stored. Ages reach the caller
 * through onProgress and failures through onResult, and MinorLimiter's check runs on the UI thread
 * when anti-addiction is enabled.
 */
package com.bradaria.newsdkplay.core

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.bradaria.ui.dialog.MessageDialog
import com.bradaria.limit.MinorLimiter
import com.bradaria.net.SimbaApi
import com.bradaria.net.callback.ApiCallback
import com.bradaria.newsdkplay.HttpRequester
import com.bradaria.newsdkplay.callback.OnActionListener
import com.bradaria.newsdkplay.callback.OnPayListener
import com.bradaria.sdkplay.activity.ActivityStack
import com.bradaria.sdkplay.activity.RealnameAuthActivity
import com.bradaria.sdkplay.auth.RealnameAuth
import com.bradaria.sdkplay.dialog.AntiAddictionDialog
import com.bradaria.sdkplay.dialog.LoadingDialogUtil
import com.bradaria.sdkplay.open.callback.LoginCallback
import kotlinx.coroutines.runBlocking
import okhttp3.Headers.Companion.toHeaders
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Endpoints are looked up in urls by AuthEvent names with getValue, which throws
 * NoSuchElementException when a name is absent.
 */
class AntiAddictionNewService(
    baseUrl: String,
    urls: Map<String, String>,
    private val antiAddictionNewConfig: AntiAddictionNewConfig,
    private val initService: SdkHelper,
    private val loginService: LoginService) : ApiEndpoints(baseUrl, urls) {

    // 字符与数值的对应表
    private val charValues = mapOf(
        "0" to 0, "1" to 1, "2" to 2, "3" to 3, "4" to 4, "5" to 5, "6" to 6, "7" to 7, "8" to 8, "9" to 9,
        "" to 10, "" to 11, "" to 12, "" to 13, "" to 14, "" to 15, "" to 16, "" to 17, "" to 18, "" to 19,
        "" to 20, "" to 21, "" to 22, "" to 23, "" to 24, "" to 25
    )

    // 指数运算
    private fun power(i: Int, i1: Int): Int {
        // Recurses i1 times, so i1 must not be negative or it never reaches zero; power(26, 2) is
        // 26 * 26 * 1 = 676.
        if (i1 != 0) {
            return i * power(i, i1 - 1)
        }
        return 1
    }

    /**
     * Returns whatever the config holds, which is null until checkRealNameAuth has stored its
     * listener.
     */
    fun getRealNameAuthCallback(): OnPayListener? {
        return antiAddictionNewConfig.getNewRealNameAuthCallback()
    }

    /**
     * Bound to the main looper, so delayed heartbeats are posted to the UI thread whatever thread
     * schedules them.
     */
    private val heartbeatHandler = Handler(Looper.getMainLooper())
    /**
     * 5 * 60 * 1000 = 300000 ms; each 200 reply replaces it with the server's interval.
     */
    private var heartbeatDelay = 5 * 60 * 1000L   // until the server gives its interval

    // 开启心跳
    private fun startHeartbeats(userId: String) {
        // The user id goes into the config because the rescheduled runnable reads it back from
        // there, not from this parameter.
        antiAddictionNewConfig.setUserId(userId)
        val requestParams = mapOf(
            "appId" to initService.getClientId(),
            "platformId" to antiAddictionNewConfig.getUserId()
        )
        val requestJson = JSONObject(requestParams).toString()
        // Blocks the calling thread until the reply arrives; the first call runs inside
        // checkRealNameAuth's runBlocking, later ones on the new Thread started below.
        runBlocking{
            try {
                val response = HttpRequester().sendRequest(
                    baseUrl + urls.getValue(AuthEvent.Heartbeats.name), "POST", requestJson, null
                )
                // A reply without "&&" throws here, and the catch below logs it; rescheduling
                // still follows because it sits after the try.
                val code = response.split("&&")[0]
                val body = response.split("&&")[1]
                if (code == "200") {
                    val responseJson = JSONObject(response.split("&&")[1])
                    // The interval is in minutes: 2 becomes 2 * 1000 * 60 = 120000 ms. A missing
                    // or non-integer interval throws and the previous delay is kept.
                    heartbeatDelay = (responseJson.getInt("interval") * 1000 * 60).toLong()
                } else {
                    Log.w("startHeartbeats", body)
                }
            } catch (e: Exception) {
                Log.w("startHeartbeats", "$e")
            }
            // One chain: a failed heartbeat is sent again after the last interval, and each runs
            // off the UI thread.
            initService.getActivity()!!.runOnUiThread {
                heartbeatHandler.removeCallbacksAndMessages(null)
                heartbeatHandler.postDelayed({ Thread { startHeartbeats(antiAddictionNewConfig.getUserId()) }.start() }, heartbeatDelay)
            }
        }
    }

    // 获取服务器时间，作为防沉迷计算值
    private fun syncServerTime(birthDate: String, callback: OnPayListener) {
        // The age is measured against the server's clock, not the device's. birthDate needs at
        // least eight digits: year in the first four, month in the next two, day in the next two.
        SimbaApi.getServerTime(object : ApiCallback<JSONObject>() {
            override fun onSuccess(result: JSONObject) {
                val datetime: Long
                try {
                    datetime = result.getString("time").toLong()
                    Log.i("syncTimeFromService", "onSucc time: $datetime")
                    // Formatting and re-parsing in the default zone leaves a Calendar at the
                    // server instant to the second, from which year, month and day are read.
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val dateStr = simpleDateFormat.format(Date(datetime.toLong()))
                    val calendar = Calendar.getInstance()
                    calendar.time = simpleDateFormat.parse(dateStr)
                    val year = calendar.get(Calendar.YEAR)
                    // Calendar.MONTH counts from zero, so one is added to compare it with the
                    // month in birthDate.
                    val month = calendar.get(Calendar.MONTH) + 1
                    val day = calendar.get(Calendar.DAY_OF_MONTH)
                    // Worked example: a year difference of 16, the same month, and a server day 14
                    // before a birth day 15 gives 15.
                    var age = year - birthDate.substring(0, 4).toInt()
                    if (month < birthDate.substring(4, 6).toInt()) {
                        age--
                    } else if (month == birthDate.substring(4, 6).toInt()) {
                        if (day < birthDate.substring(6, 8).toInt()) {
                            age--
                        }
                    }
                    Log.w("realNameAuth", "RealNameAuth success and user birthday is: $age")
                    // save age
                    antiAddictionNewConfig.setUserAge(age)
                    callback.onProgress(age)
                    // The limiter check is moved to the UI thread whatever thread delivered
                    // onSuccess.
                    initService.getActivity()!!.runOnUiThread {
                        if (initService.isAntiAddictionEnabled()) {
                            val minorLimiter = MinorLimiter(initService.getActivity(), age)
                            minorLimiter.checkAgeRestriction()
                        }
                    }
                    // finishAll is called outside the runOnUiThread block, so it does not wait for
                    // the limiter check.
                    ActivityStack.finishAll()
                } catch (jsonException: JSONException) {
                    jsonException.printStackTrace()
                    Log.i("syncTimeFromService", "JSONException")
                    Log.w("realNameAuth", "RealNameAuth failed, exception: $jsonException")
                    callback.onResult(initService.getCode4(), "$jsonException")
                }
            }

            override fun onFailure(call: String, message: String) {
                Log.i("syncTimeFromService", "onFailed: $message")
                Log.w("realNameAuth", "RealNameAuth failed, exception: $message")
                // The failure's first argument is passed on unchanged as the result code.
                callback.onResult(call, "$message")
            }
        })
    }

    // 查询用户实名认证状态
    private fun requestRealnameStatus(userId: String, callback: LoginCallback) {
        val requestParams = mapOf(
            "game_id" to initService.getClientId(),
            "game_secret" to initService.getClientSecret(),
            "user_id" to userId
        )
        val requestJson = JSONObject(requestParams).toString()
        // Unlike the other calls, this one uses a fixed absolute address rather than baseUrl and
        // urls.
        val urlStatus = "https://sdk.example/api/notoken/realname/auth/status"
        // There is no try here, so a network or parse exception leaves runBlocking and reaches the
        // caller.
        runBlocking {
            val response = HttpRequester().sendRequest(urlStatus, "POST", requestJson, null)
            val code = response.split("&&")[0]
            if (code == "200") {
                val responseJson = JSONObject(response.split("&&")[1])
                // "obj" holds a JSON string, so it is parsed a second time before reaching
                // onLoginInfo.
                val data: JSONObject = JSONObject(responseJson.getString("obj"))
                callback.onLoginInfo(data)
            } else {
                // A non-200 reply passes the HTTP status code to onLogin.
                callback.onLogin(code, "Get realnameStatus failed")
            }
        }
    }

    // 将字符串按26进制换算为数值
    private fun calculateCodeValue(str: String): Int {
        // Reads the string as base-26 digits through charValues: "12" gives 1 * 26^1 + 2 * 26^0 =
        // 28. With six characters the top weight is 26^5 = 11881376 and the sum stays at most 26^6
        // - 1 = 308915775, inside Int.
        val length = str.length
        var subStr = str
        var sumNum = 0
        for (j in 0 until length) {
            val charAt = str[j]
            for (k in charValues.entries.iterator()) {
                if (k.key == charAt.toString()) {
                    // The weight comes from how many characters are left in subStr, which shrinks
                    // by one for each matched character.
                    sumNum += k.value * power(26, subStr.length - 1)
                    subStr = subStr.substring(1)
                }
            }
        }
        return sumNum
    }

    // 查询旧版实名认证状态，未认证时重新提交实名信息
    private fun checkRealNameAuthOld(userId: String, name: String, idNum: String) {
        // requestRealnameStatus blocks, so this check finishes before the caller goes on. The
        // details are resubmitted only when "authed" is false, and a missing "authed" or "age" is
        // logged as a JSONException.
        requestRealnameStatus(userId, object : LoginCallback {
            override fun onLogin(code: String, msg: String) {
                Log.w("checkRealNameAuthOld", "CheckRealNameAuthOld fail, msg: $msg")
            }

            override fun onLoginInfo(obj: JSONObject) {
                try {
                    val authed = obj.getBoolean("authed")
                    val age = obj.getInt("age")
                    if (authed) {
                        Log.w("checkRealNameAuthOld", "CheckRealNameAuthOld success, age: $age")
                    } else {
                        Log.w("checkRealNameAuthOld", "CheckRealNameAuthOld success, authed: $authed")
                        submitRealNameAuthOld(userId, name, idNum)
                    }
                } catch (jsonException: JSONException) {
                    jsonException.printStackTrace()
                    Log.w("checkRealNameAuthOld", "CheckRealNameAuthOld exception, JSONException: $jsonException")
                }
            }
        })
    }

    // 错误码对应的提示信息
    private fun mapErrorCode(errorCode: String?): String {
        // A null code and any code not listed fall to the else message; realNameAuth appends the
        // result to errmsg when it reports a failure.
        return when (errorCode) {
            "0" -> ""
            "1001" -> ""
            "1002" -> "接口请求的资源不存在"
            "1003" -> "接口请求方式错误"
            "1004" -> ""
            "1005" -> "接口请求IP地址非法"
            "1006" -> ""
            "1007" -> "接口请求过期"
            "1008" -> ""
            "1009" -> "接口请求方权限未启用"
            "1010" -> "接口请求方无该接口权限"
            "1011" -> ""
            "1012" -> ""
            "2001" -> ""
            "2002" -> "实名认证条目已达上限"
            "2003" -> "无该编码提交的实名认证记录"
            "2004" -> "编码已经被占用或者该账号正在认证中"
            "3001" -> "行为数据部分上报失败"
            "3002" -> "行为数据为空"
            "3003" -> "行为数据超出条目数量限制"
            "3004" -> "行为数据编码错误"
            "3005" -> "行为发生时间错误"
            "3006" -> "用户类型无效"
            "3007" -> "行为类型无效"
            "3008" -> "缺失PI(用户唯一标识)值"
            "3009" -> ""
            "3010" -> "PI(用户唯一标识)值无效"
            "4001" -> ""
            "4002" -> "测试任务不存在"
            "4003" -> "测试参数无效"
            else -> "其他未知错误"
        }
    }

    // 提交实名认证
    private fun submitRealNameAuthOld(userId: String, name: String, idNum: String) {
        // On success the old status is queried again through RealNameAuthOldCallback. On failure a
        // dialog shows the mapped text, or msg when the code is not matched.
        RealnameAuth.verifyRealname(name, idNum, userId, object : LoginCallback {
            override fun onLogin(code: String, msg: String) {
                val messageDisplay = when (code) {
                    "" -> ""
                    "" -> ""
                    "" -> ""
                    "" -> ""
                    "" -> ""
                    "" -> ""
                    "" -> ""
                    "" -> ""
                    else -> msg
                }
                MessageDialog.getInstance(initService.getActivity(), messageDisplay, false).show()
                Log.w("checkRealNameAuthOld", "CheckRealNameAuthOld failed, code： $code" + "msg: $msg")
            }

            override fun onLoginInfo(obj: JSONObject) {
                RealnameAuth.queryRealnameStatus(userId, RealNameAuthOldCallback())
            }
        })
    }

    // 身份证号计算防沉迷年龄
    private fun calculateAgeFromIdNum(idNum: String): Int {
        // Characters 7 to 14 of the ID number (indices 6 to 13) hold year, month and day, so idNum
        // needs at least 14 characters.
        val year = idNum.substring(6, 10).toInt()
        val month = idNum.substring(10, 12).toInt()
        val day = idNum.substring(12, 14).toInt()

        // "Today" is taken in the fixed GMT+8 zone, not the device zone.
        val timeZone = "GMT+8:00"
        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone(timeZone)
        val yearNow = calendar.get(Calendar.YEAR)
        val monthNow = calendar.get(Calendar.MONTH) + 1
        val dayNow = calendar.get(Calendar.DAY_OF_MONTH)

        var age = yearNow - year
        // One year comes off while the birthday is still ahead this year: birth month 12 with
        // current month 3 gives yearNow - year - 1.
        if (month > monthNow || month == monthNow && day > dayNow) {
            age--
        }
        return age
    }

    // 检查实名认证状态
    fun checkRealNameAuth(activity: Activity?, userId: String, newRealNameAuthCallback: OnPayListener) {
        // Both early returns come before any config change or loading dialog.
        if (!initService.isSdkInit()) {
            newRealNameAuthCallback.onResult(initService.getCode2(), "SDK没有完成初始化")
            return
        }
        // Tourist mode reports age 0 and runs the limiter with 0; activity must not be null here.
        if (loginService.isTouristMode()) {
            Log.w("checkRealNameAuth", "Now is TouristMode, player can't realname auth")
            newRealNameAuthCallback.onProgress(0)
            activity!!.runOnUiThread {
                if (initService.isAntiAddictionEnabled()) {
                    val minorLimiter = MinorLimiter(activity, 0)
                    minorLimiter.checkAgeRestriction()
                }
            }
            return
        }
        // The user id and listener are stored before the request, and realNameAuth later reads the
        // listener from the config.
        loginService.setUseNewRealnameAuth(true)
        antiAddictionNewConfig.setUserId(userId)
        antiAddictionNewConfig.setNewRealNameAuthCallback(newRealNameAuthCallback)
        LoadingDialogUtil.showLoading(activity, "")

        // get access token
        val serviceTokens = JSONObject(loginService.getServiceTokens())
        val accessToken = if (serviceTokens.has("anti-addiction")) {
            serviceTokens.getString("anti-addiction")
        } else {
            serviceTokens.getString("*")
        }
        val headers = mapOf("Authorization" to "Bearer $accessToken").toHeaders()

        // Blocks the calling thread for the whole GET and the branching that follows.
        runBlocking {
            try {
                val response = HttpRequester().sendRequest(
                    baseUrl + urls.getValue(AuthEvent.CheckRealNameAuth.name) + "?platformId=" + userId, "GET", "{}", headers
                )
                val responseCode = response.split("&&")[0]
                val responseInfo = response.split("&&")[1]
                if (responseCode == "200") {
                    val responseJson = JSONObject(responseInfo)
                    val pi = responseJson.getString("")
                    val userName = responseJson.getString("Name")
                    val idNum = responseJson.getString("IdNum")
                    val status = responseJson.getInt("Status")
                    Log.w("realNameAuth", "RealNameAuth success, status: $status")
                    when (status) {
                        // The first six characters of pi go through calculateCodeValue, and the
                        // resulting number is read by syncServerTime as yyyyMMdd. A pi shorter
                        // than six characters throws and ends in onResult with getCode4.
                        0 -> if (pi != "") {
                                val codeValue = calculateCodeValue(pi.substring(0, 6)).toString()
                                syncServerTime(codeValue, newRealNameAuthCallback)
                            } else if (initService.isAntiAddictionEnabled()) {
                                AntiAddictionDialog.showDialog(activity, object : OnActionListener {
                                    override fun onAction() {
                                        Log.w("checkRealNameAuth", "CheckRealNameAuth success status = 0 but pi is null.")
                                        val intent = Intent(activity, RealnameAuthActivity::class.java)
                                        intent.putExtra("user_id", userId)
                                        activity!!.startActivity(intent)
                                    }
                                })
                            } else {
                                Log.w("checkRealNameAuth", "CheckRealNameAuth success status = 0 but pi is null.")
                                val intent = Intent(activity, RealnameAuthActivity::class.java)
                                intent.putExtra("user_id", userId)
                                activity!!.startActivity(intent)
                            }
                        // Status 1: the age comes from the ID number, the user is told
                        // verification is pending, and the old status check may resubmit the
                        // details.
                        1 -> {
                            Log.w("checkRealNameAuth", "")
                            val age = calculateAgeFromIdNum(idNum)
                            antiAddictionNewConfig.setUserAge(age)
                            newRealNameAuthCallback.onProgress(age)
                            val messageDisplay = "按照政府部门要求，当前账号正在实名认证中，可能存在认证期较长情况；在您未绑定有效身份信息之前，将按身份证年龄进行健康限制。"
                            MessageDialog.getInstance(initService.getActivity(), messageDisplay, false).show()
                            checkRealNameAuthOld(userId, userName, idNum)
                            initService.getActivity()!!.runOnUiThread {
                                if (initService.isAntiAddictionEnabled()) {
                                    val minorLimiter = MinorLimiter(initService.getActivity(), age)
                                    minorLimiter.checkAgeRestriction()
                                }
                            }
                            ActivityStack.finishAll()
                        }
                        // Status 2, any other status and a non-200 reply all open the form with
                        // the user id.
                        2 -> {
                            Log.w("checkRealNameAuth", "")
                            val intent = Intent(activity, RealnameAuthActivity::class.java)
                            intent.putExtra("user_id", userId)
                            activity!!.startActivity(intent)
                        }
                        else -> {
                            Log.w("checkRealNameAuth", "CheckRealNameAuth failed and status not found")
                            val intent = Intent(activity, RealnameAuthActivity::class.java)
                            intent.putExtra("user_id", userId)
                            activity!!.startActivity(intent)
                        }
                    }
                } else {
                    Log.w("checkRealNameAuth", "CheckRealNameAuth responseInfo: $responseInfo")
                    val intent = Intent(activity, RealnameAuthActivity::class.java)
                    intent.putExtra("user_id", userId)
                    activity!!.startActivity(intent)
                }
                // Heartbeats start on every path that does not throw, including the non-200 one;
                // an exception skips them.
                startHeartbeats(antiAddictionNewConfig.getUserId())
            } catch (e: Exception) {
                Log.w("checkRealNameAuth", "CheckRealNameAuth failed, exception: $e")
                newRealNameAuthCallback.onResult(initService.getCode4(), "$e")
            }
            // Runs after the try and the catch, so the loading dialog shown above is dismissed on
            // both paths.
            LoadingDialogUtil.dismissLoading()
        }
    }

    // 实名提交
    fun realNameAuth(userId: String, userName: String, idNum: String) {
        val requestParams = mapOf(
            "appId" to initService.getClientId(),
            "platformId" to userId,
            "userName" to userName,
            "idNum" to idNum
        )
        val requestJson = JSONObject(requestParams).toString()
        // Throws NullPointerException before the try unless checkRealNameAuth has stored a
        // listener.
        val callback = antiAddictionNewConfig.getNewRealNameAuthCallback()!!

        // get access token
        val serviceTokens = JSONObject(loginService.getServiceTokens())
        val accessToken = if(serviceTokens.has("anti-addiction")) {
            serviceTokens.getString("anti-addiction")
        } else {
            serviceTokens.getString("*")
        }
        val headers = mapOf("Authorization" to "Bearer $accessToken").toHeaders()

        runBlocking {
            try {
                val response = HttpRequester().sendRequest(
                    baseUrl + urls.getValue(AuthEvent.RealNameAuth.name) + "?force=true", "POST", requestJson, headers
                )
                val responseCode = response.split("&&")[0]
                val responseInfo = response.split("&&")[1]
                if (responseCode == "200") {
                    val responseJson = JSONObject(responseInfo)
                    // errcode "0" only means the request was accepted. The outcome is the "status"
                    // inside "data" and "result", both JSON strings parsed again.
                    var resultErrorCode = responseJson.getString("errcode")
                    val resultErrorMsg = responseJson.getString("errmsg")
                    if (resultErrorCode == "0") {
                        Log.w("realNameAuth", "RealNameAuth resultErrorCode success.")
                        val dataJson = JSONObject(responseJson.getString("data"))
                        val resultJson = JSONObject(dataJson.getString("result"))
                        resultErrorCode = resultJson.getString("status")
                        when (resultErrorCode) {
                            "0" -> {
                                Log.w("realNameAuth", "RealNameAuth success, resultStatus: $resultErrorCode")
                                // 获取用户实名认证时服务器时间作为防沉迷值
                                val pi = resultJson.getString("")
                                val codeValue = calculateCodeValue(pi.substring(0, 6)).toString()
                                syncServerTime(codeValue, callback)
                            }
                            "1" -> {
                                Log.w("checkRealNameAuth", "")
                                // 按照身份证年龄进行防沉迷机制判定
                                val age = calculateAgeFromIdNum(idNum)
                                antiAddictionNewConfig.setUserAge(age)
                                callback.onProgress(age)
                                val messageDisplay = "按照政府部门要求，当前账号正在实名认证中，可能存在认证期较长情况；在您未绑定有效身份信息之前，将按身份证年龄进行健康限制。"
                                MessageDialog.getInstance(initService.getActivity(), messageDisplay, false).show()
                                checkRealNameAuthOld(userId, userName, idNum)
                                initService.getActivity()!!.runOnUiThread {
                                    if (initService.isAntiAddictionEnabled()) {
                                        val minorLimiter = MinorLimiter(initService.getActivity(), age)
                                        minorLimiter.checkAgeRestriction()
                                    }
                                }
                                ActivityStack.finishAll()
                            }
                            "2" -> {
                                Log.w("checkRealNameAuth", "")
                                // Status "2" marks force in the config and reports "2" with an
                                // empty message; any status outside 0 to 2 reports nothing.
                                antiAddictionNewConfig.setForce(true)
                                callback.onResult(resultErrorCode, "")
                            }
                        }
                    } else {
                        Log.w(
                            "realNameAuth",
                            "RealNameAuth failed, resultErrorCode: $resultErrorCode" + "||resultErrorMsg: $resultErrorMsg--${mapErrorCode(resultErrorCode)}"
                        )
                        // The message is errmsg followed by "--" and the text from mapErrorCode.
                        callback.onResult(resultErrorCode, "$resultErrorMsg--${mapErrorCode(resultErrorCode)}")
                    }
                } else {
                    Log.w("realNameAuth", "RealNameAuth failed, responseCode: $responseCode")
                    // An HTTP failure passes the raw status code and body to the listener.
                    callback.onResult(responseCode, "$responseInfo")
                }
                LoadingDialogUtil.dismissLoading()
            } catch (e: Exception) {
                Log.w("realNameAuth", "RealNameAuth failed, exception: $e")
                // Exceptions are reported with getCode4 as the code.
                callback.onResult(initService.getCode4(), "$e")
            }
        }
    }
}
