package org.ngames.xmdmlrj;

import android.content.Intent;
import android.os.Bundle;

import com.lanrenia.summer.AppFlyerHelper;
import com.lanrenia.summer.PlatformAPI;
import com.lanrenia.summer.SummerPaySDK;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it starts the platform SDK, attribution and billing, hands billing its
 * activity results, and shuts both SDKs down.
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformAPI.init(this);
		AppFlyerHelper.initConext(this);
		SummerPaySDK.getInstance().init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SummerPaySDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		SummerPaySDK.getInstance().destory();
		PlatformAPI.destory();
		super.onDestroy();
	}
}
