// Stand-in for the channel SDK's entry point: the SDK (sign-in and billing) is not rebuilt here.
// Each call logs its name and what it was handed under the tag "SYSDK".
package com.sy.framework;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.sy.framework.platform.SYSDKPlatform;

import java.util.HashMap;
import java.util.Map;

public class SYSDK {
	private static final String TAG = "SYSDK";

	private static final SYSDK instance = new SYSDK();

	public static SYSDK getInstance() {
		return instance;
	}

	public void setDebug(boolean debug) {
		Log.i(TAG, "setDebug(" + debug + ")");
	}

	// Answers 1 (ready) when name, shortName and direction are all given, else 2.
	public void init(Activity activity, Map<String, String> info) {
		Log.i(TAG, "init(" + info + ")");
		boolean complete = !TextUtils.isEmpty(info.get("name")) && !TextUtils.isEmpty(info.get("shortName"))
			&& !TextUtils.isEmpty(info.get("direction"));
		SYSDKPlatform.getInstance().callBack(complete ? 1 : 2, new HashMap<String, String>());
	}

	public void release() {
		Log.i(TAG, "release");
	}
}
