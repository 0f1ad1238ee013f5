/*
 * Checks the consent and agreement screens the SDK shows. The first pay call puts up a privacy
 * consent dialog whose links open the agreement and privacy pages, and agreeing is remembered so
 * later calls answer at once. Other tests check that a dialog left on a finished activity is not
 * reused, that the privacy page loads its default address or one from the start bundle, that the
 * register page's agreement dialog is rebuilt after closing, and that the exit screen closes from
 * either button and can be collected once destroyed.
 */
package com.bradaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bradaria.newsdkplay.callback.OnResultListener;
import com.bradaria.newsdkplay.callback.SdkHolder;
import com.bradaria.sdkplay.activity.ExitActivity;
import com.bradaria.sdkplay.activity.PhoneRegisterActivity;
import com.bradaria.sdkplay.activity.PrivacyPolicyActivity;
import com.bradaria.sdkplay.activity.UserAgreementActivity;
import com.bradaria.sdkplay.dialog.AgreementDialog;
import com.bradaria.sdkplay.dialog.FirstPrivacyPolicyDialog;
import com.bradaria.sdkplay.util.ResourceUtil;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * Each answer appends "agree;" or "refuse;", so a test compares the whole sequence, such as
     * "agree;agree;" after two calls.
     */
    private final StringBuilder answers = new StringBuilder();

    private final OnResultListener listener = new OnResultListener() {
        @Override
        public void onSuccess() {
            answers.append("agree;");
        }

        @Override
        public void onCancel() {
            answers.append("refuse;");
        }
    };

    /**
     * Resolves the id by name through ResourceUtil and looks it up in an Activity or a Dialog; any
     * other owner fails the cast.
     */
    private static View view(Object owner, String name) {
        int id = ResourceUtil.getId(RuntimeEnvironment.getApplication(), name);
        return owner instanceof Activity ? ((Activity) owner).findViewById(id) : ((Dialog) owner).findViewById(id);
    }

    @Test
    public void firstPayShowsTheConsentDialogWithBothLinksAndAgreeingIsRemembered() {
        Activity game = GameHost.init(new Bundle());
        SdkHolder.getSdk().pay(game, listener);
        // The dialog is only checked after the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FirstPrivacyPolicyDialog);
        assertTrue(dialog.isShowing());
        // Nothing is answered before the player chooses.
        assertEquals("", answers.toString());

        TextView tip = (TextView) view(dialog, "privacy_policy_tip_text");
        Spanned text = (Spanned) tip.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Four links, alternating the user agreement and the privacy policy; each click must start
        // the matching page, and getNextStartedActivity consumes that intent.
        assertEquals(4, links.length);
        Class<?>[] pages = {UserAgreementActivity.class, PrivacyPolicyActivity.class,
                UserAgreementActivity.class, PrivacyPolicyActivity.class};
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(tip);
            Intent started = shadowOf(game).getNextStartedActivity();
            assertEquals(pages[i].getName(), started.getComponent().getClassName());
        }

        // Agreeing answers onSuccess and closes the dialog.
        view(dialog, "ok_btn").performClick();
        assertEquals("agree;", answers.toString());
        assertFalse(dialog.isShowing());

        // A later call answers at once: no dialog, no wait for the looper.
        SdkHolder.getSdk().pay(game, listener);
        assertEquals("agree;agree;", answers.toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The second call built no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aConsentDialogLeftOnAClosedGameScreenIsNotReusedForTheNextOne() {
        Activity closed = GameHost.init(new Bundle());
        SdkHolder.getSdk().pay(closed, listener);
        Dialog left = ShadowDialog.getLatestDialog();
        // The first dialog stays behind on a finished activity; the next pay, on a fresh activity,
        // must build and show a new one.
        closed.finish();
        SdkHolder.getSdk().pay(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(left, dialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
    }

    @Test
    public void privacyPolicyPageLoadsItsAddressAndCloses() {
        GameHost.start(new Bundle());
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView web = (WebView) view(page, "privacy_policy_web");
        assertEquals("https://agreement.example/privacyPolicy.html", shadowOf(web).getLastLoadedUrl());
        view(page, "close").performClick();
        assertTrue(page.isFinishing());
        // The close button finishes the page with result code 888.
        assertEquals(888, shadowOf(page).getResultCode());

        Bundle meta = new Bundle();
        // A privacy_policy_url in the start bundle replaces the default address.
        meta.putString("privacy_policy_url", "https://game.example/privacy.html");
        GameHost.start(meta);
        page = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals("https://game.example/privacy.html",
                shadowOf((WebView) view(page, "privacy_policy_web")).getLastLoadedUrl());
    }

    @Test
    public void registerPageAgreementLinkOpensTheAgreementDialogAndCloseDismissesIt() {
        GameHost.init(new Bundle());
        PhoneRegisterActivity register = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
        view(register, "agreement").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog);
        assertTrue(dialog.isShowing());
        // The dialog's web view loads the agreement address as soon as the link is clicked.
        assertEquals("http://sdkweb.example/agreement.html",
                shadowOf((WebView) view(dialog, "wv_syxy")).getLastLoadedUrl());

        view(dialog, "close").performClick();
        assertFalse(dialog.isShowing());
        // Closed dialogs are let go: the next click builds a new one.
        view(register, "agreement").performClick();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitScreenConfirmAndCancelBothCloseIt() throws InterruptedException {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        Thread.sleep(500);
        // The ensure button finishes the exit screen.
        view(exit, "btn_exit_ensure").performClick();
        assertTrue(exit.isFinishing());

        ActivityController<ExitActivity> cancelled = Robolectric.buildActivity(ExitActivity.class).setup();
        view(cancelled.get(), "btn_exit_cancel").performClick();
        assertTrue(cancelled.get().isFinishing());
        // Once destroyed, the closed screen is held by nothing (ActivityStack included).
        WeakReference<ExitActivity> gone = new WeakReference<>(cancelled.get());
        cancelled.pause().stop().destroy();
        // Dropping the controller removes the test's own strong reference, so only the weak one is
        // left for GameHost.collected to check.
        cancelled = null;
        assertTrue(GameHost.collected(gone));
    }
}
