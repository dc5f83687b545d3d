// Stand-in for the com.way.locus lock-screen demo's password setup screen (source-only demo, no artifact): sets or clears the app lock password, views built in code.
package com.way.locus;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solnelix.android.Config;

public class SetPasswordActivity extends Activity {

	private EditText password;
	private EditText confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		password = newPasswordField("password");
		confirm = newPasswordField("confirm password");
		layout.addView(password);
		layout.addView(confirm);

		Button save = new Button(this);
		save.setText("save");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		layout.addView(save);

		Button clear = new Button(this);
		clear.setText("clear");
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Config.getAppConfig(SetPasswordActivity.this).setLockPassword(null);
				finish();
			}
		});
		layout.addView(clear);

		setContentView(layout);
	}

	private EditText newPasswordField(String hint) {
		EditText field = new EditText(this);
		field.setHint(hint);
		field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		return field;
	}

	private void save() {
		String first = password.getText().toString();
		String second = confirm.getText().toString();
		if (first.length() == 0) {
			Toast.makeText(this, "empty password", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!first.equals(second)) {
			Toast.makeText(this, "passwords do not match", Toast.LENGTH_SHORT).show();
			return;
		}
		Config.getAppConfig(this).setLockPassword(first);
		finish();
	}
}
