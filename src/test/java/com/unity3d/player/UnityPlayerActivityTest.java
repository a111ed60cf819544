package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.sy.framework.platform.SYSDKPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Plays Unity's part: calls the activity's methods by name, as JNI does, and reads the answers from the log.
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
	/**
	 * Codes echoed back as code_state; the tests tie READ to READ_EXTERNAL_STORAGE and WRITE to
	 * WRITE_EXTERNAL_STORAGE.
	 */
	private static final int READ = 1101011;
	private static final int WRITE = 1101012;

	private ActivityController<UnityPlayerActivity> controller;
	private UnityPlayerActivity activity;

	@Before
	public void start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("unity", "-force-gles");
		// setup() runs through resume, so the player has been resumed once before any test body
		// runs.
		controller = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
		activity = controller.get();
	}

	/**
	 * Invokes the first declared method of that name whatever its parameters; boxed Integers fill
	 * int parameters, and an exception it throws comes back wrapped in InvocationTargetException.
	 */
	private Object call(String name, Object... args) throws Exception {
		for (Method method : UnityPlayerActivity.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method.invoke(activity, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private Field field(String name) throws Exception {
		Field field = UnityPlayerActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	// The lines logged under the tag that start with the prefix.
	private static List<String> logs(String tag, String prefix) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				lines.add(item.msg);
			}
		}
		return lines;
	}

	// What Unity's scripts were sent through UnitySendMessage.
	private static List<String> sent() {
		return logs("Unity", "Driver.");
	}

	private static Map<String, String> map(String... pairs) {
		Map<String, String> map = new HashMap<String, String>();
		// An odd number of strings throws at pairs[i + 1]; a repeated key keeps its last value.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static void answer(int code, String... pairs) {
		// Reaches the listener the activity registered, as if the SDK had answered with that code.
		SYSDKPlatform.getInstance().callBack(code, map(pairs));
	}

	// The map that the SDK was last handed by the named call, read back from its "name({k=v, ...})" line.
	private static Map<String, String> handed(String name) {
		List<String> lines = logs("SYSDK", name + "({");
		if (lines.isEmpty()) {
			return null;
		}
		String line = lines.get(lines.size() - 1);
		Map<String, String> map = new HashMap<String, String>();
		// For "doPay({productId=p1, roleName=Ann})" the cut leaves "productId=p1, roleName=Ann"; a
		// value holding ", " or "=" would not read back whole.
		for (String pair : line.substring(name.length() + 2, line.length() - 2).split(", ")) {
			// The -1 limit keeps an empty value such as "zoneId=" instead of throwing.
			String[] kv = pair.split("=", -1);
			map.put(kv[0], kv[1]);
		}
		return map;
	}

	@Test
	public void launch() throws Exception {
		assertEquals("-force-gles", activity.getIntent().getStringExtra("unity"));
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		UnityPlayer player = activity.mUnityPlayer;
		assertTrue(player.getParent() == activity.findViewById(android.R.id.content));
		assertTrue(player.hasFocus());
		assertEquals("com.unity3d.player", activity.getPackageName());
		List<String> sdk = logs("SYSDK", "");
		// The listener is set before init, so init's immediate answer reaches the activity.
		assertEquals(Arrays.asList("setListener", "setDebug(false)"), sdk.subList(0, 2));
		Map<String, String> info = handed("init");
		assertEquals("nsjllldyzbfqdzf", info.get("shortName"));
		assertEquals("0", info.get("direction"));
		assertFalse(info.get("name").isEmpty());
		assertTrue(field("IsInitSDK").getBoolean(activity));
	}

	@Test
	public void loginSendsTheFourFieldsWithZeroForMissingOnes() throws Exception {
		ShadowLog.clear();
		call("SdkLogin");
		assertEquals(1, logs("SYSDK", "doLogin").size());
		assertEquals(Collections.emptyList(), sent());
		answer(3, "userId", "u1", "token", "tok", "platformId", "3", "platformUserId", "p9");
		answer(3, "userId", "u2");
		// Sent as userId,token,platformId,platformUserId; the second answer had only userId, so
		// the rest became "0".
		assertEquals(Arrays.asList("Driver.onLoginSuccess(u1,tok,3,p9)", "Driver.onLoginSuccess(u2,0,0,0)"), sent());
	}

	@Test
	public void loginBeforeTheSdkIsReadyInitialisesAgain() throws Exception {
		// Marked not ready, SdkLogin runs init again instead of doLogin, and that init's answer
		// does not go on to log in.
		field("IsInitSDK").setBoolean(activity, false);
		ShadowLog.clear();
		call("SdkLogin");
		assertEquals(0, logs("SYSDK", "doLogin").size());
		assertEquals(1, logs("SYSDK", "init(").size());
	}

	@Test
	public void accountSwitch() throws Exception {
		call("switchAccount");
		assertEquals(1, logs("SYSDK", "doAccountSwitch").size());
		assertEquals(Arrays.asList("Driver.SwichAccountResp()"), sent());
	}

	@Test
	public void payHandsTheSdkItsKeysAndOnlyAPaidAnswerReachesUnity() throws Exception {
		// Argument positions to keys: 1 productId, 2 productPrice, 3 productName and productDesc,
		// 4 extendInfo, 7 roleId, 8 roleName, 9 roleLevel, 10 zoneId, 11 roleVipLevel, 14
		// zoneName, 15 coinName, 16 coinRate, 17 balance, 18 partyName; 5, 6, 12 and 13 are
		// dropped, and productCount and productType are fixed.
		call("pay", "p1", "6", "Gems", "ext", "uid", "ts", "r1", "Ann", "12", "7", "3", "s", "g", "Zone", "gold", "10",
			"99", "Guild");
		assertEquals(map("productId", "p1", "productName", "Gems", "productDesc", "Gems", "productPrice", "6",
			"productCount", "1", "productType", "0", "coinName", "gold", "coinRate", "10", "extendInfo", "ext",
			"roleId", "r1", "roleName", "Ann", "zoneId", "7", "zoneName", "Zone", "partyName", "Guild",
			"roleLevel", "12", "roleVipLevel", "3", "balance", "99"), handed("doPay"));
		assertEquals(Collections.emptyList(), sent());
		answer(7);
		assertEquals(Arrays.asList("Driver.onPaySuccess()"), sent());
	}

	@Test
	public void roleUploadFillsDefaultsAndRunsOncePerLogin() throws Exception {
		// Level "0" goes out as "1", an empty zone id as "10001", and createRole sets isNewRole
		// "1", though no login answer has come yet.
		call("UpdateRoleInfo", "createRole", "r1", "Ann", "0", "", "Zone", "99", "3", "Guild", "", "", "", "", "");
		assertEquals(map("roleId", "r1", "roleName", "Ann", "zoneId", "10001", "zoneName", "Zone", "partyName", "Guild",
			"roleLevel", "1", "roleVipLevel", "3", "balance", "99", "isNewRole", "1"), handed("setRoleInfo"));

		// Cleared so that handed() cannot find the createRole line; before a login answer, levelUp
		// hands nothing on.
		ShadowLog.clear();
		call("UpdateRoleInfo", "levelUp", "r1", "Ann", "5", "7", "Zone", "99", "3", "Guild", "", "", "", "", "");
		assertNull(handed("setRoleInfo"));

		// After a login answer, enterGame hands zone and level on unchanged, with isNewRole "0".
		answer(3, "userId", "u1");
		call("UpdateRoleInfo", "enterGame", "r1", "Ann", "5", "7", "Zone", "99", "3", "Guild", "", "", "", "", "");
		Map<String, String> role = handed("setRoleInfo");
		assertEquals("7", role.get("zoneId"));
		assertEquals("5", role.get("roleLevel"));
		assertEquals("0", role.get("isNewRole"));
	}

	@Test
	public void levelNameAndReleaseReachTheSdk() throws Exception {
		ShadowLog.clear();
		call("onRoleLevelUpgrade", 12);
		call("UpdateRoleName", "Bea");
		call("Release");
		assertEquals(Arrays.asList("onRoleLevelUpgrade(12)", "onRoleNameUpdate(Bea)", "release"), logs("SYSDK", ""));
	}

	@Test
	public void backKeyAsksToExitAndCancelKeepsTheGame() {
		ShadowLog.clear();
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, logs("SYSDK", "doExit").size());
		assertEquals(1, logs("Unity", "injectEvent(").size());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The button's handler posts the dismiss to the main looper, so the looper is idled before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void permissionIsAskedForAndItsAnswerReported() throws Exception {
		// The request code is the one Unity passed in.
		call("GetPermission", READ);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(READ, request.requestCode);
		assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
		assertEquals(Collections.emptyList(), sent());

		// An unknown code still reaches the SDK wrapper but sends Unity nothing.
		activity.onRequestPermissionsResult(99, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(Collections.emptyList(), sent());
		assertEquals(1, logs("SYSDK", "onRequestPermissionsResult(99,").size());

		activity.onRequestPermissionsResult(READ, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		activity.onRequestPermissionsResult(READ, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		// Granted gives code_1, denied gives code_0, and empty arrays, as after an interrupted
		// request, also give code_0.
		activity.onRequestPermissionsResult(READ, new String[0], new int[0]);
		assertEquals(Arrays.asList("Driver.GetPermissionResult(1101011_1)", "Driver.GetPermissionResult(1101011_0)",
			"Driver.GetPermissionResult(1101011_0)"), sent());
	}

	@Test
	public void permissionStateIsReportedWithoutAsking() throws Exception {
		call("CheckPermission", WRITE);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		call("CheckPermission", WRITE);
		// A permission already held answers code_2 at once, with no request made.
		call("GetPermission", WRITE);
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals(Arrays.asList("Driver.CheckPermissionResult(1101012_0)", "Driver.CheckPermissionResult(1101012_1)",
			"Driver.GetPermissionResult(1101012_2)"), sent());
	}

	@Test
	public void lifecyclePausesOnPauseAndReachesThePlayer() {
		controller.pause().stop().restart().start().resume();
		assertEquals(1, logs("Unity", "pause").size());
		// Two because setup's resume is still in the log; pause ran once in this chain.
		assertEquals(2, logs("Unity", "resume").size());
		List<String> sdk = logs("SYSDK", "");
		for (String call : new String[] {"onPause", "onStop", "onRestart", "onStart", "onResume"}) {
			assertTrue(call, sdk.contains(call));
		}

		// Only RUNNING_CRITICAL and onLowMemory reach lowMemory; RUNNING_LOW does not.
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		assertEquals(0, logs("Unity", "lowMemory").size());
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		activity.onLowMemory();
		assertEquals(2, logs("Unity", "lowMemory").size());

		Intent intent = new Intent("deep.link");
		controller.newIntent(intent);
		// The new intent replaces the activity's own, by identity, and goes to the player once.
		assertTrue(activity.getIntent() == intent);
		assertEquals(1, logs("Unity", "newIntent(").size());

		controller.pause().stop().destroy();
		assertEquals(1, logs("Unity", "destroy").size());
	}

	@Test
	public void resizableWindowsPauseOnStopInstead() {
		ActivityInfo info = new ActivityInfo();
		info.name = UnityPlayerActivity.class.getName();
		info.packageName = activity.getPackageName();
		info.metaData = new Bundle();
		info.metaData.putBoolean("unity.allow-resizable-window", true);
		shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
		ShadowLog.clear();
		controller.pause();
		assertEquals(0, logs("Unity", "pause").size());
		// With the flag on, the player is paused on stop, not on pause.
		controller.stop();
		assertEquals(1, logs("Unity", "pause").size());
	}

	@Test
	public void inputReachesThePlayer() {
		ShadowLog.clear();
		long now = SystemClock.uptimeMillis();
		MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		assertTrue(activity.onTouchEvent(touch));
		assertTrue(activity.onGenericMotionEvent(touch));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		// A multi-character key event also goes to the player: all five are injected and none
		// starts an exit.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "text", 0, 0)));
		assertEquals(5, logs("Unity", "injectEvent(").size());
		assertEquals(0, logs("SYSDK", "doExit").size());
	}

	@Test
	public void unloadedPlayerMovesTheTaskToTheBack() {
		activity.onUnityPlayerUnloaded();
		// When the player unloads, the task moves back instead of the activity finishing.
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}
}
