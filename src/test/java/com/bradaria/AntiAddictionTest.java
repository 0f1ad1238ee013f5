/*
 * Drives the SDK's minor-protection flows end to end under Robolectric against StandInServer. A
 * player is logged in, then the game's checkStatus, requestPay, setListener and MinorLimiter calls
 * are made, and the test follows the real-name page, the dialogs and the listener calls that
 * result. Each test starts the host with GameHost.init and sets the server's clock, holiday and
 * real-name state before acting. It reads every answer through one Calls recorder whose list keeps
 * the order of callbacks. Server replies arrive on other threads, so results are awaited with
 * GameHost.await, while timed work such as heartbeats and the minute re-check is moved on by
 * idling the main looper.
 */
package com.bradaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.bradaria.net.HttpHelper;
import com.bradaria.newsdkplay.callback.OnAntiAddictionListener;
import com.bradaria.newsdkplay.callback.OnLoginListener;
import com.bradaria.newsdkplay.callback.OnPayListener;
import com.bradaria.newsdkplay.callback.OnStatusListener;
import com.bradaria.newsdkplay.callback.SdkHolder;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.limit.MinorLimiter;
import com.bradaria.newsdkplay.callback.SdkConfig;
import com.bradaria.newsdkplay.core.AntiAddictionService;
import com.bradaria.newsdkplay.core.AntiAddictionNewService;
import com.bradaria.newsdkplay.core.EndpointFactory;
import com.bradaria.newsdkplay.core.HolidayResult;
import com.bradaria.newsdkplay.core.LoginService;
import com.bradaria.newsdkplay.core.LoginServiceImpl;
import com.bradaria.newsdkplay.core.SdkHelper;
import com.bradaria.newsdkplay.core.UserSession;
import com.bradaria.sdkplay.activity.RealnameAuthActivity;
import com.bradaria.sdkplay.dialog.AntiAddictionDialog;
import com.bradaria.sdkplay.dialog.GuestMessageDialog;
import com.bradaria.sdkplay.net.ResultCallback;
import com.bradaria.ui.dialog.MessageDialog;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    /**
     * The one phone number every test registers; the verification code sent to it is read back
     * from StandInServer.
     */
    private static final String PHONE = "13800138000";

    /** What the game's listeners were told, in order. */
    private static final class Calls implements OnAntiAddictionListener, OnPayListener, OnStatusListener {
        final List<String> got = new ArrayList<>();
        public void onStart() { got.add("start"); }
        public void onResult(String code, String message) { got.add("result " + code + " " + message); }
        public void onStatusChanged(boolean forced, int age) { got.add("status " + forced + " " + age); }
        public void onProgress(int age) { got.add("progress " + age); }
        public void onStatus(HolidayResult r) { got.add("holiday " + r.isLegal()); }
        public void onMessage(String code, String data) { got.add("message " + code); }
        String last() { return got.isEmpty() ? null : got.get(got.size() - 1); }
    }

    @After
    public void closeDialogs() {
        // Dismisses every dialog still shown when a test ends, iterating a copy so that dismissals
        // can't disturb the list being looped over.
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            d.dismiss(); // never through a button: a blocking MessageDialog's button exits
        }
    }

    /** Sets the game's login listener (opening the login page); the session it is handed lands in [0]. */
    private static UserSession[] awaitLogin(Activity game) {
        // A one-element array, because the anonymous listener can only write through a final
        // reference; it stays null until onResult runs.
        UserSession[] session = new UserSession[1];
        // logout takes the game's login listener and opens the login page; any failure reported to
        // that listener fails the test at once.
        SdkHolder.getSdk().logout(game, new OnLoginListener() {
            public void onStart() { }
            public void onResult(String code, UserSession s) { session[0] = s; }
            public void onFailure(String code, String message) { throw new AssertionError(code + " " + message); }
        });
        // Consumes the login page's intent so that the next getNextStartedActivity call, in
        // openRealNamePage, sees the real-name page instead.
        shadowOf(game).getNextStartedActivity(); // the login page
        return session;
    }

    /** Registers and logs in through LoginService with the code the stand-in "sent"; returns the userId. */
    private static String login(Activity game) {
        UserSession[] session = awaitLogin(game);
        LoginService accounts = SdkManager.getInstance().getLoginService();
        // Asks the server to send a code to PHONE; an error or an empty answer fails the test.
        accounts.sendVerifyCode(PHONE, new ResultCallback<Object>() {
            public void onSuccess(Object r) { }
            public void onError(String code, String message) { throw new AssertionError(code); }
            public void onEmpty() { throw new AssertionError("no answer"); }
        });
        // Registers with the code StandInServer recorded for this phone; the session then reaches
        // the listener set in awaitLogin, which the await below polls for.
        accounts.register(PHONE, "secret123", StandInServer.lastVerifyCode(PHONE));
        GameHost.await(() -> session[0] != null);
        return session[0].getUserId();
    }

    /** A PRC id number (valid check character) for this birth date. */
    private static String idFor(LocalDate birth) {
        // Seventeen digits: a fixed leading part, the birth date as yyyyMMdd (LocalDate.toString
        // gives yyyy-MM-dd and the dashes are dropped), then a fixed sequence part.
        String head = "110101" + birth.toString().replace("-", "") + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // The weighted digit sum mod 11 picks the check character; for 1990-03-01 the head is
        // 11010119900301123, the sum is 144, 144 % 11 = 1, so the id ends in '0'.
        for (int i = 0; i < 17; i++) sum += (head.charAt(i) - '0') * w[i];
        return head + "10X98765432".charAt(sum % 11);
    }

    /** Epoch millis of a local date-time on the device's clock zone, as the limiter reads it. */
    private static long at(int year, int month, int day, int hour, int minute) {
        // Calendar.getInstance uses the default zone; clear() zeroes seconds and milliseconds, and
        // month is shifted because Calendar months start at 0, so at(2025, 6, 4, 10, 0) is 4 June
        // 2025 10:00:00.000.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    private static RealnameAuthActivity openRealNamePage(Activity game, String userId) {
        // Takes the next activity the game started, which must be the real-name page for this
        // user, so any earlier intents must already have been consumed.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(RealnameAuthActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(userId, intent.getStringExtra("user_id"));
        // Builds the page from that same intent, so it sees the user_id extra, and runs it through
        // setup.
        return Robolectric.buildActivity(RealnameAuthActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields and presses the page's confirm button; each call waits over half a second
     * inside click.
     */
    private static void submit(Activity page, String name, String idNumber) throws InterruptedException {
        ((EditText) page.findViewById(id("bradaria_realname"))).setText(name);
        ((EditText) page.findViewById(id("bradaria_idnumber"))).setText(idNumber);
        click(page, "btn_addiction_ensure");
    }

    private static void click(Activity page, String name) throws InterruptedException {
        Thread.sleep(550); // the SDK drops a click within 500 ms of the last one
        page.findViewById(id(name)).performClick();
    }

    /**
     * Resolves a view id by name in the app's package; getIdentifier returns 0 for an unknown
     * name, so the lookup then finds no view.
     */
    private static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The text of the MessageDialog on screen, waiting for it; the server answers on other threads. */
    private static String messageShown() {
        // Polls until the newest dialog is a showing MessageDialog; any other dialog on top does
        // not satisfy it.
        GameHost.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(id("tv_aa_msg"))).getText().toString();
    }

    @Test
    public void checkStatusSendsAnUnverifiedPlayerToTheRealNamePageAndReportsAVerifiedOnesAge() throws Exception {
        Activity game = GameHost.init(new Bundle());
        StandInServer.setTime(at(2025, 6, 4, 10, 0)); // a Wednesday morning: minors may not play
        String userId = login(game);
        Calls calls = new Calls();

        // checkStatus first shows an AntiAddictionDialog, and its confirm button is what opens the
        // real-name page.
        SdkHolder.getSdk().checkStatus(game, userId, calls);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof AntiAddictionDialog);
        tips.findViewById(id("confirm_btn")).performClick();
        RealnameAuthActivity page = openRealNamePage(game, userId);

        submit(page, "张三", idFor(LocalDate.of(2010, 1, 15))); // 15 on the server's date
        GameHost.await(() -> calls.last() != null);
        // forced is true because the server demands real-name checks, and a 2010-01-15 birth on
        // 2025-06-04 gives 15; the Wednesday clock then brings up the protection message.
        assertEquals("status true 15", calls.last());
        assertTrue(page.isFinishing());
        assertTrue(messageShown().contains("健康保护时段"));
        ShadowDialog.getLatestDialog().dismiss();

        // With real-name no longer forced, the same verified player is answered with the age and
        // no page is started.
        StandInServer.setRealnameForced(false);
        SdkHolder.getSdk().checkStatus(game, userId, calls);
        assertEquals("status false 15", calls.last());
        assertTrue(messageShown().contains("健康保护时段"));
        assertNull(shadowOf(game).getNextStartedActivity());

        SdkHolder.getSdk().checkStatus(game, "", calls); // no user: the server refuses, with no "obj"
        assertEquals("result 400 Get realnameStatus failed", calls.last());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is gone
    }

    @Test
    public void requestPaySendsANewPlayerToTheRealNamePageThenReportsTheAgeAndKeepsTheHeartbeat() throws Exception {
        Activity game = GameHost.init(new Bundle());
        StandInServer.setTime(at(2025, 6, 4, 10, 0));
        String userId = login(game);
        Calls calls = new Calls();

        SdkHolder.getSdk().requestPay(game, userId, calls); // no record yet
        RealnameAuthActivity page = openRealNamePage(game, userId);
        // Opening the real-name page has already sent one heartbeat for this user.
        assertEquals(1, StandInServer.heartbeatCount(userId));

        // An adult id, so the answer is a progress age rather than a status.
        submit(page, "李四", idFor(LocalDate.of(1990, 3, 1)));
        GameHost.await(() -> calls.last() != null);
        // Status 0: the age from the pi and the server's clock. The stand-in's pi is opaque, so only
        // the clock's part of the age is checked.
        String first = calls.last();
        assertTrue(first, first.startsWith("progress "));
        assertTrue(page.isFinishing());

        SdkHolder.getSdk().requestPay(game, userId, calls); // now verified: status 0 with a pi
        GameHost.await(() -> calls.got.size() == 2);
        assertEquals(first, calls.last());
        assertNull(shadowOf(game).getNextStartedActivity());

        StandInServer.setTime(at(2024, 6, 4, 10, 0)); // a year earlier on the server's clock
        SdkHolder.getSdk().requestPay(game, userId, calls);
        GameHost.await(() -> calls.got.size() == 3);
        // The age follows the server's clock: substring(9) strips "progress " (9 characters), so
        // if the first answer was "progress 35" this expects "progress 34".
        assertEquals("progress " + (Integer.parseInt(first.substring(9)) - 1), calls.last());

        // The event listener records whether any heartbeat request starts on the main looper's
        // thread; the client in HttpHelper.defaultClient is swapped and put back in finally so
        // later requests use the original.
        int beats = StandInServer.heartbeatCount(userId);
        boolean[] onUiThread = new boolean[1];
        OkHttpClient client = HttpHelper.defaultClient;
        HttpHelper.defaultClient = client.newBuilder().eventListener(new EventListener() {
            @Override public void callStart(Call call) { // runs on the thread that sends the request
                onUiThread[0] |= call.request().url().encodedPath().endsWith("/heartbeats")
                        && Looper.myLooper() == Looper.getMainLooper();
            }
        }).build();
        try {
            // One second short of five minutes, so no new heartbeat may have been sent yet.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).minusSeconds(1));
            assertEquals(beats, StandInServer.heartbeatCount(userId));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the server's 5 minutes
            GameHost.await(() -> StandInServer.heartbeatCount(userId) > beats);
        } finally {
            HttpHelper.defaultClient = client;
        }
        // Heartbeats must go out from a thread other than the main one.
        assertFalse(onUiThread[0]);

        StandInServer.answerNext("/api/v1/heartbeats", 503, "{}"); // the next heartbeat fails
        int sent = StandInServer.heartbeatCount(userId);
        // Each poll idles the looper one more minute, so the await ends once a beat after the
        // failed one reaches the server.
        GameHost.await(() -> { // later ones still go
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            return StandInServer.heartbeatCount(userId) > sent;
        });
    }

    @Test
    public void newCheckStatusesAndSubmissionAnswersFollowTheServerAndTheIdNumber() throws Exception {
        Activity game = GameHost.init(new Bundle());
        String userId = login(game);
        Calls calls = new Calls();
        LocalDate today = LocalDate.now(ZoneId.of("GMT+08:00")); // the device's date, as the code reads it
        // With the server holding submissions as pending, the answer's age comes from the id
        // number.
        StandInServer.setRealnamePending(true);

        SdkHolder.getSdk().requestPay(game, userId, calls);
        RealnameAuthActivity page = openRealNamePage(game, userId);
        submit(page, "王五", idFor(today.minusYears(18).plusDays(1))); // 18 tomorrow
        GameHost.await(() -> calls.last() != null);
        assertEquals("progress 17", calls.last()); // submission status 1: the age from the id number
        assertTrue(messageShown().contains("正在实名认证中"));
        assertTrue(page.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        StandInServer.answerNext("/api/notoken/realname/auth/status", 503, "{}"); // the old system is down
        SdkHolder.getSdk().requestPay(game, userId, calls); // check status 1: the same
        // The second requestPay repeats the first answer even though the old status endpoint
        // fails.
        assertEquals(List.of("progress 17", "progress 17"), calls.got);
        assertTrue(messageShown().contains("正在实名认证中"));
        Calls old = new Calls(); // the pending record was also handed to the old system
        // The pending record also counts as verified for the old checkStatus, which reports forced
        // true.
        SdkHolder.getSdk().checkStatus(game, userId, old);
        GameHost.await(() -> old.last() != null);
        assertTrue(old.last(), old.last().startsWith("status true "));

        StandInServer.finishPending(userId, false); // check status 2: back to the real-name page
        SdkHolder.getSdk().requestPay(game, userId, calls);
        page = openRealNamePage(game, userId);
        String adult = idFor(today.minusYears(18)); // 18 today
        submit(page, "王五", adult.substring(0, 17) + (adult.endsWith("0") ? "1" : "0")); // wrong check character
        GameHost.await(() -> calls.last().startsWith("result"));
        // A wrong check character gets status 2 with an empty message, and the page stays open for
        // another try.
        assertEquals("result 2 ", calls.last()); // submission status 2
        assertFalse(page.isFinishing());
        submit(page, "王五", adult);
        GameHost.await(() -> calls.last().startsWith("progress"));
        // A player who turns 18 today is reported as 18.
        assertEquals("progress 18", calls.last());

        Calls stranger = new Calls(); // the game hands in an id that is not the player's
        // The server refuses this submission with code 1010 and a message ending in its own reason
        // text.
        SdkHolder.getSdk().requestPay(game, "20000001", stranger);
        page = openRealNamePage(game, "20000001");
        submit(page, "王五", adult);
        GameHost.await(() -> stranger.last() != null);
        assertTrue(stranger.last(), stranger.last().startsWith("result 1010 ")
                && stranger.last().endsWith("--接口请求方无该接口权限"));
    }

    @Test
    public void realNamePageChecksItsInputAndItsBackAndCloseTellTheGame() throws Exception {
        Activity game = GameHost.init(new Bundle());
        String userId = login(game);
        Calls newCheck = new Calls();
        SdkHolder.getSdk().requestPay(game, userId, newCheck);
        RealnameAuthActivity page = openRealNamePage(game, userId);
        String adult = idFor(LocalDate.of(1990, 3, 1));
        int toasts = ShadowToast.shownToastCount();
        // Empty name, empty id, a one-character name and a 17-character id; the page refuses each
        // by itself, with no toast.
        String[][] refused = {{"", adult}, {"张三", ""}, {"张", adult}, {"张三", adult.substring(1)}};
        for (String[] input : refused) {
            submit(page, input[0], input[1]);
        }
        assertEquals(toasts, ShadowToast.shownToastCount()); // refused on the page: its texts are hidden
        assertFalse(page.isFinishing());
        // back tells the new check's listener only onStart and closes the page.
        click(page, "back");
        assertEquals(List.of("start"), newCheck.got);
        assertTrue(page.isFinishing());

        Calls oldCheck = new Calls();
        SdkHolder.getSdk().checkStatus(game, userId, oldCheck);
        ShadowDialog.getLatestDialog().findViewById(id("confirm_btn")).performClick();
        page = openRealNamePage(game, userId);
        // Here the page's own checks pass and the server refuses the id, its message shown as a
        // toast.
        submit(page, "张三", adult.substring(0, 17) + (adult.charAt(17) == '0' ? "1" : "0")); // old check: refused
        GameHost.await(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("invalid id number", ShadowToast.getTextOfLatestToast()); // the server's message
        assertFalse(page.isFinishing());
        // close likewise tells only onStart; the listener from the earlier requestPay also
        // receives a second start.
        click(page, "close");
        assertEquals(List.of("start"), oldCheck.got);
        assertEquals(List.of("start", "start"), newCheck.got);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aTouristIsReportedAgeZeroAndLimited_andAnUninitialisedHelperSaysSo() throws Exception {
        Activity game = GameHost.init(new Bundle());
        StandInServer.setTime(at(2025, 6, 4, 10, 0));
        UserSession[] session = awaitLogin(game);
        GuestMessageDialog.getInstance(game, "").show(); // the login page's tourist button
        // Closing the guest message logs the player in as a tourist, which the await below waits
        // for.
        ShadowDialog.getLatestDialog().findViewById(id("messageClose")).performClick();
        GameHost.await(() -> session[0] != null);

        Calls calls = new Calls();
        SdkHolder.getSdk().checkStatus(game, session[0].getUserId(), calls);
        // A tourist is not forced and has age 0, but is held to the minor's hours, so the
        // Wednesday clock brings the protection message.
        assertEquals("status false 0", calls.last());
        assertTrue(messageShown().contains("健康保护时段"));
        ShadowDialog.getLatestDialog().dismiss();
        SdkHolder.getSdk().requestPay(game, session[0].getUserId(), calls);
        assertEquals("progress 0", calls.last());
        assertTrue(messageShown().contains("健康保护时段"));

        // SdkManager only builds its services after init succeeded, so a helper whose init never
        // ran is reachable only by building the services on one, as EndpointFactory does.
        LoginServiceImpl storage = new LoginServiceImpl(game);
        // storage supplies the configs; the helper built here never had init run.
        SdkHelper bare = new SdkHelper(storage.createSdkConfig(), storage);
        LoginService accounts = SdkManager.getInstance().getLoginService();
        EndpointFactory factory = new EndpointFactory();
        Calls early = new Calls();
        ((AntiAddictionService) factory.createAntiAddictionEndpoints(storage.createAntiAddictionConfig(), bare, accounts))
                .startRealnameAuth(game, "1", early);
        ((AntiAddictionNewService) factory.createAntiAddictionNewEndpoints(storage.createAntiAddictionNewConfig(), bare, accounts))
                .checkRealNameAuth(game, "1", early);
        // Both the old and the new service answer with result code 2 and the uninitialised
        // message.
        assertEquals(List.of("result 2 SDK没有完成初始化", "result 2 SDK没有完成初始化"), early.got);
    }

    @Test
    public void holidayCheckAnswersWhatTheServerSaysAndReportsAServerError() {
        Activity game = GameHost.init(new Bundle());
        Calls calls = new Calls();
        StandInServer.setHoliday(true);
        // Each setListener call asks the server for the holiday state and reports it through
        // onStatus.
        SdkHolder.getSdk().setListener(calls);
        StandInServer.setHoliday(false);
        SdkHolder.getSdk().setListener(calls);
        assertEquals(List.of("holiday true", "holiday false"), calls.got);

        String host = StandInServer.start(); // a guard host that is not there: the server answers 404
        // Points the SDK at a path the server lacks; the next setListener reports the 404 through
        // onMessage instead of onStatus.
        SdkHolder.getSdk().antiAddiction(game, new SdkConfig(host, host, host + "/gone", host, true));
        SdkHolder.getSdk().setListener(calls);
        assertEquals("message 404", calls.last());
    }

    @Test
    public void minorsPlayOnlyFromEightToNineOnFridaysWeekendsAndHolidays() {
        Activity game = GameHost.init(new Bundle());
        StandInServer.setHoliday(false);
        StandInServer.setTime(at(2025, 6, 6, 20, 15)); // Friday 20:15
        // A 17-year-old at Friday 20:15 has 45 minutes until 21:00.
        new MinorLimiter(game, 17).checkAgeRestriction();
        assertTrue(messageShown().contains("剩余时间45分钟"));
        ShadowDialog.getLatestDialog().dismiss();
        StandInServer.setTime(at(2025, 6, 6, 20, 16));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // the minute re-check
        // Waits until a later re-check is scheduled, which shows the minute check ran and set
        // itself up again.
        GameHost.await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the reminder comes once
        StandInServer.setTime(at(2025, 6, 6, 21, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // At 21:00 the same re-check shows the protection message.
        assertTrue(messageShown().contains("健康保护时段")); // the hour is over
        ShadowDialog.getLatestDialog().dismiss();

        // A Wednesday is blocked unless the server calls it a holiday; Sunday at 20:00 gets the
        // full 60 minutes; Saturday at 19:59 is still before the hour.
        Object[][] cases = { // day, hour, minute, holiday, what the minor is shown
            {4, 20, 15, false, "健康保护时段"}, {4, 20, 15, true, "剩余时间45分钟"}, // a Wednesday
            {8, 20, 0, false, "剩余时间60分钟"}, {7, 19, 59, false, "健康保护时段"}}; // Sunday, Saturday
        for (Object[] c : cases) {
            StandInServer.setTime(at(2025, 6, (int) c[0], (int) c[1], (int) c[2]));
            StandInServer.setHoliday((boolean) c[3]);
            new MinorLimiter(game, 17).checkAgeRestriction();
            assertTrue(c[4] + " at " + c[0], messageShown().contains((String) c[4]));
            ShadowDialog.getLatestDialog().dismiss();
        }

        Bundle adultsOnly = new Bundle();
        // rating_18 in the init bundle makes the game adults-only.
        adultsOnly.putBoolean("rating_18", true);
        game = GameHost.init(adultsOnly);
        new MinorLimiter(game, 18).checkAgeRestriction();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // adults: nothing at all
        // Under that rating a minor gets the adults-only message rather than the hour limits.
        new MinorLimiter(game, 17).checkAgeRestriction();
        assertTrue(messageShown().contains("仅为18岁及以上用户提供服务"));
    }
}
