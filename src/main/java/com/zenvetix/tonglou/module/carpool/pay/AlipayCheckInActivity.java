/*
 * Lets the user enter, view, submit or unbind the Alipay name and account stored on the current
 * user. Two text watchers keep both fields trimmed, hide error prompts and refresh the commit
 * action. The options menu adds the commit action only when no Alipay name is stored. Submitting
 * validates both fields, asks CertManager for permission, sends the update through ContextManager
 * and, on success, opens AlipayCheckInSuccessActivity; that screen's RESULT_OK makes this one
 * finish with RESULT_OK as well.
 */
package com.zenvetix.tonglou.module.carpool.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CertManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

public class AlipayCheckInActivity extends CommonActivity {
	/**
	 * Key of mode.
	 */
	public static final String KEY_I_MODE = "KEY_I_MODE";

	/**
	 * Default mode, won't show prompt info.
	 */
	public static final int MODE_DEFAULT = 0;

	/**
	 * Passenger mode.
	 */
	public static final int MODE_PASSENGER = 1;

	/**
	 * Driver mode, show prompt info for driver.
	 */
	public static final int MODE_DRIVER = 2;

	/**
	 * Request code for AlipayCheckInSuccessActivity; onActivityResult matches it to pass RESULT_OK
	 * back to whoever started this screen.
	 */
	private static final int REQUEST_CODE_CHECKIN_SUCCESS_REVIEW = 10001;

	private EditText nameEditText;
	private EditText accountEditText;

	private View nameErrorPromptView;
	private View accountErrorPromptView;

