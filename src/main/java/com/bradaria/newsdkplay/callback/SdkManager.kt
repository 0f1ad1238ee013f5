/*
 * Holds one shared SdkManager that wires the SDK's services and routes each public call to one of
 * them. antiAddiction must run first: it builds the local store and SdkHelper from the activity
 * and optional host config, then initServices creates the login, two anti-addiction, pay and
 * TapTapService endpoints through one EndpointFactory. All endpoints except login are built on the
 * login service. Every other public method forwards to one of those services, so calling it
 * earlier throws on an uninitialized lateinit field. Failures are mapped to a code and message on
 * the UI thread and reported through the login or pay callback.
 */
package com.bradaria.newsdkplay.callback

import android.app.Activity
import android.util.Log
import com.bradaria.newsdkplay.activity.ActivityTracker
import com.bradaria.newsdkplay.activity.PayActivity
import com.bradaria.newsdkplay.core.AntiAddictionService
import com.bradaria.newsdkplay.core.AntiAddictionNewService
import com.bradaria.newsdkplay.core.EndpointFactory
import com.bradaria.newsdkplay.core.LoginService
import com.bradaria.newsdkplay.core.LoginServiceImpl
import com.bradaria.newsdkplay.core.PayService
import com.bradaria.newsdkplay.core.SdkHelper
import com.bradaria.newsdkplay.core.TapTapService
import com.bradaria.newsdkplay.session.SessionInfo
import com.bradaria.sdkplay.activity.MapConsumer
import com.bradaria.sdkplay.activity.MapStorageWriter
import com.bradaria.sdkplay.dialog.FirstPrivacyPolicyDialog
import com.bradaria.sdkplay.dialog.LoadingDialogUtil

class SdkManager : SdkApi{
    /**
     * Wraps localStorageService and is handed to the account endpoints; assigned in initServices.
     */
    private lateinit var loginStateStore: MapConsumer
    private lateinit var remoteServiceBuilder: EndpointFactory
    private lateinit var localStorageService: LoginServiceImpl
    /**
     * Set only by antiAddiction; supplies the activity and the error codes that both exception
     * handlers read.
     */
    lateinit var initService: SdkHelper
        private set
    lateinit var exceptionHandler: OnErrorListener
        private set
    lateinit var payExceptionHandler: OnExceptionListener
        private set
    lateinit var loginService: LoginService
        private set
    lateinit var payServiceNew: PayService
        private set
    lateinit var antiAddictionService: AntiAddictionService
        private set
    lateinit var antiAddictionServiceNew: AntiAddictionNewService
        private set
    lateinit var taptapService: TapTapService
        private set

    companion object{
        /**
         * Created once when the class loads; getInstance always returns it, so every field below
         * is shared by all callers.
         */
        private val instance = SdkManager()
        @JvmStatic
        fun getInstance(): SdkManager =instance
    }
    private fun initServices(){
        loginStateStore=MapStorageWriter(localStorageService)
        // Loaded once per initServices; the error handler closes over this object and reads its
        // loginCallback only when an error occurs.
        val loginState = localStorageService.loadLoginState()
        remoteServiceBuilder=EndpointFactory()

        // Dismisses the loading dialog, so it posts to the UI thread and needs
        // initService.activity to be non-null. It classifies by substring of the exception text:
        // an UnknownHostException maps to code5, a JSONException to code4, and anything else to
        // code1 with the exception text as message.
        exceptionHandler = object : OnErrorListener {
            override fun onError(ex: Exception) {
                initService.activity!!.runOnUiThread(Runnable {
                    LoadingDialogUtil.dismissLoading()
                    var code: String
                    var msg: String
                    if (ex.toString().contains("java.net.UnknownHostException")) {
                        code = initService.code5
                        msg = "网络连接不可用"
                    } else if (ex.toString().contains("org.json.JSONException")) {
                        code = initService.code4
                        msg = "解析错误"
                    } else {
                        code = initService.code1
                        msg = ex.toString()
                    }
                    Log.w(code, msg)
                    loginState.loginCallback?.onFailure(code, msg)
                })
            }
        }

        // Built first because the anti-addiction, pay and TapTapService endpoints all take the
        // login service.
        loginService=remoteServiceBuilder.createAccountEndpoints(initService,loginState,exceptionHandler,loginStateStore) as LoginService
        val antiAddictionConfig = localStorageService.createAntiAddictionConfig()
        this.antiAddictionService=remoteServiceBuilder.createAntiAddictionEndpoints(antiAddictionConfig,initService,loginService) as AntiAddictionService
        val antiAddictionNewConfig = localStorageService.createAntiAddictionNewConfig()
        antiAddictionServiceNew=remoteServiceBuilder.createAntiAddictionNewEndpoints(antiAddictionNewConfig,initService,loginService) as AntiAddictionNewService
        // Same mapping as exceptionHandler, but it reports through the pay service's callback and
        // then finishes a tracked PayActivity. payServiceNew is assigned below; the handler reads
        // it only when invoked.
        payExceptionHandler = object : OnExceptionListener {
            override fun onException(ex: Exception) {
                initService.activity!!.runOnUiThread(Runnable {
                    LoadingDialogUtil.dismissLoading()
                    var code: String
                    var msg: String
                    if (ex.toString().contains("java.net.UnknownHostException")) {
                        code = initService.code5
                        msg = "网络连接不可用"
                    } else if (ex.toString().contains("org.json.JSONException")) {
                        code = initService.code4
                        msg = "解析错误"
                    } else {
                        code = initService.code1
                        msg = ex.toString()
                    }
                    Log.w(code, msg)
                    payServiceNew.getPayCallback()?.onSuccess(code, msg)
                    ActivityTracker.INSTANCE.finishActivity(PayActivity::class.java.name)
                })
            }
        }
        val payConfig = localStorageService.createPayConfig()
        payServiceNew=remoteServiceBuilder.createPayEndpoints(payConfig,initService,loginService) as PayService
        // Shares exceptionHandler, so its failures reach the login callback.
        taptapService=remoteServiceBuilder.createLoginEndpoints(initService,loginService,exceptionHandler) as TapTapService
    }

