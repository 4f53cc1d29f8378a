package com.weldavel.game321sdk.pop;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts the floating button over the game's content and takes it away.
 */
public class PopWindowManager {

	private static PopMenuView sPopView;

	public static void createPopView(Context context) {
		sPopView = new PopMenuView((Activity) context);
		((Activity) context).addContentView(sPopView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
	}

	/** Nothing to remove is no error. */
	public static void removePopView(Context context) {
		if (sPopView != null && sPopView.getParent() != null) {
			((ViewGroup) sPopView.getParent()).removeView(sPopView);
		}
		sPopView = null;
	}
}
