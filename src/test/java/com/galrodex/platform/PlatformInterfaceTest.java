package com.galrodex.platform;

import static com.obrenix.tw.TestSupport.await;
import static com.obrenix.tw.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galrodex.unityplayer.DodUnityPlayerActivity;
import com.meltavex.sdk.model.AppInfo;
import com.obrenix.tw.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformInterfaceTest {
    private DodUnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        activity = Robolectric.buildActivity(DodUnityPlayerActivity.class).setup().get();
        PlatformInterface.SetListener("Game");
    }

    @Test
    public void startLoadsConfigAndInitialisesSdk() throws Exception {
        PlatformInterface.checkInit();
        assertEquals("tw_demo_key", PlatformInterface.GetDodSdkCfg("game_key"));
        assertEquals("", PlatformInterface.GetDodSdkCfg("no_such_key"));
        assertEquals("USD", PlatformInterface.GetDodSdkCfgJson().getString("currency"));
        await(() -> "10001".equals(AppInfo.getInstance().getAppID()));
    }

    @Test
    public void quickLoginSendsLoginSuccess() throws Exception {
        assertTrue(PlatformInterface.quickLogin());
        await(() -> unity("LoginSuccess").size() == 1);
        assertTrue(unity("LoginSuccess").get(0).contains("\"userName\":\"guest_"));
    }
}
