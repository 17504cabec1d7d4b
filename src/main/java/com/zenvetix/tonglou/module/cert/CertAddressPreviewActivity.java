/*
 * Shows a read-only preview of the cert mailing address passed as JSON in the "address" extra:
 * zipcode, city, street lines and recipient. Commit asks for confirmation, and "continue" logs an
 * event and reports the address through CertManager. On success it opens the sent screen and posts
 * NOTIFICATION_CERT_ADDRESS_SENT. This activity observes that notification and finishes in update,
 * so the preview closes behind the new screen.
 */
package com.zenvetix.tonglou.module.cert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CertManager;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.data.CertAddress;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.Observable;
import java.util.Observer;

public class CertAddressPreviewActivity extends CommonActivity implements
		Observer {

	CertAddress address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cert_address_preview);
		address = JsonUtil.fromJsonString(
				getIntent().getStringExtra("address"), CertAddress.class);

		TextView zipcodeTextView = (TextView) findViewById(R.id.zipcode);
		zipcodeTextView.setText(address.getZipcode());

		findViewById(R.id.city).setVisibility(View.VISIBLE);
		findViewById(R.id.address).setVisibility(View.VISIBLE);
		TextView cityTextView = (TextView) findViewById(R.id.city);
		cityTextView.setText(address.getZone().getFullCityName());
		TextView addressTextView = (TextView) findViewById(R.id.address);
		// The county, when present, is prefixed to the street address with no separator.
		if (address.getZone().getCounty() != null) {
			addressTextView.setText(address.getZone().getCounty()
					+ address.getZone().getAddress());
		} else {
			addressTextView.setText(address.getZone().getAddress());
		}

		// The zone name is followed directly by the custom address, and the extra address goes on
		// its own line only when it is non-empty.
		StringBuilder sb = new StringBuilder();
		sb.append(address.getZone().getName());
		if (address.getCustomAddress() != null) {
			sb.append(address.getCustomAddress());
		}
		if (address.getExtraAddress() != null
				&& address.getExtraAddress().length() > 0) {
			sb.append("\n").append(address.getExtraAddress());
		}

		TextView zoneAddressTextView = (TextView) findViewById(R.id.zone_address);
		zoneAddressTextView.setText(sb.toString());
		TextView realNameTextView = (TextView) findViewById(R.id.realname);
		// sex 2 means female
		realNameTextView
				.setText(address.getRealName()
						+ " "
						+ (address.getUser().getSex() == 2 ? "女士"
								: "先生") + " 收");
		// Paired with removeObserver in onDestroy.
		NotificationCenter.getInstance().registerObserver(this,
				"NOTIFICATION_CERT_ADDRESS_SENT");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NotificationCenter.getInstance().removeObserver(this);
	}

	public void onCommit(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.cert_send_mail_alert_message);
		builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Logger.logEvent("WZ_E20_VERIFY_SUBMMIT_ADDRESS", getActivity());
				reportAddress();
			}
		});
		builder.setNegativeButton("返回修改", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		// Shifts the dialog vertically by a fraction of the screen.
		dialog.getWindow().getAttributes().verticalMargin = 0.2F;
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void reportAddress() {
		showLoading();
		CertManager.getInstance().reportAddress(address,
				new AbstractManager.INetworkDataListener<ResponseBean>() {

					@Override
					public void actionFinish(boolean success,
							ResponseBean data, HttpResponse response) {
						hideLoading();
						// Success is judged by the response body's flag rather than the success
						// argument; null data counts as failure.
						if (data != null && data.isSuccess()) {
							FlowUtil.startCertAddressSent(getActivity());
							// Posted through runOnUiThread so observers, including this activity's
							// finish, run on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									NotificationCenter.getInstance()
											.postNotification(
													"NOTIFICATION_CERT_ADDRESS_SENT",
													null);
								}
							});
						} else {
							ViewUtil.showNetworkErrorDialog(getActivity(),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Retry repeats the whole report, loading indicator
											// included.
											reportAddress();
										}
									}, null);
						}
					}
				});
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only the sent-address notification is registered, so any update means the report
		// succeeded.
		finish();
	}

}
