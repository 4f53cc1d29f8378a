/*
 * Static front of the SDK that keeps, between calls, the game's sign-in callback, the last
 * signed-in user, the Facebook share helper and the top-up details. Sign-in results reach the game
 * only after create, shares need createFacebook first, and recharge needs setRechargeUserInfo
 * first, because each reads a field the earlier call fills. destroy clears every field.
 */
package com.weldavel.game321sdk.util;

import android.app.Activity;
import android.content.Context;

import com.weldavel.game321sdk.facebook.FBShareHelper;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.view.LoginDialog;
import com.weldavel.game321sdk.view.RechargeDialog;

import java.util.Locale;

/**
 * The SDK's entry point: settings, sign-in and bind dialogs, Facebook sharing and the top-up.
 */
public class NGamesAgent {

	public interface NGamesAgentCallBack {
		void onLogin(UserInfo userInfo);
	}

	private static NGamesAgentCallBack sCallBack;
	private static UserInfo sUserInfo;
	private static FBShareHelper sFBShareHelper;
	private static String[] sRechargeUserInfo; // user id, user type, server id, player name

	public static void setDebugMode(boolean debug) {
		LogUtil.debug = debug;
	}

	public static void setConfigLang(Context context, String lang) {
		NGameDefinition.setNGameLang(context, lang);
	}

	public static void create(Context context, NGamesAgentCallBack callBack) {
		sCallBack = callBack;
	}

	public static void toLogin(Context context) {
		new LoginDialog(context, null).show();
	}

	/**
	 * The signed-in user's id puts the dialog into bind mode; with no user it still opens in bind
	 * mode, with an empty id.
	 */
	public static void toBind(Context context) {
		new LoginDialog(context, sUserInfo == null ? "" : sUserInfo.getId()).show();
	}

	/**
	 * Called by LoginDialog after a sign-in or bind succeeds; the user is kept for a later toBind
	 * even when no game callback is set.
	 */
	public static void onLogin(UserInfo userInfo) {
		sUserInfo = userInfo;
		if (sCallBack != null) sCallBack.onLogin(userInfo);
	}

	public static void destroy() {
		sCallBack = null;
		sUserInfo = null;
		sFBShareHelper = null;
		sRechargeUserInfo = null;
	}

	public static void createFacebook(Context context, FBShareHelper.ShareCallBack shareCallBack,
			FBShareHelper.InvitationCallBack invitationCallBack) {
		sFBShareHelper = new FBShareHelper(shareCallBack, invitationCallBack);
	}

	public static void facebookShare(Context context, String title, String descr, String linkUrl, String imageUrl) {
		sFBShareHelper.shareLink(title, descr, linkUrl, imageUrl);
	}

	public static void facebookSharePhotos(Context context, String path) {
		sFBShareHelper.sharePhoto(path);
	}

	public static void facebookInvitation(String appLink, String iconUrl) {
		sFBShareHelper.invite(appLink, iconUrl);
	}

	public static void setRechargeUserInfo(String userId, String userType, String serverId, String playerName) {
		sRechargeUserInfo = new String[] {userId, userType, serverId, playerName};
	}

	public static String getRechargeUserType(String userType) {
		return userType.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * The stored details go out in the order user id, server id, player name, user type (indexes
	 * 0, 2, 3, 1), after an empty first argument.
	 */
	public static RechargeDialog recharge(Activity activity) {
		return RechargeDialog.recharge(activity, "", sRechargeUserInfo[0], sRechargeUserInfo[2], sRechargeUserInfo[3],
				sRechargeUserInfo[1]);
	}
}
