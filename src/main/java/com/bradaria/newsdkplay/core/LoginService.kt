/*
 * Drives account login, registration, guest binding, phone rebinding, password change and token
 * refresh against a set of HTTP endpoints, keeping every result in a shared LoginServiceState.
 * Each network method builds a URL from baseUrl plus the entry of urls keyed by an AccountAction
 * name, blocks on HttpRequester, and splits the raw reply on "&&" into a status text and a JSON
 * body. Successful logins fill the state, hand it to loginStateStore, then pass a UserSession to
 * the stored OnLoginListener through applyUserInfo, while failures reach that listener through
 * notifyLoginError. login or openLoginPage must store the listener first, since both result paths
 * read it from the state.
 */
package com.bradaria.newsdkplay.core

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.bradaria.newsdkplay.HttpRequester
import com.bradaria.newsdkplay.callback.OnCompleteListener
import com.bradaria.newsdkplay.callback.OnDataListener
import com.bradaria.newsdkplay.callback.OnErrorListener
import com.bradaria.newsdkplay.callback.OnLoginListener
import com.bradaria.sdkplay.activity.BindGuestActivity
import com.bradaria.sdkplay.activity.LoginActivity
import com.bradaria.sdkplay.activity.MapConsumer
import com.bradaria.sdkplay.activity.ModifyBindEnsureActivity
import com.bradaria.sdkplay.dialog.AccountSwitchDialog
import com.bradaria.sdkplay.dialog.LoadingDialogUtil
import com.bradaria.sdkplay.net.ResultCallback
import com.bradaria.sdkplay.util.AccountStore
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

/**
 * Facade over LoginServiceState plus the network calls. baseUrl and urls go to ApiEndpoints.
 * initService supplies the current activity, the channel, the result codes and the init check.
 * exceptionHandler receives exceptions from automatic login. loginStateStore receives the whole
 * state object whenever a flow wants it kept.
 */
