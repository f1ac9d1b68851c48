/*
 * Robolectric tests of the functions SDK registers, called as the scripts would call them. Each
 * test sets AFSDK values, runs a function by name through callFunction, then waits for the code
 * sent to UnityPlayer or for the pay or role report recorded by the platform helper. A local
 * GameServer, keyed with KEY, answers role-id lookups and login checks and is stopped after every
 * test. Server answers arrive off the main thread, so await keeps idling the main looper until the
 * expected result shows up. The role id, the platform's recorded calls and the sent codes outlive
 * single tests, so startGame resets them.
 */
package com.zenvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.presenter.SuperHelper;
import com.unity3d.player.UnityPlayer;
import com.zenvenor.library.AFSDK;
import com.zenvenor.quanminsifu.MainActivity;

import gameserver.GameServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The game's scripts' part is played here: values set, functions called by name, codes read. */
@RunWith(RobolectricTestRunner.class)
public class SDKTest {
	private static final String KEY = "role-key";
	private final AFSDK afsdk = AFSDK.getInstance();
	private final SuperHelper platform = SuperHelper.geApi();
	private MainActivity activity;
	private GameServer server;

	@Before
	public void startGame() throws Exception {
		// sentMessages is static and would still hold codes from earlier tests, so it is emptied
		// first.
		UnityPlayer.sentMessages.clear();
		server = new GameServer(KEY);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Points SDK at the local server and fills in the role and server values that reports and
		// orders read.
		afsdk.setValue("Client_Url", server.url());
		afsdk.setValue("getRoleId_Url", server.url() + "/role_id");
		afsdk.setValue("getRoleId_key", KEY);
		afsdk.setValue("Game_Role_Name", "Lin");
		afsdk.setValue("Game_Role_Level", "12");
		afsdk.setValue("Game_Server_Id", "s3");
		afsdk.setValue("Game_Server_Name", "Phoenix");
		// Clears the cached role id and the platform's last pay and report. Under setPays(false),
		// an order ends in code 1005, as the charge test shows.
		SDK.setRoleId(null);
		platform.setPays(false);
		platform.lastPay = null;
		platform.lastGameInfor = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds or about ten seconds have passed. */
	private static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The condition is checked once more after the loop, so a result that arrives during the
		// last sleep still counts.
		return condition.getAsBoolean();
	}

	private static boolean awaitMessage(String code) throws InterruptedException {
		return await(() -> UnityPlayer.sentMessages.contains(code));
	}

	private static boolean logged(String message) {
		// Only a log line under the SDK tag whose message is exactly equal counts.
		return ShadowLog.getLogsForTag("SDK").stream().anyMatch(log -> log.msg.equals(message));
	}

	@Test
	public void bridgeHandsCodesToTheScriptsAndRunsOnlyRegisteredFunctions() throws Exception {
		// A key that was never set reads as empty, and an unregistered name is only logged: no
		// toast and no code.
		assertEquals("", afsdk.getValue("never_set"));
		afsdk.callFunction("Fun_No_Such_Function");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(UnityPlayer.sentMessages.isEmpty());

		// Any message's what value reaches the scripts as its decimal string through
		// handleMessage, here "1009".
		afsdk.sendEmptyMessage(1009);
		assertTrue(awaitMessage("1009"));
	}

	@Test
	public void checkSessionHandsNothingToTheScripts() {
		afsdk.callFunction("Fun_CheckSession");
		shadowOf(Looper.getMainLooper()).idle();
		// Fun_CheckSession sends no code to the scripts.
		assertTrue(UnityPlayer.sentMessages.isEmpty());
	}

	@Test
	public void loginWithAnAcceptedTokenShowsTheFloatAndPublishesTheUid() throws Exception {
		afsdk.callFunction("Fun_Login");
		// A token the server accepts leads to code 1002, after which the uid 10001 is stored as
		// Game_Sdk_Uid.
		assertTrue(awaitMessage("1002"));
		assertEquals("10001", afsdk.getValue("Game_Sdk_Uid"));
	}

	@Test
	public void loginWithARefusedTokenOrNoServerHidesTheFloat() throws Exception {
		// Clears any uid left by an earlier test, so the final check sees only this test's result.
		afsdk.setValue("Game_Sdk_Uid", "");
		afsdk.callFunction("Fun_Login");
		platform.logoutFromPlatform(); // before the server has checked the token
		assertTrue(awaitMessage("1003"));

		UnityPlayer.sentMessages.clear();
		// With the server down, login still ends in 1003, never 1002, and leaves the uid empty.
		server.stop();
		afsdk.callFunction("Fun_Login");
		assertTrue(awaitMessage("1003"));
		assertFalse(UnityPlayer.sentMessages.contains("1002"));
		assertEquals("", afsdk.getValue("Game_Sdk_Uid"));
	}

