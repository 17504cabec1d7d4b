/*
 * Lets the user edit carpool preferences: home and office zones, commute times and, for drivers,
 * whether carpool pushes arrive. onCreate seeds the edit fields from ContextManager's current user
 * and zones. Zone pickers (through onActivityResult), time dialogs and the switch each change one
 * field and then re-render through reloadUi. reloadUi enables the submit item only when
 * getChangedValues finds a difference from the stored user. Submit sends just those changed keys
 * through CarpoolManager, and pressing back with pending changes offers to save or discard.
 */
package com.zenvetix.tonglou.module.carpool.setting;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;
import com.zenvetix.tonglou.util.cache.SimpleCache;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarpoolSettingActivity extends CommonActivity {
	/**
	 * Request codes that tell onActivityResult which picker returned, so the chosen zone goes to
	 * homeZone or to officeZone.
	 */
	private static final int REQUEST_CODE_PICK_HOME_ZONE = 1001;
	private static final int REQUEST_CODE_PICK_OFFICE_ZONE = 1002;

	private TextView homeAddressTextView;
	private TextView officeAddressTextView;
	private TextView homeTimeTextView;
	private TextView officeTimeTextView;
	private Switch notificationSwitch;

	/**
	 * Working copies of the user's settings; they are compared against ContextManager's current
	 * user instead of being written back until a submit succeeds.
	 */
	private ZoneBean homeZone;
	private ZoneBean officeZone;
	/**
	 * Epoch milliseconds; only the hour and minute are shown or edited, and a picked time carries
	 * today's date plus the current seconds.
	 */
	private Long homeTime;
	private Long workTime;
	/**
	 * True means pushes are wanted; a stored receiveCarpoolPush of null or anything but "0" reads
	 * as on.
	 */
	private boolean isNotify;

	/**
	 * Stays null until onCreateOptionsMenu runs, so every use checks for null first.
	 */
	private View menuView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carpool_setting);

		LinearLayout notificationGroup = (LinearLayout) findViewById(R.id.notificationGroup);
		notificationSwitch = (Switch) findViewById(R.id.notificationSwitch);
		homeAddressTextView = (TextView) findViewById(R.id.home);
		officeAddressTextView = (TextView) findViewById(R.id.office);
		homeTimeTextView = (TextView) findViewById(R.id.homeTime);
		officeTimeTextView = (TextView) findViewById(R.id.workTime);

		// Only drivers see the notification row; for other users isNotify is still loaded and
		// compared, just not shown.
		boolean isDriver = "DRIVER"
				.equalsIgnoreCase(ContextManager.getInstance()
						.getUserCharater());
		if (!isDriver) {
			notificationGroup.setVisibility(View.GONE);
		}

		notificationSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// reloadUi's setChecked also lands here when the value changes, so
						// isNotify and the submit state stay in step with the switch.
						isNotify = isChecked;
						if (menuView != null) {
							menuView.setEnabled(getChangedValues().size() > 0);
						}
					}
				});

		UserInfoBean user = ContextManager.getInstance().getCurrentUser();
		// For example, null gives true, "1" gives true and "0" gives false; getChangedValues
		// repeats this rule for its comparison.
		isNotify = user.getReceiveCarpoolPush() == null
				|| !user.getReceiveCarpoolPush().equals("0");
		homeZone = ContextManager.getInstance().getHomeZone();
		officeZone = ContextManager.getInstance().getOfficeZone();
		workTime = user.getToWorkTime();
		homeTime = user.getGoHomeTime();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PICK_HOME_ZONE
				&& resultCode == RESULT_OK) {
			// The picker returns the candidate list as JSON under "zones" plus "selectedIndex";
			// the -1 default and the range check mean a missing or bad index leaves homeZone
			// unchanged.
			List<ZoneBean> zones = JsonUtil.fromJsonStringToList(
					data.getStringExtra("zones"), ZoneBean.class);
			int index = data.getIntExtra("selectedIndex", -1);
			if (zones != null && zones.size() > 0 && index >= 0
					&& index < zones.size()) {
				ZoneBean zone = zones.get(index);
				homeZone = zone;
				reloadUi();
			}
		} else if (requestCode == REQUEST_CODE_PICK_OFFICE_ZONE
				&& resultCode == RESULT_OK) {
			// Same handling as the home branch, applied to officeZone.
			List<ZoneBean> zones = JsonUtil.fromJsonStringToList(
					data.getStringExtra("zones"), ZoneBean.class);
			int index = data.getIntExtra("selectedIndex", -1);
			if (zones != null && zones.size() > 0 && index >= 0
					&& index < zones.size()) {
				ZoneBean zone = zones.get(index);
				officeZone = zone;
				reloadUi();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menuView = ViewUtil.addActionbarTextMenu(menu, "提交",
				new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						showLoading();
						// Only the keys from getChangedValues are sent, evaluated at click time.
						CarpoolManager.getInstance().requestEditConfig(
								getActivity(), getChangedValues(),
								new AbstractManager.INetworkDataListener<Void>() {

									@Override
									public void actionFinish(boolean success,
											Void data, HttpResponse response) {
										hideLoading();
										// On success the edited zones are put into ContextManager
										// and persisted with store before the screen closes.
										if (success) {
											ContextManager.getInstance()
													.setOfficeZone(officeZone);
											ContextManager.getInstance()
													.setHomeZone(homeZone);
											ContextManager.getInstance()
													.store(getActivity());
											finish();
										} else {
											ViewUtil.showNetworkError(
													getActivity(),
													response,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Retry re-clicks the same menu view, so the whole
															// submit runs again with a freshly computed change
															// set.
															view.performClick();
														}
													}, null);
										}
									}
								});
					}
				});
		// The item starts disabled; reloadUi and the switch listener enable it once something
		// differs.
		menuView.setEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Renders the values loaded in onCreate each time the screen becomes visible.
		reloadUi();
	}

	private void reloadUi() {
		// The mask overlay is shown while notifications are on and the hint has not been
		// acknowledged; onNotificationMaskViewClicked sets that cache flag.
		boolean isNotificationHintShown = SimpleCache.getInstance()
				.getBoolean("CarpoolSettingNotificationHintShown", false);
		findViewById(R.id.mask).setVisibility(
				isNotify && !isNotificationHintShown ? View.VISIBLE : View.GONE);
		notificationSwitch.setChecked(isNotify);

		homeAddressTextView
				.setText(homeZone != null ? homeZone.getFixedName() : null);
		officeAddressTextView.setText(officeZone != null ? officeZone
				.getFixedName() : null);
		officeTimeTextView
				.setText(workTime != null ? DateFormat.format("kk:mm",
						workTime) : null);
		homeTimeTextView
				.setText(homeTime != null ? DateFormat
						.format("kk:mm", homeTime)
						: null);

		if (menuView != null) {
			menuView.setEnabled(getChangedValues().size() > 0);
		}
	}

	/**
	 * 得到修改过的属性
	 */
	private Map<String, String> getChangedValues() {
		// Maps server field names to string values, only for fields that differ from the current
		// user. Example: the stored push flag is null (read as on) and isNotify is false, which
		// yields {"receiveCarpoolPush": "0"}.
		Map<String, String> changedValues = new HashMap<String, String>();
		UserInfoBean user = ContextManager.getInstance().getCurrentUser();
		boolean isUserNotify = user.getReceiveCarpoolPush() == null
				|| !user.getReceiveCarpoolPush().equals("0");
		if (isUserNotify != isNotify) {
			changedValues.put("receiveCarpoolPush",
					isNotify ? "1" : "0");
		}

		// Zones are compared by id, and a null local zone is never reported.
		if (homeZone != null
				&& !homeZone.getZoneId().equals(user.getHomeZoneId())) {
			changedValues.put("homeZoneId",
					homeZone.getZoneId());
		}
		if (officeZone != null
				&& !officeZone.getZoneId().equals(user.getOfficeZoneId())) {
			changedValues.put("officeZoneId",
					officeZone.getZoneId());
		}

		// A stored null time with a local value counts as a change; times are sent as decimal
		// millisecond strings.
		if (homeTime != null
				&& (user.getGoHomeTime() == null || !homeTime.equals(user
						.getGoHomeTime()))) {
			changedValues.put("goHomeTime",
					homeTime.toString());
		}
		if (workTime != null
				&& (user.getToWorkTime() == null || !workTime.equals(user
						.getToWorkTime()))) {
			changedValues.put("toWorkTime",
					workTime.toString());
		}
		return changedValues;
	}

	public void onHomeAddressButtonClicked(View view) {
		// Opens the zone search with no initial text, and the result comes back to
		// onActivityResult under this request code.
		FlowUtil.startZoneSearch(getActivity(), null,
				REQUEST_CODE_PICK_HOME_ZONE, "输入小区名称");
	}

	public void onOfficeAddressButtonClicked(View view) {
		FlowUtil.startZoneSearch(getActivity(), null,
				REQUEST_CODE_PICK_OFFICE_ZONE, "输入楼宇名称");
	}

	public void onOfficeTimeButtonClicked(View view) {
		// The picker opens at 07:30 when no work time is set, otherwise at the stored hour and
		// minute.
		int initHourOfDay = 7;
		int initMinute = 30;
		if (workTime != null) {
			Date workTimeDate = new Date(workTime);
			initHourOfDay = workTimeDate.getHours();
			initMinute = workTimeDate.getMinutes();
		}
		ViewUtil.showPickTimeDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Starts from the current moment, so only the hour and minute are replaced.
				Date date = new Date();
				date.setHours(hourOfDay);
				date.setMinutes(minute);
				workTime = date.getTime();
				reloadUi();
			}

		}, initHourOfDay, initMinute, true);
	}

	public void onHomeTimeButtonClicked(View view) {
		// The home-time picker defaults to 18:30 when no time is set.
		int initHourOfDay = 18;
		int initMinute = 30;
		if (homeTime != null) {
			Date homeTimeDate = new Date(homeTime);
			initHourOfDay = homeTimeDate.getHours();
			initMinute = homeTimeDate.getMinutes();
		}

		ViewUtil.showPickTimeDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
				Date date = new Date();
				date.setHours(hourOfDay);
				date.setMinutes(minute);
				homeTime = date.getTime();
				reloadUi();
			}
		}, initHourOfDay, initMinute, true);
	}

	public void onNotificationMaskViewClicked(View view) {
		// The hint flag is saved before the dialog opens, so the mask stays hidden on the next
		// reloadUi even if the user does not confirm.
		SimpleCache.getInstance().putBoolean(
				"CarpoolSettingNotificationHintShown", true);
		SimpleCache.getInstance().saveAsync();

		ViewUtil.showAlert(this, "关闭后，您将无法实时收到新预约提醒", "确认关闭", "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unchecking fires the switch listener, which clears isNotify before
						// reloadUi redraws.
						notificationSwitch.setChecked(false);
						reloadUi();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Save re-clicks the submit item only if it exists and is enabled; discard calls the
		// superclass directly to bypass this override.
		if (getChangedValues().size() > 0) {
			ViewUtil.showAlert(this, "确认修改", "您已经修改了提醒方式，是否保存？", "保存", "放弃",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (menuView != null && menuView.isEnabled()) {
								menuView.performClick();
							}
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CarpoolSettingActivity.super.onBackPressed();
						}
					}, null, true);
		} else {
			super.onBackPressed();
		}
	}
}
