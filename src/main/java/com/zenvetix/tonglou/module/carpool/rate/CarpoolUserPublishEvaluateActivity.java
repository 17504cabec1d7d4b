/*
 * The order comes in as JSON under KEY_O_CARPOOL_ORDER, and the rated user's id under
 * KEY_L_USER_ID. The menu's submit handler checks that a rating is chosen, turns the checked
 * button into a rate code and calls publish. publish sends the request through CarpoolManager; on
 * success it returns the order from the server as JSON and closes the screen, and on failure it
 * offers a retry with the same arguments.
 */
package com.zenvetix.tonglou.module.carpool.rate;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

/**
 * 评价订单中的拼友：选一个评价并可留言，成功后以 RESULT_OK 返回更新后的订单。
 */
public class CarpoolUserPublishEvaluateActivity extends CommonActivity {
	private CarpoolOrderBean order;
	private long userId;
	private RadioGroup rateGroup;
	private EditText commentEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carpool_user_publish_evaluate);
		// Parsed once here and passed unchanged to every publish attempt.
		order = JsonUtil.fromJsonString(getIntent().getStringExtra("KEY_O_CARPOOL_ORDER"), CarpoolOrderBean.class);
		userId = getIntent().getLongExtra("KEY_L_USER_ID", 0);
		rateGroup = (RadioGroup) findViewById(R.id.rateRadioGroup);
		commentEditText = (EditText) findViewById(R.id.comment);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ViewUtil.addActionbarTextMenu(menu, "提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RadioGroup gives -1 while no button is checked.
				int checked = rateGroup.getCheckedRadioButtonId();
				if (checked == -1) {
					ViewUtil.showToastMessage(getActivity(), "请选择评价");
					return;
				}
				String comment = commentEditText.getText().toString().trim();
				// Any checked id other than the first two maps to UNSATISFY. A blank or all-space
				// comment is sent as null.
				publish(checked == R.id.rate_good ? "VERY_GOOD" : checked == R.id.rate_not_bad ? "NOT_BAD" : "UNSATISFY",
						comment.length() == 0 ? null : comment);
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * rate and comment are final so that the retry dialog can resend exactly the same values.
	 */
	private void publish(final String rate, final String comment) {
		showLoading();
		CarpoolManager.getInstance().requestPublishRate(getActivity(), order, userId, rate, comment,
				new AbstractManager.INetworkDataListener<CarpoolOrderBean>() {
					@Override
					public void actionFinish(boolean success, CarpoolOrderBean data, HttpResponse response) {
						hideLoading();
						if (success) {
							ViewUtil.showToastMessage(getActivity(), "评价成功");
							Intent intent = new Intent();
							// The caller gets the server's order, not the one passed in, so any
							// state the server changed is kept.
							intent.putExtra("KEY_O_CARPOOL_ORDER", JsonUtil.toJsonString(data));
							setResult(RESULT_OK, intent);
							finish();
						} else {
							ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									publish(rate, comment);
								}
							}, null);
						}
					}
				});
	}
}
