/*
 * Confirmation screen shown after a cert address is reported; its commit menu item closes it, and
 * other items fall through to the superclass.
 */
package com.zenvetix.tonglou.module.cert;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.module.CommonActivity;

public class CertAddressSentActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cert_address_sent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.common_commit, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.commit:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
