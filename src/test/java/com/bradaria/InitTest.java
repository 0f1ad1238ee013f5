/*
 * Checks SDK initialisation. A full init with four distinct hosts must read the game's meta-data
 * and give each service its own base URL. An init without an activity must throw and leave the
 * helper marked uninitialised.
 */
package com.bradaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.bradaria.newsdkplay.callback.SdkConfig;
import com.bradaria.newsdkplay.callback.SdkHolder;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.LoginServiceImpl;
import com.bradaria.newsdkplay.core.SdkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initReadsTheGameSettingsAndGivesEachServiceItsHost() {
        Activity game = GameHost.start(new Bundle());
        // The four hosts differ, so each assertion below shows which slot feeds which service. The
        // final false switches anti-addiction off.
        SdkHolder.getSdk().antiAddiction(game, new SdkConfig("http://login.test", "http://pay.test",
                "http://guard.test", "http://guard2.test", false));

        SdkManager sdk = SdkManager.getInstance();
        assertTrue(sdk.getInitService().isSdkInit());
        assertFalse(sdk.getInitService().isAntiAddictionEnabled());
        assertEquals("1101", sdk.getInitService().getQqAppId());
        assertEquals("http://login.test", sdk.getLoginService().getBaseUrl());
        // The TapTap service shares the first slot with the login service.
        assertEquals("http://login.test", sdk.getTaptapService().getBaseUrl());
        assertEquals("http://pay.test", sdk.getPayServiceNew().getBaseUrl());
        assertEquals("http://guard.test", sdk.getAntiAddictionService().getBaseUrl());
        assertEquals("http://guard2.test", sdk.getAntiAddictionServiceNew().getBaseUrl());
    }

    @Test
    public void initWithoutAnActivityLeavesTheSdkUninitialised() {
        // A separate SdkHelper is used instead of the SdkManager singleton, which another test may
        // already have initialised. LoginServiceImpl over a started game supplies its configs.
        LoginServiceImpl storage = new LoginServiceImpl(GameHost.start(new Bundle()));
        SdkHelper helper = new SdkHelper(storage.createSdkConfig(), storage);

        assertThrows(IllegalArgumentException.class,
                () -> helper.init(null, "http://login.test", null, null, null, true));
        // The failed init must not leave the init flag set.
        assertFalse(helper.isSdkInit());
    }
}
