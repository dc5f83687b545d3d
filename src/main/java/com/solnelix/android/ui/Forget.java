/*
 * Starts account recovery by email: the address is format-checked locally, then sent through
 * service.findAcount. On success the form is hidden and the result text shown; on failure a toast
 * appears. A menu item clears the field.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quariro.mooding.R;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.service.tong.ServiceFinished;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Forget extends Base {
	
	private EditText tvEmail;
	private TextView tvResult;
	private Button btnSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		tvEmail =(EditText)findViewById(R.id.email);
		tvResult =(TextView)findViewById(R.id.result);
		btnSubmit =(Button)findViewById(R.id.submit);
	}

	public void submit(View view) {
		// Only a well-formed address reaches the service call.
		if(validate()){
		service.findAcount(tvEmail.getText().toString(), new ServiceFinished<Result>(this,true) {
			@Override
			public void onSuccess(Result object) {
				super.onSuccess(object);
				// Success replaces the input and button with the result message, so the form can't
				// be sent again from this screen.
				tvResult.setVisibility(View.VISIBLE);
				tvEmail.setVisibility(View.GONE);
				btnSubmit.setVisibility(View.GONE);
			}
			@Override
			public void onNotSuccess(StringResult result) {
				// Failure shows the yonghuweizhuce string as a toast and leaves the form visible
				// for another try.
				super.onFinished();
				Toast.makeText(Forget.this, R.string.yonghuweizhuce, Toast.LENGTH_SHORT).show();
			}
		});
		}
	}
	
	private boolean validate() {
		
		boolean pass = true;
 
		// Word characters, optionally joined by "-", "+" or "." segments, then "@", a domain, and
		// at least one dot part; "a.b@c-d.com" passes, while "a@b" fails for lack of a dot after
		// "@".
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(tvEmail.getText().toString().trim());
		if (!matcher.matches()) {
			pass = false;
			// Sets an inline error hint on the field and shakes it so the rejection is visible.
			tvEmail.setError("xxx@xxx.xxx?");	
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			tvEmail.startAnimation(shake);
		}
		return pass; 
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 0 is the id onOptionsItemSelected matches to empty the email field.
		menu.add(0, 0, 0, R.string.clear);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: {
			tvEmail.setText("");
		}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
