/*
 * Takes a name and a location picked on a separate address screen, checks that both are present,
 * then sends them to create the zone. The picked placemark is kept between the address screen and
 * submit, and a picked place fills the name only when the name field is empty. A failed request
 * offers a retry with the same name.
 */
package com.zenvetix.tonglou.module.zone;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.Collections;

/**
 * 新建小区或楼宇：填写名称并选择位置。成功后以 RESULT_OK 返回只含新小区的 "zones" 和
 * "selectedIndex" 0，与搜索页的结果相同。
 */
public class AddZoneActivity extends CommonActivity {
	/**
	 * Identifies the address picker's result in onActivityResult.
	 */
	private static final int REQUEST_CODE_PICK_ADDRESS = 1001;

	private EditText nameEditText;
	private TextView addressTextView;
	private PlacemarkBean placemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_zone);
		nameEditText = (EditText) findViewById(R.id.name);
		addressTextView = (TextView) findViewById(R.id.address);
	}

	public void onPickAddress(View view) {
		// Passes the current placemark, null before the first pick, so the picker can open on the
		// earlier choice.
		FlowUtil.startSelectAddress(this, REQUEST_CODE_PICK_ADDRESS, placemark, "输入小区或楼宇的地址", "小区位置");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PICK_ADDRESS && resultCode == RESULT_OK) {
			// The picker returns the placemark as JSON under "placemark"; a result that does not
			// parse leaves the earlier choice unchanged.
			PlacemarkBean picked = JsonUtil.fromJsonString(data.getStringExtra("placemark"), PlacemarkBean.class);
			if (picked != null) {
				placemark = picked;
				addressTextView.setText(placemark.getAddress());
				// A name the user typed is kept; only an empty or whitespace-only field takes the
				// place's name.
				if (nameEditText.getText().toString().trim().length() == 0) {
					nameEditText.setText(placemark.getName());
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ViewUtil.addActionbarTextMenu(menu, "提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameEditText.getText().toString().trim();
				// The name is checked before the location, so with both missing only the name
				// prompt shows.
				if (name.length() == 0) {
					ViewUtil.showToastMessage(getActivity(), "请输入名称");
				} else if (placemark == null) {
					ViewUtil.showToastMessage(getActivity(), "请选择位置");
				} else {
					addZone(name);
				}
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	private void addZone(final String name) {
		showLoading();
		// The address fields are read from the placemark at call time; a retry reuses the current
		// placemark with the original name.
		LoginManager.getInstance().addZone(getActivity(), name, placemark.getAdcode(), placemark.getCity(),
				placemark.getProvince(), placemark.getAddress(), placemark.getCounty(),
				new AbstractManager.INetworkDataListener<ZoneBean>() {
					@Override
					public void actionFinish(boolean success, ZoneBean zone, HttpResponse response) {
						hideLoading();
						if (success) {
							Intent data = new Intent();
							// A list of one zone with selectedIndex 0 lets a caller read this
							// result the same way as a search result.
							data.putExtra("zones", JsonUtil.toJsonString(Collections.singletonList(zone)));
							data.putExtra("selectedIndex", 0);
							setResult(RESULT_OK, data);
							finish();
						} else {
							ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Retry starts the whole request again, including the loading
									// indicator.
									addZone(name);
								}
							}, null);
						}
					}
				});
	}
}