    override fun login(
        currentActivity: Activity,
        onCompleteListener: OnCompleteListener?
    ) {
        // Forwards to bindGuest; the listener must be non-null.
        loginService.bindGuest(currentActivity,onCompleteListener!!)
    }

    /**
     * Only runs the user-agreement check and reads no field of this class.
     */
    override fun pay(currentActivity: Activity, firstPrivacyPolicyCallBack: OnResultListener) {
        FirstPrivacyPolicyDialog.checkUserAgreement(currentActivity, firstPrivacyPolicyCallBack)
    }

    override fun share(currentActivity: Activity, onLoginListener: OnLoginListener?) {
        loginService.login(currentActivity,onLoginListener!!)
    }

    override fun antiAddiction(
        currentActivity: Activity,
        config: SdkConfig?
    ) {
        // Replaces the store on every call, and initServices then rebuilds every service, so a
        // repeated call discards the earlier ones.
        localStorageService = LoginServiceImpl(currentActivity)
        val sdkConfig = localStorageService.createSdkConfig()
        this.initService=SdkHelper(sdkConfig, localStorageService)
        // With a null config, every host and the enable flag are passed as null.
        initService.init(currentActivity,config?.loginHost,config?.payHost,config?.antiAddictionHost,config?.antiAddictionNewHost,config?.isAntiAddictionEnable)
        // The wiring always runs on the shared instance.
        instance.initServices()
    }

    override fun openWebView(currentActivity: Activity, payInfo: SessionInfo, onShareListener: OnShareListener?) {
        try {
            // Exceptions thrown here, including one from a null listener, go to
            // payExceptionHandler instead of the caller.
            payServiceNew.pay(currentActivity,payInfo,onShareListener!!)
        } catch (e: Exception) {
            payExceptionHandler.onException(e)
        }
    }

    override fun requestPay(currentActivity: Activity, userId: String, onPayListener: OnPayListener?) {
        // Forwards to checkRealNameAuth on the newer anti-addiction service; the listener must be
        // non-null.
        antiAddictionServiceNew.checkRealNameAuth(currentActivity,userId,onPayListener!!)
    }

    override fun checkStatus(currentActivity: Activity, userId: String, listener: OnAntiAddictionListener?) {
        // Uses the original anti-addiction service, not antiAddictionServiceNew.
        antiAddictionService.startRealnameAuth(currentActivity,userId,listener!!)
    }

    override fun setListener(listener: OnStatusListener?) {
        // Runs holidayCheck on the original anti-addiction service.
        antiAddictionService.holidayCheck(listener!!)
    }

    override fun queryData(refreshToken: String, onDataListener: OnDataListener?) {
        // Exchanges the refresh token through the login service; the listener must be non-null.
        loginService.getNewToken(refreshToken,onDataListener!!)
    }

    override fun logout(currentActivity: Activity, onLoginListener: OnLoginListener?) {
        // Opens the login page through the login service; the listener must be non-null.
        loginService.openLoginPage(currentActivity,onLoginListener!!)
    }
}
