/*
 * Builds the driver-side carpool entry screen on top of the shared entry base. It inflates the
 * driver layout and wires three entries: work-and-home grab, nearby grab and driver orders. It
 * fills each description's text and color from SystemConfigManager and shows a certification icon.
 * That icon is worked out from the current user's ban and driver status when the view is built and
 * again on every onStart. Tapping the icon routes on the same two status fields.
 */
package com.zenvetix.tonglou.module.carpool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.util.FlowUtil;

public class CarpoolDriverEntryFragment extends CarpoolEntryFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater comes from the container's context rather than the one passed in, so a null
		// container would throw here.
		LayoutInflater mInflater = LayoutInflater.from(container.getContext());

		View view = mInflater.inflate(R.layout.fragment_carpool_entry_main_driver, container, false);

		initUi(view);
		return view;

	}

	/**
	 * Each entry gets two separate listener instances, one on the button and one on its
	 * description container, so a tap on either opens the same flow.
	 */
	private void initUi(View v) {
		View qiangDanWorkAndHomeButton = v.findViewById(R.id.qiangDanWorkAndHome);
		View qiangDanWorkAndHomeDescContainer = v.findViewById(R.id.qiangDanWorkAndHomeDescContainer);
		qiangDanWorkAndHomeButton.setOnClickListener(new QiangDanWorkAndHomeButtonClickedListener());
		qiangDanWorkAndHomeDescContainer.setOnClickListener(new QiangDanWorkAndHomeButtonClickedListener());

		View qiangDanTempButton = v.findViewById(R.id.qiangDanNearby);
		View qiangDanTempDescContainer = v.findViewById(R.id.qiangDanNearbyDescContainer);
		qiangDanTempButton.setOnClickListener(new QiangDanTempButtonClickedListener());
		qiangDanTempDescContainer.setOnClickListener(new QiangDanTempButtonClickedListener());

		View ordersButton = v.findViewById(R.id.order);
		View ordersDescContainer = v.findViewById(R.id.orderDescContainer);
		ordersButton.setOnClickListener(new OrderButtonClickedListener());
		ordersDescContainer.setOnClickListener(new OrderButtonClickedListener());
		
		TextView qiangDanWorkAndHomeDesc = (TextView)v.findViewById(R.id.qiangDanWorkAndHomeDesc);
		TextView qiangDanTempDesc = (TextView)v.findViewById(R.id.qiangDanNearbyDesc);
		TextView orderDesc = (TextView)v.findViewById(R.id.orderDesc); 
		qiangDanWorkAndHomeDesc.setText(SystemConfigManager.getInstance().getMainPageDriverQiangDanWorkHomeDesc());
		qiangDanWorkAndHomeDesc.setTextColor(SystemConfigManager.getInstance().getMainPageDriverQiangDanWorkHomeDescColor());
		qiangDanTempDesc.setText(SystemConfigManager.getInstance().getMainPageDriverQiangDanNearbyDesc());
		qiangDanTempDesc.setTextColor(SystemConfigManager.getInstance().getMainPageDriverQiangDanNearbyDescColor());
		orderDesc.setText(SystemConfigManager.getInstance().getMainPageDriverOrderDesc());
		orderDesc.setTextColor(SystemConfigManager.getInstance().getMainPageDriverOrderDescColor());
		
		View certButton = v.findViewById(R.id.cert_status);
		certButton.setOnClickListener(new DriverCertButtonClickedListener());

		// Sets the icon straight from the new view; onStart repeats this through getView() each
		// time the fragment starts again.
		updateCertButton(v);

	}

	@Override
	public void onStart() {
		super.onStart();
		// The base onStart has already refreshed the carpool setting button; the icon is refreshed
		// here so a status that changed while the fragment was stopped is shown.
		updateCertButton(getView());
	}

	@Override
	public String getTitle() {
		return "我是车主";
	}

	/**
	 * Checks run in a fixed order. Ban status "1" or "2" wins over any driver status and shows the
	 * frozen icon. After that, VERIFIED shows the certified icon, and WAIT_VERIFY and IN_VERIFY
	 * share the in-progress icon. Any other value, including null, shows the uncertified icon. For
	 * example, ban "0" with driver "IN_VERIFY" gives user_certing. The current user must be
	 * non-null.
	 */
	private void updateCertButton(View v) {
		ImageView ib = (ImageView) v.findViewById(R.id.cert_status);
		UserInfoBean user = ContextManager.getInstance().getCurrentUser();

		if ("1".equals(user.getBanStatus())) {
			// 处于冻结状态
			ib.setImageResource(R.drawable.user_freezed);
		} else if ("2".equals(user.getBanStatus())) {
			ib.setImageResource(R.drawable.user_freezed);
		} else if ("VERIFIED".equals(user.getDriverStatus())) {
			ib.setImageResource(R.drawable.user_certed);
		} else if ("WAIT_VERIFY".equals(user.getDriverStatus())) {
			ib.setImageResource(R.drawable.user_certing);
		} else if ("IN_VERIFY".equals(user.getDriverStatus())) {
			ib.setImageResource(R.drawable.user_certing);
		} else {
			ib.setImageResource(R.drawable.user_uncert);

		}
	}
	
	class QiangDanWorkAndHomeButtonClickedListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			FlowUtil.startQiangDanWorkAndHome(getActivity());
		}
		
	}

	class QiangDanTempButtonClickedListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			FlowUtil.startQiangDanNearby(getActivity());
		}
		
	}
	
	class OrderButtonClickedListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The "DRIVER" role string selects the driver's order list; the passenger screen
			// passes "PASSENGER" to the same call.
			FlowUtil.startOrderList(getActivity(), "DRIVER");
		}
		
	}
	class DriverCertButtonClickedListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Status is read at tap time, not cached from updateCertButton, so it reflects the
			// user object as it is now.
			UserInfoBean user = ContextManager.getInstance().getCurrentUser();
			String banStatus = user.getBanStatus();
			String driverStatus = user.getDriverStatus();

		// Ban status "1" is checked first and opens a web view showing the ban message under the
		// frozen title. UNFINISHED, PENDING and any unlisted status, including null, open driver
		// certification. IN_VERIFY, WAIT_VERIFY and VERIFIED fall through with no action.
		if ("1".equals(banStatus)) {
					FlowUtil.startWebView(
							getActivity(),
							user.getBanMessage(),
							getString(R.string.title_cert_freezed));

			} else if ("UNFINISHED".equals(driverStatus)) {
				FlowUtil.startCertDriver(getActivity());
			} else if ("PENDING".equals(driverStatus)) {
				FlowUtil.startCertDriver(getActivity());
			} else if ("IN_VERIFY".equals(driverStatus)) {
				// 审核中，不做处理
			} else if ("WAIT_VERIFY".equals(driverStatus)) {
				// 等待审核，不做处理
			} else if ("VERIFIED".equals(driverStatus)) {
				// 已经认证成功
				
			} else {
				FlowUtil.startCertDriver(getActivity());
			}
		}

	}
}
