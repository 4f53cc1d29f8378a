package com.weldavel.game321sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Util {

	/**
	 * Sizes the dialog's window to these fractions of the screen's width and height.
	 */
	public static void setDialogWidth(Activity activity, Dialog dialog, double width, double height) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (dm.widthPixels * width);
		lp.height = (int) (dm.heightPixels * height);
		dialog.getWindow().setAttributes(lp);
	}
}
