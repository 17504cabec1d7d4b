/*
 * Edits one address line: the title and starting address come from intent extras. The commit item
 * is enabled only when the trimmed text differs from that start. Commit returns the trimmed text
 * as "address" with RESULT_OK and finishes.
 */
package com.zenvetix.tonglou.module.cert;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.module.CommonActivity;

public class CertChangeZoneAddressActivity extends CommonActivity {

	MenuItem commitMenuItem;
	EditText addressEditText;
	String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cert_change_zone_address);

		setTitle(getIntent().getStringExtra("title"));
		address = getIntent().getStringExtra("address");
		addressEditText = (EditText) findViewById(R.id.address);
		addressEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The menu may not exist yet, because setText in onCreate already fires this
				// listener. Example: a start of "A" with the text "A " trims to "A", so commit
				// stays disabled.
				if (commitMenuItem != null) {
					commitMenuItem.setEnabled(!addressEditText.getText()
							.toString().trim().equals(address));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		addressEditText.setHint(address);
		addressEditText.setText(address);
		// Puts the cursor at the end, or at 0 when no address was passed.
		addressEditText.setSelection(address == null ? 0 : address.length());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.common_commit, menu);
		commitMenuItem = menu.findItem(R.id.commit);
		// Starts disabled until the text differs from the original.
		commitMenuItem.setEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.commit:
			Intent data = new Intent();
			data.putExtra("address", addressEditText.getText().toString()
					.trim());
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
