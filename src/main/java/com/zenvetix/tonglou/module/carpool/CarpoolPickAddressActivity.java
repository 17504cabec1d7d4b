/*
 * Lets the user pick an address either by searching from an action-bar icon or by using the map
 * button. Both start a child screen for a result with the same request code and pass on the
 * address, title and recommend tip from the launching intent. When that child returns RESULT_OK,
 * its "placemark" string is copied into a fresh result intent and this activity finishes, so the
 * value goes back to this activity's caller. A cancelled child leaves this screen open.
 */
package com.zenvetix.tonglou.module.carpool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

public class CarpoolPickAddressActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_address);
		// The title comes from the KEY_S_TITLE extra, which is the same title later passed on to
		// both child screens.
		setTitle(getIntent().getStringExtra("KEY_S_TITLE"));
	}

	/**
	 * Search and map share this code, so onActivityResult treats their results the same way.
	 */
	private static final int REQUEST_CODE_PICK_ADDRESS = 10001;

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result just passes to super. On RESULT_OK the data intent is read without a
		// null check, so the child must return one.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PICK_ADDRESS) {
			Intent intent = new Intent();
			intent.putExtra("placemark", data.getStringExtra("placemark"));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ViewUtil.addActionbarImageMenu(menu, R.drawable.navbar_search_icon, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// KEY_O_ADDRESS is parsed from JSON again on each tap and passed as the starting
				// address.
				PlacemarkBean address = JsonUtil.fromJsonString(getIntent().getStringExtra("KEY_O_ADDRESS"), PlacemarkBean.class);
				FlowUtil.startSelectAddress(getActivity(), REQUEST_CODE_PICK_ADDRESS, address, getIntent().getStringExtra("KEY_S_TITLE"),
						getIntent().getStringExtra("KEY_S_RECOMMEND_TIP"));
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	public void onMapButtonClicked(View v) {
		PlacemarkBean address = JsonUtil.fromJsonString(getIntent().getStringExtra("KEY_O_ADDRESS"), PlacemarkBean.class);
		// This uses the same extras and request code as the search flow, so its result finishes
		// this activity in the same way.
		FlowUtil.startPickAddressFromMap(this, REQUEST_CODE_PICK_ADDRESS, address, getIntent().getStringExtra("KEY_S_TITLE"),
				getIntent().getStringExtra("KEY_S_RECOMMEND_TIP"));
	}
	
	
}
