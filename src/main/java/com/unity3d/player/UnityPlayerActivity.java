/*
 * Hosts the Unity player in a full-screen Android activity and bridges it to a third-party SDK.
 * onCreate builds the player, then registers one SDK listener before starting SDK initialization,
 * so the init result has somewhere to land. The listener turns numeric callback codes into
 * UnitySendMessage calls on the "Driver" object. The public pay and UpdateRoleInfo methods pack
 * their string arguments into maps for the SDK. Permission requests record their code in
 * REQUESTCODE so that onRequestPermissionsResult can match the reply, and the lifecycle and input
 * overrides forward events to the plugin wrapper, the player, or both.
 */
package com.unity3d.player;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.sy.framework.SPluginWrapper;
import com.sy.framework.SYSDK;
import com.sy.framework.SYSDKListener;
import com.sy.framework.platform.SYSDKPlatform;

import java.util.HashMap;
import java.util.Map;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
	/**
	 * Set to true by onRequestPermissionsResult after any reply whose code matches REQUESTCODE,
	 * whether the permission was granted or denied.
	 */
	private boolean CanInitSDK = false;

	/**
	 * Becomes true only when the SDK listener receives code 1. SdkLogin reads it to choose between
	 * starting a login and running InitSDK again.
	 */
	private boolean IsInitSDK = false;

	/**
	 * Limits UpdateRoleInfo to one upload per login. It is cleared after a successful upload and
	 * set again by every login success.
	 */
	private boolean CanSendRoleInfo = true;

	/**
	 * Holds the code of the most recent permission request. Replies carrying any other code stop
	 * after the plugin wrapper sees them. The starting value, 1101010, has no mapping in
	 * GetpermissionParm.
	 */
	int REQUESTCODE = 1101010;

	String TAG = "UnitySDK";

	protected UnityPlayer mUnityPlayer;

	/************************************************************************************************************
 *****************************		APP实现	           *****************************************************
 ************************************************************************************************************/
	// APP初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// The "unity" extra passes through the overridable hook and is written back to the intent
		// before the player is constructed.
		String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
		getIntent().putExtra("unity", cmdLine);

		// The activity is passed twice: once as the context, and once as the receiver of unload
		// and quit events through IUnityPlayerLifecycleEvents.
		mUnityPlayer = new UnityPlayer(this, this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		/******************  SYSDK 接入   开始 *******************/
		InitAddListener();
		/******************  SYSDK 接入   结束 *******************/
	}

	/************************************************************************************************************
 *****************************		供Unity调用	           *****************************************************
 ************************************************************************************************************/

	// 接管SYSDK回调
	private void InitAddListener() {

		// Only the listed codes trigger work; codes 11, 12 and any unknown value reach the log
		// with a null message. For example, code 3 forwards the result map to SDKLogin_Success,
		// which relays the login fields to Unity.
		SYSDKPlatform.getInstance().setListener(new SYSDKListener() {
			@Override
			public void onCallBack(int code, Map<String, String> result) {
				String msg = null;
				switch (code) {
					case 1:// 初始化成功
						IsInitSDK=true;
						msg = "初始化成功";
						break;
					case 2:// 初始化失败
						msg = "初始化失败";
						break;
					case 3://登录成功
						SDKLogin_Success(result);
						msg = "登录成功";
						break;
					case 4://登录失败
						msg = "登录失败";
						break;
					case 5:// 切换至登录界面 游戏接收到这个code后应该调用游戏的切换至登录界面实现
						SwitchAccount_Success();
						msg = "帐号切换-注销成功";
						break;
					case 6:// 帐号切换失败
						msg = "帐号切换失败";
						break;
					case 7:// 支付成功
						Pay_Success();
						msg = "支付成功";
						break;
					case 8:// 支付失败
						msg = "支付失败";
						break;
					case 9://sdk 退出
						// Code 9 ends the process at once, while code 10 first asks the player to
						// confirm.
						ExitCallback(false);
						msg = "第三方平台退出";
						break;
					case 10: //游戏退出，弹出确认框
						ExitCallback(true);
						msg = "游戏退出";
						break;
					case 13://实名制查询成功回调
						msg = "实名制查询成功";
						break;
					case 14://实名制查询失败回调
						msg = "实名制查询失败";
						break;
					default:
						break;
				}
				// 只记录字段名，避免把登录令牌写进日志
				Log.d(TAG, "msg:" + msg + "\t result:" + (result != null ? result.keySet().toString() : null));
			}
		});

		//初始化sdk
		InitSDK();

	}

	//鉴权
	private void GetPermission(int code) {

		// Converts the request code to a permission name and then requests it. A code that
		// GetpermissionParm does not know yields an empty name.
		String permission = GetpermissionParm(code);

		RealGetPermission(permission, code);

	}

	//检测权限
	private void CheckPermission(int code) {
		Log.d(TAG, "CheckPermission code = " + code);
		String permission = GetpermissionParm(code);
		Log.d(TAG, "CheckPermission permission = " + permission);
		// Only reports the current state and never prompts. For example, code 1101011 with read
		// storage already granted sends "1101011_1".
		if (ContextCompat.checkSelfPermission(UnityPlayerActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
			Log.d(TAG, "CheckPermission 没有权限 = " + code);
			// 说明没有权限 
			UnityPlayer.UnitySendMessage("Driver", "CheckPermissionResult", code + "_0");
		}
		else {
			Log.d(TAG, "CheckPermission 已有权限 = " + code);
			UnityPlayer.UnitySendMessage("Driver", "CheckPermissionResult", code + "_1");
		}
	}

	// 真正鉴权
	private void RealGetPermission(String permission, int code) {
		// 检测是否已有所需权限
		try {
			// The suffix "_2" means the permission was already held. This keeps it distinct from
			// the "_1" and "_0" that onRequestPermissionsResult sends after a dialog.
			if (ContextCompat.checkSelfPermission(UnityPlayerActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "没有,申请权限");
				// 说明没有权限 
				// 申请权限
				String[] permissions = new String[1];
				permissions[0] = permission;
				// Stored before the request so that the later reply passes the code check in
				// onRequestPermissionsResult.
				REQUESTCODE = code;
				ActivityCompat.requestPermissions(UnityPlayerActivity.this, permissions, code);
			}
			else {
				Log.d(TAG, "已有权限");
				Log.d(TAG, "send GetPermissionResult " + ",code = " + code);
				UnityPlayer.UnitySendMessage("Driver", "GetPermissionResult", code + "_2");
				Log.d(TAG, "send GetPermissionResult " + " end");
			}

		}
		catch (Exception e) {
			// If the check throws, the permission is requested anyway, using the same steps as the
			// not-granted branch.
			Log.d(TAG, "异常，继续申请权限");
			// 说明没有权限 
			// 申请权限
			String[] permissions = new String[1];
			permissions[0] = permission;
			REQUESTCODE = code;
			ActivityCompat.requestPermissions(UnityPlayerActivity.this, permissions, code);
		}
	}

	// 初始化SDK
	private void InitSDK() {
		// The SDK takes its settings as a string map; "direction" is sent as "0".
		Map<String, String> initInfo = new HashMap<String, String>();

		// 必须 - 填写游戏名
		initInfo.put("name", "女神降临录【0.1折】（部分渠道专服）");
		// 必须 - 填写游戏框架名字
		initInfo.put("shortName", "nsjllldyzbfqdzf");
		// 必须 - 填写游戏的横竖屏
		initInfo.put("direction", "0");

		SYSDK.getInstance().setDebug(false);// sdk部分日志显示，设置false 可以隐藏
		// The outcome is not returned here: success and failure come back later as listener codes
		// 1 and 2.
		SYSDK.getInstance().init(this, initInfo);
	}

	// 登录
	private void SdkLogin() {
		// Until code 1 has arrived, a login call only restarts initialization, and the caller has
		// to request login again afterwards.
		if (IsInitSDK) {
			//登录
			SYSDKPlatform.getInstance().doLogin();
		}
		else {
			//未初始化就重新初始化
			InitSDK();
		}
	}

	//登录成功
	private void SDKLogin_Success(Map<String, String> result) {

		// Reopens the role-info gate so that the new session can upload its role once.
		CanSendRoleInfo = true;

		// Any field missing from the result stays "0". For example, {userId=42, token=t} produces
		// the message "42,t,0,0".
		String UserId = "0";
		String token = "0";
		String PId = "0";
		String PUId = "0";

		if (result.containsKey("userId")) {
			UserId = result.get("userId");
		}
		if (result.containsKey("token")) {
			token = result.get("token");
		}
		if (result.containsKey("platformId")) {
			PId = result.get("platformId");
		}
		if (result.containsKey("platformUserId")) {
			PUId = result.get("platformUserId");
		}

		String sendMsg = UserId + "," + token + "," + PId + "," + PUId;

		Log.d(TAG, "send onLoginSuccess " + ",userId = " + UserId);
		UnityPlayer.UnitySendMessage("Driver", "onLoginSuccess", sendMsg);
		Log.d(TAG, "send onLoginSuccess " + " end");
	}

	//注销成功
	private void SwitchAccount_Success() {
		Log.d(TAG, "send SwitchAccount_Success");
		UnityPlayer.UnitySendMessage("Driver", "SwichAccountResp", "");
		Log.d(TAG, "send SwitchAccount_Success " + " end");
	}

	//支付成功
	private void Pay_Success() {
		Log.d(TAG, "send Pay_Success");
		UnityPlayer.UnitySendMessage("Driver", "onPaySuccess", "");
		Log.d(TAG, "send Pay_Success " + " end");
	}

	// 注销
	private void switchAccount() {
		//切换账号
		SYSDKPlatform.getInstance().doAccountSwitch();
	}

	//支付
	public void pay(String pid,// 商品ID 
		String price,// 价格
		String PItemName,// 商品名
		String extend_info,// 透传发放商品的信息
		String uid,// 未使用
		String ts,// 未使用

		String roleid, //角色id
		String roleName,  // 角色名
		String roleLevel,// 角色等级
		String zoneId, // 区服id
		String vipLevel,// vip等级
		String ServeId,// 未使用
		String roleg, // 未使用
		String zoneName, //区服名
		String virtual_currency,// 货币名称
		String coinRate,// 游戏币兑换元比例

		String balance,// 角色账户余额
		String partyName                         // 工会
	) {

		// The SDK receives a fixed count of "1" and a fixed type of "0". The item name fills both
		// the name and the description.
		Map<String, String> payParams = new HashMap<String, String>();
		payParams.put("productId", pid);//商品Id
		payParams.put("productName", PItemName);//商品名称
		payParams.put("productDesc", PItemName);//商品描述
		payParams.put("productPrice", price);//商品价格
		payParams.put("productCount", "1");//商品数量
		payParams.put("productType", "0");//商品类型
		payParams.put("coinName", virtual_currency);//游戏币名称
		payParams.put("coinRate", coinRate);//游戏币兑换元比例
		payParams.put("extendInfo", extend_info);//透传参数
		payParams.put("roleId", roleid);//角色Id
		payParams.put("roleName", roleName);//角色名
		payParams.put("zoneId", zoneId);//区服id
		payParams.put("zoneName", zoneName);//区服名
		payParams.put("partyName", partyName);//公会
		payParams.put("roleLevel", roleLevel);//玩家等级
		payParams.put("roleVipLevel", vipLevel);	//角色VIP

		payParams.put("balance", balance); //	角色账户余额	String
		SYSDKPlatform.getInstance().doPay(payParams);

	}

	//上传角色信息U3D版本
	public void UpdateRoleInfo(String Command,//事件命令
		String RoleId,//角色ID

		String RName,// 角色名
		String roleLevel,// 角色等级
		String zoneId,// 服务器 id
		String zoneName,// 服务器 名称
		String balance,// 角色账户余额

		// 渠道字段
		String vipLevel,// vip等级
		String partyName,// 公会
		String subZoneId,// 未使用
		String roleCTime,// 未使用
		String speId,// 未使用
		String speName,// 未使用
		String extraInfo                    // 未使用
	) {
		// 上传类型由 Command 决定，包含 createRole 时视为新建角色

		if (!CanSendRoleInfo) {
			// Every call after the first upload of a login session ends here until
			// SDKLogin_Success runs again.
			Log.d(TAG, "已经上传过了");
			return;
		}

		// zoneId and roleLevel must not be null, because isEmpty is called on them. An empty or
		// "0" zone becomes "10001", and an empty or "0" level becomes "1".
		if (zoneId.isEmpty() || zoneId.equals("0")) {
			zoneId = "10001";
		}

		if (roleLevel.isEmpty() || roleLevel.equals("0")) {
			roleLevel = "1";
		}

		// 是否新建角色 0不是 1是
		String isNewRole = "0";
		// This is a substring test, so any command that contains "createRole" marks the role as
		// new.
		if (Command.contains("createRole")) {
			Log.d(TAG, "UpdateRoleInfo: createRole");
			isNewRole = "1";
		}

		Map<String, String> roleInfo = new HashMap<String, String>();

		//角色Id
		roleInfo.put("roleId", RoleId);
		//角色名
		roleInfo.put("roleName", RName);
		//服务器id
		roleInfo.put("zoneId", zoneId);
		//服务器名称
		roleInfo.put("zoneName", zoneName);
		//公会(非必填)
		roleInfo.put("partyName", partyName);
		//角色等级
		roleInfo.put("roleLevel", roleLevel);
		//vip等级(非必填)
		roleInfo.put("roleVipLevel", vipLevel);
		//游戏货币余额(非必填)
		roleInfo.put("balance", balance);
		//是否新角色
		roleInfo.put("isNewRole", isNewRole);

		SYSDKPlatform.getInstance().setRoleInfo(roleInfo);

		// Cleared only after setRoleInfo returns, so a call that throws leaves the gate open for a
		// retry.
		CanSendRoleInfo = false;

	}

	//设置游戏角色等级
	private void onRoleLevelUpgrade(int roleLevel) {
		SYSDKPlatform.getInstance().onRoleLevelUpgrade(roleLevel);
	}

	//游戏角色更名了
	private void UpdateRoleName(String roleName) {
		SYSDKPlatform.getInstance().onRoleNameUpdate(roleName);
	}

	//释放SDK资源
	private void Release() {
		SYSDK.getInstance().release();
	}

	//退出游戏
	private void exit() {
		//判断sdk是否有退出弹出框
		SYSDKPlatform.getInstance().doExit();
	}

	/**
	 * With true, a dialog is shown: confirming ends the process through System.exit(0), and
	 * cancelling just dismisses it. With false, the process ends without asking.
	 */
	private void ExitCallback(boolean isExit) {
		if (isExit) {
			new AlertDialog.Builder(this).setTitle("退出").setMessage("是否退出游戏?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "exit: no exitTips");
					System.exit(0);
				}
			}).setNegativeButton("取消", null).show();
		}
		else {
			System.exit(0);
		}
	}

	/************************************************************************************************************
 *****************************		供Unity调用	END           *****************************************************
 ************************************************************************************************************/

	//根据请求码取得对应的权限名
	private String GetpermissionParm(int code) {
		// Only 1101011, mapped to read external storage, and 1101012, mapped to write external
		// storage, are recognized; every other code returns an empty string.
		String res = "";

		switch (code) {
			case 1101011:
				res = Manifest.permission.READ_EXTERNAL_STORAGE;
				break;
			case 1101012:
				res = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				break;
			default:
				res = "";
				break;
		}

		return res;
	}

	/************************************************************************************************************
 *****************************		SYSDK 接入  END 	       *****************************************************
 ***********************************************************************************************************/

	@Override
	public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {

		// The plugin wrapper receives every permission reply, including those that the REQUESTCODE
		// check below discards.
		SPluginWrapper.onRequestPermissionsResult(code, permissions, results);

		if (code != REQUESTCODE) {
			return;
		}

		// 申请被中断时 results 为空，按失败处理
		if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
			// For example, a granted reply to 1101012 sends "1101012_1" to the "Driver" object.
			CanInitSDK = true;
			Log.d(TAG, "权限申请成功");
			UnityPlayer.UnitySendMessage("Driver", "GetPermissionResult", code + "_1");
		}
		else {
			// 申请失败
			CanInitSDK = true;
			Log.d(TAG, "权限申请失败");
			UnityPlayer.UnitySendMessage("Driver", "GetPermissionResult", code + "_0");
		}

	}

	/**
	 * Returns the arguments unchanged; a subclass can override it to alter them before the player
	 * is created.
	 */
	protected String updateUnityCommandLineArguments(String cmdLine) {
		return cmdLine;
	}


	@Override
	public void onUnityPlayerUnloaded() {
		// Moves the task to the background instead of finishing the activity, so the activity
		// instance stays alive.
		moveTaskToBack(true);
	}

	@Override
	public void onUnityPlayerQuitted() {

	}


	@Override
	protected void onNewIntent(Intent intent) {
		// To support deep linking, we need to make sure that the client can get access to
		// the last sent intent. The clients access this through a JNI api that allows them
		// to get the intent set on launch. To update that after launch we have to manually
		// replace the intent with the one caught here.
		setIntent(intent);
		SPluginWrapper.onNewIntent(intent);
		mUnityPlayer.newIntent(intent);
	}

	// Quit Unity
	@Override
	protected void onDestroy() {
		// The player is destroyed first, then the plugin wrapper, and super.onDestroy runs last.
		mUnityPlayer.destroy();
		SPluginWrapper.onDestroy();
		super.onDestroy();
	}

	// Pause Unity
	@Override
	protected void onStop() {

		super.onStop();
		SPluginWrapper.onStop();
		// Exactly one pair of callbacks controls pausing: when resizable windows are allowed,
		// onStop and onStart pause and resume the player; otherwise onPause and onResume do.
		if(!MultiWindowSupport.getAllowResizableWindow(this)) return;
		mUnityPlayer.pause();

	}


	@Override
	protected void onRestart() {
		super.onRestart();
		SPluginWrapper.onRestart();
	}

	// Resume Unity
	@Override
	protected void onStart() {
		super.onStart();
		SPluginWrapper.onStart();

		if(!MultiWindowSupport.getAllowResizableWindow(this)) return;
		mUnityPlayer.resume();
	}

	// Pause Unity
	@Override
	protected void onPause() {
		super.onPause();
		SPluginWrapper.onPause();
		// This is the inverse of the test in onStop, so the player is not paused twice.
		if(MultiWindowSupport.getAllowResizableWindow(this)) return;
		mUnityPlayer.pause();
	}

	// Resume Unity
	@Override
	protected void onResume() {
		super.onResume();
		SPluginWrapper.onResume();

		if(MultiWindowSupport.getAllowResizableWindow(this)) return;
		mUnityPlayer.resume();
	}

	// Low Memory Unity
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	// Trim Memory Unity
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the critical trim level reaches the player; every other level is handled by the
		// base class alone.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) 
		{
			mUnityPlayer.lowMemory();
		}
	}

	// This ensures the layout will be correct.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SPluginWrapper.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		SPluginWrapper.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SPluginWrapper.onBackPressed();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events go straight to the player. All other key events take normal
		// dispatch, which leads to onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the SDK exit flow, which the listener's codes 9 and 10 handle. The key event
		// is still passed to the player afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			//退出
			exit();
		}

		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	/*API12*/
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SPluginWrapper.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The base class runs first, and then the plugin wrapper receives every activity result
		// unfiltered.
		SPluginWrapper.onActivityResult(requestCode, resultCode, data);
	}
}
