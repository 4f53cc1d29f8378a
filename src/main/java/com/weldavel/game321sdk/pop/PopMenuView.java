/*
 * A button drawn with the recharge text and the float-button drawable; each click asks NGamesAgent
 * to open the top-up dialog for the button's activity, then hands that dialog to a menu callback
 * if one has been registered. The callback is static, so one registration serves every button and
 * it outlives any single button.
 */
package com.weldavel.game321sdk.pop;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.weldavel.game321sdk.view.RechargeDialog;

/**
 * The floating button over the game; a click opens the top-up and tells the menu callback.
 */
public class PopMenuView extends Button {

	public interface NGamesMenuCallBack {
		void onRechargeMenuShow(RechargeDialog rechargeDialog);
	}

	/**
	 * Null until setNGamesMenuCallBack is called; while null, a click only opens the top-up.
	 */
	private static NGamesMenuCallBack sMenuCallBack;

	public static void setNGamesMenuCallBack(NGamesMenuCallBack callBack) {
		sMenuCallBack = callBack;
	}

	public PopMenuView(final Activity activity) {
		super(activity);
		setText(R.string.com_weldavel_recharge);
		setTextColor(0xFFFFFFFF);
		setBackgroundResource(R.drawable.com_weldavel_float_button);
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RechargeDialog rechargeDialog = NGamesAgent.recharge(activity);
				if (sMenuCallBack != null) sMenuCallBack.onRechargeMenuShow(rechargeDialog);
			}
		});
	}
}
