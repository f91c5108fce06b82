/*
 * Drives MainActivity through Robolectric and checks each public method by what it leaves in the
 * log under the tags Unity, EgamePay and EgameAgent, and in the MobclickAgent calls recorded
 * below. Before each test, launch builds a fresh activity, resets the cancel flag and clears the
 * recorded calls, so each test sees only its own output. ShadowPaidEgamePay applies only to a test
 * that names it in @Config. Everywhere else EgamePay logs the pay and fails it with code -1.
 */
package com.galrozo.feichaibrother.egame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Each job of MainActivity as Unity calls it, read from what the stand-ins logged. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowMobclickAgent.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Records what Umeng's agent was told instead of sending it. */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Static, so it outlives each test. launch clears it after setup, which drops the onResume
         * that setup records.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String event, Map<String, String> map) {
            // A TreeMap sorts the keys, so the recorded text has a fixed order whatever map the
            // activity passes, e.g. {level=3, mode=hard}.
            calls.add(event + " " + new TreeMap<>(map));
        }

        @Implementation
        protected static void onPause(Context context) {
            calls.add("onPause");
        }

        @Implementation
        protected static void onResume(Context context) {
            calls.add("onResume");
        }
    }

    /** A pay service that takes the payment, or is cancelled when cancel is set. */
    @Implements(EgamePay.class)
    public static class ShadowPaidEgamePay {
        /**
         * Static and set by tests, so launch resets it to false before every test.
         */
        static boolean cancel;

        @Implementation
        protected static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
            // Hands back the same params it received. The failure callback is never reached under
            // this class.
            if (cancel) {
                listener.payCancel(params);
            } else {
                listener.paySuccess(params);
            }
        }
    }

    private static List<String> logs(String tag) {
        // Keeps only the message text, in the order logged, for entries under the given tag.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Before
    public void launch() {
        ShadowPaidEgamePay.cancel = false;
        // setup runs the create, start and resume steps, so launch-time logs and calls happen
        // here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Cleared after setup, not before, so tests see no calls from the launch itself.
        ShadowMobclickAgent.calls.clear();
    }

    @Test
    public void launchSendsThePlatformSettingsOfPaycodeProperties() {
        assertEquals(Arrays.asList(
                "UnitySendMessage PlatformSetting.SetPlatformType(1)",
                "UnitySendMessage PlatformSetting.SetShowMoreGame(true)",
                "UnitySendMessage PlatformSetting.SetShowAboutInfo(true)",
                "UnitySendMessage PlatformSetting.SetTelephoneNumber(000-00000000)",
                "UnitySendMessage PlatformSetting.SetChannelType(0)",
                "UnitySendMessage PlatformSetting.SetPayVersionType(2)",
                "UnitySendMessage PlatformSetting.SetPayVersionEnable(true)"), logs("Unity"));
        // EgamePay's init is logged during launch, before any other EgamePay entry.
        assertEquals("init", logs("EgamePay").get(0));
    }

    @Test
    public void payHandsThePayCodeToEgameAndReportsTheFailure() {
        // Drops the launch logs so that index 0 below is the pay entry.
        ShadowLog.clear();
        activity.Pay("3", "Shop", "OnPaid");
        String pay = logs("EgamePay").get(0);
        // Checks substrings of the logged params rather than the whole map text, so the order the
        // map prints its entries does not matter; the pay code "3" is expected as TOOL3.
        assertTrue(pay, pay.contains("toolsAlias=TOOL3") && pay.contains("priority=sms") && pay.contains("useSmsPay=true"));
        // The -1 is the code EgamePay passes to payFailed.
        assertEquals(Arrays.asList("购买失败！", "错误代码：-1"), logs("Unity"));
        assertEquals(Arrays.asList("onEvent errorInt {errorInt=-1}"), logs("EgameAgent"));
    }

    @Test
    @Config(shadows = ShadowPaidEgamePay.class)
    public void paidAnswersTheLatestPayCallersCallback() {
        // A pay from another caller first, so the success message below shows that the callback
        // goes to the latest caller, Shop.OnPaid, not Bag.OnBought.
        activity.Pay("1", "Bag", "OnBought");
        ShadowLog.clear();
        activity.Pay("3", "Shop", "OnPaid");
        assertEquals(Arrays.asList("购买成功！", "UnitySendMessage Shop.OnPaid(Success)"), logs("Unity"));
        assertEquals(Arrays.asList("onEvent payment success"), logs("EgameAgent"));

        ShadowLog.clear();
        // From here the cancel path is taken, and no message is sent to a game object.
        ShadowPaidEgamePay.cancel = true;
        activity.Pay("3", "Shop", "OnPaid");
        assertEquals(Arrays.asList("购买取消！"), logs("Unity"));
        assertEquals(Arrays.asList("onEvent payment cancelled"), logs("EgameAgent"));
    }

    @Test
    public void updatePayVersionDataSendsPayversionPropertiesAsJson() {
        ShadowLog.clear();
        activity.UpdatePayVersionData();
        assertEquals(Arrays.asList("UnitySendMessage PlatformSetting.UpdatePayVersionData("
                + "{\"Version\":\"1.0.0\",\"VersionIndex\":\"1\"})"), logs("Unity"));
    }

    @Test
    public void justInitLogs() {
        ShadowLog.clear();
        activity.JustInit();
        assertEquals(Arrays.asList("JustInit"), logs("Unity"));
    }

    @Test
    public void exitGameFinishesTheActivity() {
        activity.OnExitGame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreGameOpensEgamesMoreGames() {
        activity.OnMoreGame();
        // No log clear here, so the init from launch stays ahead of moreGame.
        assertEquals(Arrays.asList("init", "moreGame"), logs("EgamePay"));
    }

    @Test
    public void aboutInfoShowsTheSevenDecodedItems() {
        activity.OnAboutInfo();
        // The latest alert dialog is the one OnAboutInfo just showed.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("关于信息", dialog.getTitle().toString());
        assertArrayEquals(new String[]{"游戏名称：示例游戏", "应用类型：休闲益智", "开发商：示例开发公司",
                "发行商：示例发行公司", "客服电话：000-00000000", "免责声明：本游戏版权归开发商所有", "版本号：1.0.0"},
                Arrays.stream(dialog.getItems()).map(CharSequence::toString).toArray());
    }

    @Test
    public void sendEventHandsTheParsedPairsToUmeng() {
        // The data splits on '|' into pairs, and each pair splits on '-' into key and value.
        activity.SendEvent("level", "level-3|mode-hard");
        assertEquals(Arrays.asList("level {level=3, mode=hard}"), ShadowMobclickAgent.calls);
    }

    @Test
    public void sendEventSkipsEmptySegmentsAndKeepsTheFirstTwoParts() {
        // "a-1||b-2|" yields only a and b, and "a-b-c" keeps a=b and drops c.
        activity.SendEvent("e", "a-1||b-2|");
        activity.SendEvent("e", "a-b-c");
        assertEquals(Arrays.asList("e {a=1, b=2}", "e {a=b}"), ShadowMobclickAgent.calls);
    }

    @Test
    public void pauseAndResumeReachBothAgents() {
        ShadowLog.clear();
        // Each lifecycle step must reach both agents, in this order.
        controller.pause().resume();
        assertEquals(Arrays.asList("onPause", "onResume"), ShadowMobclickAgent.calls);
        assertEquals(Arrays.asList("onPause", "onResume"), logs("EgameAgent"));
    }
}
