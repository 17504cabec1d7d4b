/*
 * Collects a coupon code, sends it to be turned into a voucher, and on success returns the
 * server's response text to the calling activity. The commit button is created in
 * onCreateOptionsMenu and is enabled only while the input is non-empty. The text watcher and the
 * menu setup both call updateCommitButtonUi, which does nothing until the button exists. A failed
 * request keeps the screen open and shows the network error.
 */
package com.zenvetix.tonglou.module.account.voucher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.VoucherBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

public class AddCouponCodeActivity extends CommonActivity {
	private static final String TAG = "AddCouponCodeActivity";
	private EditText couponCodeEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_coupon_code);
		couponCodeEditText = (EditText) findViewById(R.id.input_coupon_code_edit_text);
		// The keyboard is raised at once so the user can type the code without first tapping the
		// field.
		ViewUtil.showSoftKeyboard(getActivity(), couponCodeEditText);
		couponCodeEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateCommitButtonUi();
			}
		});
	}
	
	private View commitButton;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		commitButton = ViewUtil.addActionbarTextMenu(menu, getString(R.string.commit), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code is sent exactly as typed, without trimming, so surrounding spaces reach
				// the server.
				String couponCode = couponCodeEditText.getText().toString();
				Log.i(TAG, "Submit couponCode: " + couponCode);

				showLoading();

				// The loading indicator shown above is hidden first thing in the callback, on both
				// success and failure.
				CarpoolManager.getInstance().generateVoucherWithCouponCode(AddCouponCodeActivity.this, couponCode,
						new AbstractManager.INetworkDataListener<Void>() {

							@Override
							public void actionFinish(boolean isSuccess, Void data, HttpResponse response) {
								hideLoading();

								if (isSuccess) {
									if (response.getResponseString() != null)
										JsonUtil.fromJsonString(response.getResponseString(), VoucherBean.class);
									Intent intent = new Intent();
									// The caller receives the raw response string under the
									// voucher key and must parse it itself; it may be null if the
									// body was empty.
									intent.putExtra("voucher", response.getResponseString());
									setResult(Activity.RESULT_OK, intent);
									
									finish();
								} else {
									Log.i(TAG, "Invalid coupon code");
									ViewUtil.showNetworkErrorMessage(getActivity(), response);
								}
							}
						});
			}
		});

		updateCommitButtonUi();
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Safe to call before the menu exists; the watcher may fire before onCreateOptionsMenu has
	 * created the button.
	 */
	private void updateCommitButtonUi() {
		if (commitButton != null) {
			commitButton.setEnabled(couponCodeEditText.length() > 0);
		}
	}
}
