/*
 * Turns the true or false answer of each Facebook share or invite call into a callback: link and
 * photo shares both report through the ShareCallBack, invitations through the InvitationCallBack,
 * with true leading to onSuccess and false to onFailure. Both callbacks are fixed at construction.
 */
package com.weldavel.game321sdk.facebook;

import com.facebook.Facebook;

import java.io.File;

/**
 * Shares through Facebook and tells each answer to the share or invitation callback.
 */
public class FBShareHelper {

	public interface ShareCallBack {
		void onSuccess();

		void onFailure();
	}

	public interface InvitationCallBack {
		void onSuccess();

		void onFailure();
	}

	private final ShareCallBack mShareCallBack;
	private final InvitationCallBack mInvitationCallBack;

	public FBShareHelper(ShareCallBack shareCallBack, InvitationCallBack invitationCallBack) {
		mShareCallBack = shareCallBack;
		mInvitationCallBack = invitationCallBack;
	}

	public void shareLink(String title, String descr, String linkUrl, String imageUrl) {
		shared(Facebook.shareLink(title, descr, linkUrl, imageUrl));
	}

	public void sharePhoto(String path) {
		shared(Facebook.sharePhoto(new File(path)));
	}

	public void invite(String appLink, String iconUrl) {
		if (Facebook.invite(appLink, iconUrl)) {
			mInvitationCallBack.onSuccess();
		} else {
			mInvitationCallBack.onFailure();
		}
	}

	/**
	 * Both shareLink and sharePhoto end here, so the ShareCallBack gets the same calls for either
	 * kind of share and cannot tell them apart.
	 */
	private void shared(boolean success) {
		if (success) {
			mShareCallBack.onSuccess();
		} else {
			mShareCallBack.onFailure();
		}
	}
}