	/**
	 * Null until onCreateOptionsMenu adds the commit action, and it stays null when a name is
	 * already stored, so updateCommitButtonUi checks for null.
	 */
	private View commitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_alipay_check_in);

		// Only MODE_DRIVER shows the driver prompt; a missing extra is read as MODE_DEFAULT and
		// leaves the prompt as the layout has it.
		if (getIntent().getIntExtra(KEY_I_MODE, MODE_DEFAULT) == MODE_DRIVER) {
			findViewById(R.id.driver_prompt).setVisibility(View.VISIBLE);
		}

		nameEditText = (EditText) findViewById(R.id.name_edittext);
		accountEditText = (EditText) findViewById(R.id.account_edittext);

		nameErrorPromptView = findViewById(R.id.name_error_prompt);
		accountErrorPromptView = findViewById(R.id.account_error_prompt);

		nameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit clears the error shown by a failed commit and re-evaluates whether
				// commit is enabled.
				nameErrorPromptView.setVisibility(View.INVISIBLE);
				updateCommitButtonUi();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Setting the trimmed text fires this watcher again, but on that pass the lengths
				// match, so it stops after one extra round; " ab " becomes "ab".
				String trimed = s.toString().trim();
				if (trimed.length() != s.length()) {
					nameEditText.setText(trimed);
				}
			}
		});

		accountEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				accountErrorPromptView.setVisibility(View.INVISIBLE);
				updateCommitButtonUi();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String trimed = s.toString().trim();
				if (trimed.length() != s.length()) {
					accountEditText.setText(trimed);
				}
			}
		});

		// Unbind starts hidden and appears if either stored value is non-empty; each stored field
		// is also made non-focusable so it cannot be edited.
		findViewById(R.id.unbind).setVisibility(View.GONE);
		String alipayName = ContextManager.getInstance().getCurrentUser().getAlipayName();
		if (alipayName != null && alipayName.length() > 0) {
			nameEditText.setText(alipayName);
			nameEditText.setCursorVisible(false);
			nameEditText.setFocusable(false);
			nameEditText.setFocusableInTouchMode(false);
			findViewById(R.id.unbind).setVisibility(View.VISIBLE);
		}

		String alipayAccount = ContextManager.getInstance().getCurrentUser().getAlipayAccount();
		if (alipayAccount != null && alipayAccount.length() > 0) {
			accountEditText.setText(alipayAccount);
			accountEditText.setCursorVisible(false);
			accountEditText.setFocusable(false);
			accountEditText.setFocusableInTouchMode(false);
			findViewById(R.id.unbind).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored; RESULT_OK from the success review closes this
		// screen with RESULT_OK too.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CHECKIN_SUCCESS_REVIEW) {
				setResult(RESULT_OK);
				finish();
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void onAlipayProtocolClicked(View view) {
		FlowUtil.startWebView(getActivity(), "http://help.alipay.com/lab/help_detail.htm?help_id=211403",
				getString(R.string.alipay_user_protocol));
	}

	/**
	 * Only the stored name decides this; a stored account alone does not count.
	 */
	private boolean isAlipaySet() {
		String alipayName = ContextManager.getInstance().getCurrentUser().getAlipayName();
		if (alipayName != null && alipayName.length() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!isAlipaySet()) {
			// Both checks run before either result is used, so both error prompts can show and
			// shake at the same time.
			commitButton = ViewUtil.addActionbarTextMenu(menu, getString(R.string.commit), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String name = getAlipayName();
					String account = getAlipayAccount();
					boolean isNameOk = checkName(name);
					boolean isAccountOk = checkAccount(account);

					if (!isNameOk) {
						nameErrorPromptView.setVisibility(View.VISIBLE);
						nameEditText.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
					}
					if (!isAccountOk) {
						accountErrorPromptView.setVisibility(View.VISIBLE);
						accountEditText.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
					}

					if (isNameOk && isAccountOk) {
						// The update is sent only after CertManager reports the permission as
						// passed; otherwise its index and message go to an error dialog.
						CertManager.requestPermission(17,
								new CertManager.IPermissionListener() {

									@Override
									public void onResult(boolean passed, int index, String message) {
										if (passed) {
											requestUpdateAlipayUserInfo();
										} else {
											ViewUtil.showPermissionErrorDialog(getActivity(), index, message, null);
										}
									}
								});
					}
				}
			});
			// Sets the initial enabled state now that commitButton exists, because the text
			// watchers may have run before the menu was created.
			updateCommitButtonUi();
		}
		return super.onCreateOptionsMenu(menu);
	}

	private String getAlipayName() {
		return nameEditText.getText().toString().trim();
	}

	private String getAlipayAccount() {
		// Full-width at signs become ASCII '@' before checkAccount runs and before the value is
		// sent.
		return accountEditText.getText().toString().trim().replace("＠", "@");
	}

	private void updateCommitButtonUi() {
		if (commitButton != null) {
			commitButton.setEnabled(getAlipayName().length() > 0 && getAlipayAccount().length() > 0
					&& (!getAlipayName().equalsIgnoreCase(
					ContextManager.getInstance().getCurrentUser().getAlipayName()) || !getAlipayAccount()
					.equalsIgnoreCase(ContextManager.getInstance().getCurrentUser().getAlipayAccount())));
		}
	}

	private boolean checkName(String name) {
		if (name != null) {
			// The first test passes only when DataUtil.getStringCharacterSize returns exactly
			// twice the char count; a 3-char name needs a size of 6. A name containing any
			// character from the list below is then rejected, and null fails at once.
			boolean isChinese = name.length() << 1 == DataUtil.getStringCharacterSize(name);
			if (isChinese) {
				String specialCharacter = "：；（）“”。，、？！【】｛｝～《》€&•…^_^￥￡¤§¨「」『』￠￢￣——\"";
				boolean containerSpecialCharacter = false;
				for (int i = 0; i < specialCharacter.length(); i++) {
					CharSequence cs = specialCharacter.subSequence(i, i + 1);
					if (name.contains(cs)) {
						containerSpecialCharacter = true;
						break;
					}
				}
				if (!containerSpecialCharacter) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean checkAccount(String account) {
		// The account must be a phone number or an email address as DataUtil judges them, after
		// trimming and at-sign normalization.
		return account != null && (DataUtil.isPhoneNum(account) || DataUtil.isEmailAddress(account));
	}

	private void requestUpdateAlipayUserInfo() {
		showLoading();

		ContextManager.getInstance().requestUpdateAlipayInfo(this, getAlipayName(), getAlipayAccount(),
				new AbstractManager.INetworkDataListener<SimpleResponse>() {

					@Override
					public void actionFinish(boolean success, SimpleResponse data, HttpResponse httpResponse) {
						hideLoading();
						if (success) {
							showCheckInSuccessReview();
						} else {
							ResponseBean responseBean = data.getResponseBean();
							if (responseBean != null) {
								// Statuses "-1" and "-2" each get their own toast and no retry.
								// Any other failure, or a missing ResponseBean, falls through to
								// the network error dialog, whose retry re-reads the current
								// fields.
								if ("-1".equals(responseBean.getStatus())) {
									ViewUtil.showToastMessage(getActivity(), R.string.alipay_account_not_exist);
									return;
								} else if ("-2".equals(responseBean.getStatus())) {
									ViewUtil.showToastMessage(getActivity(), R.string.alipay_account_already_used);
									return;
								}
							}

							ViewUtil.showNetworkError(getActivity(), httpResponse,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											requestUpdateAlipayUserInfo();
										}
									}, null);
						}
					}
				});
	}

	private void showCheckInSuccessReview() {
		Intent i = new Intent(this, AlipayCheckInSuccessActivity.class);
		startActivityForResult(i, REQUEST_CODE_CHECKIN_SUCCESS_REVIEW);
	}

	public void onUnbindClicked(View view) {
		// A prompt configured on the server wins; only when it is null or empty is the local
		// format string filled with the stored account.
		String prompt = SystemConfigManager.getInstance().getUnbindingAlipayPrompt();
		if (prompt == null || prompt.length() == 0) {
			prompt = DataUtil.getStringWithFormat(getString(R.string.alipay_unbind_prompt), ContextManager
					.getInstance().getCurrentUser().getAlipayAccount());
		}
		ViewUtil.showAlert(getActivity(), prompt, getString(R.string.alipay_unbind), getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestUnbindAlipayAccount();
			}
		});
	}

	private void requestUnbindAlipayAccount() {
		showLoading();

		// On success the screen finishes without setting a result; on failure the dialog can
		// repeat the same unbind request.
		ContextManager.getInstance().requestUnbindAlipayInfo(getActivity(), new AbstractManager.INetworkDataListener<ResponseBean>() {

			@Override
			public void actionFinish(boolean success, ResponseBean data, HttpResponse httpResponse) {
				hideLoading();
				if (success) {
					ViewUtil.showToastMessage(getActivity(), getString(R.string.alipay_unbind_success));
					finish();
				} else {
					ViewUtil.showNetworkError(getActivity(), httpResponse, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestUnbindAlipayAccount();
						}
					}, null);
				}
			}
		});
	}

}
