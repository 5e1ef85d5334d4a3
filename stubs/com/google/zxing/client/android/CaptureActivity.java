// Stand-in for ZXing's CaptureActivity, the camera QR-code scanner: the real one reads the code
// through the device's camera; this one is a plain screen where the text the camera would read is
// typed, and "Scan" returns it with RESULT_OK under the extra "keyValue", as the app reads it.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity implements View.OnClickListener {

	private EditText txtCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		txtCode = new EditText(this);
		txtCode.setHint("Code the camera would read");
		txtCode.setInputType(InputType.TYPE_CLASS_TEXT);
		layout.addView(txtCode);
		Button btnScan = new Button(this);
		btnScan.setText("Scan");
		btnScan.setOnClickListener(this);
		layout.addView(btnScan);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		// The typed text is trimmed, which the real scanner does not do to what it decodes.
		String code = txtCode.getText().toString().trim();
		if (code.isEmpty()) {
			txtCode.setError("Nothing read");
			return;
		}
		Intent result = new Intent();
		result.putExtra("keyValue", code);
		setResult(RESULT_OK, result);
		finish();
	}
}
