/*
 * On creation the activity asks CertManager to reload the address. Whatever the outcome, it then
 * redraws the address line from the cached value, and onResume does the same redraw. onVerify
 * sends the trimmed code; success opens the success screen and closes this one, and failure offers
 * a retry that rereads the field. The other buttons open the refill, not-received and change-zone
 * screens.
 */
package com.zenvetix.tonglou.module.cert;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.ICommonActivityRequestCode;
import com.zenvetix.tonglou.bean.CertAddressBean;
import com.zenvetix.tonglou.bean.VerifyCertCodeResponseBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CertManager;
import com.zenvetix.tonglou.data.CertAddress;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

/**
 * 等待认证：认证信已寄出，输入信中的认证码完成认证；也可重填地址或更换小区。
 */
public class CertingActivity extends CommonActivity {
	private EditText codeEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certing);
		codeEditText = (EditText) findViewById(R.id.code);
		// The callback redraws on success and on failure alike, because showAddress shows whatever
		// address CertManager then holds.
		CertManager.getInstance().reloadCertAddress(this, new AbstractManager.INetworkDataListener<CertAddressBean>() {
			@Override
			public void actionFinish(boolean success, CertAddressBean data, HttpResponse response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAddress();
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also refreshes the line after returning from the refill screen, which may have changed
		// the cached address.
		showAddress();
	}

	/**
	 * Builds zone name, custom address (null counts as empty), two spaces, real name and " 收". A
	 * null address or zone clears the line.
	 */
	private void showAddress() {
		CertAddress address = CertManager.getInstance().getAddress();
		((TextView) findViewById(R.id.address)).setText(address == null || address.getZone() == null ? null
				: address.getZone().getName() + (address.getCustomAddress() == null ? "" : address.getCustomAddress())
						+ "  " + address.getRealName() + " 收");
	}

	/**
	 * The view argument is not read, which lets the retry call this with null.
	 */
	public void onVerify(View view) {
		final String code = codeEditText.getText().toString().trim();
		if (code.length() == 0) {
			ViewUtil.showToastMessage(this, "请输入认证码");
			return;
		}
		showLoading();
		CertManager.getInstance().verifyCode(code, new AbstractManager.INetworkDataListener<VerifyCertCodeResponseBean>() {
			@Override
			public void actionFinish(boolean success, VerifyCertCodeResponseBean data, HttpResponse response) {
				hideLoading();
				if (success) {
					// The response goes on to the success screen, which shows its verify number
					// and score.
					FlowUtil.startCertSuccess(getActivity(), data);
					finish();
				} else {
					ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The retry rereads the field, so it sends whatever code is typed at
							// that moment.
							onVerify(null);
						}
					}, null);
				}
			}
		});
	}

	public void onNotReceived(View view) {
		FlowUtil.startCertAddressNotReceived(this);
	}

	public void onRefillAddress(View view) {
		FlowUtil.startCertFillAddress(this);
	}

	public void onChangeZone(View view) {
		FlowUtil.startChangeZone(this, false, ICommonActivityRequestCode.REQUEST_CODE_CHANGE_ZONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a zone change the certification starts over, so this screen no longer applies.
		if (requestCode == ICommonActivityRequestCode.REQUEST_CODE_CHANGE_ZONE && resultCode == RESULT_OK) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
