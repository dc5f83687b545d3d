// Stand-in for the com.way.locus lock-screen demo's unlock screen (source-only demo, no artifact): asks for the app lock password, then opens the main screen.
package com.way.locus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.ui.MainDrawer;
import com.solnelix.android.ui.MainDrawerAppStrore;

public class LoginActivity extends Activity {

	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		password = new EditText(this);
		password.setHint("password");
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(password);

		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check();
			}
		});
		layout.addView(ok);

		setContentView(layout);
	}

	private void check() {
		String entered = password.getText().toString();
		if (entered.equals(Config.getAppConfig(this).getLockPassword())) {
			// The same main screen the start screen opens when no lock is set.
			Intent intent = new Intent(this, AppContext.afterCheck() ? MainDrawer.class : MainDrawerAppStrore.class);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(this, "wrong password", Toast.LENGTH_SHORT).show();
			password.setText("");
		}
	}
}
