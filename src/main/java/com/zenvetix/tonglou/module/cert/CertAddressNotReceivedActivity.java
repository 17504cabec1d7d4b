/*
 * Displays the fixed layout for the address-not-received case and carries no logic of its own.
 */
package com.zenvetix.tonglou.module.cert;

import android.os.Bundle;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.module.CommonActivity;

public class CertAddressNotReceivedActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cert_address_not_received);
	}

}
