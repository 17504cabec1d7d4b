/*
 * The screen edits a working CertAddress that starts either as a copy of the address CertManager
 * holds or as a new one built from the current user and zone. The zone can be changed in place
 * through two child screens, whose results land in onActivityResult and are redrawn by updateZone.
 * Next validates the name and zip code, copies the form fields into the working address and opens
 * the preview. The screen stays open until the NOTIFICATION_CERT_ADDRESS_SENT observer fires and
 * closes it.
 */
package com.zenvetix.tonglou.module.cert;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.ICommonActivityRequestCode;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.business.CertManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.data.CertAddress;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.Observable;
import java.util.Observer;

/**
 * 填写接收认证信的地址。下一步进入预览页，认证信提交成功（NOTIFICATION_CERT_ADDRESS_SENT）后关闭。
 */
public class CertFillAddressActivity extends CommonActivity implements Observer {
	/**
	 * Working copy; its zone is also a copy, so edits here never reach the CertManager or
	 * ContextManager objects.
	 */
	private CertAddress address;
	private EditText customAddressEditText;
	private EditText floorEditText;
	private EditText roomEditText;
	private EditText realNameEditText;
	private EditText zipcodeEditText;
	private EditText extraAddressEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cert_fill_address);
		customAddressEditText = (EditText) findViewById(R.id.custom_address);
		floorEditText = (EditText) findViewById(R.id.floor);
		roomEditText = (EditText) findViewById(R.id.room);
		realNameEditText = (EditText) findViewById(R.id.realname);
		zipcodeEditText = (EditText) findViewById(R.id.zipcode);
		extraAddressEditText = (EditText) findViewById(R.id.extra_address);

		// A cached address (filled before) is edited as a copy, so the cache changes only once the
		// server accepts the new one.
		CertAddress cached = CertManager.getInstance().getAddress();
		if (cached != null) {
			address = DataUtil.copyBean(cached, CertAddress.class);
			customAddressEditText.setText(address.getCustomAddress());
			floorEditText.setText(address.getFloor());
			roomEditText.setText(address.getRoom());
			realNameEditText.setText(address.getRealName());
			zipcodeEditText.setText(address.getZipcode());
			extraAddressEditText.setText(address.getExtraAddress());
		} else {
			// With nothing cached, the address starts from the current user and a copy of the
			// current zone.
			address = new CertAddress();
			address.setUser(ContextManager.getInstance().getCurrentUser());
			address.setZone(DataUtil.copyBean(ContextManager.getInstance().getZone(), ZoneBean.class));
		}
		// A missing zone makes the screen unusable, so it closes. The return skips updateZone,
		// which reads the zone, and the observer registration.
		if (address.getZone() == null) {
			ViewUtil.showNetworkErrorMessage(this);
			finish();
			return;
		}
		updateZone();
		// Registered only after the zone check passes; onDestroy removes it either way.
		NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_CERT_ADDRESS_SENT");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NotificationCenter.getInstance().removeObserver(this);
	}

	private void updateZone() {
		// The second line joins the full city name, the county and the zone address, with null
		// city or county treated as empty.
		ZoneBean zone = address.getZone();
		((TextView) findViewById(R.id.zone_name)).setText(zone.getName());
		((TextView) findViewById(R.id.address)).setText((zone.getFullCityName() == null ? "" : zone.getFullCityName())
				+ (zone.getCounty() == null ? "" : zone.getCounty()) + zone.getAddress());
	}

	public void onChangeZoneAddress(View view) {
		FlowUtil.startCertChangeZoneAddress(this, address.getZone(), ICommonActivityRequestCode.REQUEST_CODE_CHANGE_ZONE_ADDRESS);
	}

	public void onChangeZone(View view) {
		FlowUtil.startChangeZone(this, false, ICommonActivityRequestCode.REQUEST_CODE_CHANGE_ZONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Writes the returned "address" extra into the copied zone only.
		if (resultCode == RESULT_OK && requestCode == ICommonActivityRequestCode.REQUEST_CODE_CHANGE_ZONE_ADDRESS) {
			address.getZone().setAddress(data.getStringExtra("address"));
			updateZone();
		} else if (resultCode == RESULT_OK && requestCode == ICommonActivityRequestCode.REQUEST_CODE_CHANGE_ZONE) {
			// Takes a fresh copy of the current zone from ContextManager in place of the old one,
			// which drops any address edited before.
			address.setZone(DataUtil.copyBean(ContextManager.getInstance().getZone(), ZoneBean.class));
			updateZone();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ViewUtil.addActionbarTextMenu(menu, getString(R.string.next_step), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Name is checked before zip code, so only the first problem is reported.
				String realName = realNameEditText.getText().toString().trim();
				String zipcode = zipcodeEditText.getText().toString().trim();
				if (realName.length() == 0) {
					ViewUtil.showToastMessage(getActivity(), "请填写收信人姓名");
				} else if (!zipcode.matches("\\d{6}")) {
					ViewUtil.showToastMessage(getActivity(), "请填写6位邮政编码");
				} else {
					String customAddress = customAddressEditText.getText().toString().trim();
					// ReportCertRequest sends a non-null custom address after a comma.
					address.setCustomAddress(customAddress.length() == 0 ? null : customAddress);
					// Floor, room and extra address are stored trimmed even when empty; only the
					// custom address turns empty into null.
					address.setFloor(floorEditText.getText().toString().trim());
					address.setRoom(roomEditText.getText().toString().trim());
					address.setRealName(realName);
					address.setZipcode(zipcode);
					address.setExtraAddress(extraAddressEditText.getText().toString().trim());
					// The preview gets the working copy; CertManager's cached address is not
					// changed here.
					FlowUtil.startCertAddressPreview(getActivity(), address);
				}
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only NOTIFICATION_CERT_ADDRESS_SENT is registered, so any update means the letter was
		// sent.
		finish();
	}
}
