/*
 * Registration screen: it checks the username, email, password and repeated password on the
 * device, sends them to the account service, stores the returned user and password, and reports
 * the push registration ID to the server before closing with RESULT_OK. When the request fails, a
 * plain GET to an outside site tells apart "network up but request failed" from "no network", and
 * each case gets its own dialog. The retry button runs the whole flow again from createAcount.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.quariro.mooding.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solnelix.android.Config;
import com.solnelix.android.entity.ErrorCode;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.Loger;
import com.umeng.fb.FeedbackAgent;

import java.util.regex.Pattern;

import org.apache.http.Header;

public class Register extends BaseGoogleAd {

	Button btnLogin, btnRegister;

	/**
	 * Bound in onCreate and read later by validate, the service call and its callbacks, so they
	 * must be set before createAcount can run.
	 */
	EditText tvUsername, tvPassword, tvRepass, tvEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		tvUsername = (EditText) findViewById(R.id.username);

		tvPassword = (EditText) findViewById(R.id.password);

		tvRepass = (EditText) findViewById(R.id.repass);

		tvEmail = (EditText) findViewById(R.id.email);
	}

	/**
	 * The View argument is never read, which is why the retry dialog can call this with null;
	 * nothing goes to the server unless validate returns true.
	 */
	public void createAcount(View v) {
		if (validate()) {
			// Sends the trimmed text that validate checked.
			service.register(tvUsername.getText().toString().trim(), tvPassword
					.getText().toString().trim(), tvEmail.getText().toString().trim(),
					new ServiceFinished<UserResult>(Register.this, true) {

						@Override
						public void onSuccess(UserResult object) {
							super.onSuccess(object);
							// A response whose isSuccess is false falls through here without any
							// message, and the screen stays open.
							if (object.isSuccess()) {
								// User and password are saved before the push-ID step, so they are
								// kept even if that later call never succeeds.
								Config.getAppConfig(Register.this).setUser(
										object.getResults());
								Config.getAppConfig(Register.this)
										.savePassword(
												tvPassword.getText().toString().trim());
								String regId = JPushInterface
										.getRegistrationID(Register.this);
								// Only null is treated as missing; any other value is sent to the
								// server as the user's open ID.
								if (regId != null) {
									AppService.getInstance(Register.this)
											.updateOpenId(
													Config.getAppConfig(
															Register.this)
															.getUserId(),
													regId,
													new ServiceFinished<UserResult>() {

														@Override
														public void onSuccess(
																UserResult object) {
															super.onSuccess(object);
															Config.getAppConfig(
																	Register.this)
																	.setUser(object
																			.getResults());
															// The activity finishes only from this callback, so
															// a failed updateOpenId leaves the screen open
															// although the account is already saved.
															setResult(RESULT_OK);
															finish();
														}

													});
								} else {
									Loger.i("regId获取失败");
									// Without a push ID the registration still counts as done and
									// the caller gets RESULT_OK.
									setResult(RESULT_OK);
									finish();
								}
							}
						}

						@Override
						public void onNotSuccess(StringResult result) {
							super.onFinished();
							// The server's result string picks the feedback: one code shows the
							// device_locked toast, the other marks the username field with an
							// error and shakes it; any other code shows nothing.
							if (ErrorCode.shebeisuoding.equals(result.getResults())) {
								Toast.makeText(
										Register.this,
										R.string.device_locked,
										Toast.LENGTH_SHORT).show();
							} else if (ErrorCode.yonghuyibeizhuce.equals(result.getResults())) {
								tvUsername
										.setError(getResources().getString(
												R.string.username_cunzai));
								Animation shake = AnimationUtils.loadAnimation(
										Register.this, R.anim.shake);
								tvUsername.startAnimation(shake);
							}
						}

						@Override
						public void onFailed(Result result) {
							super.onFinished();
							// Probes general connectivity with an unrelated GET, so the dialog
							// shown depends on whether the device can reach the outside at all.
							AsyncHttpClient client = new AsyncHttpClient();
							client.get("http://www.baidu.com",
									new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {
											super.onSuccess(statusCode,
													headers, responseBody);
											// The probe got an answer, so the network works; the
											// dialog offers a retry or the feedback screen.
											new AlertDialog.Builder(
													new ContextThemeWrapper(
															Register.this,
															R.style.AlertDialogCustom))
													.setMessage(
															R.string.net_tip)
													.setNegativeButton(
															R.string.retry,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Retrying re-runs validation on whatever the fields
																	// hold now.
																	createAcount(null);
																}
															})
													.setPositiveButton(
															R.string.advise,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	FeedbackAgent agent = new FeedbackAgent(
																			Register.this);
																	agent.startFeedbackActivity();
																}
															}).show();
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
											super.onFailure(statusCode,
													headers, responseBody,
													error);
											// The probe also failed, so the device looks offline;
											// the dialog offers the Wi-Fi settings or the feedback
											// screen.
											new AlertDialog.Builder(
													new ContextThemeWrapper(
															Register.this,
															R.style.AlertDialogCustom))
													.setPositiveButton(
															R.string.settings,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	Intent wifiSettingsIntent = new Intent(
																			android.provider.Settings.ACTION_WIFI_SETTINGS);
																	startActivity(wifiSettingsIntent);
																}
															})
													.setNegativeButton(
															R.string.advise,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	FeedbackAgent agent = new FeedbackAgent(
																			Register.this);
																	agent.startFeedbackActivity();
																}
															})
													.setMessage(
															R.string.e_failed_fetch_operation)
													.show();
										}
									});
						}

					}, this);
		}
	}

	/**
	 * Checks run in a fixed order and only the first failing field gets an error and a shake, so
	 * later problems appear one at a time on later submits.
	 */
	private boolean validate() {
		boolean result = false;

		// The username must be 6 to 100 characters from letters, digits, _ @ . -; for example
		// "bob_01" passes while "bob" (too short) and "bob 01" (space) fail.
		if (!java.util.regex.Pattern.matches("[a-zA-Z0-9_@.-]{6,100}",
				tvUsername.getText().toString().trim())) {
			tvUsername.setError(getResources().getString(
					R.string.username_validate));
			Animation shake = AnimationUtils.loadAnimation(Register.this,
					R.anim.shake);
			tvUsername.startAnimation(shake);
		} else if (!java.util.regex.Pattern.matches(
				"\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*", tvEmail
						.getText().toString().trim())) {
			tvEmail.setError("xxx@xxx.xxx?");
			Animation shake = AnimationUtils.loadAnimation(Register.this,
					R.anim.shake);
			tvEmail.startAnimation(shake);
		} else if (!java.util.regex.Pattern.matches("[a-zA-Z0-9_-]{6,20}",
				tvPassword.getText().toString().trim())) {
			tvPassword.setError(getResources().getString(
					R.string.password_validate));
			Animation shake = AnimationUtils.loadAnimation(Register.this,
					R.anim.shake);
			tvPassword.startAnimation(shake);
		} else if (!tvPassword.getText().toString()
				.equals(tvRepass.getText().toString())) {
			tvRepass.setError(getResources().getString(
					R.string.password_notsame));
			Animation shake = AnimationUtils.loadAnimation(Register.this,
					R.anim.shake);
			tvRepass.startAnimation(shake);
		} else {
			result = true;
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the one matched in onOptionsItemSelected to empty all four fields.
		menu.add(0, 0, 0, R.string.clear);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			tvUsername.setText("");
			tvPassword.setText("");
			tvRepass.setText("");
			tvEmail.setText("");
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
