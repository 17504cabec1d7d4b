/*
 * Confirms a finished Alipay check-in by showing the name and account now stored on the current
 * user. The confirm button and the back key both finish with RESULT_OK, which
 * AlipayCheckInActivity needs in order to close itself as well.
 */
package com.zenvetix.tonglou.module.carpool.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.module.CommonActivity;

public class AlipayCheckInSuccessActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_checkin_success);

		TextView nameTextView = (TextView) findViewById(R.id.name);
		TextView accountTextView = (TextView) findViewById(R.id.account);

		nameTextView.setText(ContextManager.getInstance().getCurrentUser().getAlipayName());
		accountTextView.setText(ContextManager.getInstance().getCurrentUser().getAlipayAccount());
	}

	public void onConfirmButtonClicked(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
