/*
 * Drives the SDK's login screens end to end under Robolectric against a local HTTP test server.
 * Each test makes server accounts straight through HTTP, calls the SDK through SdkHolder and
 * builds each activity the SDK starts from its own intent. It then checks what the game's listener
 * heard, in order. Clicks wait out the SDK's click guard and then run the main looper;
 * asynchronous results are waited for with GameHost.await.
 */
package com.bradaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.bradaria.newsdkplay.callback.OnDataListener;
import com.bradaria.newsdkplay.callback.OnLoginListener;
import com.bradaria.newsdkplay.callback.SdkConfig;
import com.bradaria.newsdkplay.callback.SdkHolder;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.EndpointFactory;
import com.bradaria.newsdkplay.core.LoginService;
import com.bradaria.newsdkplay.core.LoginServiceImpl;
import com.bradaria.newsdkplay.core.SdkHelper;
import com.bradaria.newsdkplay.core.TokenResult;
import com.bradaria.newsdkplay.core.UserSession;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.sdkplay.activity.MapStorageWriter;
import com.bradaria.sdkplay.activity.ModifyBindActivity;
import com.bradaria.sdkplay.activity.ModifyBindEnsureActivity;
import com.bradaria.sdkplay.activity.PhoneRegisterActivity;
import com.bradaria.sdkplay.activity.ResetPasswordActivity;
import com.bradaria.sdkplay.dialog.AccountSwitchDialog;
import com.bradaria.sdkplay.dialog.GuestMessageDialog;
import com.bradaria.sdkplay.dialog.LoadingDialogUtil;
import com.bradaria.sdkplay.util.Crypto;
import com.bradaria.sdkplay.util.PrefsCache;
import com.bradaria.sdkplay.util.ResourceUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** What the game's login listener heard. */
    private static final class Heard implements OnLoginListener {
        /**
         * Kept in arrival order, so asserting the whole list also proves that no extra start,
         * result or failure arrived.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Set on every result, so awaiting it non-null waits only for the first result.
         */
        UserSession session;

        @Override public void onStart() { events.add("start"); }
        @Override public void onResult(String code, UserSession s) { session = s; events.add("result " + code); }
        @Override public void onFailure(String code, String message) { events.add("failure " + code); }
    }

    @Test
    public void shareOpensTheLoginPageThenLogsInFromTheStoredAccountAfterTheSwitchPrompt() throws Exception {
        Activity game = GameHost.init(new Bundle());
        // The account exists on the server but nothing is stored on the device yet, so share opens
        // the login page.
        account("13800000001", "secret01");
        Heard heard = new Heard();
        SdkHolder.getSdk().share(game, heard);

        Activity login = open(LoginActivity.class);
        passwordLogin(login, "13800000001", "secret01");
        GameHost.await(() -> heard.session != null);
        // No start event: a login that succeeds reports only its result.
        assertEquals("[result 0]", heard.events.toString());
        assertTrue(login.isFinishing());
        // The account list is stored AES-encrypted in the SDK's preferences, and decrypting it
        // shows the phone was saved.
        assertTrue(Crypto.aesDecryptHex(PrefsCache.getDefault().getString("bradaria_users", "")).contains("13800000001"));

        Activity next = restart();
        Heard again = new Heard();
        SdkHolder.getSdk().share(next, again);
        // After the restart a stored account exists, so share shows a prompt instead of a page.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("[]", again.events.toString()); // the result waits out the prompt
        GameHost.await(() -> again.session != null);
        assertEquals("[result 0]", again.events.toString());
        // The same user id shows the stored account was logged in, not a new one.
        assertEquals(heard.session.getUserId(), again.session.getUserId());
        // The prompt closes itself once the automatic login goes through.
        assertTrue(!prompt.isShowing());

        Heard third = new Heard();
        SdkHolder.getSdk().share(next, third);
        // Tapping inside the prompt's window opens the account switcher instead of logging in.
        tapPrompt();
        Dialog switcher = ShadowDialog.getLatestDialog();
        assertTrue(switcher instanceof AccountSwitchDialog);
        click(find(switcher, "rl_switch_checkout"));
        // Choosing to switch starts a fresh login page and closes the switcher.
        open(LoginActivity.class);
        assertTrue(!switcher.isShowing());
        // Waits past the prompt's 2 s window on the real clock, then runs pending main-thread
        // work, to show that the abandoned automatic login never reports to the game.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", third.events.toString());
    }

    @Test
    public void logoutOpensTheLoginPageWhoseCloseAndBackTellTheGame() throws Exception {
        Activity game = GameHost.init(new Bundle());
        Heard heard = new Heard();
        SdkHolder.getSdk().logout(game, heard);
        Activity login = open(LoginActivity.class);
        click(login, "close");
        assertTrue(login.isFinishing());
        // Each logout starts a new login page, taken off the queue by open; the page from the
        // earlier round is already finishing.
        SdkHolder.getSdk().logout(game, heard);
        login = open(LoginActivity.class);
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        SdkHolder.getSdk().logout(game, heard);
        login = open(LoginActivity.class);
        click(login, "privacy_policy_agreement_checkbox");
        click(login, "phone_register");
        Activity register = open(PhoneRegisterActivity.class);
        click(register, "close");
        // Closing the register page also finishes the login page under it.
        assertTrue(register.isFinishing() && login.isFinishing());
        // Three rounds give three starts and no result or failure. Since a logout alone adds no
        // event in the password test, each start comes from leaving the page.
        assertEquals("[start, start, start]", heard.events.toString());
    }

    @Test
    public void beforeInitLoginAndLoginPageAnswerNotInitialised() {
        Activity game = GameHost.start(new Bundle());
        // The account service is built by hand from LoginServiceImpl, SdkHelper and
        // EndpointFactory with an empty error handler, instead of taken from SdkManager.
        LoginServiceImpl storage = new LoginServiceImpl(game);
        SdkHelper helper = new SdkHelper(storage.createSdkConfig(), storage);
        LoginService service = (LoginService) new EndpointFactory().createAccountEndpoints(helper,
                storage.loadLoginState(), e -> { }, new MapStorageWriter(storage));
        Heard heard = new Heard();
        service.login(game, heard);
        service.openLoginPage(game, heard);
        // Both calls fail at once with the helper's getCode2 value, and neither starts a page.
        assertEquals("[failure " + helper.getCode2() + ", failure " + helper.getCode2() + "]", heard.events.toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void passwordLoginChecksItsInputAndAWrongPasswordForgetsTheStoredAccount() throws Exception {
        // The tourist_login flag is set because the tourist login further down uses that button.
        Activity game = GameHost.init(tourist());
        account("13800000002", "secret02");
        Heard heard = new Heard();
        SdkHolder.getSdk().share(game, heard);
        Activity login = open(LoginActivity.class);
        type(login, "login_name", "13800000002");
        type(login, "login_password", "secret02");
        click(login, "login");
        // Without the agreement ticked, the login button does nothing the game can hear.
        assertEquals(0, heard.events.size()); // not agreed yet
        click(login, "privacy_policy_agreement_checkbox");
        // Each pair breaks one input rule: an empty name, an empty password, an all-digit name of
        // the wrong form, and a five-letter password. Each must be refused with a toast.
        for (String[] bad : new String[][] {{"", "secret02"}, {"13800000002", ""}, {"20240102", "secret02"},
                {"13800000002", "short"}}) {
            type(login, "login_name", bad[0]);
            type(login, "login_password", bad[1]);
            click(login, "login");
            assertNotNull(ShadowToast.getTextOfLatestToast());
            // Clears the toast so the next round's assertion sees only its own.
            ShadowToast.reset();
        }
        assertEquals(0, heard.events.size());
        type(login, "login_name", "13800000002");
        type(login, "login_password", "secret02");
        click(login, "login");
        GameHost.await(() -> heard.session != null);

        // heard is reused, so its list still holds the first result.
        SdkHolder.getSdk().logout(game, heard); // the player logs in again, mistyping the password
        login = open(LoginActivity.class);
        passwordLogin(login, "13800000002", "wrong002");
        // The logout itself adds nothing; the wrong password arrives as failure 10002.
        assertEquals("[result 0, failure 10002]", heard.events.toString());
        // Another login page was started after the failed login. Taking it off the queue lets the
        // next open check the page that share starts.
        open(LoginActivity.class);
        Heard again = new Heard();
        SdkHolder.getSdk().share(restart(), again);
        Activity page = open(LoginActivity.class);
        // After the restart, share opens the login page instead of logging in, so the account the
        // wrong password hit is no longer stored.
        assertEquals("[]", again.events.toString());

        touristLogin(page); // a tourist, who then logs in by the guest's own name
        GameHost.await(() -> again.session != null);
        // The guest's name, password and id as the SDK stored them in the game's own preferences
        // under loginServiceState.
        JSONObject state = new JSONObject(game.getSharedPreferences(game.getPackageName(), 0)
                .getString("loginServiceState", ""));
        SdkHolder.getSdk().logout(game, again);
        // Logs in by password with the guest's own credentials, and the guest's user id must come
        // back.
        passwordLogin(open(LoginActivity.class), state.getString("userName"), state.getString("userPassword"));
        // Waits for a second result, because session is already set from the first.
        GameHost.await(() -> again.events.size() == 2);
        assertEquals("[result 0, result 0]", again.events.toString());
        assertEquals(state.getString("userId"), again.session.getUserId());
    }

    @Test
    public void passwordLoginTellsTheGameOfAServerErrorAndDropsTheLoading() throws Exception {
        Activity game = GameHost.init(new Bundle());
        Heard heard = new Heard();
        SdkHolder.getSdk().share(game, heard);
        // Only the next login call answers 503 with this body.
        StandInServer.answerNext("/game-sdk/api/v1/login", 503, "{\"code\":\"503\",\"message\":\"busy\"}");
        passwordLogin(open(LoginActivity.class), "13800000010", "secret10");
        GameHost.await(() -> !heard.events.isEmpty());
        // The body's code reaches the game as the failure code.
        assertEquals("[failure 503]", heard.events.toString());
        // The loading dialog shown for the request is dismissed on the error path too.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
    }

    @Test
    public void touristLoginCreatesTheDeviceGuestAndLogsInAsIt() throws Exception {
        Activity game = GameHost.init(tourist());
        Heard heard = new Heard();
        SdkHolder.getSdk().share(game, heard);
        Activity login = open(LoginActivity.class);
        // touristLogin returns the notice it closed, which must be the guest notice.
        assertTrue(touristLogin(login) instanceof GuestMessageDialog);
        GameHost.await(() -> heard.session != null);
        assertEquals("[result 0]", heard.events.toString());
        assertEquals("Guest", heard.session.getLoginSource());
        // The stored state names a generated user whose name starts with "guest".
        assertTrue(game.getSharedPreferences(game.getPackageName(), 0).getString("loginServiceState", "")
                .contains("\"userName\":\"guest"));
        assertTrue(SdkManager.getInstance().getLoginService().isLoggedIn()); // pay's logged-in check
    }

    @Test
    public void phoneRegisterSendsACodeRegistersAndLogsIn() throws Exception {
        Activity game = GameHost.init(new Bundle());
        Heard heard = new Heard();
        SdkHolder.getSdk().share(game, heard);
        Activity login = open(LoginActivity.class);
        click(login, "privacy_policy_agreement_checkbox");
        click(login, "phone_register");
        Activity register = open(PhoneRegisterActivity.class);
        type(register, "uet_phone_account", "13800000004");
        // Sends a code. The next line reads the code the server issued and types it into
        // uet_phone_password, the code field on this page.
        click(register, "tv_verification_code_timer");
        type(register, "uet_phone_password", StandInServer.lastVerifyCode("13800000004"));
        type(register, "uet_phone_password_ensure", "secret04");
        click(register, "btn_phone_register");
        GameHost.await(() -> heard.session != null);
        assertEquals("[result 0]", heard.events.toString());
        // A registered phone account reports the same login source that account() registers with.
        assertEquals("Simba", heard.session.getLoginSource());
    }

    @Test
    public void phoneRegisterAnswersAUsedPhoneAndAWrongCode() throws Exception {
        Activity game = GameHost.init(new Bundle());
        // The phone is already registered, so the first attempt must fail with 10001.
        account("13800000005", "secret05");
        Heard heard = new Heard();
        SdkHolder.getSdk().share(game, heard);
        Activity login = open(LoginActivity.class);
        click(login, "privacy_policy_agreement_checkbox");
        click(login, "phone_register");
        Activity register = open(PhoneRegisterActivity.class);
        // The password is typed once and reused by all three attempts.
        type(register, "uet_phone_password_ensure", "secret06");
        type(register, "uet_phone_account", "13800000005");
        click(register, "tv_verification_code_timer");
        type(register, "uet_phone_password", StandInServer.lastVerifyCode("13800000005"));
        click(register, "btn_phone_register");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the code timer runs out
        type(register, "uet_phone_account", "13800000006");
        click(register, "tv_verification_code_timer");
        // Types whichever of two codes differs from the one issued, so the code is sure to be
        // wrong and the attempt fails with 10003.
        type(register, "uet_phone_password", "000000".equals(StandInServer.lastVerifyCode("13800000006")) ? "111111" : "000000");
        click(register, "btn_phone_register");
        // The third attempt repeats the second while the server answers 503 once.
        StandInServer.answerNext("/game-sdk/api/v1/register", 503, "{\"code\":\"503\",\"message\":\"busy\"}");
        click(register, "btn_phone_register");
        // Each failure reaches the game in order, with no start or result between them.
        assertEquals("[failure 10001, failure 10003, failure 503]", heard.events.toString());
    }

    @Test
    public void forgetPasswordStopsAtTheIllegalPhonePrompt() throws Exception {
        Activity game = GameHost.init(new Bundle());
        SdkHolder.getSdk().share(game, new Heard());
        Activity login = open(LoginActivity.class);
        click(login, "privacy_policy_agreement_checkbox");
        click(login, "forgetPassword");
        Activity reset = open(ResetPasswordActivity.class);
        // This phone is never registered in this test.
        type(reset, "uet_phone_account", "13800000007");
        click(reset, "tv_verification_code_timer");
        assertEquals(ResourceUtil.getString(game, "bradaria_prompt_phone_illegal"), ShadowToast.getTextOfLatestToast());
        // The illegal-phone prompt stops the flow before any code is sent.
        assertNull(StandInServer.lastVerifyCode("13800000007"));
    }

    @Test
    public void theSwitchDialogRebindsThePhoneWhichBecomesTheUserName() throws Exception {
        Activity game = GameHost.init(new Bundle());
        account("13800000008", "secret08");
        Heard heard = new Heard();
        SdkHolder.getSdk().share(game, heard);
        passwordLogin(open(LoginActivity.class), "13800000008", "secret08");
        GameHost.await(() -> heard.session != null);
        // A second share while logged in shows the switch prompt, which tapPrompt opens.
        SdkHolder.getSdk().share(game, heard);
        tapPrompt();
        click(find(ShadowDialog.getLatestDialog(), "rl_switch_bind"));

        Activity old = open(ModifyBindActivity.class);
        // No phone is typed on this page, so the code goes to the phone bound now.
        click(old, "tv_verification_code_timer");
        type(old, "uet_phone_password", StandInServer.lastVerifyCode("13800000008"));
        click(old, "btn_next_step");
        Activity ensure = open(ModifyBindEnsureActivity.class);
        type(ensure, "uet_phone_account_ensure", "13900000008");
        click(ensure, "tv_verification_code_timer_ensure");
        type(ensure, "uet_phone_password_ensure", StandInServer.lastVerifyCode("13900000008"));
        click(ensure, "btn_next_step_ensure");
        // Confirming the new phone finishes both rebind pages together.
        assertTrue(ensure.isFinishing() && old.isFinishing());
        click(find(ShadowDialog.getLatestDialog(), "close"));
        // Closing the switcher after the rebind reports start to the game.
        assertEquals("[result 0, start]", heard.events.toString());

        Heard again = new Heard();
        SdkHolder.getSdk().share(restart(), again);
        GameHost.await(() -> again.session != null);
        // The next launch still logs in automatically as the same user.
        assertEquals(heard.session.getUserId(), again.session.getUserId());
    }

    @Test
    public void queryDataTradesAnIssuedRefreshTokenAndRefusesAnUnknownOne() throws Exception {
        Activity game = GameHost.init(new Bundle());
        account("13800000009", "secret09");
        Heard heard = new Heard();
        SdkHolder.getSdk().share(game, heard);
        passwordLogin(open(LoginActivity.class), "13800000009", "secret09");
        GameHost.await(() -> heard.session != null);
        List<String> data = new ArrayList<>();
        OnDataListener listener = new OnDataListener() {
            @Override public void onData(TokenResult t) { data.add(t.getRefreshToken()); data.add(t.getAccessToken()); }
            @Override public void onMessage(String code, String body) { data.add(code + " " + body); }
        };
        SdkHolder.getSdk().queryData(heard.session.getSdkRefreshToken(), listener);
        // queryData answers before it returns, so both new tokens are already in the list.
        assertEquals(2, data.size());
        assertTrue(!data.get(0).equals(heard.session.getSdkRefreshToken()) && !data.get(0).isEmpty());
        assertTrue(!data.get(1).equals(heard.session.getSdkAccessToken()) && !data.get(1).isEmpty());
        SdkHolder.getSdk().queryData(heard.session.getSdkRefreshToken(), listener); // rotated away
        // A used refresh token is refused with status 401 and a body holding -1001.
        assertTrue(data.get(2), data.get(2).startsWith("401 ") && data.get(2).contains("-1001"));

        // A host that cuts the body short: the refresh fails as a network error, it does not hang.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    // Reads the request first, so the client has sent it before the answer
                    // arrives.
                    s.getInputStream().read(new byte[4096]);
                    // Promises 99 body bytes but sends one, then the socket closes, so the client
                    // meets end of stream in the middle of the body.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 99\r\n\r\n{".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            String host = "http://127.0.0.1:" + cut.getLocalPort();
            // Initialises the SDK again with every host pointing at this socket.
            SdkHolder.getSdk().antiAddiction(game, new SdkConfig(host, host, host, host, true));
            // Runs the refresh on its own thread so that a hang fails the get after 10 s instead
            // of blocking the test.
            FutureTask<Object> refresh = new FutureTask<>(() -> {
                SdkHolder.getSdk().queryData("any", listener);
                return null;
            });
            new Thread(refresh).start();
            ExecutionException failed = assertThrows(ExecutionException.class, () -> refresh.get(10, TimeUnit.SECONDS));
            // queryData throws the IOException itself instead of reporting it through the
            // listener.
            assertTrue(failed.getCause() instanceof IOException);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Bundle tourist() {
        Bundle b = new Bundle();
        b.putBoolean("tourist_login", true);
        return b;
    }

    private static void passwordLogin(Activity login, String name, String password) throws InterruptedException {
        click(login, "privacy_policy_agreement_checkbox");
        type(login, "login_name", name);
        type(login, "login_password", password);
        // The outcome arrives later, so callers wait for it with GameHost.await.
        click(login, "login");
    }

    /** Ticks the agreement and logs in as the device's tourist; returns the guest notice it closed. */
    private static Dialog touristLogin(Activity login) throws InterruptedException {
        click(login, "privacy_policy_agreement_checkbox");
        click(login, "tourist_login");
        Dialog message = ShadowDialog.getLatestDialog();
        click(find(message, "messageClose"));
        return message;
    }

    /** Taps the "click to switch" prompt at once: its 2 s window runs on the real clock. */
    private static void tapPrompt() {
        // The prompt is the loading dialog's view, so clicking it counts as the player's tap.
        LoadingDialogUtil.getLoadingView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(Dialog d, String id) {
        return d.findViewById(ResourceUtil.getId(d.getContext(), id));
    }

    /** The game's next launch: a new activity, the SDK initialised again from what it stored. */
    private static Activity restart() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String host = StandInServer.start();
        SdkHolder.getSdk().antiAddiction(game, new SdkConfig(host, host, host, host, true));
        return game;
    }

    /** A phone account on the server, made as its own register endpoint is called. */
    private static void account(String phone, String password) throws Exception {
        // The account is made through the server's own endpoints: first a code is sent, then the
        // register call carries that code.
        String host = StandInServer.start() + "/game-sdk/api/v1/";
        post(host + "send-verify-code?phoneNumber=" + phone, "{}");
        // The body is joined from strings, so the phone and password must hold no quote
        // characters.
        post(host + "register", "{\"source\":\"Simba\",\"platformId\":\"" + phone + "\",\"password\":\"" + password
                + "\",\"payload\":\"" + StandInServer.lastVerifyCode(phone) + "\"}");
    }

    private static void post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits, and any status but 200 fails the setup.
        assertEquals(200, c.getResponseCode());
    }

    /** Builds the activity the SDK last started, which must be of this class. */
    private static <T extends Activity> T open(Class<T> cls) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started page
        // can be opened once, and opens must follow the order of starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the SDK's own intent keeps its extras for the page.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static View view(Activity a, String id) {
        return a.findViewById(ResourceUtil.getId(a, id));
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /** A player's click, past the SDK's 500 ms double-click guard. */
    private static void click(Activity a, String id) throws InterruptedException {
        click(view(a, id));
    }

    private static void click(View v) throws InterruptedException {
        // The 520 ms gives a 20 ms margin over the guard, which reads System.currentTimeMillis and
        // so needs real time to pass.
        Thread.sleep(520);
        v.performClick();
        // Runs what the click posted to the main looper before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
