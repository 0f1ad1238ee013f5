/*
 * Exercises third-party sign-in and guest binding through the SDK's own activities. Each test
 * initialises the game and reaches the login or bind page through started-activity intents. It
 * clicks buttons after a pause to get past the SDK's fast-click filter, then delivers the reply
 * each platform would send: WeChat's through its entry activity, QQ's as an activity result, and
 * TapTap's through TapLoginHelper.fail and authorize set before the click. Outcomes are read from
 * the Game listener's fields and the latest toast.
 */
package com.bradaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradaria.android.pdteditor.wxapi.WXEntryActivity;
import com.bradaria.newsdkplay.callback.OnLoginListener;
import com.bradaria.newsdkplay.callback.SdkHolder;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.UserSession;
import com.bradaria.sdkplay.activity.BindGuestActivity;
import com.bradaria.sdkplay.activity.GuestPhoneRegisterActivity;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.sdkplay.util.ResourceUtil;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.TapLoginHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Jobs 5, 12, 13: WeChat, QQ and TapTap sign-in, and the bind-guest page. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

    /** The game's login listener. */
    static final class Game implements OnLoginListener {
        /**
         * Counts onResult calls only; failures never change it.
         */
        int results;
        /**
         * Holds the last result code, or "code:message" after a failure.
         */
        String code;
        /**
         * The latest session; guest clears it so a later wait sees only a new login.
         */
        UserSession user;

        @Override public void onStart() { }

        @Override public void onResult(String c, UserSession s) { results++; code = c; user = s; }

        @Override public void onFailure(String c, String m) { code = c + ":" + m; }
    }

    private static int id(String name) {
        // Resolves a view id by name through the SDK's ResourceUtil.
        return ResourceUtil.getId(org.robolectric.RuntimeEnvironment.getApplication(), name);
    }

    private static void click(Activity page, String name) {
        try {
            Thread.sleep(510); // ResourceUtil.isFastClick drops clicks within 500 ms
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        page.findViewById(id(name)).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Fails unless the next started activity is of cls, then builds and sets it up from that
        // intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The game opens the login page; the player ticks the agreement. */
    private static LoginActivity loginPage(Activity game, Game g) {
        SdkHolder.getSdk().logout(game, g);
        LoginActivity page = next(game, LoginActivity.class);
        // The agreement is ticked before any login button is used.
        page.findViewById(id("privacy_policy_agreement_checkbox")).performClick();
        return page;
    }

    /** The player logs in as a guest from the login page. */
    private static UserSession guest(Activity game, Game g) {
        click(loginPage(game, g), "tourist_login");
        // Closing the dialog that guest login shows lets the login go on.
        ShadowDialog.getLatestDialog().findViewById(id("messageClose")).performClick();
        GameHost.await(() -> g.user != null);
        assertEquals("Guest", g.user.getLoginSource());
        UserSession user = g.user;
        // Cleared so the next await waits for a fresh session.
        g.user = null;
        return user;
    }

    /** WeChat's reply to the login request, as WeChat hands it to the entry activity. */
    private static void weChatReplies(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 marks the reply as a success carrying the given code.
        resp.errCode = 0;
        resp.code = code;
        resp.state = "wechat_sdk";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }

    /** QQ's reply to the login request, as an activity result. */
    private static void qqReplies(Activity page, int result, String openId) {
        Intent data = new Intent().putExtra("openid", openId).putExtra("access_token", "qq-token")
                .putExtra("expires_in", "7776000");
        // QQ's answer reaches the page that asked through onActivityResult.
        shadowOf(page).callOnActivityResult(10100, result, data);
    }

    private static BindGuestActivity bindPage(Activity game, int[] completed) {
        // For the logged-in guest, login opens the bind page; the lambda counts how often the flow
        // completes.
        SdkHolder.getSdk().login(game, () -> completed[0]++);
        return next(game, BindGuestActivity.class);
    }

    @Test
    public void weChatButtonAsksWeChatAndItsReplyLogsIn() {
        Activity game = GameHost.init(new Bundle());
        Game g = new Game();
        LoginActivity page = loginPage(game, g);

        click(page, "btn_wechat_login");
        // The button only shows a toast, yet WeChat's reply below, delivered straight to the entry
        // activity, still logs in.
        assertEquals("WeChat is not installed.", toast());

        weChatReplies("wx-code-1");
        GameHost.await(() -> g.user != null);
        assertEquals("0", g.code);
        assertEquals("WeChat", g.user.getLoginSource());
        // The subject is "WeChat_" followed by the user id.
        assertEquals("WeChat_" + g.user.getUserId(), g.user.getSubject());
        assertTrue(page.isFinishing()); // logged in: the login page closes
    }

    @Test
    public void weChatReplyBindsTheGuestAfterTheBindPageAsked() {
        Activity game = GameHost.init(new Bundle());
        Game g = new Game();
        UserSession guest = guest(game, g);
        BindGuestActivity bind = bindPage(game, new int[1]);

        click(bind, "wechat_bind");
        assertEquals("WeChat is not installed.", toast());
        weChatReplies("wx-code-2");
        GameHost.await(() -> g.user != null);
        assertEquals("WeChat", g.user.getLoginSource());
        // Binding keeps the guest's user id.
        assertEquals(guest.getUserId(), g.user.getUserId());

        // Now a WeChat account, no longer a guest: the server refuses with 10005.
        weChatReplies("wx-code-3");
        GameHost.await(() -> "该第三方账户已经注册过游戏，无法使用该账户绑定。".equals(toast()));
        // The refused second bind adds no result.
        assertEquals(2, g.results); // the guest login and the bind, nothing more
    }

    @Test
    public void qqReplyLogsInAndACancelSaysSo() {
        Activity game = GameHost.init(new Bundle());
        Game g = new Game();
        LoginActivity page = loginPage(game, g);

        click(page, "btn_qq_login");
        // A cancelled result only shows a toast and logs no one in.
        qqReplies(page, Activity.RESULT_CANCELED, null);
        assertEquals("Login cancelled.", toast());

        click(page, "btn_qq_login");
        qqReplies(page, 11101, "qq-open-1");
        GameHost.await(() -> g.user != null);
        assertEquals("0", g.code);
        assertEquals("QQ", g.user.getLoginSource());
    }

    @Test
    public void qqReplyBindsTheGuestAfterTheBindPageAsked() {
        Activity game = GameHost.init(new Bundle());
        Game g = new Game();
        UserSession guest = guest(game, g);
        BindGuestActivity bind = bindPage(game, new int[1]);

        click(bind, "qq_bind");
        // The reply goes to the bind page, which asked, and the bind keeps the guest's user id.
        qqReplies(bind, 11101, "qq-open-2");
        GameHost.await(() -> g.user != null);
        assertEquals("QQ", g.user.getLoginSource());
        assertEquals(guest.getUserId(), g.user.getUserId());
    }

    @Test
    public void tapTapLoginAndItsCancelAndError() {
        Bundle meta = new Bundle();
        meta.putString("taptap_client_id", "tap-client");
        meta.putBoolean("taptap_login", true);
        Activity game = GameHost.init(meta);
        Game g = new Game();
        LoginActivity page = loginPage(game, g);

        // With no outcome set on TapLoginHelper, the click reports a cancel. After fail, the toast
        // appends the given reason. After authorize, the click logs in.
        click(page, "btn_taptap_login");
        assertEquals("Login cancelled.", toast());
        TapLoginHelper.fail("denied");
        click(page, "btn_taptap_login");
        assertEquals("Login failed.denied", toast());
        assertNull(g.user);

        TapLoginHelper.authorize(new AccessToken("tap-token", "tap-mac"));
        click(page, "btn_taptap_login");
        GameHost.await(() -> g.user != null);
        assertEquals("0", g.code);
        assertEquals("TapTap", g.user.getLoginSource());

        // TapTap's success callback, called as TapTap calls it (later, outside the button's click):
        // a gateway's plain-text reply, then no server at all, reach the game as failures.
        StandInServer.answerNext("/game-sdk/api/v1/login", 502, "Bad Gateway");
        SdkManager.getInstance().getTaptapService().loginWithPassword("tap-token", "tap-mac");
        GameHost.await(() -> g.code.startsWith("4:"));
        // With the server stopped, the connection error reaches onFailure. The server is started
        // again afterwards, and results stays at the one successful login.
        StandInServer.stop();
        SdkManager.getInstance().getTaptapService().loginWithPassword("tap-token", "tap-mac");
        GameHost.await(() -> g.code.contains("ConnectException"));
        StandInServer.start();
        assertEquals(1, g.results);
    }

    @Test
    public void bindPageClosesFollowsTheSettingsAndBindsAPhone() {
        Bundle meta = new Bundle();
        meta.putBoolean("wx_login", false);
        Activity game = GameHost.init(meta);
        Game g = new Game();
        UserSession guest = guest(game, g);
        int[] completed = new int[1];

        BindGuestActivity bind = bindPage(game, completed);
        // wx_login is off, so the WeChat bind row gets zero weight while the QQ row keeps its
        // share.
        assertEquals(0f, ((LinearLayout.LayoutParams) bind.findViewById(id("wechat_bind_layout")).getLayoutParams()).weight, 0f);
        assertNotEquals(0f, ((LinearLayout.LayoutParams) bind.findViewById(id("qq_bind_layout")).getLayoutParams()).weight, 0f);
        click(bind, "close");
        // Both close and confirm run the completion callback, so completed reaches 2.
        click(bindPage(game, completed), "confirm");
        assertEquals(2, completed[0]);

        BindGuestActivity phoneBind = bindPage(game, completed);
        click(phoneBind, "phone_bind");
        GuestPhoneRegisterActivity reg = next(game, GuestPhoneRegisterActivity.class);
        String phone = "13800138000";
        ((TextView) reg.findViewById(id("guest_uet_phone_account"))).setText(phone);
        ((TextView) reg.findViewById(id("guest_uet_phone_password_ensure"))).setText("secret123");
        ((TextView) reg.findViewById(id("guest_uet_phone_password"))).setText("000000");
        // Going by what is typed, guest_uet_phone_password takes the verification code and
        // guest_uet_phone_password_ensure the password. Registering before a code was requested
        // only shows a toast.
        click(reg, "guest_btn_phone_register");
        assertEquals("请先获取验证码", toast());

        reg.findViewById(id("guest_tv_verification_code_timer")).performClick();
        // Clicking the timer view asks the server for a code, and the test waits until the server
        // has recorded it.
        GameHost.await(() -> StandInServer.lastVerifyCode(phone) != null);
        ((TextView) reg.findViewById(id("guest_uet_phone_password"))).setText(StandInServer.lastVerifyCode(phone));
        View agreement = reg.findViewById(id("guest_agreement_checkbox"));
        agreement.performClick(); // the player unticks it
        click(reg, "guest_btn_phone_register");
        assertEquals("注册前先同意《用户注册许可使用协议》", toast());
        // Ticking it again lets the next register go through.
        agreement.performClick();
        click(reg, "guest_btn_phone_register");
        GameHost.await(() -> g.user != null);
        assertEquals("Simba", g.user.getLoginSource());
        // The phone bind keeps the guest's user id and closes both pages.
        assertEquals(guest.getUserId(), g.user.getUserId());
        assertTrue(reg.isFinishing() && phoneBind.isFinishing());
    }
}
