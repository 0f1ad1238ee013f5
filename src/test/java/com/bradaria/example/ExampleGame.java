/*
 * Plays one SDK session in order on Robolectric. Each step sets printer.job, calls one SdkApi
 * method and works the screens that call opens. Where a later step needs the outcome, it waits
 * through GameHost.await on Printer's state. next() takes each screen from the application's
 * record of started intents, so it must follow the call or tap that started that screen. Views are
 * found by resource name, and the SMS code is read from StandInServer. Later steps depend on
 * earlier ones: the session stored at login supplies the user id and refresh token used
 * afterwards.
 */
package com.bradaria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.GameHost;
import com.bradaria.newsdkplay.callback.OnAntiAddictionListener;
import com.bradaria.newsdkplay.callback.OnDataListener;
import com.bradaria.newsdkplay.callback.OnLoginListener;
import com.bradaria.newsdkplay.callback.OnPayListener;
import com.bradaria.newsdkplay.callback.OnResultListener;
import com.bradaria.newsdkplay.callback.OnShareListener;
import com.bradaria.newsdkplay.callback.OnStatusListener;
import com.bradaria.newsdkplay.callback.SdkApi;
import com.bradaria.newsdkplay.callback.SdkConfig;
import com.bradaria.newsdkplay.callback.SdkHolder;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.HolidayResult;
import com.bradaria.newsdkplay.core.PayResult;
import com.bradaria.newsdkplay.core.TokenResult;
import com.bradaria.newsdkplay.core.UserSession;
import com.bradaria.newsdkplay.session.SessionInfo;
import com.bradaria.sdkplay.util.ResourceUtil;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The example game, the host's part: it starts the stand-in servers, calls the SDK's jobs in a
 * game's order and prints what each listener received. Where a job opens a screen it does what a
 * player does there. Run it with: mvn -B test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * One object is handed to every SDK call, so its done set and session outlive the step that
     * filled them.
     */
    private final Printer printer = new Printer();

    @Test
    public void play() {
        String host = StandInServer.start();
        Activity game = GameHost.start(new Bundle());
        SdkApi sdk = SdkHolder.getSdk();

        // All four host arguments take the same base URL, since StandInServer answers every path
        // on one port and routes by path alone.
        sdk.antiAddiction(game, new SdkConfig(host, host, host, host, true));
        System.out.println("init: initialised=" + SdkManager.getInstance().getInitService().isSdkInit());

        printer.job = "consent";
        sdk.pay(game, printer);
        // getLatestDialog is read at once with no wait, so this relies on sdk.pay having shown its
        // dialog before returning; otherwise there is no dialog to tap.
        ShadowDialog.getLatestDialog().findViewById(id("ok_btn")).performClick();

        // Login: no stored account, so the login page opens; the player registers with a phone.
        printer.job = "login";
        sdk.share(game, printer);
        // Each next() removes one started intent, so the login screen must be taken before the
        // register screen it leads to.
        Activity login = next();
        click(login, "privacy_policy_agreement_checkbox");
        click(login, "phone_register");
        Activity register = next();
        // Fits the server's phone rule ^1[3-9]\d{9}$: a 1, then a 3, then nine more digits, eleven
        // in all.
        String phone = "13800138000";
        type(register, "uet_phone_account", phone);
        click(register, "tv_verification_code_timer");
        // lastVerifyCode gives null until the server has stored a code for this phone, so this
        // read must come after the timer tap and after its request has reached the server.
        type(register, "uet_phone_password", StandInServer.lastVerifyCode(phone)); // the SMS
        // Nine characters, inside the 7 to 20 that checkPhoneAndPassword accepts.
        type(register, "uet_phone_password_ensure", "secret123");
        click(register, "btn_phone_register");
        // Waits on session rather than on printed("login"), because the stored UserSession is what
        // the following steps read.
        GameHost.await(() -> printer.session != null);
        UserSession session = printer.session;

        printer.job = "holiday";
        // No wait follows this job or the next one, so a callback that arrives after printer.job
        // changes is printed under the later name.
        sdk.setListener(printer);

        printer.job = "token refresh";
        sdk.queryData(session.getSdkRefreshToken(), printer);

        // Old real-name check: not yet authed, so the notice and the real-name page; the player types.
        printer.job = "real-name (old)";
        sdk.checkStatus(game, session.getUserId(), printer);
        // isShowing keeps a dialog that is no longer shown, which getLatestDialog can still
        // return, from ending the wait early.
        GameHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(id("confirm_btn")).performClick();
        Activity realName = next();
        type(realName, "bradaria_realname", "Zhang San");
        // Passes birthOf's MOD 11-2 check: the weighted sum of the first 17 digits is 170, 170 mod
        // 11 is 5, and position 5 of "10X98765432" is 7, the last digit. Its birth digits also
        // make the holder an adult under the server clock, so limit() sets no minor's cap at the
        // pay step.
        type(realName, "bradaria_idnumber", "110105199003070017");
        click(realName, "btn_addiction_ensure");
        // printed turns true on any callback under this name, failure or cancel included, so the
        // wait ends either way.
        GameHost.await(() -> printer.printed("real-name (old)"));

        // New real-name check: this service has no record yet, so its real-name page opens.
        printer.job = "real-name (new)";
        sdk.requestPay(game, session.getUserId(), printer);
        // No wait comes before next(), so this relies on requestPay starting its real-name screen
        // before it returns.
        Activity realNameNew = next();
        type(realNameNew, "bradaria_realname", "Zhang San");
        type(realNameNew, "bradaria_idnumber", "110105199003070017");
        click(realNameNew, "btn_addiction_ensure");
        GameHost.await(() -> printer.printed("real-name (new)"));

        // Pay: the operator's catalogue has the product; the player picks Alipay (no Alipay app here).
        printer.job = "pay";
        // Added before the order, because the server answers code -20001 for a product its
        // catalogue lacks; the price is in yuan.
        StandInServer.addProduct("gem-pack", "Gem pack", "6.00");
        SessionInfo order = new SessionInfo();
        order.setUserId("gem-pack");
        order.setUserAge(2);
        order.setToken("cp-order-1");
        sdk.openWebView(game, order, printer);
        Activity pay = next();
        System.out.println("pay: screen shows " + text(pay, "itemName") + " " + text(pay, "pay_cost"));
        click(pay, "alipayBtn");
        // The screen with payFinishBtn starts only after the order's round trip, hence the wait;
        // peek leaves the intent queued for the next() below to take.
        GameHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        click(next(), "payFinishBtn");
        GameHost.await(() -> printer.printed("pay"));
    }

    private static int id(String name) {
        // Views are addressed by name through ResourceUtil, resolved against the Robolectric
        // application, rather than by compiled id constants.
        return ResourceUtil.getId(RuntimeEnvironment.getApplication(), name);
    }

    /** The screen the SDK opened last, started as Android would. */
    @SuppressWarnings("unchecked")
    private static Activity next() {
        // Removes the intent from the record, so each call yields a different screen; a screen
        // must have been started before this call.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible,
            // with the intent that started it, as a launch would.
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A started class that cannot be loaded ends the run as a test failure.
            throw new AssertionError(e);
        }
    }

    /** A player's tap: the screens drop taps that come within 500 ms of the last one. */
    private static void click(Activity screen, String view) {
        try {
            // Sleeping before every tap keeps any two taps at least 500 ms apart, the first tap on
            // a screen included; the eight taps in play() add about 4 s.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        screen.findViewById(id(view)).performClick();
    }

    /**
     * Typing needs no pause, as only taps are dropped when too close together; the view must be an
     * EditText or the cast fails.
     */
    private static void type(Activity screen, String view, String text) {
        ((EditText) screen.findViewById(id(view))).setText(text);
    }

    /**
     * The view must be a TextView; its shown text is returned for printing.
     */
    private static String text(Activity screen, String view) {
        return ((TextView) screen.findViewById(id(view))).getText().toString();
    }

    /** Prints what each listener call received, under the job that is running. */
    private static final class Printer implements OnResultListener, OnLoginListener, OnStatusListener,
            OnDataListener, OnAntiAddictionListener, OnPayListener, OnShareListener {
        /**
         * Set by play() before each job; a callback is filed under whatever value this holds when
         * the callback runs.
         */
        String job;
        /**
         * Filled only by the onResult that takes a UserSession; stays null until a login answers.
         */
        UserSession session;
        /**
         * Job names that have printed at least once. The set is never cleared, so a reused job
         * name would count as done at once.
         */
        private final Set<String> done = new HashSet<>();

        boolean printed(String name) {
            return done.contains(name);
        }

        private void print(String call) {
            done.add(job);
            System.out.println(job + ": " + call);
        }

        public void onSuccess() { print("onSuccess()"); }
        public void onCancel() { print("onCancel()"); }
        public void onStart() { print("onStart()"); }
        public void onResult(String message, UserSession user) {
            // Stored before printing, so play()'s wait on session ends as soon as this runs.
            session = user;
            print("onResult(" + message + ", user " + user.getUserId() + " via " + user.getLoginSource() + ")");
        }
        public void onFailure(String code, String message) { print("onFailure(" + code + ", " + message + ")"); }
        public void onStatus(HolidayResult result) { print("onStatus(is_legal=" + result.isLegal() + ")"); }
        public void onMessage(String message, String data) { print("onMessage(" + message + ", " + data + ")"); }
        public void onData(TokenResult tokens) { print("onData(new refresh token " + tokens.getRefreshToken() + ")"); }
        public void onResult(String code, String message) { print("onResult(" + code + ", " + message + ")"); }
        public void onStatusChanged(boolean forced, int age) { print("onStatusChanged(forced=" + forced + ", age=" + age + ")"); }
        public void onProgress(int age) { print("onProgress(age=" + age + ")"); }
        public void onSuccess(String code, String message) { print("onSuccess(" + code + ", " + message + ")"); }
        public void onFinish(String code, String message, PayResult result) {
            print("onFinish(" + code + ", " + message + ", order " + result.getOrderId() + ")");
        }
    }
}
