package org.cocos2dx.lib;

import com.lanrenia.summer.PlatformAPI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's native side of PlatformAPI.sdkCallbackFunction (not rebuilt here): a
 * Robolectric shadow, registered in robolectric.properties, that hands the JSON to the Lua bridge
 * as function 0, the engine's SDK callback.
 */
@Implements(PlatformAPI.class)
public class ShadowPlatformAPI {

	@Implementation
	protected static void sdkCallbackFunction(String json) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(0, json);
	}
}
