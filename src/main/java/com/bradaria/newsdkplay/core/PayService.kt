/*
 * Runs an in-app purchase against a payment server and hands the order to the WeChat, Alipay or QQ
 * wallet SDK. pay() checks SDK init and login, then stores the caller's order fields in the shared
 * PayConfigNew. checkPayableStatus then asks the server whether the purchase is allowed and opens
 * PayActivity. payByChannel places the order for the chosen channel, and a main-looper Handler
 * starts that channel's SDK; queryOrderState later asks whether outTradeNo was paid. Every server
 * call sends the login service's "pay" token as a Bearer header, and every outcome goes to
 * payCallback, so pay() must run before the other calls.
 */
package com.bradaria.newsdkplay.core

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.bradaria.newsdkplay.HttpRequester
import com.bradaria.newsdkplay.activity.ActivityTracker
import com.bradaria.newsdkplay.activity.PayActivity
import com.bradaria.newsdkplay.activity.PayFinishActivity
import com.bradaria.newsdkplay.activity.PayResultActivity
import com.bradaria.newsdkplay.callback.OnShareListener
import com.bradaria.newsdkplay.session.SessionInfo
import com.bradaria.sdkplay.dialog.LoadingDialogUtil
import com.bradaria.ui.dialog.MessageDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlinx.coroutines.runBlocking
import okhttp3.Headers.Companion.toHeaders
import org.json.JSONObject

/**
 * 内部支付服务类 */
