/*
 * Lets the current user move part of their account balance to the payout account stored on their
 * profile. onCreate fills the account and name fields from the current user and shows the balance
 * passed in by the launching intent. It also installs a watcher that re-checks the commit button
 * on every edit. The button only exists after onCreateOptionsMenu runs, so updateCommitButtonUi is
 * called from both the watcher and the menu setup and does nothing while the button is null. A
 * successful request broadcasts the change as a negative amount and closes the screen once the
 * success alert is confirmed.
 */
package com.zenvetix.tonglou.module.account.transfer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.network.account.TransferAlipayRequest;
import com.zenvetix.tonglou.util.ViewUtil;

/**
 * 用户转账提现功能
 * 
 */
public class TransferAlipayActivity extends CommonActivity {

	/**
	 * Balance read from the launching intent; it drives the hint, the fallback prompt and the 50
	 * minimum check.
	 */
	double totalAmount;
	EditText amountEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key yields 0.0, which then fails the 50 minimum on commit; the intent must
		// still carry an extras bundle for this call to succeed.
		totalAmount = getIntent().getExtras().getDouble("totalAmount");
		setContentView(R.layout.activity_transfer_alipay);
		TextView alipayView = (TextView) findViewById(R.id.account_edittext);
		TextView nameView = (TextView) findViewById(R.id.name_edittext);
		alipayView.setText(ContextManager.getInstance().getCurrentUser()
				.getAlipayAccount());
		nameView.setText(ContextManager.getInstance().getCurrentUser()
				.getAlipayName());
		amountEditText = (EditText) findViewById(R.id.amount);
		// Formatted to two decimals, e.g. a balance of 123.456 shows as 本次最多转出123.46元.
		amountEditText.setHint("本次最多转出"
				+ String.format("%.2f", totalAmount)
				+ "元");
		amountEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateCommitButtonUi();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		TextView promptTextView = (TextView) findViewById(R.id.prompt);
		String transferPrompt = SystemConfigManager.getInstance().getTransferPrompt();
		// A configured prompt is used when present; only a null or empty one falls back to the
		// built-in text with the formatted balance.
		if(transferPrompt==null||transferPrompt.length()==0)transferPrompt = "账户当前余额￥"
				+ String.format("%.2f", totalAmount)
				+ "，每日最多转出3次，1-7个工作日内到账。";
		promptTextView.setText(transferPrompt);
	}

	private View commitButton;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		commitButton = ViewUtil.addActionbarTextMenu(menu,
				getString(R.string.commit), new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The minimum is checked against the balance, not the typed amount: with
						// totalAmount 49.99 every entry is rejected before parsing.
						if (totalAmount < 50) {
							ViewUtil.showToastMessage(getActivity(),
									"您的提现金额未到50元，提现不成功");
						} else {
							// Loading is shown before parsing, so the parse-failure branch must
							// hide it again before returning.
							showLoading();
							final double amount;
							try {
								// Input such as 12a or a lone dot throws NumberFormatException and
								// is handled below.
								amount = Double
										.valueOf(amountEditText.getText()
												.toString());
							} catch (NumberFormatException e) {
								hideLoading();
								ViewUtil.showToastMessage(getActivity(),
										"请输入正确的金额");
								return;
							}
							final TransferAlipayRequest request = new TransferAlipayRequest(
									getActivity(), amount);
							NetworkTask.execute(request, new IActionListener() {

								@Override
								public void actionFinished(HttpRequest request,
										HttpResponse response) {
									hideLoading();
									SimpleResponse simpleResponse = new SimpleResponse(
											response);
									if (simpleResponse.isSuccess()) {
										// Listeners receive the change as a signed delta, so a
										// transfer of 100 is posted as -100.0.
										NotificationCenter.getInstance()
												.postNotification(
														"NOTIFICATION_ACCOUNT_CHANGED",
														new Double(-amount));
										ViewUtil.showAlert(getActivity(),
												"转账成功", "确定", new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// The screen closes only when the user confirms the
														// success alert.
														finish();
													}
												});
										 
									} else {
										ViewUtil.showNetworkErrorMessage(getActivity(),response);
									}
								}
							});
						}
					}
				});

		updateCommitButtonUi();
		return super.onCreateOptionsMenu(menu);
	}

	private void updateCommitButtonUi() {
		if (commitButton != null) {
			// Enabled for any non-empty text; whether it is a valid number is left to the commit
			// handler.
			commitButton.setEnabled(amountEditText.length() > 0);
		}
	}

}
