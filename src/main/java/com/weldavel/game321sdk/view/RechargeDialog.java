/*
 * Shows a full-window dialog holding a WebView on a mobile top-up page whose query string carries
 * the player's ids, language and an optional payment way. Callers go through recharge, which
 * builds the URL with setData and then calls showDialog. There, show() runs onCreate, which binds
 * the views, creates the spinner and loads the URL, so setData must come first. A spinner covers
 * the dialog until the first page finishes, and then the page and close button appear. The top-bar
 * back button and the back key step through the WebView history.
 */
package com.weldavel.game321sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.Util;

public class RechargeDialog extends Dialog {

	/**
	 * setData appends the query parameters straight after the trailing question mark.
	 */
	private static final String URL_HOST = "https://www.topup.example/charge/mobile?";

	private LayoutInflater mLayInf;
	private Activity mActivity;

	private View mDialogView;
	/**
	 * Created in onCreate, so dismiss and showDialog depend on the first show() having run.
	 */
	private ProgressDialog spinner;
	private TopupWebView mWebView;
	private TextView tv_topbar_title;
	private Button btn_topbar_back;
	private Button closeBtn;
	private ProgressBar probar_loading;
	/**
	 * Set by setData and loaded once in setWebView, so it must be set before the first show.
	 */
	private String murl;

	public String current_url = "";

	public RechargeDialog(Activity mActivity) {
		super(mActivity, R.style.com_weldavel_style_recharge_dialog);
		this.mActivity = mActivity;
		mLayInf = LayoutInflater.from(mActivity);
		mDialogView = mLayInf.inflate(
				R.layout.com_weldavel_dialog_recharge, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tv_topbar_title = mDialogView
				.findViewById(R.id.tv_topbar_title);
		mWebView = mDialogView
				.findViewById(R.id.recharge_web_view);
		btn_topbar_back = mDialogView
				.findViewById(R.id.btn_topbar_back);
		closeBtn = mDialogView.findViewById(R.id.btn_topbar_close);
		probar_loading = mDialogView
				.findViewById(R.id.probar_loading);

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});

		btn_topbar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}

		});
		// Stays hidden until onPageFinished reveals it along with the page.
		closeBtn.setVisibility(View.INVISIBLE);

		setCanceledOnTouchOutside(false);

		spinner = new ProgressDialog(getContext());
		spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		spinner.setCanceledOnTouchOutside(false);
		spinner.setMessage(getContext().getString(
				R.string.com_weldavel_recharge_dialog_loading));
		// Cancelling the spinner, for example with the back key, closes the whole recharge dialog,
		// not just the spinner.
		spinner.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dismiss();
			}
		});
		setWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.requestFocus();
		mWebView.clearCache(true);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);
		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A title change is where the back button is brought in line with canGoBack.
				tv_topbar_title.setText(title);
				setBackView();
				super.onReceivedTitle(view, title);
			};

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				LogUtil.d("progress", "newProgress = " + newProgress);

				// At 100 the bar keeps its last value, because onPageFinished hides it instead.
				if(newProgress != 100){
					probar_loading.setProgress(newProgress);					
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		mWebView.setWebChromeClient(webChromeClient);
		mWebView.setWebViewClient(new DialogWebViewClient());
		// The page loads while the view is invisible; onPageFinished shows the view once the first
		// page is done.
		mWebView.loadUrl(murl);
		mWebView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void dismiss() {
		// The spinner is a separate dialog window, so it is closed here as well or it would
		// outlive this one.
		if (spinner.isShowing())
			spinner.dismiss();
		super.dismiss();
	}

	/**
	 * An empty or null app_id falls back to the configured id. Other values are appended as given,
	 * so a null becomes "null". For example, app_id "", userid "42", sid "s1", username "bob" and
	 * user_type "1" give URL_HOST +
	 * "app_id=<configured>&userid=42&sid=s1&username=bob&user_type=1&lang=<configured>".
	 */
	public void setData(Activity activity, String app_id, String userid,
			String sid, String username, String user_type) {
		StringBuffer urlBuf = new StringBuffer();
		urlBuf.append(URL_HOST).append("app_id=");
		urlBuf.append(TextUtils.isEmpty(app_id) ? NGameDefinition.getNGameAppID(mActivity) : app_id);	
		urlBuf.append("&userid=").append(userid);
		urlBuf.append("&sid=").append(sid);
		urlBuf.append("&username=").append(username);
		urlBuf.append("&user_type=").append(user_type);
		urlBuf.append("&lang=").append(NGameDefinition.getNGameLang(mActivity));
		// Only the exact string "true" adds the way parameter. The flag is read through the
		// activity argument, not mActivity.
		if(NGameDefinition.getNGameMyCard(activity).equals("true")){
			urlBuf.append("&way=").append("mycard");			
		}
		this.murl = urlBuf.toString();
		LogUtil.d("RechargeDialog", "murl = "+murl);
	}

	public void showDialog() {
		setContentView(mDialogView);
		Util.setDialogWidth(mActivity, this, 1.0, 1.0);
		show();
		// Must stay after show(), because onCreate, which creates spinner, runs during the first
		// show.
		spinner.show();
	}

	/**
	 * Keeps all navigation inside the WebView and drives the loading indicators.
	 */
	private class DialogWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d("RechargeDialog", "shouldOverrideUrlLoading()  url = "
					+ url);
			// Returning true means the WebView never navigates on its own. tel links open the
			// dialer, and links starting with "sms" go to a send intent. http and https links are
			// reloaded in this view, and any other scheme is ignored.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				mActivity.startActivity(intent);
			} else if (url.startsWith("sms")) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				mActivity.startActivity(intent);
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			probar_loading.setVisibility(View.VISIBLE);
			LogUtil.d("RechargeDialog", "onPageStarted()  url = " + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			probar_loading.setVisibility(View.GONE);
			LogUtil.d("RechargeDialog", "onPageFinished()  url = " + url);
			// The spinner only covers the first load, so the page and close button are revealed
			// once and later loads skip this.
			if (spinner.isShowing()) {
				mWebView.setVisibility(View.VISIBLE);
				closeBtn.setVisibility(View.VISIBLE);
				spinner.dismiss();
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// 隐藏图标
			probar_loading.setVisibility(View.GONE);
		}
		
		@Override
        public void onReceivedSslError(WebView view,
                                       final SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			//加载Loading隐藏
			probar_loading.setVisibility(View.GONE);
			// Invalid certificates are never accepted
			handler.cancel();
        }
	}

	/**
	 * Called from onReceivedTitle. INVISIBLE rather than GONE keeps the button's space in the top
	 * bar.
	 */
	public void setBackView() {
		if (mWebView.canGoBack()) {
			btn_topbar_back.setVisibility(View.VISIBLE);
		} else {
			btn_topbar_back.setVisibility(View.INVISIBLE);
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    // Back steps through page history first, and only with no history does the Dialog's
	    // default handling run.
	    if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
	    	mWebView.goBack();
	        handled = true;
	    }
	    else {
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}

	/**
	 * Creates, fills and shows the dialog in the required order, then returns it so the caller can
	 * dismiss it.
	 */
	public static RechargeDialog recharge(Activity activity, String app_id,
			String userid, String sid, String username,
			String user_type) {

		RechargeDialog rechargeDialog = new RechargeDialog(activity);
		rechargeDialog.setData(activity, app_id, userid, sid, username,user_type);
		rechargeDialog.showDialog();
		return rechargeDialog;
	}
}