class LoginService(
    baseUrl: String,
    urls: Map<String, String>,
    private val initService: SdkHelper,
    private val loginState: LoginServiceState,
    private val exceptionHandler: OnErrorListener,
    private val loginStateStore: MapConsumer
) : ApiEndpoints(baseUrl, urls) {
    /**
     * Returns the bearer token that checkVerifyCode, guestBindRegister and rebindPhoneNumber put
     * into their Authorization header.
     */
    fun getAccessToken(): String {
        return loginState.getSdkAccessToken()
    }

    fun getBindGuestCallback(): OnCompleteListener? {
        return loginState.getBindGuestCallback()
    }

    /**
     * Listener stored by login or openLoginPage; applyUserInfo and notifyLoginError read it from
     * the state, so it may be null before either has run.
     */
    fun getLoginCallback(): OnLoginListener? {
        return loginState.getLoginCallback()
    }

    /**
     * Returns the stored old phone, which loginWithPassword sets to the user name and
     * rebindPhoneNumber both substitutes into its URL and replaces on success.
     */
    fun getPhoneNumber(): String {
        return loginState.getOldPhone()
    }

    /**
     * Verify code saved by checkVerifyCode after a "200" reply; rebindPhoneNumber clears it on
     * success.
     */
    fun getOldCode(): String {
        return loginState.getOldCode()
    }

    fun getServiceTokens(): String {
        return loginState.getSdkServiceTokens()
    }

    /**
     * Set by loginWithPassword from the part of subject after the first underscore, or by
     * onLoginSuccess from its argument.
     */
    fun getUserId(): String {
        return loginState.getUserId()
    }

    fun getDeviceId(): String {
        return loginState.getDeviceId()
    }

    fun getSource(): String {
        return loginState.getLoginSource()
    }

    fun isAutoLogin(): Boolean {
        return loginState.isAutoLogin()
    }

    /**
     * Set true after a successful password or third-party login; distinct from the isLogined flag
     * that setLoginFlag controls and applyUserInfo checks.
     */
    fun isLoggedIn(): Boolean {
        return loginState.isLoggedIn()
    }

    fun isQqLogin(): Boolean {
        return loginState.isQqLogin()
    }

    /**
     * True when the last loginWithPassword call used a user name containing "guest".
     */
    fun isTouristMode(): Boolean {
        return loginState.isTouristMode()
    }

    fun isUseNewRealnameAuth(): Boolean {
        return loginState.isUseNewRealnameAuth()
    }

    fun isThirdPartLogin(): Boolean {
        return loginState.isThirdPartLogin()
    }

    /**
     * Reads the clickVer flag, which checkVerifyCode clears after a code passes.
     */
    fun isVerifyCodeRequested(): Boolean {
        return loginState.isClickVer()
    }

    fun isWxLogin(): Boolean {
        return loginState.isWxLogin()
    }

    fun isTapTapLogin(): Boolean {
        return loginState.isTapTapLogin()
    }

    fun isTouristLogin(): Boolean {
        return loginState.isTouristLogin()
    }

    /**
     * Delivers a login result. A null session fails at once with getCode6. When the isLogined flag
     * is set, a loading view labelled for switching is shown and a coroutine waits 2000 ms.
     * Tapping the view within that time clears the flag and opens AccountSwitchDialog, so the
     * coroutine finds the flag false and sends nothing. Otherwise onResult with getCode0 runs on
     * the UI thread. Example: login sets the flag, so its result arrives about two seconds later
     * unless the user taps.
     */
    private fun applyUserInfo(userInfo: UserSession?) {
        if (userInfo == null) {
            val loginCallback = loginState.getLoginCallback()
            loginCallback!!.onFailure(initService.getCode6(), "返回用户信息为空")
            return
        }
        // Which branch runs depends only on the flag's value at this moment, not on which flow
        // called in.
        if (loginState.isLogined()) {
            // 2秒内未点击切换则回调登录结果
            GlobalScope.launch {
                delay(2000L)
                // Re-checked after the delay because the tap handler below may have cleared it;
                // this check is what cancels the pending result.
                if (loginState.isLogined()) {
                    LoadingDialogUtil.dismissLoading()
                    // The delay ran on a GlobalScope worker, so the listener call is posted to the
                    // UI thread; with no current activity nothing is delivered.
                    initService.getActivity()
                        ?.runOnUiThread {
                            val loginCallback = loginState.getLoginCallback()
                            loginCallback!!.onResult(initService.getCode0(), userInfo)
                        }
                }
            }
            // Shown after the coroutine is launched, so the 2000 ms wait is already running when
            // the view appears.
            LoadingDialogUtil.showLoading(initService.getActivity(), "点击切换")

            //点击加载图标弹出对话框
            LoadingDialogUtil.getLoadingView()
                ?.setOnClickListener {
                    loginState.setLogined(false)
                    LoadingDialogUtil.dismissLoading()
                    AccountSwitchDialog.getInstance(initService.getActivity()!!).show()
                }


        } else {
            // Without the flag the result goes out immediately, still posted to the UI thread.
            LoadingDialogUtil.dismissLoading()
            initService.getActivity()
                ?.runOnUiThread {
                    val loginCallback = loginState.getLoginCallback()
                    loginCallback!!.onResult(initService.getCode0(), userInfo)
                }
        }
    }

    /**
     * Reports failures through the stored login listener, even for non-login flows such as
     * checkVerifyCode, rebindPhoneNumber, register and changePassword. The loading view is
     * dismissed in the same UI-thread task, and a null listener just skips the report.
     */
    private fun notifyLoginError(code: String, errorMessage: String) {
        initService.getActivity()
            ?.runOnUiThread {
                loginState.getLoginCallback()?.onFailure(code, errorMessage)
                LoadingDialogUtil.dismissLoading()
            }
    }

    /**
     * Stores the callback in the state for later retrieval through getBindGuestCallback, then
     * starts BindGuestActivity from initService's current activity; the passed activity only
     * serves as the intent's context.
     */
    fun bindGuest(activity: Activity, bindGuestCallback: OnCompleteListener) {
        loginState.setBindGuestCallback(bindGuestCallback)
        val intent = Intent()
        intent.setClass(activity, BindGuestActivity::class.java)
        initService.getActivity()!!.startActivity(intent)
    }

    /**
     * Requests a code for phoneNumber, sent as a query parameter with an empty JSON body and no
     * Authorization header. Only the status text before "&&" is used: "200" shows a toast and
     * calls onSuccess(null), anything else calls onError with that status; both run on the UI
     * thread.
     */
    fun sendVerifyCode(phoneNumber: String, callback: ResultCallback<Any?>) {
        runBlocking {
            // Base and path are joined before parsing; a string that is not a valid HTTP URL gives
            // null and the !! below throws.
            val str = (baseUrl + urls.getValue(AccountAction.SendVerifyCode.name)).toHttpUrlOrNull()
            val proBuilder = str!!.newBuilder()
            proBuilder.addQueryParameter("phoneNumber", phoneNumber)
            val raw = HttpRequester().sendRequest(
                proBuilder.build().toString(), "POST", "{}",
                null
            )

            // Reply format used throughout: status text, "&&", then body. Example: "200&&{}" gives
            // "200".
            val respCode = raw.split("&&")[0]
            initService.getActivity()!!
                .runOnUiThread {
                    if (respCode == "200") {
                        Toast.makeText(initService.getActivity(), "验证码发送成功", Toast.LENGTH_SHORT).show()
                        callback.onSuccess(null)
                    } else {
                        callback.onError(respCode, "验证码发送失败，请稍候重试")
                    }
                }
        }
    }

    /**
     * Checks the code for phoneNumber with the bearer token. On "200" it keeps the code as the old
     * code, clears the clickVer flag and opens ModifyBindEnsureActivity from the given activity.
     */
    fun checkVerifyCode(phoneNumber: String, verifyCode: String, activity: Activity) {
        runBlocking {
            val str = (baseUrl + urls.getValue(AccountAction.CheckVerifyCode.name)).toHttpUrlOrNull()
            val proBuilder = str!!.newBuilder()
            proBuilder.addQueryParameter("phoneNumber", phoneNumber)
            proBuilder.addQueryParameter("verifyCode", verifyCode)
            val raw = HttpRequester().sendRequest(
                proBuilder.build().toString(), "POST", "{}",
                mapOf("Authorization" to "Bearer ${loginState.getSdkAccessToken()}").toHeaders()
            )

            val respCode = raw.split("&&")[0]
            if (respCode == "200") {
                loginState.setOldCode(verifyCode)
                loginState.setClickVer(false)
                val intent = Intent(activity, ModifyBindEnsureActivity::class.java)
                activity.startActivity(intent)
            } else {
                // Only read on failure; a body without a "code" field produces no message at all.
                val resp = JSONObject(raw.split("&&")[1])
                if (resp.has("code")) {
                    var tips: String
                    val errorCode = resp.getString("code")
                    tips = when (errorCode) {
                        "-1001", "-1002" -> {
                            // Codes -1001 and -1002 trigger refreshAccessToken so a retry uses new
                            // tokens; the check itself is not repeated.
                            refreshAccessToken(loginState.getSdkRefreshToken())
                            "校验失败，请重试"
                        }

                        "10009" -> "校验失败：用户不存在"
                        "10010" -> "校验失败：手机号已被使用"
                        "10003" -> "校验失败：验证码错误或失效，请重新获取"
                        else -> "校验失败，请重试"
                    }
                    notifyLoginError(errorCode, tips)
                }
            }
        }

    }

    /**
     * Binds the current guest device to a phone account. The body carries the stored deviceId, the
     * literal source "Simba", the phone as platformId, the password, the channel as appId and the
     * verify code as payload, sent with the bearer token.
     */
    fun guestBindRegister(phoneNumber: String, password: String, verifyCode: String) {
        val body = JSONObject(
            mapOf(
                "deviceId" to loginState.getDeviceId(),
                "source" to "Simba",
                "platformId" to phoneNumber,
                "password" to password,
                "appId" to initService.getChannel(),
                "payload" to verifyCode
            )
        ).toString()
        val headers =
            mapOf("Authorization" to "Bearer ${loginState.getSdkAccessToken()}").toHeaders()

        runBlocking {
            val requester = HttpRequester()
            val raw = requester.sendRequest(
                baseUrl + urls.getValue(AccountAction.BindGuestUser.name), "POST", body,
                headers
            )
            val httpCode = raw.split("&&")[0]
            // On "200" the credentials go to AccountStore and the source becomes "Simba", so the
            // following loginWithPassword signs in as the new phone account and reports through
            // the login listener.
            if (httpCode == "200") {
                AccountStore.addAccount(phoneNumber, password)
                loginState.setLoginSource("Simba")
                val activity = initService.getActivity()
                LoadingDialogUtil.showLoading(activity,"正在登录")
                loginWithPassword(phoneNumber, password)

            } else {
                val resp = JSONObject(raw.split("&&")[1])
                if (resp.has("code")) {
                    val code = resp.getString("code")
                    var errorMessage: String? = null
                    // Unknown codes map to null, so no toast is shown for them.
                    errorMessage = when (code) {
                        "-1001", "-1002" -> {
                            refreshAccessToken(loginState.getSdkRefreshToken())
                            "绑定失败，请重试"
                        }
                        "10001", "10004" -> "该手机号已经被注册"
                        "10005" -> "该设备已被其他账号绑定，无法继续绑定新账号"
                        "10003" -> "验证码错误或失效"
                        else -> null
                    }
                    if (errorMessage != null) {
                        initService.getActivity()!!
                            .runOnUiThread {
                                Toast.makeText(initService.getActivity(), errorMessage, Toast.LENGTH_LONG)
                                    .show()
                            }
                    }
                }
                // Dismissed on every failure path, whether or not the body carried a code.
                LoadingDialogUtil.dismissLoading()

            }
        }

    }

    /**
     * Entry point for automatic login. When the SDK is not initialised it fails at once through
     * the given listener with getCode2, without storing it. Otherwise the listener is stored
     * before any request, since every result path reads it from the state.
     */
    fun login(activity: Activity, loginCallback: OnLoginListener) {
        if (!initService.isSdkInit()) {
            loginCallback.onFailure(initService.getCode2(), "SDK没有完成初始化")
            return
        }
        loginState.setLoginCallback(loginCallback)

        // Third-party sessions skip the password request: stored userId and showId go to
        // onLoginSuccess, which refreshes the tokens.
        if (loginState.isThirdPartLogin()) {
            LoadingDialogUtil.showLoading(activity,"正在登录")
            // Setting the flag routes the eventual result through the two-second switch window in
            // applyUserInfo.
            loginState.setLogined(true)
            onLoginSuccess(loginState.getUserId(), loginState.getShowId())

        } else {
            var userName = loginState.getUserName()
            var password = loginState.getUserPassword()
            // Both stored credentials must be non-empty. loginWithPassword clears them after an
            // account-password mismatch, so the next login lands on LoginActivity.
            if (userName != "" && password != "") {
                LoadingDialogUtil.showLoading(activity,"正在登录")
                loginState.setLogined(true)
                try {
                    loginWithPassword(userName, password)
                } catch (e: Exception) {
                    // Exceptions from the blocking request or from reply parsing go to
                    // exceptionHandler instead of the caller.
                    exceptionHandler.onError(e)
                }
            } else {

                // With no stored credentials the user picks a method on LoginActivity; the
                // listener stays stored, so later results from register or loginWithPassword still
                // reach it.
                val intent = Intent(initService.getActivity(), LoginActivity::class.java)
                initService.getActivity()!!.startActivity(intent)

            }
        }
    }

    /**
     * Signs in with a platform id and password under the stored login source. Tourist mode is set
     * first from the name: "guest_7" sets it, "Guest7" does not, since contains is case-sensitive.
     * Success is decided by the absence of a "code" field in the body, not by the HTTP status.
     */
    fun loginWithPassword(userName: String, password: String) {
        var guestFlag = false
        if (userName.contains("guest")) {
            guestFlag = true
        }
        loginState.setTouristMode(guestFlag)
        var body: String
        body = JSONObject(
            mapOf(
                "source" to loginState.getLoginSource(),
                "platformId" to userName,
                "password" to password,
                "appId" to initService.getChannel()
            )
        ).toString()
        runBlocking {
            val raw = HttpRequester().sendRequest(
                baseUrl + urls.getValue(AccountAction.Login.name), "POST", body,
                null
            )
            // Index 1 is the body; success and failure are told apart by its "code" field.
            val resp = JSONObject(raw.split("&&")[1])
            if (resp.has("code")) {

                val errorCode = resp.getString("code")
                // Code 10002 clears the stored credentials, hands the cleared state to
                // loginStateStore and reopens LoginActivity, so automatic login will not retry the
                // same pair.
                if (errorCode == "10002") {
                    notifyLoginError(errorCode, "账号密码不匹配")
                    loginState.setUserName("")
                    loginState.setUserPassword("")
                    loginStateStore.accept(mapOf(LoginServiceImpl.KEY_LOGIN_STATE to loginState))
                    val intent = Intent(initService.getActivity(), LoginActivity::class.java)
                    initService.getActivity()!!
                        .startActivity(intent)
                } else {
                    notifyLoginError(errorCode, "登录失败")
                }
            }
            else {
                // serviceTokens arrives as a JSON string that is parsed and re-serialised before
                // storing; payload is also a JSON string and may carry deviceId and showId.
                var subject = resp.getString("subject")
                var refreshToken = resp.getString("refreshToken")
                var accessToken = resp.getString("accessToken")
                var serviceTokens = JSONObject(resp.getString("serviceTokens")).toString()
                var payload = JSONObject(resp.getString("payload"))
                if (payload.has("deviceId")) {
                    loginState.setDeviceId(payload.getString("deviceId"))
                }
                if (payload.has("showId")) {
                    loginState.setShowId(payload.getString("showId"))
                }
                // userId is the second underscore-separated part of subject: "a_123" gives "123",
                // and "a_123_x" also gives "123"; a subject without an underscore throws here.
                loginState.setUserId(subject.split("_")[1])
                loginState.setSubject(subject)
                loginState.setSdkRefreshToken(refreshToken)
                loginState.setSdkAccessToken(accessToken)
                loginState.setSdkServiceTokens(serviceTokens)

                loginState.setUserName(userName)
                loginState.setUserPassword(password)
                // The user name doubles as the old phone that rebindPhoneNumber later substitutes
                // into its URL.
                loginState.setOldPhone(userName)
                loginState.setThirdPartLogin(false)
                loginState.setLoggedIn(true)
                // The state is handed over only after every field is set, and before the session
                // is built from it.
                loginStateStore.accept(mapOf(LoginServiceImpl.KEY_LOGIN_STATE to loginState))

                applyUserInfo(buildUserInfo())
            }
        }
    }


    /**
     * Completes a third-party login: it marks the state logged in and third-party, hands it to
     * loginStateStore, then exchanges the stored refresh token through refreshSession.
     */
    fun onLoginSuccess(userId: String, showId: String) {
        loginState.setLoggedIn(true)
        // Store user information in LoginService
        loginState.setUserId(userId)
        loginState.setShowId(showId)
        loginState.setThirdPartLogin(true)
        loginStateStore.accept(mapOf(LoginServiceImpl.KEY_LOGIN_STATE to loginState))

        // refreshSession returns the refresh token it left in the state. That is the new token
        // after a "200" reply, or "" after a failure, by which point LoginActivity has already
        // been opened.
        loginState.setSdkRefreshToken(refreshSession(loginState.getSdkRefreshToken()))
        if (loginState.getSdkRefreshToken() !== "") {
            // The session is delivered only when the refresh kept a token; after a failure the
            // listener gets nothing here.
            applyUserInfo(buildUserInfo())
        }
    }

    /**
     * Same init guard and listener storage as login, but always opens LoginActivity instead of
     * trying stored credentials.
     */
    fun openLoginPage(activity: Activity, loginCallback: OnLoginListener) {
        if (!initService.isSdkInit()) {
            loginCallback.onFailure(initService.getCode2(), "SDK没有完成初始化")
            return
        }
        loginState.setLoginCallback(loginCallback)
        activity.startActivity(Intent(activity, LoginActivity::class.java))
    }

    /**
     * Registers a guest name and password under the stored source, then signs in. Any error code
     * other than 10001 and 10004 is treated as recoverable and falls through to loginWithPassword,
     * so an existing guest still logs in; 10001 or 10004 is reported instead.
     */
    fun guestRegister(userName: String, password:String) {
        var body: String
        body = JSONObject(
            mapOf(
                "source" to loginState.getLoginSource(),
                "platformId" to userName,
                "password" to password,
                "appId" to initService.getChannel()
            )
        ).toString()
        runBlocking {
            //runBlocking blocks the current thread，
            // with the Main Thread if called on the Main.When used in Main thread,
            // there may be ANRs (Application Not Responding).
            val raw = HttpRequester().sendRequest(
                baseUrl + urls.getValue(AccountAction.Register.name), "POST", body,
                null
            )
            val resp = JSONObject(raw.split("&&")[1])
            if (resp.has("code")) {
                val errorCode = resp.getString("code")
                initService.getActivity()!!
                    .runOnUiThread{
                        // Example: code "10002" logs in with the same pair, while code "10004"
                        // reports the device message through the listener.
                        if ((errorCode != "10001") and (errorCode != "10004")) {
                            LoadingDialogUtil.dismissLoading()
                            loginWithPassword(userName,password)
                        }
                        else {
                            LoadingDialogUtil.dismissLoading()
                            notifyLoginError(errorCode,"该设备已被其他账号绑定，无法继续使用游客登录")
                        }
                    }
            }
            else {

                // Success path: there is no "code" field, so the new guest signs in with the same
                // credentials.
                LoadingDialogUtil.dismissLoading()
                loginWithPassword(userName,password)
            }

        }
    }

    fun setUseNewRealnameAuth(flag: Boolean) {
        loginState.setUseNewRealnameAuth(flag)
    }

    /**
     * Sets the isLogined flag that applyUserInfo checks; clearing it during the two-second window
     * suppresses the pending result.
     */
    fun setLoginFlag(flag: Boolean) {
        loginState.setLogined(flag)
    }

    fun setVerifyCodeRequested(flag: Boolean) {
        loginState.setClickVer(flag)
    }

    fun setAutoLogin(flag: Boolean) {
        loginState.setAutoLogin(flag)
    }

    /**
     * The source is sent by loginWithPassword and guestRegister; register, guestBindRegister and
     * changePassword overwrite it with "Simba".
     */
    fun setSource(source: String) {
        loginState.setLoginSource(source)
    }

    /**
     * Moves the account from the stored old phone to newPhoneNumber, sending both verify codes as
     * query parameters with the bearer token.
     */
    fun rebindPhoneNumber(oldVerifyCode: String, newVerifyCode: String, newPhoneNumber: String) {
        runBlocking {
            // The {oldPhoneNumber} placeholder is replaced before parsing: a path
            // "p/{oldPhoneNumber}/q" with old phone "5" becomes "p/5/q".
            val str = (baseUrl + urls.getValue(AccountAction.RebindPhone.name).replace("{oldPhoneNumber}",loginState.getOldPhone())).toHttpUrlOrNull()
            val proBuilder = str!!.newBuilder()
            proBuilder.addQueryParameter("oldVerifyCode", oldVerifyCode)
            proBuilder.addQueryParameter("newVerifyCode", newVerifyCode)
            proBuilder.addQueryParameter("newPhoneNumber", newPhoneNumber)
            val raw = HttpRequester().sendRequest(
                proBuilder.build().toString(), "POST", "{}",
                mapOf("Authorization" to "Bearer ${loginState.getSdkAccessToken()}").toHeaders()
            )

            val respCode = raw.split("&&")[0]
            if (respCode == "200") {
                // On success the new number becomes both old phone and user name and the old code
                // is cleared; the stored password is kept.
                loginState.setOldPhone(newPhoneNumber)
                loginState.setOldCode("")
                loginState.setUserName(newPhoneNumber)
                Toast.makeText(initService.getActivity(), "换绑成功", Toast.LENGTH_SHORT).show()
                // The state is handed to loginStateStore so the new number is kept with it.
                loginStateStore.accept(mapOf(LoginServiceImpl.KEY_LOGIN_STATE to loginState))
            } else {
                val resp = JSONObject(raw.split("&&")[1])
                if (resp.has("code")) {
                    var tips: String
                    val errorCode = resp.getString("code")
                    tips = when (errorCode) {
                        "-1001", "-1002" -> {
                            refreshAccessToken(loginState.getSdkRefreshToken())
                            "校验失败，请重试"
                        }
                        "10009" -> "校验失败：用户不存在"
                        "10010" -> "校验失败：手机号已被使用"
                        "10003" -> "校验失败：验证码错误或失效，请重新获取"
                        else -> "校验失败，请重试"
                    }
                    notifyLoginError(errorCode, tips)
                }
            }
        }
    }

    /**
     * Exchanges refreshKey for new tokens. On "200" the refresh, access and service tokens are
     * replaced and the state is handed to loginStateStore. Otherwise the refresh token is cleared
     * to "", a toast is shown and LoginActivity opens. The return value is read back from the
     * state, which is how onLoginSuccess tells the two outcomes apart.
     */
    private fun refreshSession(refreshKey: String): String {
        val body = JSONObject(
            mapOf(
                "refreshToken" to refreshKey,
                "appId" to initService.getChannel()
            )
        ).toString()
        runBlocking {
            //runBlocking blocks the current thread，
            // with the Main Thread if called on the Main.When used in Main thread,
            // there may be ANRs (Application Not Responding).
            val raw = HttpRequester().sendRequest(
                baseUrl + urls.getValue(AccountAction.RefreshToken.name), "POST", body,
                null
            )
            val code = raw.split("&&")[0]
            // The body is parsed before the status is checked, so even an error reply must carry a
            // JSON body after "&&".
            val result = JSONObject(raw.split("&&")[1])
            if (code == "200") {
                val newRefreshKey = result.getString("refreshToken")
                val newAccessToken = result.getString("accessToken")
                val newServiceToken = JSONObject(result.getString("serviceTokens")).toString()
                loginState.setSdkRefreshToken(newRefreshKey)
                loginState.setSdkAccessToken(newAccessToken)
                loginState.setSdkServiceTokens(newServiceToken)
                loginStateStore.accept(mapOf(LoginServiceImpl.KEY_LOGIN_STATE to loginState))
            } else {
                loginState.setSdkRefreshToken("")
                Toast.makeText(initService.getActivity(), "登录过期，请重新登陆", Toast.LENGTH_SHORT)
                    .show()
                val intent = Intent(initService.getActivity(), LoginActivity::class.java)
                initService.getActivity()!!
                    .startActivity(intent)
            }

        }
        return loginState.getSdkRefreshToken()

    }

    /**
     * Quiet variant used after -1001 or -1002 replies. On "200" it replaces the three tokens in
     * the state but does not hand the state to loginStateStore; on failure it changes nothing and
     * shows nothing.
     */
    private fun refreshAccessToken(refreshKey: String) {
        val body = JSONObject(
            mapOf(
                "refreshToken" to refreshKey,
                "appId" to initService.getChannel()
            )
        ).toString()
        runBlocking {
            //runBlocking blocks the current thread，
            // with the Main Thread if called on the Main.When used in Main thread,
            // there may be ANRs (Application Not Responding).
            val raw = HttpRequester().sendRequest(
                baseUrl + urls.getValue(AccountAction.RefreshToken.name), "POST", body,
                null
            )
            val code = raw.split("&&")[0]
            val result = JSONObject(raw.split("&&")[1])
            if (code == "200") {
                val newRefreshKey = result.getString("refreshToken")
                val newAccessToken = result.getString("accessToken")
                val newServiceToken = JSONObject(result.getString("serviceTokens")).toString()
                loginState.setSdkRefreshToken(newRefreshKey)
                loginState.setSdkAccessToken(newAccessToken)
                loginState.setSdkServiceTokens(newServiceToken)
            }

        }

    }

    /**
     * Refreshes tokens on request and reports through callback. After "200" the state is updated
     * and handed to loginStateStore, then onData gets a TokenResult built from the state. Any
     * other status passes the status and raw body to onMessage.
     */
    fun getNewToken(refreshToken: String, callback: OnDataListener) {
        val body = JSONObject(
            mapOf(
                "refreshToken" to refreshToken,
                "appId" to initService.getChannel()
            )
        ).toString()
        runBlocking {
            val raw = HttpRequester().sendRequest(
                baseUrl + urls.getValue(AccountAction.RefreshToken.name), "POST", body,
                null
            )
            val result = JSONObject(raw.split("&&")[1])
            val code = raw.split("&&")[0]
            if (code == "200") {
                val newRefreshKey = result.getString("refreshToken")
                val newAccessToken = result.getString("accessToken")
                val newServiceToken = JSONObject(result.getString("serviceTokens")).toString()
                loginState.setSdkRefreshToken(newRefreshKey)
                loginState.setSdkAccessToken(newAccessToken)
                loginState.setSdkServiceTokens(newServiceToken)
                loginStateStore.accept(mapOf(LoginServiceImpl.KEY_LOGIN_STATE to loginState))
                // Values are read back from the state, so subject comes from the last login or
                // saveUserInfo, not from this reply.
                callback.onData(
                    TokenResult(
                        loginState.getSubject(),
                        loginState.getSdkAccessToken(),
                        loginState.getSdkRefreshToken(),
                        loginState.getSdkServiceTokens()
                    )
                )
            } else {
                callback.onMessage(code, raw.split("&&")[1])
            }
        }
    }

    /**
     * Registers a phone account with the verify code as payload and source "Simba". As in
     * loginWithPassword, a "code" field marks failure: 10001 and 10003 get specific messages and
     * everything else a generic one, all through the login listener.
     */
    fun register(phoneNumber: String, password: String, verifyCode: String) {
        val body = JSONObject(
            mapOf(
                "source" to "Simba",
                "platformId" to phoneNumber,
                "password" to password,
                "payload" to verifyCode,
                "appId" to initService.getChannel()
            )
        ).toString()
        runBlocking {
            //runBlocking blocks the current thread，
            // with the Main Thread if called on the Main.When used in Main thread,
            // there may be ANRs (Application Not Responding).
            val raw = HttpRequester().sendRequest(
                baseUrl + urls.getValue(AccountAction.Register.name), "POST", body,
                null
            )
            val resp = JSONObject(raw.split("&&")[1])
            if (resp.has("code")) {
                val errorCode = resp.getString("code")
                if (errorCode == "10001") {
                    notifyLoginError(errorCode, "手机号已被使用")
                } else if (errorCode == "10003") {
                    notifyLoginError(errorCode, "验证码错误或失效")
                } else {
                    notifyLoginError(errorCode, "注册失败")
                }
            }
            else {
                // On success the pair is stored in AccountStore and the source is fixed to "Simba"
                // before signing in, so loginWithPassword sends that source.
                AccountStore.addAccount(phoneNumber, password)
                loginState.setLoginSource("Simba")
                LoadingDialogUtil.showLoading(initService.getActivity(),"正在登录")
                loginWithPassword(phoneNumber,password)

            }
        }
    }

    /**
     * Writes session fields supplied by the caller into the state. It sets neither userId nor the
     * logged-in flag and does not hand the state to loginStateStore; those stay with the caller.
     */
    fun saveUserInfo(
        subject: String, showId: String, accessToken: String, refreshToken: String, serviceTokens: String,
        source: String
    ) {
        loginState.setSubject(subject)
        loginState.setShowId(showId)
        loginState.setSdkAccessToken(accessToken)
        loginState.setSdkRefreshToken(refreshToken)
        loginState.setSdkServiceTokens(serviceTokens)
        loginState.setLoginSource(source)
    }


    /**
     * Resets the password, sending the phone, verify code and new password as query parameters
     * without an Authorization header.
     */
    fun changePassword(phoneNumber: String, newPassword: String, verifyCode: String) {
        runBlocking {
            val str = (baseUrl + urls.getValue(AccountAction.ChangePassword.name)).toHttpUrlOrNull()
            val proBuilder = str!!.newBuilder()
            proBuilder.addQueryParameter("phoneNumber", phoneNumber)
            proBuilder.addQueryParameter("verifyCode", verifyCode)
            proBuilder.addQueryParameter("newPassword", newPassword)
            val raw = HttpRequester().sendRequest(
                proBuilder.build().toString(), "POST", "{}",
                null
            )

            val respCode = raw.split("&&")[0]
            if (respCode == "200") {
                // The toast is posted to the UI thread; the credential update and re-login below
                // run on the current thread without waiting for it.
                initService.getActivity()!!
                    .runOnUiThread {
                        Toast.makeText(initService.getActivity(), "修改成功", Toast.LENGTH_SHORT).show()
                    }
                // Stored credentials and source are replaced before signing in again, so a later
                // automatic login uses the new password.
                loginState.setUserName(phoneNumber)
                loginState.setUserPassword(newPassword)
                loginState.setLoginSource("Simba")
                loginWithPassword(phoneNumber,newPassword)
            } else {
                val resp = JSONObject(raw.split("&&")[1])
                if (resp.has("code")) {
                    val errorCode = resp.getString("code")
                    // Unlike the other verify flows there is no -1001/-1002 case, so those codes
                    // get the generic retry message and no token refresh.
                    when (errorCode) {
                        "10010" -> notifyLoginError(errorCode, "校验失败：手机号已被使用")
                        "10009" -> notifyLoginError(errorCode, "校验失败：用户不存在")
                        "10003" -> notifyLoginError(errorCode, "校验失败：验证码错误或失效，请重新获取")
                        else -> notifyLoginError(errorCode, "校验失败，请重试")
                    }
                }
            }
        }

    }


    /**
     * Snapshots the state into a new UserSession at call time, so every field must be set first;
     * loginWithPassword and onLoginSuccess call it only after storing the new tokens.
     */
    private fun buildUserInfo(): UserSession? {
        return UserSession(
            loginState.getUserId(),
            loginState.getShowId(),
            loginState.getSubject(),
            loginState.getLoginSource(),
            loginState.getSdkAccessToken(),
            loginState.getSdkRefreshToken(),
            loginState.getSdkServiceTokens()
        )
    }


}
