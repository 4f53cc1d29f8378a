/*
 * One dialog serves sign-in and binding: a null bind id picks the login wording and shows the
 * guest button, any other value picks the bind wording and hides it. A click asks SignInServer for
 * an answer array; on success the dialog closes and reports a UserInfo through
 * NGamesAgent.onLogin, and a null answer keeps it open with a refusal toast.
 */
package com.weldavel.game321sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.server.SignInServer;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.weldavel.game321sdk.util.UserInfo;

/**
 * Sign-in by account name and password, or as a guest by device id; given a user id, it binds that
 * guest to the name and password instead.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {

	private final String mBindUserId;
	private final EditText mAccount;
	private final EditText mPassword;

	public LoginDialog(Context context, String bindUserId) {
		super(context);
		mBindUserId = bindUserId;
		int action = bindUserId == null ? R.string.com_weldavel_login : R.string.com_weldavel_bind;
		setTitle(action);
		setContentView(R.layout.com_weldavel_dialog_login);
		mAccount = findViewById(R.id.et_account);
		mPassword = findViewById(R.id.et_password);
		Button loginBtn = findViewById(R.id.btn_login);
		loginBtn.setText(action);
		loginBtn.setOnClickListener(this);
		View guestBtn = findViewById(R.id.btn_guest);
		guestBtn.setVisibility(bindUserId == null ? View.VISIBLE : View.GONE);
		guestBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this handler; the guest button needs no input, so the name and
		// password are checked only for the other one.
		boolean guest = v.getId() == R.id.btn_guest;
		String name = mAccount.getText().toString().trim();
		String password = mPassword.getText().toString();
		if (!guest && (TextUtils.isEmpty(name) || TextUtils.isEmpty(password))) {
			Toast.makeText(getContext(), R.string.com_weldavel_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// The guest sign-in keys on the device's ANDROID_ID; otherwise login or bind is chosen by
		// whether a bind id was given.
		String[] answer = guest ? SignInServer.guest(Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID))
				: mBindUserId == null ? SignInServer.login(name, password)
				: SignInServer.bind(mBindUserId, name, password);
		if (answer == null) {
			Toast.makeText(getContext(), R.string.com_weldavel_refused, Toast.LENGTH_SHORT).show();
			return;
		}
		// Dismissed before onLogin so the dialog is gone when the game's callback runs; the
		// answer's items 0 to 2 are read as id, user name and token.
		dismiss();
		NGamesAgent.onLogin(new UserInfo(answer[0], answer[1], guest ? "guest" : "account", answer[2],
				mBindUserId == null ? "login" : "bind"));
	}
}