	@Test
	public void switchAccountLogsOutOnceAndSignsInAgain() throws Exception {
		afsdk.callFunction("Fun_Login");
		assertTrue(awaitMessage("1002"));

		// A platform logout sends 1008. The first switch after it does not log the switch message,
		// clears the uid and signs in again, giving 1002 and uid 10001.
		platform.logoutFromPlatform();
		assertTrue(awaitMessage("1008"));
		ShadowLog.clear();
		afsdk.callFunction("Fun_SwitchAccount");
		assertFalse(logged("!!!>>切换账号"));
		assertEquals("", afsdk.getValue("Game_Sdk_Uid"));
		UnityPlayer.sentMessages.clear();
		assertTrue(awaitMessage("1002"));
		assertEquals("10001", afsdk.getValue("Game_Sdk_Uid"));

		// A second switch, with no logout before it, does log the switch message.
		afsdk.callFunction("Fun_SwitchAccount");
		assertTrue(logged("!!!>>切换账号"));
	}

	@Test
	public void quitDialogCancelKeepsTheGameRunning() {
		afsdk.callFunction("Fun_QuitDialog");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Cancel closes the quit dialog without finishing the activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void userCenterShowsAToast() {
		afsdk.callFunction("Fun_EnterUserCenter");
		shadowOf(Looper.getMainLooper()).idle();
		// The user-center function only shows a toast with this fixed text.
		assertEquals("请通过浮标进行操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chargeLooksUpTheRoleThenOrders() throws Exception {
		afsdk.setValue("Rate", "100");
		afsdk.setValue("Game_Charge_CoinNum", "650");
		afsdk.setValue("Game_Money_Name", "元宝");
		afsdk.setValue("Game_Charge_Cpid", "order-77");
		afsdk.setValue("Game_Charge_Type", "coin_pack_6");
		afsdk.callFunction("Fun_Charge");
		assertTrue(awaitMessage("1005"));
		SupersdkPay pay = platform.lastPay;
		// At rate 100, 650 coins give a money value of 6, so 6.5 ends as 6. The good name joins
		// the coin count and money name, and role id 1 comes from the server lookup.
		assertEquals(6, pay.getMoney());
		assertEquals("650元宝", pay.getGood_name());
		assertEquals("order-77", pay.getGame_order_sn());
		assertEquals("coin_pack_6", pay.getGood_id());
		assertEquals("1", pay.getRole_id());
		assertEquals("s3", pay.getService_id());

		server.stop(); // a role id already set needs no lookup
		SDK.setRoleId("42");
		// With payments switched on, the same order ends in code 1004 instead of 1005.
		platform.setPays(true);
		afsdk.callFunction("Fun_Charge");
		assertTrue(awaitMessage("1004"));
		assertEquals("42", platform.lastPay.getRole_id());
	}

	@Test
	public void chargeWithABadKeyMakesNoOrder() throws Exception {
		// The server refuses a wrong key, so no role id is obtained, no order reaches the platform
		// and no code is sent.
		afsdk.setValue("getRoleId_key", "not-the-key");
		afsdk.setValue("Rate", "100");
		afsdk.setValue("Game_Charge_CoinNum", "650");
		afsdk.callFunction("Fun_Charge");
		Thread.sleep(1000); // the server's answer comes, and the main looper takes it
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(platform.lastPay);
		assertTrue(UnityPlayer.sentMessages.isEmpty());
	}

	@Test
	public void roleReportsReachThePlatform() throws Exception {
		afsdk.callFunction("Fun_OnRoleCreate");
		// Role creation waits for the role-id lookup first, so its report arrives only after the
		// server has answered.
		assertTrue(await(() -> platform.lastGameInfor != null));
		GameInfor info = platform.lastGameInfor;
		assertEquals("createrole", info.getRole_type());
		assertEquals("1", info.getRole_id());
		assertEquals("Lin", info.getRole_name());
		assertEquals("s3", info.getService_id());

		afsdk.callFunction("Fun_OnRoleLevelUp");
		// Level-up is checked without waiting, once the role id from role creation is known.
		assertEquals("levelup", platform.lastGameInfor.getRole_type());

		// Entering the game looks the role id up again even when one is set: the stale id is
		// replaced by the server's 1.
		SDK.setRoleId("stale");
		afsdk.callFunction("Fun_OnEnterGame");
		assertTrue(await(() -> "enterserver".equals(platform.lastGameInfor.getRole_type())));
		assertEquals("1", platform.lastGameInfor.getRole_id());
	}

	@Test
	public void chosenServerMayBeEnteredOnlyWithAnId() throws Exception {
		afsdk.callFunction("Fun_OnChooseServer");
		// A set server id gives 1009, and an empty one gives 1010.
		assertTrue(awaitMessage("1009"));
		afsdk.setValue("Game_Server_Id", "");
		afsdk.callFunction("Fun_OnChooseServer");
		assertTrue(awaitMessage("1010"));
	}
}
