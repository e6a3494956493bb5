/*
 * Robolectric tests of the game launcher activity. Each test runs against a LoopbackServer started
 * with a switch value, which the launcher fetches while its loading dialog shows. Launch.open
 * builds the launcher and waits for that dialog to close, and Launch.click presses buttons by
 * their text. The checks read the started activity, the latest alert message, the
 * SharedPreferences file "data", and how many times ShowAdsOffers was logged. One test starts no
 * server, so the switch request fails.
 */
package com.lorlavik.muban.jianbuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.sydedor.AdPublisher.AppConnect;
import com.ypan.mame.captcomm.MAME4all;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stub.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class LanheiDiguoActivityTest {
	/**
	 * Set by openWithSwitch and left null in tests that start no server, so stopServer must check
	 * for null.
	 */
	private LoopbackServer server;

	/**
	 * The server must be listening before open, because the launcher asks for the switch while it
	 * loads.
	 */
	private Activity openWithSwitch(String swith) throws Exception {
		server = new LoopbackServer(swith);
		return Launch.open();
	}

	/**
	 * Frees the server's fixed loopback port so the next test's server can bind to it.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Fails unless the most recent alert dialog is still showing, then returns its message text.
	 */
	private static String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * The launcher's own preferences file, where the tests read "isAct" and "coin".
	 */
	private static SharedPreferences data() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/**
	 * Counts ShowAdsOffers lines under the SDK's log tag that were logged during the current test.
	 */
	private static long offersShown() {
		return ShadowLog.getLogsForTag("DTN.AdPublisher").stream().filter(l -> l.msg.startsWith("ShowAdsOffers")).count();
	}

	@Test
	public void menuIsFullScreenWithThreeButtonsOnAssetArtOnceLoadingCloses() throws Exception {
		// Dialog 0 is the loading dialog: it must have shown the loading message and be closed by
		// the time open returns.
		Activity launcher = openWithSwitch("2");
		assertEquals("程序正在加载。。。", shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getMessage());
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
		assertTrue((launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(launcher.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		String[] texts = { "开始游戏", "精品推荐", "退出游戏" };
		// Buttons are found by these fixed view ids, and each one must have a bitmap background.
		int[] ids = { 1111, 2222, 3333 };
		for (int i = 0; i < ids.length; i++) {
			Button button = launcher.findViewById(ids[i]);
			assertEquals(texts[i], button.getText().toString());
			assertNotNull(((BitmapDrawable) button.getBackground()).getBitmap());
		}
		// Three levels above the first button is the view whose bitmap background is the splash
		// art; this depth is tied to the launcher's layout.
		View splash = ((View) launcher.findViewById(1111).getParent().getParent().getParent());
		assertNotNull(((BitmapDrawable) splash.getBackground()).getBitmap());
	}

	@Test
	public void switchOneOpensTheGame() throws Exception {
		Activity launcher = openWithSwitch("1");
		Launch.click(launcher, "开始游戏");
		assertEquals(MAME4all.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void switchTwoEndsTheTrialWithThePointsHeldAndOffersTheWall() throws Exception {
		Activity launcher = openWithSwitch("2");
		Launch.click(launcher, "开始游戏");
		// With switch 2 and no points or activation, starting the game opens no activity. Instead
		// a dialog says 6 points are needed and 0.0 are held.
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertTrue(shownMessage().contains("仅需要6个积分，你当前有0.0个积分"));
		// The dialog's free-points button reaches the SDK's ShowAdsOffers exactly once.
		Launch.click(launcher, "免费获取积分");
		assertEquals(1, offersShown());
	}

	@Test
	public void switchTwoOpensTheGameOnceActivated() throws Exception {
		// Sets the activation flag before launch, so switch 2 no longer asks for points.
		data().edit().putBoolean("isAct", true).commit();
		Activity launcher = openWithSwitch("2");
		Launch.click(launcher, "开始游戏");
		assertEquals(MAME4all.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherSwitchShowsTheFixedTrialText() throws Exception {
		// A switch value other than 1 and 2 (here 0) also blocks the game, but its dialog says 1
		// point is held even though the balance is 0.
		Activity launcher = openWithSwitch("0");
		Launch.click(launcher, "开始游戏");
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertTrue(shownMessage().contains("你当前有1个积分"));
	}

	@Test
	public void unreachableSwitchServerMeansTwo() throws Exception {
		// No LoopbackServer is started, so the switch request fails; the launcher then acts as it
		// does for switch 2 and shows the 0.0-points message.
		Activity launcher = Launch.open();
		Launch.click(launcher, "开始游戏");
		assertTrue(shownMessage().contains("你当前有0.0个积分"));
	}

	@Test
	public void addressAndIpListsMatchTheirEntries() throws Exception {
		LanheiDiguoActivity launcher = (LanheiDiguoActivity) openWithSwitch("2");
		// checkAdd matches look-up page text naming a listed place, and checkIP matches a listed
		// address; a loopback address matches neither.
		assertTrue(launcher.checkAdd("您的IP是：1.2.3.4来自：上海市电信"));
		assertTrue(launcher.checkIP("您的IP是：203.0.113.9"));
		assertFalse(launcher.checkAdd("您的IP是：127.0.0.1"));
		assertFalse(launcher.checkIP("您的IP是：127.0.0.1"));
	}

	@Test
	public void recommendedAppsOpensTheOffersWall() throws Exception {
		Activity launcher = openWithSwitch("2");
		Launch.click(launcher, "精品推荐");
		assertEquals(1, offersShown());
	}

	@Test
	public void exitAndBackAskFirstThenCancelKeepsAndConfirmFinishes() throws Exception {
		// The exit button and back both open the same confirmation; cancel keeps the launcher
		// running and confirm finishes it.
		Activity launcher = openWithSwitch("2");
		Launch.click(launcher, "退出游戏");
		assertEquals("是否确定退出？", shownMessage());
		Launch.click(launcher, "取消");
		assertFalse(launcher.isFinishing());
		Launch.click(launcher, "back");
		assertEquals("是否确定退出？", shownMessage());
		Launch.click(launcher, "确定");
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void pointsBelowSixAreKeptAndSixActivateAndAreSpent() throws Exception {
		// getInstance also starts AdsService. The SDK keeps its points in its own preferences
		// file, "AppConnect", separate from "data".
		AppConnect sdk = AppConnect.getInstance(RuntimeEnvironment.getApplication());
		// Worked case: 4 points is below the 6 needed, so at launch the launcher copies 4 into
		// "coin" and leaves "isAct" false.
		sdk.setPoints(4);
		LanheiDiguoActivity launcher = (LanheiDiguoActivity) openWithSwitch("2");
		assertEquals(4f, data().getFloat("coin", 0), 0);
		assertFalse(data().getBoolean("isAct", false));
		// The balance is raised to 7 and the balance callback is replayed by hand. Since 7 ≥ 6,
		// "isAct" is set and 6 points are spent, leaving 7 − 6 = 1 in the SDK's store.
		sdk.setPoints(7);
		launcher.GetAmountResponse("积分", 7);
		assertTrue(data().getBoolean("isAct", false));
		assertEquals(1f, RuntimeEnvironment.getApplication().getSharedPreferences("AppConnect", 0).getFloat("points", 0), 0);
	}
}
