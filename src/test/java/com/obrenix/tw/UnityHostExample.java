/*
 * Walks the SDK through a Unity game's calls in order: listener, role data, quick login, entering
 * the game, an event, a purchase and logout. After each call it prints the UnitySendMessage lines
 * logged since the previous step.
 */
package com.obrenix.tw;

import static com.obrenix.tw.TestSupport.await;
import static com.obrenix.tw.TestSupport.unity;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.platform.PlatformInterface.PlatformDealType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android launches the app's launcher activity with the stub server behind the SDK, and
 * this class does the Unity game's part, printing each message that Unity receives.
 * Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Waits only when a reply method is named, then prints every UnitySendMessage line logged so
     * far. It then clears ShadowLog so that the next step prints only its own messages.
     */
    private void step(String what, String awaitedMethod) throws Exception {
        System.out.println("Unity calls " + what);
        if (awaitedMethod != null) {
            await(() -> !unity(awaitedMethod).isEmpty());
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnitySendMessage")) {
                System.out.println("  Unity receives: " + item.msg.substring("UnitySendMessage ".length()));
            }
        }
        ShadowLog.clear();
    }

    @Test
    public void run() throws Exception {
        TestSupport.setUp();
        // A plain activity is built only to reach the package manager, which resolves the launcher
        // activity of com.obrenix.tw from the manifest.
        Intent launch = Robolectric.buildActivity(Activity.class).get().getPackageManager()
                .getLaunchIntentForPackage("com.obrenix.tw");
        System.out.println("Android launches " + launch.getComponent().getClassName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // The listener must be "Game", because unity() matches only messages addressed to Game.
        PlatformInterface.SetListener("Game");
        step("SetListener(\"Game\")", null);
        PlatformInterface.DealMessage(PlatformDealType.PDTSetRoleID, "role-1");
        PlatformInterface.DealMessage(PlatformDealType.PDTSetAreaName, "Area 1");
        PlatformInterface.DealMessage(PlatformDealType.PDTSetRoleLevel, "10");
        step("DealMessage for the role", null);
        PlatformInterface.quickLogin();
        step("quickLogin()", "LoginSuccess");
        PlatformInterface.DealMessage(PlatformDealType.PDTEnterGame, "");
        step("DealMessage(PDTEnterGame)", null);
        PlatformInterface.AnalyzeAction("LEVEL_ACHIEVED", "{\"ROLE_LEVEL\":10}");
        step("AnalyzeAction(LEVEL_ACHIEVED)", null);
        // The store knows the product; nobody pays, so the purchase ends unpaid.
        BillingClient.registerProduct("gem_60", 990000, "USD");
        PlatformInterface.doSdkPay("order-1", "gem_60", "60 Gems", 1, 0f, "");
        step("doSdkPay(order-1, gem_60)", "onPayCancel");
        PlatformInterface.GameToPlatformLogout();
        step("GameToPlatformLogout()", "PlatformToGameLogout");
    }
}
