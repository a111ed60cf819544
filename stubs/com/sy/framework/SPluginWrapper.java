// Stand-in for the channel SDK's plugin wrapper: the SDK is not rebuilt here. It has no plugins;
// each lifecycle call logs its name and what it was handed under the tag "SYSDK".
package com.sy.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class SPluginWrapper {
	private static final String TAG = "SYSDK";

	public static void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
		Log.i(TAG, "onRequestPermissionsResult(" + code + ", " + Arrays.toString(permissions) + ", " + Arrays.toString(results) + ")");
	}

	public static void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent(" + intent + ")");
	}

	public static void onDestroy() {
		Log.i(TAG, "onDestroy");
	}

	public static void onStop() {
		Log.i(TAG, "onStop");
	}

	public static void onRestart() {
		Log.i(TAG, "onRestart");
	}

	public static void onStart() {
		Log.i(TAG, "onStart");
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}

	public static void onResume() {
		Log.i(TAG, "onResume");
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "onConfigurationChanged(" + newConfig + ")");
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "onWindowFocusChanged(" + hasFocus + ")");
	}

	public static void onBackPressed() {
		Log.i(TAG, "onBackPressed");
	}

	public static void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState(" + outState + ")");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
	}
}
