/*
 * Shows the current zone and starts a search for a new one only after the change check passes. A
 * picked zone is confirmed in a dialog before the change request is sent. A failed request can be
 * retried, and success closes the screen with RESULT_OK.
 */
package com.zenvetix.tonglou.module.zone;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.ICommonActivityRequestCode;
import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.List;

/**
 * 更换所在小区：搜索并确认新小区后提交，成功时以 RESULT_OK 结束。30 天内只能更换一次。
 */
public class ChangeZoneActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_zone);
		ZoneBean zone = ContextManager.getInstance().getZone();
		((TextView) findViewById(R.id.zone_name)).setText(zone == null ? null : zone.getName());
	}

	public void onPickZone(View view) {
		// The check returns its result directly; when it fails, its error message is shown in an
		// alert and the search does not open.
		ResponseBean check = LoginManager.getInstance().canChangeZone(this);
		if (check.isSuccess()) {
			FlowUtil.startZoneSearch(this, null, ICommonActivityRequestCode.REQUEST_CODE_SEARCH_ZONE, null);
		} else {
			ViewUtil.showAlert(this, check.getErrorMessage(), getString(R.string.ok), null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ICommonActivityRequestCode.REQUEST_CODE_SEARCH_ZONE && resultCode == RESULT_OK) {
			List<ZoneBean> zones = JsonUtil.fromJsonStringToList(data.getStringExtra("zones"), ZoneBean.class);
			// A missing index gives -1, which fails the range check below, as does a null or empty
			// zone list.
			int index = data.getIntExtra("selectedIndex", -1);
			// An out-of-range index or a list that does not parse ends silently with no dialog.
			if (zones != null && index >= 0 && index < zones.size()) {
				final ZoneBean zone = zones.get(index);
				ViewUtil.showAlert(this, "确定更换到“" + zone.getName() + "”吗？更换后需要重新认证。", getString(R.string.ok),
						getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The change is sent only after the user confirms in the dialog.
								changeZone(zone);
							}
						});
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void changeZone(final ZoneBean zone) {
		showLoading();
		LoginManager.getInstance().changeZone(getActivity(), zone, new AbstractManager.INetworkDataListener<ResponseBean>() {
			@Override
			public void actionFinish(boolean success, ResponseBean data, HttpResponse response) {
				hideLoading();
				if (success) {
					// Success returns RESULT_OK without data.
					setResult(RESULT_OK);
					finish();
				} else {
					ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry sends the same zone again.
							changeZone(zone);
						}
					}, null);
				}
			}
		});
	}
}
