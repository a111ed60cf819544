// Stand-in for the channel SDK's answer callback: the SDK (sign-in and billing) is not rebuilt here.
package com.sy.framework;

import java.util.Map;

public interface SYSDKListener {
	void onCallBack(int code, Map<String, String> result);
}
