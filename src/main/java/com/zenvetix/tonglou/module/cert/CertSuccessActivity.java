/*
 * The screen parses the verification response from the intent, shows the verify number when there
 * is one and shows the score toast. Both Done and Back lead to home.
 */
package com.zenvetix.tonglou.module.cert;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.VerifyCertCodeResponseBean;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

/**
 * 地址认证成功。"responseJson" 是认证码验证的应答，显示认证序号和所得积分。
 */
public class CertSuccessActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cert_success);
		VerifyCertCodeResponseBean response = JsonUtil.fromJsonString(getIntent().getStringExtra("responseJson"),
				VerifyCertCodeResponseBean.class);
		// A missing response, or a number of 0 or less, leaves the layout's own text in place.
		if (response != null && response.getVerifyNum() > 0) {
			((TextView) findViewById(R.id.verify_num)).setText("您是本楼第" + response.getVerifyNum() + "位认证的楼友");
		}
		ViewUtil.showToastScore(this, response);
	}

	public void onDone(View view) {
		onBackPressed();
	}

	/**
	 * Back opens home instead of returning to the certification screens.
	 */
	@Override
	public void onBackPressed() {
		// super is not called, so Back does not close this screen itself; it only opens home.
		FlowUtil.startHome(getActivity());
	}
}
