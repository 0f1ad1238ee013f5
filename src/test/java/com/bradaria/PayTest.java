package com.bradaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bradaria.android.pdteditor.wxapi.WXPayEntryActivity;
import com.bradaria.newsdkplay.activity.PayActivity;
import com.bradaria.newsdkplay.activity.PayFinishActivity;
import com.bradaria.newsdkplay.activity.PayResultActivity;
import com.bradaria.newsdkplay.callback.OnLoginListener;
import com.bradaria.newsdkplay.callback.OnShareListener;
import com.bradaria.newsdkplay.callback.SdkHolder;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.EndpointFactory;
import com.bradaria.newsdkplay.core.LoginService;
import com.bradaria.newsdkplay.core.LoginServiceImpl;
import com.bradaria.newsdkplay.core.PayChannel;
import com.bradaria.newsdkplay.core.PayResult;
import com.bradaria.newsdkplay.core.PayService;
import com.bradaria.newsdkplay.core.SdkHelper;
import com.bradaria.newsdkplay.core.UserSession;
import com.bradaria.newsdkplay.session.SessionInfo;
import com.bradaria.sdkplay.net.ResultCallback;
import com.bradaria.ui.dialog.MessageDialog;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Used both to register the player and as the user_id of the real-name record, which ties the
     * two together.
     */
    private static final String PHONE = "13800138000";
    /**
     * Set by logIn or GameHost.init; open and payScreen start from and read this activity.
     */
    private Activity game;
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * onStart records "start". onSuccess records "code message", which the tests see for refusals
     * and failures. onFinish records "paid code message orderId" for a completed payment.
     */
    private final OnShareListener listener = new OnShareListener() {
        @Override public void onStart() { calls.add("start"); }
        @Override public void onSuccess(String code, String message) { calls.add(code + " " + message); }
        @Override public void onFinish(String code, String message, PayResult result) {
            calls.add("paid " + code + " " + message + " " + result.getOrderId());
        }
    };

    @Test
    public void payOpensThePayScreenWithTheProductAndItsPrice() throws Exception {
        logIn(new Bundle(), 30);
        StandInServer.addProduct("gem", "Gem pack", "6.5");
        // open puts the product id into the userId field and the quantity into userAge. Two packs
        // at 6.5 each give the ¥13.00 checked below.
        open("gem", 2);
        PayActivity screen = payScreen().get();
        assertEquals("Gem pack", text(screen, "itemName"));
        assertEquals("¥13.00", text(screen, "pay_cost"));
        // The default meta-data enables wx_pay and qq_pay, so both channel rows keep a non-zero
        // height.
        assertTrue(view(screen, "wechat_pay_layout").getLayoutParams().height != 0);
        assertTrue(view(screen, "qq_pay_layout").getLayoutParams().height != 0);
        // Closing the screen reports only onStart, with no result.
        view(screen, "close").performClick();
        assertEquals(List.of("start"), calls);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payRefusesUninitialisedLoggedOutTokenlessAndOverLimitCalls() throws Exception {
        Bundle meta = new Bundle();
        meta.putBoolean("wx_pay", false);
        meta.putBoolean("qq_pay", false);
        // No one is logged in because init runs without logIn; with WeChat and QQ pay off, only
        // the channel rows are affected later.
        game = GameHost.init(meta);
        open("gem", 1);
        // The logged-out check answers first, with code 3.
        assertEquals(List.of("3 用户未登录"), calls);

        // SdkManager is initialised once per JVM, so the code 2 path needs a helper whose init never ran.
        LoginServiceImpl storage = new LoginServiceImpl(game);
        // The pay endpoints are built over a fresh SdkHelper whose init never ran, while sharing
        // the real login service. The init check then answers with code 2 even for an empty
        // SessionInfo.
        PayService unready = (PayService) new EndpointFactory().createPayEndpoints(storage.createPayConfig(),
                new SdkHelper(storage.createSdkConfig(), storage), SdkManager.getInstance().getLoginService());
        unready.pay(game, new SessionInfo(), listener);
        assertEquals("2 SDK没有完成初始化", calls.get(1));

        // Logging in an age-10 player with the same meta-data keeps both channel rows hidden.
        logIn(meta, 10);
        StandInServer.addProduct("gem", "Gem pack", "60");
        StandInServer.addProduct("coin", "Coins", "6");
        calls.clear();
        open("gem", 1);
        // For this age, one pack at 60 exceeds the single-payment limit of 50, so the pay screen
        // never opens.
        assertEquals(List.of("-20007 over the single payment limit of 50"), calls);
        // A quantity of zero makes the limit query fail with code 400; it is the second recorded
        // call.
        open("coin", 0);
        assertTrue(calls.get(1).startsWith("400 查询支付限额失败"));
        // Coins at 6 each stay under the limit, so the screen opens.
        open("coin", 1);
        PayActivity screen = payScreen().get();
        // wx_pay and qq_pay were set to false, so both rows collapse to zero height.
        assertEquals(0, view(screen, "wechat_pay_layout").getLayoutParams().height);
        assertEquals(0, view(screen, "qq_pay_layout").getLayoutParams().height);
        // The back key acts like close: it records only onStart and finishes the screen.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("start", calls.get(2));
        assertTrue(screen.isFinishing());

        // Overwriting the stored user info with these values leaves the pay flow without a pay
        // configuration, so the next attempt reports code -1.
        SdkManager.getInstance().getLoginService().saveUserInfo("Simba_1", "8", "a", "r", "{}", "Simba");
        open("coin", 1);
        assertEquals("-1 无法找到支付配置", calls.get(3));
    }

    @Test
    public void weChatPaySendsThePayReqAndTakesWeChatsReply() throws Exception {
        logIn(new Bundle(), 30);
        StandInServer.addProduct("gem", "Gem pack", "6");
        open("gem", 1);
        PayActivity screen = payScreen().get();
        // Under Robolectric WeChat is not installed. The button therefore only shows a toast and
        // no order is created on the server.
        view(screen, "wechatBtn").performClick();
        assertEquals("WeChat is not installed.", ShadowToast.getTextOfLatestToast());
        assertNull(StandInServer.lastOrderId());

        // Calling payByChannel directly skips the button's installed check. The order is created,
        // and the WeChat API's failed send shows up in its log.
        SdkManager.getInstance().getPayServiceNew().payByChannel(PayChannel.WeChatPay);
        // Lets the posted order reply run before its effects are checked.
        idle();
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.contains("sendReq failed")));
        String orderId = StandInServer.lastOrderId();
        assertNotNull(orderId);
        // A reply with errCode 0 starts no further screen and finishes the pay with the new order
        // id.
        assertNull(weChatReply(0));
        assertEquals(List.of("paid 0 微信支付成功 " + orderId), calls);
        assertTrue(screen.isFinishing());

        // errCode -1 opens the result screen and reports code 3020 through onSuccess.
        assertEquals(PayResultActivity.class.getName(), weChatReply(-1).getComponent().getClassName());
        assertEquals("3020 微信支付失败", calls.get(1));
        // errCode -2 also opens the result screen but reports nothing, so calls still holds two
        // entries.
        assertEquals(PayResultActivity.class.getName(), weChatReply(-2).getComponent().getClassName());
        assertEquals(2, calls.size());
    }

    @Test
    public void aliPayShowsTheResultScreenWhenNotPaidAndReportsAnOrderItCannotRun() throws Exception {
        logIn(new Bundle(), 30);
        StandInServer.addProduct("gem", "Gem pack", "6");
        open("gem", 1);
        PayActivity screen = payScreen().get();
        view(screen, "alipayBtn").performClick();
        idle();
        // The Alipay outcome arrives from another thread, so the test waits until the game has
        // started another activity.
        GameHost.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(PayResultActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(StandInServer.lastOrderId());
        assertTrue(screen.isFinishing());
        // A payment that was not completed opens the result screen without calling the listener.
        assertEquals(List.of(), calls);

        // Queues one reply for the next orders request. Its body has an outTradeNo but no order
        // string to hand to Alipay.
        StandInServer.answerNext("/api/v1/pay/orders", 200, new JSONObject() // an order with no order string
                .put("code", "0").put("message", "ok").put("body", "{\"outTradeNo\":\"o-1\"}").toString());
        SdkManager.getInstance().getPayServiceNew().payByChannel(PayChannel.AliPay);
        // The failure is reported from another thread, so the test waits for it; it ends as code
        // -3.
        GameHost.await(() -> !calls.isEmpty());
        assertEquals(List.of("-3 调起支付宝支付页面失败"), calls);
    }

    @Test
    public void qqPayGoesToTheWalletAndTakesItsReplyThroughANewIntent() throws Exception {
        logIn(new Bundle(), 30);
        StandInServer.addProduct("gem", "Gem pack", "6");
        open("gem", 1);
        // The controller is kept so the wallet's replies can be delivered later as new intents.
        ActivityController<PayActivity> screen = payScreen();
        view(screen.get(), "qpayBtn").performClick();
        assertEquals("QQ is not installed.", ShadowToast.getTextOfLatestToast());
        // The installed flag is reset in finally, so later tests still see QQ as absent even if
        // the click throws.
        IOpenApi.setInstalled(true);
        try {
            view(screen.get(), "qpayBtn").performClick();
        } finally {
            IOpenApi.setInstalled(false);
        }
        idle();
        String orderId = StandInServer.lastOrderId();
        assertNotNull(orderId);
        // The wallet replies through a new intent to the pay screen. Code 0 finishes the pay, and
        // the serial number becomes the message.
        screen.newIntent(new Intent().putExtra(IOpenApi.RET_CODE, 0).putExtra(IOpenApi.SERIAL_NUMBER, "sn-1"));
        assertEquals(List.of("paid 0 sn-1 " + orderId), calls);
        assertTrue(screen.get().isFinishing());

        // A non-zero code opens the result screen instead.
        screen.newIntent(new Intent().putExtra(IOpenApi.RET_CODE, -1));
        assertEquals(PayResultActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        // An intent with no extras is reported as code 3011.
        screen.newIntent(new Intent());
        assertEquals("3011 response is null.", calls.get(1));
    }

    @Test
    public void resultScreenQueriesTheOrderForFinishedAndPayAgain() throws Exception {
        logIn(new Bundle(), 30);
        StandInServer.addProduct("gem", "Gem pack", "6");
        open("gem", 1);
        payScreen();
        SdkManager.getInstance().getPayServiceNew().payByChannel(PayChannel.WeChatPay);
        idle();
        String orderId = StandInServer.lastOrderId();
        // An errCode -2 reply opens the result screen for the order just created.
        Activity result = resultScreen(weChatReply(-2));
        // Moving the server clock three hours ahead expires the pay token, so the order query
        // fails with 401.
        StandInServer.setTime(System.currentTimeMillis() + 3 * 3600_000L); // the pay token has expired
        view(result, "payFinishBtn").performClick();
        // The assertion message prints calls, which shows the full query error when the check
        // fails.
        assertTrue(calls.toString(), calls.size() == 1 && calls.get(0).startsWith("401 查询订单错误: "));
        StandInServer.clearTime();
        calls.clear();
        // With the real clock back, the query succeeds but the order is unpaid, so it reports -1
        // and closes the result screen.
        view(result, "payFinishBtn").performClick();
        idle();
        assertEquals(List.of("-1 订单支付失败或未支付"), calls);
        assertTrue(result.isFinishing());
        result = resultScreen(weChatReply(-2));
        // Pay again on an unpaid order reopens the pay screen.
        view(result, "payAgainBtn").performClick();
        idle();
        assertEquals(PayActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // Once the server marks the order paid, Finish reports success with the order id and
        // starts nothing.
        StandInServer.payOrder(orderId);
        view(resultScreen(weChatReply(-2)), "payFinishBtn").performClick();
        assertEquals("paid 0 订单已经支付成功 " + orderId, calls.get(1));
        assertNull(shadowOf(game).getNextStartedActivity());
        // Pay again on a paid order also reports success, and then starts the finish screen, whose
        // own pay-again button only closes it.
        view(resultScreen(weChatReply(-2)), "payAgainBtn").performClick();
        assertEquals("paid 0 订单已经支付成功 " + orderId, calls.get(2));
        Activity finish = Robolectric.buildActivity(PayFinishActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        view(finish, "payAgainBtn").performClick();
        assertTrue(finish.isFinishing());
    }

    @Test
    public void resultScreenShowsTheMinorLimitDialogWhenTheMonthIsSpent() throws Exception {
        // An age-10 player is used, and a 50 pack sits exactly at the single-payment limit, which
        // only sums over 50 exceed.
        logIn(new Bundle(), 10);
        StandInServer.addProduct("gem", "Gem pack", "50");
        open("gem", 1);
        payScreen();
        List<String> orders = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            SdkManager.getInstance().getPayServiceNew().payByChannel(PayChannel.WeChatPay);
            orders.add(StandInServer.lastOrderId());
        }
        idle();
        // Four of the five orders are paid, 4 × 50 = 200, which reaches the monthly limit of 200.
        // Checking the fifth therefore reports -20009 and shows the limit dialog.
        orders.subList(0, 4).forEach(StandInServer::payOrder);
        MessageDialog.getInstance(game, "", false).dismiss(); // drops a dialog another test may have left tracked
        view(resultScreen(weChatReply(-2)), "payFinishBtn").performClick();
        assertEquals(List.of("-20009 over the monthly limit of 200"), calls);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be the SDK's MessageDialog, and it must be on screen.
        assertTrue(dialog instanceof MessageDialog && dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(game.getResources().getIdentifier("tv_aa_msg", "id",
                game.getPackageName()))).getText().toString().contains("您已超出支付上限"));
    }

    @Test
    public void messageDialogIsBuiltAgainAfterAnUnshownOneIsCollected() {
        // Only meta-data and an activity are needed here; no server or SDK init is involved.
        game = GameHost.start(new Bundle());
        MessageDialog.getInstance(game, "a", false).dismiss(); // drops a dialog another test may have left tracked
        // Only a weak reference to the unshown dialog is kept.
        WeakReference<MessageDialog> unshown = new WeakReference<>(MessageDialog.getInstance(game, "b", false));
        // Once no one holds the unshown dialog, it must be collectable.
        assertTrue(GameHost.collected(unshown));
        // After collection, getInstance must build a new dialog rather than return null.
        assertNotNull(MessageDialog.getInstance(game, "c", false));
    }

    // ---- helpers

    private void logIn(Bundle meta, int age) throws Exception {
        // init starts the server, and start is called again here only to get its address, which
        // init does not return.
        game = GameHost.init(meta);
        String host = StandInServer.start();
        // A one-element array lets the anonymous listener report completion.
        boolean[] done = new boolean[1];
        // The game opens the login page (which sets the login callback); the player registers there.
        SdkHolder.getSdk().logout(game, new OnLoginListener() {
            @Override public void onStart() { }
            @Override public void onResult(String code, UserSession session) { done[0] = true; }
            // Any login failure fails the test immediately.
            @Override public void onFailure(String code, String message) { throw new AssertionError(code + message); }
        });
        LoginService login = SdkManager.getInstance().getLoginService();
        login.sendVerifyCode(PHONE, new ResultCallback<Object>() {
            @Override public void onSuccess(Object result) { }
            @Override public void onError(String code, String message) { throw new AssertionError(code); }
            @Override public void onEmpty() { }
        });
        // The verification code is the one the server recorded for this phone, so no SMS is
        // involved.
        login.register(PHONE, "abc12345", StandInServer.lastVerifyCode(PHONE));
        // Registration completes asynchronously; the logout listener's onResult marks it done.
        GameHost.await(() -> done[0]);
        // getNextStartedActivity removes each intent it returns, so looping until null empties the
        // queue. payScreen then sees the pay screen first.
        while (shadowOf(game).getNextStartedActivity() != null) { } // the login page
        // A real-name record (old system) of a person of this age, for the pay limits.
        String birth = LocalDate.now().minusYears(age).minusDays(30).format(DateTimeFormatter.BASIC_ISO_DATE);
        String id = "110101" + birth + "123";
        // The final character is a checksum: the first 17 digits are weighted and summed, and sum
        // % 11 indexes "10X98765432". For example, a remainder of 2 gives 'X'.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        id += "10X98765432".charAt(sum % 11);
        String body = new JSONObject().put("user_id", PHONE).put("real_name", "Li Lei").put("id_number", id).toString();
        // The record is posted straight to the server's no-token real-name endpoint. execute is
        // synchronous, so the record exists before logIn returns, and the response is closed.
        new OkHttpClient().newCall(new Request.Builder().url(host + "/maple/notoken/realname/auth")
                .post(RequestBody.create(body, MediaType.get("application/json"))).build()).execute().close();
    }

    private void open(String product, int count) {
        // These SessionInfo fields carry the product id and the quantity, as described in the
        // payOpens test; the token is fixed.
        SessionInfo order = new SessionInfo();
        order.setUserId(product);
        order.setUserAge(count);
        order.setToken("cp-1");
        SdkHolder.getSdk().openWebView(game, order, listener);
    }

    private ActivityController<PayActivity> payScreen() {
        // The game's next started activity must be the pay screen, which is then built from that
        // intent.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, next).setup();
    }

    // WeChat's reply as its entry activity receives it; returns the screen it starts, if any.
    private static Intent weChatReply(int errCode) {
        // A fresh entry activity is built for each reply, and onResp is called on it directly.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        // idleFor also runs tasks posted with delays of up to 500 ms, which idle alone would leave
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Returns the screen the entry activity started, or null when it started none.
        return shadowOf(entry).getNextStartedActivity();
    }

    private static Activity resultScreen(Intent intent) {
        // Fails unless the intent targets the result screen.
        assertEquals(PayResultActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PayResultActivity.class, intent).setup().get();
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static View view(Activity a, String id) {
        // Looks up the view id by name at run time; an unknown name gives id 0, and findViewById
        // then returns null.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private static void idle() {
        // Runs what is queued on the main looper once and does not wait for other threads, unlike
        // GameHost.await.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
