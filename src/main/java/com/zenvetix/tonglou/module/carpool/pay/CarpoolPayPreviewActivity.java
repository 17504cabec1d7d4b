/*
 * Shows a payment preview for a carpool order passed in as JSON, and splits the amount due among a
 * chosen voucher, the account balance (when its switch is on) and Alipay. onCreate parses the
 * order and loads the account summary. A voucher result, a switch toggle or an account refresh
 * each recompute the shared payInfo through updatePayInfoAndPayButton, which also picks which pay
 * button is shown. Pressing pay refreshes the account first; payMoney then registers a
 * pre-payment, runs Alipay only when an Alipay share remains, and requestPayWzoneMoney confirms
 * the order and returns it to the caller. Network failures open an error dialog whose retry
 * re-runs the failed step.
 */
package com.zenvetix.tonglou.module.carpool.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.alipay.Result;
import com.zenvetix.tonglou.bean.AccountBean;
import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.bean.VoucherBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.AlipayManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

public class CarpoolPayPreviewActivity extends CommonActivity {

	/**
	 * Matched in onActivityResult to read back the voucher the user picked.
	 */
	private static final int REQUEST_CODE_SELECT_VOUCHER = 10001;

	/**
	 * Intent extra holding the order as a JSON string; onCreate closes the screen when parsing it
	 * yields null.
	 */
	public static final String KEY_O_CARPOOL_ORDER = "KEY_O_CARPOOL_ORDER";

