/*
 * Account-binding form that attaches a username, an email and a password to the current user.
 * bangding runs validate, then calls service.bindUser with the trimmed fields and the stored user
 * ID. On success it stores the returned user in Config and finishes with RESULT_OK. Server
 * refusals and non-success responses appear as field errors with a shake.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.entity.ErrorCode;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.ServiceFinished;

import java.util.regex.Pattern;

public class BangDing extends BaseGoogleAd{

	/**
	 * The four form inputs, looked up in onCreate after setContentView.
	 */
	private TextView tvUsername, tvPassword, tvRepass, tvEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bangding);
		getSupportActionBar().setTitle(R.string.bangdingzhanghao);
		tvUsername = (TextView) findViewById(R.id.username);
		tvPassword = (TextView) findViewById(R.id.password);
		tvRepass = (TextView) findViewById(R.id.repass);
		tvEmail = (TextView) findViewById(R.id.email);
	}
	
	/**
	 * Checks the fields in the order username, email, password, repeat, and reports only the first
	 * failure, with an error message and a shake.
	 */
	private boolean validate(){
		boolean result = false;
		// Same username rule as the login screen: 6 to 100 characters from letters, digits,
		// underscore, @, dot and hyphen.
		if (!Pattern.matches("[a-zA-Z0-9_@.-]{6,100}", tvUsername.getText()
				.toString().trim())) {
			tvUsername.setError(getResources().getString(R.string.username_validate));
			Animation shake = AnimationUtils.loadAnimation(BangDing.this, R.anim.shake);
			tvUsername.startAnimation(shake);
		} else if (!Pattern.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*", tvEmail.getText()
                .toString().trim())) {
            tvEmail.setError("xxx@xxx.xxx?");
            Animation shake = AnimationUtils.loadAnimation(BangDing.this, R.anim.shake);
            tvEmail.startAnimation(shake);
        } else if (!Pattern.matches("[a-zA-Z0-9_-]{6,20}", tvPassword
				.getText().toString().trim())) {
			// Password rule: 6 to 20 letters, digits, underscores or hyphens, checked after
			// trimming.
			tvPassword.setError(getResources().getString(R.string.password_validate));
			Animation shake = AnimationUtils.loadAnimation(BangDing.this, R.anim.shake);
			tvPassword.startAnimation(shake);
		} else if (!tvPassword.getText().toString().equals(tvRepass
				.getText().toString())) {
			// The repeat field is compared with the password untrimmed, so a trailing space in
			// only one of them fails here even though the password passed above.
			tvRepass.setError(getResources().getString(R.string.password_notsame));
			Animation shake = AnimationUtils.loadAnimation(BangDing.this, R.anim.shake);
			tvRepass.startAnimation(shake);
		} else {
			result = true;
		}
		return result;
	}
	
	public void bangding(View view) {
		if (validate()) {
			// Sends username, password and email trimmed, as validate checked them, along with the
			// current user ID from Config.
			service.bindUser(tvUsername.getText().toString().trim(), tvPassword
					.getText().toString().trim(), tvEmail.getText().toString().trim(), Config.getAppConfig(this).getUserId(),
					new ServiceFinished<UserResult>(this, true) {
						@Override
						public void onSuccess(UserResult object) {
							super.onSuccess(object);
							// Only a successful response stores the user and returns a result; the
							// caller reads the bound credentials from the extras.
							if (object.isSuccess()) {
                                Config.getAppConfig(BangDing.this).setUser(object.getResults());
                                Intent intent = new Intent();
								// The caller receives the bound, trimmed username and password as
								// extras.
								intent.putExtra("username", tvUsername.getText().toString().trim());
								intent.putExtra("password", tvPassword.getText().toString().trim());
								setResult(RESULT_OK, intent);
								finish();
							} else {
								// A non-success response shows the server's own message on the
								// username field.
								tvUsername.setError(object.getMessage());
								Animation shake = AnimationUtils.loadAnimation(
										BangDing.this, R.anim.shake);
								tvUsername.startAnimation(shake);
							}
						}
						
						@Override
						public void onNotSuccess(StringResult result) {
							super.onFinished();
							// A taken username and a taken email each mark their own field. Any
							// other code gets no message here.
							if (ErrorCode.yonghuyibeizhuce.equals(result.getResults())) {
								tvUsername.setError(getResources().getString(R.string.yonghuyizhuce));
								Animation shake = AnimationUtils.loadAnimation(BangDing.this, R.anim.shake);
                                tvUsername.startAnimation(shake);
							} else if (ErrorCode.emailisregister.equals(result.getResults())) {
                                tvEmail.setError(getResources().getString(R.string.multidevice_identity_credential_setting_change_email_title));
                                Animation shake = AnimationUtils.loadAnimation(BangDing.this, R.anim.shake);
                                tvEmail.startAnimation(shake);
                            }
						}
					});
		}
	}
}
