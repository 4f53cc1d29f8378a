/*
 * Connects the Cocos2d-x game to NGamesAgent login, account binding and Facebook sharing. init
 * must run first: it stores the activity in mContext, which every other method uses, sets the SDK
 * language to English and registers the share callbacks. Results go back as JSON strings with a
 * state field, "success" for login and "share" for shares and invites. They reach the native
 * sdkCallbackFunction on the GL thread, while calls that open SDK screens are posted to the UI
 * thread.
 */
package com.lanrenia.summer;

import android.content.Context;
import android.util.Log;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.weldavel.game321sdk.facebook.FBShareHelper;
import com.weldavel.game321sdk.pop.PopMenuView;
import com.weldavel.game321sdk.pop.PopWindowManager;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.weldavel.game321sdk.util.UserInfo;
import com.weldavel.game321sdk.view.RechargeDialog;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PlatformAPI {

	private static Cocos2dxActivity mContext;
	
	public static void init(Context context) {
		mContext = (Cocos2dxActivity)context;
		initNGameSDK("en");
		initFaceBookShare();
	}
	
	public static void initNGameSDK(String lang) {
		NGamesAgent.setDebugMode(false);
		NGamesAgent.setConfigLang(mContext, lang);
		NGamesAgent.create(mContext, new NGamesAgent.NGamesAgentCallBack() {
			@Override
			public void onLogin(UserInfo userInfo) {
				// The login reply carries the user's id, name, type and service token, and the
				// message type as code.
				final JsonObject object = Json.object().add("userId", userInfo.getId())
						.add("username", userInfo.getUserName())
						.add("userType", userInfo.getUserType())
						.add("userToken", userInfo.getServiceToken())
						.add("code", userInfo.getMessageType())
						.add("state", "success");  
				// The result is posted to the GL thread so the engine handles it on its own
				// thread.
				mContext.runOnGLThread(new Runnable() {  
					public void run() {
						if(object != null) {
							sdkCallbackFunction(object.toString()); 
						}
					}  
				}); 
			}
		});
	}
	
	/**
	 * Implemented in native code, and receives every JSON result built in this class.
	 */
	public static native void sdkCallbackFunction(String json);
	
	///////begin of share
	public static void ShareSuccessCallback() {
		// isSuccess is the string "1" or "0", not a boolean. Invite results add type "invite", and
		// plain shares carry no type field.
		final JsonObject object = Json.object().add("isSuccess", "1")
				.add("state", "share");  
		mContext.runOnGLThread(new Runnable() {  
			public void run() {
				if(object != null) {
					sdkCallbackFunction(object.toString()); 
				}
			}  
		}); 
	}
	public static void ShareFailureCallback() {
		final JsonObject object = Json.object().add("isSuccess", "0")
				.add("state", "share");  
		mContext.runOnGLThread(new Runnable() {  
			public void run() {
				if(object != null) {
					sdkCallbackFunction(object.toString()); 
				}
			}  
		}); 
	}
	
	public static void initFaceBookShare() { 
		NGamesAgent.createFacebook(mContext, new FBShareHelper.ShareCallBack() {
			
			@Override
			public void onSuccess() {
				ShareSuccessCallback();
			}
			
			@Override
			public void onFailure() {
				ShareFailureCallback();
			}
			
		}, new FBShareHelper.InvitationCallBack() {
			
			@Override
			public void onSuccess() {
				final JsonObject object = Json.object().add("isSuccess", "1")
						.add("type", "invite")
						.add("state", "share");  
				mContext.runOnGLThread(new Runnable() {  
					public void run() {
						if(object != null) {
							sdkCallbackFunction(object.toString()); 
						}
					}  
				}); 
			}
			
			@Override
			public void onFailure() {
				final JsonObject object = Json.object().add("isSuccess", "0")
						.add("type", "invite")
						.add("state", "share");  
				mContext.runOnGLThread(new Runnable() {  
					public void run() {
						if(object != null) {
							sdkCallbackFunction(object.toString()); 
						}
					}  
				}); 
			}
		});
	}
	
	/**
	 * Returns 1 on every call, so callers treat Facebook as available.
	 */
	public static int isFaceBookInstalled() {
		return 1;
	}
	
	public static void shareFaceBook(String jsonObject) {
		try {
			JsonObject dict = Json.parse(jsonObject).asObject();
			// The share field picks the mode, ignoring case. "text" posts title, description, link
			// and image URL. "image" shares a local file, but only when imagePath is non-empty.
			// "invite" sends an app invitation. Any other value, or a missing field, does nothing.
			// Parse errors are caught and only printed.
			String type = dict.getString("share", "");
			//分享 图文
			if("text".equalsIgnoreCase(type))
			{
				String title = dict.getString("title", "");
				String descr = dict.getString("descr", "");
				String linkUrl = dict.getString("linkUrl", "");
				String imageUrl = dict.getString("imageUrl", "");
				NGamesAgent.facebookShare(mContext, title, descr, linkUrl, imageUrl);
			}//分享 图片
			else if("image".equalsIgnoreCase(type)) {
				String path = dict.getString("imagePath", "");
				if(!"".equalsIgnoreCase(path)){
					NGamesAgent.facebookSharePhotos(mContext, path);
				}
			} 
			else if("invite".equalsIgnoreCase(type)) {
				String appLink = dict.getString("appLink", "");
				String iconUrl = dict.getString("iconUrl", "");
				NGamesAgent.facebookInvitation(appLink, iconUrl);
			} 
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	///////end of share
	
	//设置连接器游戏的语言
	public static void setLanguage(String language) {
		// Maps game locale codes to the SDK's forms: "zh-TW" becomes "zh_tw" and "en-US" becomes
		// "en". Any other value is passed through unchanged.
		if("zh-tw".equalsIgnoreCase(language)){
			language = "zh_tw";
		}else if("zh-cn".equalsIgnoreCase(language)){
			language = "zh_cn";
		}else if("en-us".equalsIgnoreCase(language)){
			language = "en";
		}
		NGamesAgent.setConfigLang(mContext, language);
	}
	
	//绑定 接口
	public static void ngamesBindAccount() {
		mContext.runOnUiThread(new Runnable() {  
			public void run() {
				NGamesAgent.toBind(mContext);
			}  
		}); 
	}
	
	//显示浮标 接口
	public static void showFloatButton(String userInfo){
		// The recharge menu callback is registered before the button is built, and it only logs.
		PopMenuView.setNGamesMenuCallBack(new PopMenuView.NGamesMenuCallBack() {

			@Override
			public void onRechargeMenuShow(RechargeDialog rechargeDialog) {
				// 充值菜单对话框显示时的回调
				Log.d("MainActivity", "onRechargeMenuShow()");
		}
		});
		JsonObject object = Json.parse(userInfo).asObject();
		String userid = object.getString("userId", "");
		String userType = object.getString("userType", "");
		// serverId defaults to "2001" when absent, and the other fields default to empty strings.
		// The recharge user info is set before the floating view is created.
		String sid = object.getString("serverId", "2001");
		String playerName = object.getString("playerName", "");
		NGamesAgent.setRechargeUserInfo(userid
				,NGamesAgent.getRechargeUserType(userType)
				,sid
				,playerName);
		mContext.runOnUiThread(new Runnable() {  
			public void run() {
				// Any existing view is removed before a new one is created, so each call rebuilds
				// it.
				PopWindowManager.removePopView( mContext);
				PopWindowManager.createPopView( mContext);
			}  
		}); 
		
	}
	

	//显示SDK界面
	public static void showLoginView(String appId) {
		// appId is not used.
		mContext.runOnUiThread(new Runnable() {  
			public void run() {
				NGamesAgent.toLogin(mContext);  
			}  
			});
	}
	
	//退出SDK界面
	public static void destory(){
		// Unlike the other SDK screen calls, this runs on the caller's thread.
		PopWindowManager.removePopView( mContext);
		NGamesAgent.destroy();
	}
}