	private CarpoolOrderBean order;
	/**
	 * Null means no voucher is applied, which leaves voucherId at 0 in the split.
	 */
	private VoucherBean currentVoucher;
	/**
	 * Null until the first successful account fetch; while null, the whole remaining amount goes
	 * to Alipay.
	 */
	private AccountBean accountCache;
	/**
	 * Result of the latest split, read later by payMoney and requestPayWzoneMoney, so it must be
	 * recomputed before paying.
	 */
	private PayInfo payInfo = new PayInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		order = JsonUtil.fromJsonString(getIntent().getStringExtra(KEY_O_CARPOOL_ORDER), CarpoolOrderBean.class);
		// Without a parsed order no layout is set and the activity finishes at once.
		if (order != null) {
			setContentView(R.layout.activity_carpool_pay_preview);
			TextView costTextView = (TextView) findViewById(R.id.cost);
			costTextView.setText("" + order.getPaymentAmount());

			Switch accountSwitchButton = (Switch) findViewById(R.id.account_balance_switch);
			accountSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					updatePayInfoAndPayButton();
				}
			});

			// If the account cannot be loaded and the user declines to retry, the preview closes.
			refreshAccountWithRetry(new AbstractManager.INetworkDataListener<AccountBean>() {

				@Override
				public void actionFinish(boolean isRequestSuccessful, AccountBean data, HttpResponse response) {
					if (!isRequestSuccessful) {
						finish();
					}
				}
			});
		} else {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows loading, then on success caches the account, refreshes the balance UI and the split,
	 * and reports true with a null response. On failure the error dialog's retry calls this method
	 * again with the same listener, and its other button reports false with the failed response;
	 * result may be null.
	 */
	private void refreshAccountWithRetry(final AbstractManager.INetworkDataListener<AccountBean> result) {
		showLoading();
		ContextManager.getInstance().requestAccountSummary(getActivity(), new AbstractManager.INetworkDataListener<AccountBean>() {

			@Override
			public void actionFinish(boolean isRequestSuccessful, AccountBean data, final HttpResponse response) {
				hideLoading();
				if (isRequestSuccessful) {
					accountCache = data;
					updateAccountUi(data);
					updatePayInfoAndPayButton();

					if (result != null) {
						result.actionFinish(true, data, null);
					}
				} else {
					ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							refreshAccountWithRetry(result);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (result != null) {
								result.actionFinish(false, null, response);
							}
						}
					});
				}
			}
		});
	}

	private void updatePayInfoAndPayButton() {
		// Example: amount 30 with a voucher costing 5 leaves 25; with the switch on and balance 10
		// the split is 10 from the balance and 15 by Alipay, while balance 40 gives 25 and 0.
		double leftMoney = order.getPaymentAmount();
		if (currentVoucher != null) {
			payInfo.voucherId = currentVoucher.getVoucherId();
			leftMoney -= currentVoucher.getCost();
		} else {
			payInfo.voucherId = 0L;
		}

		// A voucher worth more than the amount must not produce a negative charge.
		if (leftMoney < 0) {
			leftMoney = 0;
		}
		leftMoney = fixAccuracy(leftMoney);

		// With no cached account or the switch off, Alipay takes everything.
		if (accountCache != null && isUseWezoneAccountPay()) {
			if (accountCache.getWzoneMoney() >= leftMoney) {
				payInfo.wzoneMoney = leftMoney;
				payInfo.alipayMoney = 0;
			} else {
				payInfo.wzoneMoney = accountCache.getWzoneMoney();
				payInfo.alipayMoney = leftMoney - accountCache.getWzoneMoney();
				payInfo.alipayMoney = fixAccuracy(payInfo.alipayMoney);
			}
		} else {
			payInfo.wzoneMoney = 0;
			payInfo.alipayMoney = leftMoney;
		}

		// Alipay button with its amount when an Alipay share remains, otherwise the plain confirm
		// button.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				View payButton = findViewById(R.id.pay_button);
				View confirmPay = payButton.findViewById(R.id.pay_button_confirm_pay);
				View alipay = payButton.findViewById(R.id.pay_button_alipay);
				
				if (payInfo.alipayMoney > 0) {
					alipay.setVisibility(View.VISIBLE);
					confirmPay.setVisibility(View.GONE);
					((TextView) alipay.findViewById(R.id.money)).setText("" + payInfo.alipayMoney);
				} else {
					alipay.setVisibility(View.GONE);
					confirmPay.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	// Currently returns the amount unchanged.
	private double fixAccuracy(double src) {
		return src;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a result with no intent data clears the voucher.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_SELECT_VOUCHER) {
				// The chosen voucher comes back as JSON under the "voucher" extra.
				currentVoucher = data != null ? JsonUtil.fromJsonString(data.getStringExtra("voucher"), VoucherBean.class) : null;
				updatePayInfoAndPayButton();
				updateAccountUi(accountCache);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * The switch counts only when both containers are found in the layout; otherwise the balance
	 * is not used.
	 */
	private boolean isUseWezoneAccountPay() {
		View extraContainer = findViewById(R.id.extra_container);
		if (extraContainer != null) {
			View accountBalanceContainer = extraContainer.findViewById(R.id.account_balance_container);
			if (accountBalanceContainer != null) {
				return ((Switch) accountBalanceContainer.findViewById(R.id.account_balance_switch)).isChecked();
			}
		}

		return false;
	}

	private void updateAccountUi(final AccountBean account) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Both containers start hidden and are shown only for a positive balance.
				View extraContainer = findViewById(R.id.extra_container);
				View accountBalanceContainer = extraContainer.findViewById(R.id.account_balance_container);

				extraContainer.setVisibility(View.GONE);
				accountBalanceContainer.setVisibility(View.GONE);

				if (account.getWzoneMoney() > 0) {
					extraContainer.setVisibility(View.VISIBLE);
					accountBalanceContainer.setVisibility(View.VISIBLE);
					extraContainer.setVisibility(View.VISIBLE);
					TextView accountBalanceTextView = (TextView) accountBalanceContainer.findViewById(R.id.account_balance_text);
					// Balance is shown with a "￥" prefix.
					accountBalanceTextView.setText("￥" + account.getWzoneMoney());
				}

				// Recomputes the split after the balance display changes.
				updatePayInfoAndPayButton();
			}
		});
	}

	/**
	 * Pays by cash; on success returns the server's order, or the original if none came back, as
	 * JSON under "carpoolOrder" with RESULT_OK.
	 */
	private void payCash() {
		showLoading();
		CarpoolManager.getInstance().requestPayOrderByCash(this, order, new AbstractManager.INetworkDataListener<CarpoolOrderBean>() {

			@Override
			public void actionFinish(boolean isRequestSuccessful, CarpoolOrderBean data, HttpResponse response) {
				hideLoading();
				if (isRequestSuccessful) {
					Intent intent = new Intent();
					intent.putExtra("carpoolOrder", JsonUtil.toJsonString(data == null ? order : data));
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// Only a retry action is given; the dialog's other button does nothing
					// further.
					ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							payCash();
						}
					}, null);
				}
			}
		});
	}

	/**
	 * Registers the planned split with the server before any money moves, so Alipay is charged
	 * only after this succeeds.
	 */
	private void payMoney() {
		showLoading();
		CarpoolManager.getInstance().requstPrePayOrder(getActivity(), order, payInfo.wzoneMoney, payInfo.voucherId, payInfo.alipayMoney, new AbstractManager.INetworkDataListener<Void>() {

			@Override
			public void actionFinish(boolean isRequestSuccessful, Void data, HttpResponse response) {
				hideLoading();
				if (isRequestSuccessful) {
					if (payInfo.alipayMoney > 0) {
						// Order, balance share, voucher and Alipay share joined by "|"; for order
						// 123, 10.0, 0 and 15.0 this gives "123|10.0|0|15.0".
						String desc = order.getOrderId() + "|" + payInfo.wzoneMoney + "|" + payInfo.voucherId + "|" + payInfo.alipayMoney;
						AlipayManager.getInstance().payCarpoolOrder(getActivity(), order, desc, payInfo.alipayMoney,new AbstractManager.INetworkDataListener<Result>() {

							@Override
							public void actionFinish(boolean isRequestSuccessful, Result data, HttpResponse response) {
								if (isRequestSuccessful) {
									requestPayWzoneMoney(order);
								} else {
									// Retrying an Alipay failure restarts from the pre-payment;
									// without a response only a failure alert is shown.
									if (response != null) {
										ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												payMoney();
											}
										}, null);
									} else {
										ViewUtil.showAlert(getActivity(), getString(R.string.prompt), getString(R.string.carpool_alipay_fail), getString(R.string.ok), null, null, null, true);
									}
								}
							}
						});
					} else {
						// Nothing left for Alipay, so the order is confirmed directly.
						requestPayWzoneMoney(order);
					}
				} else {
					ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							payMoney();
						}
					}, null);
				}
			}
		});
	}

	/**
	 * Confirms the payment with the same split; after the success alert's button it returns the
	 * updated order, or the original, under "carpoolOrder" and finishes.
	 */
	private void requestPayWzoneMoney(final CarpoolOrderBean order) {
		showLoading();
		CarpoolManager.getInstance().requestPayOrder(getActivity(), order, payInfo.wzoneMoney, payInfo.voucherId, payInfo.alipayMoney, new AbstractManager.INetworkDataListener<CarpoolOrderBean>() {

			@Override
			public void actionFinish(boolean isRequestSuccessful, final CarpoolOrderBean data, HttpResponse response) {
				hideLoading();

				if (isRequestSuccessful) {
					ViewUtil.showAlert(getActivity(), getString(R.string.prompt), getString(R.string.carpool_alipay_success), getString(R.string.ok), null, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.putExtra("carpoolOrder", JsonUtil.toJsonString(data != null ? data : order));
							setResult(RESULT_OK, intent);
							finish();
						}
					}, null, null, false, false);
				} else {
					// Retry here repeats only the confirmation, not the Alipay charge.
					ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestPayWzoneMoney(order);
						}
					}, null);
				}
			}
		});
	}

	/**
	 * Re-reads the balance before paying so the split uses the latest amount; if the refresh fails
	 * and the user cancels, no payment starts.
	 */
	public void onPlayButtonClicked(View view) {
		refreshAccountWithRetry(new AbstractManager.INetworkDataListener<AccountBean>() {

			@Override
			public void actionFinish(boolean isRequestSuccessful, AccountBean data, HttpResponse response) {
				if (isRequestSuccessful) {
					payMoney();
				}
			}
		});
	}

	/**
	 * wzoneMoney plus alipayMoney equals the amount left after the voucher; voucherId 0 stands for
	 * no voucher.
	 */
	class PayInfo {
		double wzoneMoney;
		long voucherId;
		double alipayMoney;
	}
}
