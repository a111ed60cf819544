// Stand-in for the Unity engine's multi-window check: the engine is not rebuilt here.
package com.unity3d.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class MultiWindowSupport {
	// The boolean meta-data of the activity's manifest entry; false when absent.
	public static boolean getAllowResizableWindow(Activity activity) {
		try {
			ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
			return info.metaData != null && info.metaData.getBoolean("unity.allow-resizable-window", false);
		}
		catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
