// Stand-in for the channel SDK's platform calls: the SDK (sign-in and billing) is not rebuilt here.
// Each call logs its name and what it was handed under the tag "SYSDK". There is no account
// server, no payment and no exit dialog: login answers 4, pay 8 (unpaid) and exit 10.
package com.sy.framework.platform;

import android.util.Log;

import com.sy.framework.SYSDKListener;

import java.util.HashMap;
import java.util.Map;

public class SYSDKPlatform {
	private static final String TAG = "SYSDK";

	private static final SYSDKPlatform instance = new SYSDKPlatform();

	private SYSDKListener listener;

	public static SYSDKPlatform getInstance() {
		return instance;
	}

	public void setListener(SYSDKListener listener) {
		Log.i(TAG, "setListener");
		this.listener = listener;
	}

	// Hands an answer to the listener: the stand-in's own answers, and the SDK screens that a test plays.
	public void callBack(int code, Map<String, String> result) {
		Log.i(TAG, "callBack(" + code + ", " + result + ")");
		if (listener != null) {
			listener.onCallBack(code, result);
		}
	}

	public void doLogin() {
		Log.i(TAG, "doLogin");
		callBack(4, new HashMap<String, String>());
	}

	public void doAccountSwitch() {
		Log.i(TAG, "doAccountSwitch");
		callBack(5, new HashMap<String, String>());
	}

	public void doPay(Map<String, String> params) {
		Log.i(TAG, "doPay(" + params + ")");
		callBack(8, new HashMap<String, String>());
	}

	public void doExit() {
		Log.i(TAG, "doExit");
		callBack(10, new HashMap<String, String>());
	}

	public void setRoleInfo(Map<String, String> roleInfo) {
		Log.i(TAG, "setRoleInfo(" + roleInfo + ")");
	}

	public void onRoleLevelUpgrade(int roleLevel) {
		Log.i(TAG, "onRoleLevelUpgrade(" + roleLevel + ")");
	}

	public void onRoleNameUpdate(String roleName) {
		Log.i(TAG, "onRoleNameUpdate(" + roleName + ")");
	}
}