class PayService constructor(
    baseUrl: String,
    urls: Map<String, String>,
    private val payConfigNew: PayConfigNew,
    private val initService: SdkHelper,
    private val loginService: LoginService
) : ApiEndpoints(baseUrl, urls) {
    /**
     * 根据错误代码返回相应的错误信息
     * @param code 错误代码
     * @return 错误信息字符串
     */
    private fun describeErrorCode(code: String): String {
        // Maps five server error codes to the fixed notices shown to minor accounts; -20009 and
        // -20010 share one text. Any other code gives "", which queryOrderState reads as "show no
        // dialog".
        return when (code) {
            "-20002" -> "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，本游戏不为未满8周岁的用户提供游戏充值服务。"
            "-20007" -> "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，游戏中8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币，每月充值金额不得超过200元人民币。"
            "-20008" -> "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，游戏中16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币，每月充值金额不得超过400元人民币。"
            "-20009" -> "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您已超出支付上限，无法继续充值。"
            "-20010" -> "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您已超出支付上限，无法继续充值。"
            else -> ""
        }
    }

    /**
     * 构造支付参数 JSON 字符串
     */
    private fun buildPayParams(payChannel: PayChannel): String {
        // The when has no else, so adding a PayChannel constant will not compile until it is
        // mapped to a payType string here.
        val channelStr = when (payChannel) {
            PayChannel.WeChatPay -> "WechatPay"
            PayChannel.AliPay -> "AliPay"
            PayChannel.QQPay -> "QPay"
        }
        // The server's gameId is the client id.
        val params = mapOf(
            "gameId" to initService.clientId,
            "userId" to loginService.getUserId(),
            "propCode" to payConfigNew.productId,
            "channel" to initService.channel,
            "platform" to "android",
            "cpOrderNo" to payConfigNew.cpOrderNo,
            "gameVersion" to initService.gameVersion,
            "attach" to payConfigNew.attach,
            "count" to payConfigNew.productCount,
            "payType" to channelStr
        )
        // Every value except "platform" and "payType" is read from PayConfigNew or the init and
        // login services at call time. It therefore reflects the most recent pay() call.
        return JSONObject(params).toString()
    }

    /**
     * 获取 payToken（用于后续请求）
     */
    private fun getPayToken(): String {
        // Stays "" when the token JSON has no "pay" key; every caller treats "" as a missing pay
        // configuration and reports -1 without any request.
        var payToken = ""
        // The service tokens must be a JSON object string; otherwise this constructor throws, and
        // nothing in this method catches it.
        val tokens = JSONObject(loginService.getServiceTokens())
        if (tokens.has("pay")) {
            payToken = tokens.getString("pay")
        }
        return payToken
    }

    /**
     * 构建返回结果
     */
    fun createPayResult(): PayResult {
        // outTradeNo is "" right after pay() and holds the server order number only once the
        // handler has read an order body.
        return PayResult(payConfigNew.outTradeNo)
    }

    /**
     * Bound to the main looper, so handleMessage runs on the main thread whatever thread
     * payByChannel sent from. msg.what is a PayChannel ordinal and msg.obj is the order body JSON
     * text.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        /**
         * 支付回调
         * @param msg 支付消息
         * @see OnShareListener
         */
        override fun handleMessage(msg: Message) {
            // 微信支付回调
            when {
                // Copies the server's order fields into a PayReq key by key. Any missing key
                // throws JSONException, which is reported below as -3.
                msg.what == PayChannel.WeChatPay.ordinal -> {
                    try {
                        val payInfo = JSONObject(msg.obj.toString())
                        // The order number is saved before the SDK is launched, so createPayResult
                        // and queryOrderState refer to this order.
                        payConfigNew.outTradeNo = payInfo.getString("outTradeNo")
                        val request = PayReq().apply {
                            appId = payInfo.getString("appid")
                            nonceStr = payInfo.getString("noncestr")
                            partnerId = payInfo.getString("partnerid")
                            prepayId = payInfo.getString("prepayid")
                            sign = payInfo.getString("sign")
                            timeStamp = payInfo.getString("timestamp")
                            packageValue = payInfo.getString("package")
                        }
                        // sendReq only hands the request to the WeChat SDK; this branch never
                        // receives the payment outcome.
                        initService.wxApi.sendReq(request)
                    } catch (e: Exception) {
                        // payCallback!! throws if pay() has not set a callback.
                        payConfigNew.payCallback!!.onSuccess("-3", "调起微信支付页面失败")
                        Log.w("payByWechatPay", "Pay fail: cannot call the wechat pay: $e")
                    }
                }
                // 支付宝支付回调
                msg.what == PayChannel.AliPay.ordinal -> {
                    try {
                        val payInfo = JSONObject(msg.obj.toString())
                        // The order number is saved on the main thread before the worker starts,
                        // so it is already set when the worker builds a PayResult.
                        payConfigNew.outTradeNo = payInfo.getString("outTradeNo")
                        // The payment call and its result handling run on this worker thread, not
                        // on the main thread that handled the message, so its failures are caught here.
                        Thread {
                            try {
                                val aliPay = PayTask(payConfigNew.activity)
                                // payV2 blocks this worker until the user leaves the Alipay
                                // screen; true asks the SDK to show its own loading UI. It returns
                                // a map holding resultStatus.
                                val result = aliPay.payV2(payInfo.getString("orderString"), true)
                                // A missing resultStatus throws here and is reported as -3 by the
                                // catch below.
                                val resultStatus = result["resultStatus"]!!
                                // Gives this thread a Looper so the result code can use APIs that need
                                // one. It is quit at once, so Looper.loop() runs what was queued and
                                // returns, ending the thread.
                                Looper.prepare()
                                // "9000" is Alipay's success status: close PayActivity and report
                                // onFinish. Any other status closes PayActivity and opens
                                // PayResultActivity instead of reporting a result.
                                if (resultStatus == "9000") {
                                    ActivityTracker.INSTANCE.finishActivity(PayActivity::class.java.name)
                                    payConfigNew.payCallback!!.onFinish(
                                        initService.code0,
                                        "支付宝支付成功",
                                        createPayResult()
                                    )
                                } else {
                                    ActivityTracker.INSTANCE.finishActivity(PayActivity::class.java.name)
                                    // Started from the worker thread through the stored activity,
                                    // which must still be set from pay().
                                    val payResultIntent = Intent(payConfigNew.activity, PayResultActivity::class.java)
                                    payConfigNew.activity!!.startActivity(payResultIntent)
                                }
                                Looper.myLooper()!!.quitSafely()
                                Looper.loop()
                            } catch (e: Exception) {
                                // Any failure inside the worker is reported here, on the worker
                                // thread rather than the main thread.
                                payConfigNew.payCallback!!.onSuccess("-3", "调起支付宝支付页面失败")
                                Log.w("payByWechatPay", "Pay fail: cannot call the alipay: $e")
                            }
                        }.start()
                    } catch (e: Exception) {
                        // Only failures while parsing msg.obj or reading outTradeNo reach this
                        // catch, because the thread body catches its own errors.
                        payConfigNew.payCallback!!.onSuccess("-3", "调起支付宝支付页面失败")
                        Log.w("payByWechatPay", "Pay fail: cannot call the wechat pay: $e")
                    }
                }
                // QQ支付回调
                msg.what == PayChannel.QQPay.ordinal -> {
                    try {
                        val payInfo = JSONObject(msg.obj.toString())
                        val orderNo = payInfo.getString("outTradeNo")
                        payConfigNew.outTradeNo = orderNo
                        val payRequest = com.tencent.mobileqq.openpay.data.pay.PayApi()
                        payRequest.appId = payInfo.getString("appId")
                        payRequest.nonce = payInfo.getString("nonce")
                        // timeStamp is read as a long, so a non-numeric value throws and is
                        // reported as -3.
                        payRequest.timeStamp = payInfo.getLong("timeStamp")
                        payRequest.tokenId = payInfo.getString("tokenId")
                        payRequest.bargainorId = payInfo.getString("bargainorId")
                        payRequest.sig = payInfo.getString("sig")
                        payRequest.sigType = payInfo.getString("sigType")
                        // The callback scheme is derived from appId; for example, appId "123"
                        // gives "qwallet123".
                        payRequest.callbackScheme = "qwallet" + payRequest.appId
                        // The server order number doubles as the request's serial number.
                        payRequest.serialNumber = orderNo
                        payRequest.pubAcc = payInfo.getString("pubAcc")
                        payRequest.pubAccHint = payInfo.getString("pubAccHint")
                        // When checkParams fails, the wallet is never called and code3010 is
                        // reported instead.
                        if (payRequest.checkParams()) {
                            initService.tencentApi.execApi(payRequest)
                        } else {
                            payConfigNew.payCallback!!.onSuccess(
                                initService.code3010,
                                "check qpay parameters error."
                            )
                        }
                    } catch (e: Exception) {
                        payConfigNew.payCallback!!.onSuccess("-3", "调起QQ支付页面失败")
                        Log.w("payByWechatPay", "Pay fail: cannot call the wechat pay: $e")
                    }
                }
            }
        }
    }

    /**
     * 调起支付界面
     * @param payInfo 支付信息
     * @see OnShareListener
     */
    fun pay(activity: Activity, payInfo: SessionInfo, payCallback: OnShareListener) {
        // Both early returns leave payConfigNew untouched, so it keeps the previous call's
        // activity, callback and order fields.
        if (!initService.isSdkInit) {
            payCallback.onSuccess(initService.code2, "SDK没有完成初始化")
            return
        }
        if (!loginService.isLoggedIn()) {
            payCallback.onSuccess(initService.code3, "用户未登录")
            return
        }
        // The product id, count and CP order number come from SessionInfo's userId, userAge and
        // token, and attach comes from attachStr.
        with(payConfigNew) {
            this.activity = activity
            setPayInfoNew(payInfo)
            this.payCallback = payCallback
            this.productId = payInfo.userId
            this.productCount = payInfo.userAge
            this.cpOrderNo = payInfo.token
            this.attach = payInfo.attachStr
            // Cleared so that a previous order's number is not reused before the next order body
            // arrives.
            this.outTradeNo = ""
        }
        // Runs synchronously on the caller's thread; pay() returns only after the payable-status
        // request has finished.
        checkPayableStatus()
    }

    /**
     * 检查支付限制额
     */
    private fun checkPayableStatus() {
        val payToken = getPayToken()
        if (payToken == "") {
            payConfigNew.payCallback!!.onSuccess("-1", "无法找到支付配置")
            Log.w("payByThirdPart", "Pay fail: the payToken is undefined.")
            return
        }
        var httpHeaders =
            mapOf("Authorization" to "Bearer $payToken").toHeaders()
        val httpRequester = HttpRequester()
        // runBlocking blocks the current thread until the request completes. The loading dialog is
        // dismissed at the end of the block unless something outside the try throws first.
        runBlocking {
            LoadingDialogUtil.showLoading(payConfigNew.activity, "正在查询支付限额")
            val url =
                "$baseUrl${urls.getValue(PayApi.PayableStatus.name)}?userId=${loginService.getUserId()}&gameId=${initService.clientId}&propCode=${payConfigNew.productId}&count=${payConfigNew.productCount!!}"
            // sendRequest's reply is split on "&&" into a status code and a body. For example,
            // "200&&{...}" gives ["200", "{...}"]; a reply with no "&&" has no result[1], so
            // reading it throws.
            var result =
                httpRequester.sendRequest(url, "GET", "{}", httpHeaders).split("&&")

            val code = result[0]
            if (code == "200") {
                try {
                    // 获取支付的详细再次检查支付额度限制
                    val payInfoBody =
                        JSONObject(result[1])
                    // This is the server's own code inside the body: "0" means the purchase may go
                    // ahead, and any other code is forwarded with the server's message.
                    val recheckCode = payInfoBody.getString("code")
                    when (recheckCode) {
                        "0" -> {
                            Log.w("getPayableStatus", "Start pay.")
                            if (payInfoBody.has("body")) {
                                // getString returns body as text whether it is a nested object or
                                // an encoded string, and it is then parsed again.
                                var productInfo = JSONObject(payInfoBody.getString("body"))
                                // Stored for PayActivity's use through getProductName and
                                // getProductPrice.
                                payConfigNew.productName = productInfo.getString("propName")
                                payConfigNew.productPrice = productInfo.getString("price")
                                val payIntent = Intent(payConfigNew.activity, PayActivity::class.java)
                                payConfigNew.activity!!.startActivity(payIntent)
                            } else {
                                payConfigNew.payCallback!!.onSuccess("-1", "无法获取商品信息")
                            }
                        }

                        else -> {
                            payConfigNew.payCallback!!.onSuccess(
                                payInfoBody.getString("code"),
                                payInfoBody.getString("message")
                            )
                        }
                    }
                    // Posted to the UI thread after each server-code outcome, to close any
                    // PayResultActivity left open by an earlier Alipay result.
                    payConfigNew.activity!!.runOnUiThread {
                        ActivityTracker.INSTANCE.finishActivity(PayResultActivity::class.java.name)
                    }
                } catch (e: Exception) {
                    // JSON errors in the body, such as a missing "code", "body", "propName" or
                    // "price", end up here as -1.
                    payConfigNew.payCallback!!.onSuccess("-1", "查询支付限额失败")
                    Log.w("getPayableStatus", "Check payableStatus exception: $e")
                    e.printStackTrace()
                }
            } else {
                // For a non-200 status, the HTTP code itself is reported with the raw body text.
                payConfigNew.payCallback!!.onSuccess(code, "查询支付限额失败: ${result[1]}")
            }
            LoadingDialogUtil.dismissLoading()
        }
    }

    /**
     * 支付
     * @param payChannel 支付渠道
     * @see OnShareListener
     */
    fun payByChannel(payChannel: PayChannel) {
        val httpRequester = HttpRequester()
        // The params are built before the token check, but they are only sent when a token exists.
        val payParams = buildPayParams(payChannel)
        val payToken = getPayToken()
        if (payToken == "") {
            payConfigNew.payCallback!!.onSuccess("-1", "无法找到支付配置")
            Log.w("payByThirdPart", "Pay fail: the payToken is undefined.")
            return
        }
        var httpHeaders =
            mapOf("Authorization" to "Bearer $payToken").toHeaders()

        // The ordinal is what the handler's when branches compare against msg.what.
        val msgWhat: Int = payChannel.ordinal
        runBlocking {
            var url = baseUrl + urls.getValue(PayApi.Pay.name)
            val result = httpRequester.sendRequest(url, "POST", payParams, httpHeaders).split("&&")
            val code = result[0]
            if (code == "200") {
                // 获取订单信息
                try {
                    val payInfo = JSONObject(result[1])
                    val curCode = payInfo.getString("code")
                    when (curCode) {
                        "0" -> {
                            // The body is passed as text; if this runs on the main thread, the
                            // handler processes it only after this method returns.
                            val msg: Message = Message()
                            msg.what = msgWhat
                            msg.obj = payInfo.getString("body")
                            handler.sendMessage(msg)
                        }
                        else -> {
                            // A server-side order refusal forwards the server's code and message
                            // unchanged.
                            payConfigNew.payCallback!!.onSuccess(payInfo.getString("code"),payInfo.getString("message"))
                        }
                    }
                } catch (e: Exception) {
                    // A malformed order reply is reported as -2.
                    payConfigNew.payCallback!!.onSuccess("-2", "下单返回信息错误")
                    Log.w("payByWechatPay", "Pay fail: get order info exception: $e")
                }
            } else {
                // For a non-200 status, the raw body text becomes the message.
                payConfigNew.payCallback!!.onSuccess(code, result[1])
            }
        }
    }

    /**
     * 查询订单状态
     * @param nextStep 查询后的下一步操作
     * @see OnShareListener
     */
    fun queryOrderState(nextStep: PayNextStep) {
        val payToken = getPayToken()
        if (payToken == "") {
            payConfigNew.payCallback!!.onSuccess("-1", "无法找到支付配置")
            Log.w("payByThirdPart", "Pay fail: the payToken is undefined.")
            return
        }

        var httpHeaders =
            mapOf("Authorization" to "Bearer $payToken").toHeaders()
        val httpRequester = HttpRequester()
        runBlocking {
            var url =
                "$baseUrl${urls.getValue(PayApi.QueryOrderState.name)}${payConfigNew.outTradeNo}?userId=${loginService.getUserId()}"
            var result =
                httpRequester.sendRequest(url, "GET", "{}", httpHeaders).split("&&")
            val code = result[0];
            if (code == "200") {
                try {
                    // 获取支付的详细再次检查支付额度限制
                    val payInfoBody =
                        JSONObject(result[1])
                    val recheckCode = payInfoBody.getString("code")
                    when (recheckCode) {
                        "0" -> {
                            // A body of 1 means paid: report onFinish, and for PayAgain also open
                            // PayFinishActivity. Any other value reopens PayActivity for PayAgain
                            // and otherwise reports -1.
                            if (payInfoBody.getInt("body") == 1) {
                                payConfigNew.payCallback!!.onFinish(
                                    initService.code0,
                                    "订单已经支付成功",
                                    createPayResult()
                                )
                                if (nextStep == PayNextStep.PayAgain) {
                                    var payIntent = Intent(payConfigNew.activity, PayFinishActivity::class.java)
                                    payConfigNew.activity!!.startActivity(payIntent)
                                }
                            } else {
                                if (nextStep == PayNextStep.PayAgain) {
                                    var payIntent = Intent(payConfigNew.activity, PayActivity::class.java)
                                    payConfigNew.activity!!.startActivity(payIntent)
                                } else {
                                    payConfigNew.payCallback!!.onSuccess("-1", "订单支付失败或未支付")
                                }
                            }
                        }
                        else -> {
                            // The server error is always forwarded first; a MessageDialog is shown
                            // only for the codes describeErrorCode knows.
                            val errorCode = payInfoBody.getString("code")
                            val message = payInfoBody.getString("message")
                            payConfigNew.payCallback!!.onSuccess(errorCode, message)
                            val description = describeErrorCode(errorCode)
                            if (description != "") {
                                val alertDialog = MessageDialog.getInstance(payConfigNew.activity, description, false)
                                alertDialog.show()
                            }
                        }
                    }
                    // Closes PayResultActivity on the UI thread after each server-code outcome.
                    payConfigNew.activity!!.runOnUiThread {
                        ActivityTracker.INSTANCE.finishActivity(PayResultActivity::class.java.name)
                    }
                } catch (e: Exception) {
                    // Unlike the success path, this closes PayResultActivity directly on the
                    // current thread and then reports -4.
                    ActivityTracker.INSTANCE.finishActivity(PayResultActivity::class.java.name)
                    payConfigNew.payCallback!!.onSuccess("-4", "查询订单错误")
                    Log.w("queryOrderState", "Pay fail: check order exception: $e")
                    e.printStackTrace()
                }
            } else {
                // For a non-200 status, the HTTP code is reported together with the raw body text.
                payConfigNew.payCallback!!.onSuccess(code, "查询订单错误: ${result[1]}")
            }
        }
    }

    /**
     * Null until pay() has passed its init and login checks at least once.
     */
    fun getPayCallback(): OnShareListener? {
        return payConfigNew.payCallback
    }

    fun getProductName(): String? {
        // The product name from the payable-status check.
        return payConfigNew.productName
    }

    fun getProductPrice(): String {
        // The product price; it throws if no payable-status check has set it.
        return payConfigNew.productPrice!!
    }

    /**
     * Returns the flag held by the shared PayConfigNew; nothing in this class writes it.
     */
    fun isQQPay(): Boolean {
        return payConfigNew.isQQPay
    }

    /**
     * Like isQQPay, it only reads a PayConfigNew flag that this class never sets.
     */
    fun isWXPay(): Boolean {
        return payConfigNew.isWXPay
    }
}
