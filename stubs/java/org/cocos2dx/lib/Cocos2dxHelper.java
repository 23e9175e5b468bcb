// Stand-in for cocos2d-x's Cocos2dxHelper: the engine's device helpers that the app calls.
package org.cocos2dx.lib;

import android.os.Build;

public class Cocos2dxHelper {
	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
