package com.weldavel.game321sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view that shows the top-up page, inflated from the recharge layout.
 */
public class TopupWebView extends WebView {

	public TopupWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
