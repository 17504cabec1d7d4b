/*
 * The screen shows the current user's certified zone and verify number, and closes once the user
 * has changed zone through the change-zone screen.
 */
package com.zenvetix.tonglou.module.cert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.ICommonActivityRequestCode;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.util.FlowUtil;

/**
 * 已认证：显示认证的小区，可更换小区（更换后需重新认证）。
 */
public class CertedActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certed);
		UserInfoBean user = ContextManager.getInstance().getCurrentUser();
		((TextView) findViewById(R.id.zone_name)).setText(user.getZoneName());
		((TextView) findViewById(R.id.verify_num)).setText(user.getVerifyNum() > 0 ? "您是本楼第" + user.getVerifyNum() + "位认证的楼友" : null);
	}

	public void onChangeZone(View view) {
		FlowUtil.startChangeZone(this, false, ICommonActivityRequestCode.REQUEST_CODE_CHANGE_ZONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful zone change closes the screen; every other result is passed to the parent
		// class.
		if (requestCode == ICommonActivityRequestCode.REQUEST_CODE_CHANGE_ZONE && resultCode == RESULT_OK) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
