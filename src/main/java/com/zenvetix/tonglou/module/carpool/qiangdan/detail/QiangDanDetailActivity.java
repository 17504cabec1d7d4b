/*
 * Shows one carpool demand to a driver, who presses and holds a button to grab it as an order. The
 * demand comes from JSON in the intent, and the poster's profile is fetched asynchronously;
 * reloadUi refills the views each time either one is available. Start and end markers are placed
 * on the map. Pressing the button grows a circle, and if the press still holds after 500 ms, a
 * create-order request is sent. A release before then cancels it. Two shared flags block repeat
 * presses, back navigation and profile clicks. Success vibrates, plays a closing animation, then
 * opens the order detail and finishes.
 */
package com.zenvetix.tonglou.module.carpool.qiangdan.detail;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.location.LocationManager;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.ui.map.AbstractMapActivity;
import com.zenvetix.tonglou.ui.map.IMapView;
import com.zenvetix.tonglou.ui.map.Marker;
import com.zenvetix.tonglou.ui.map.Region;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.SoundUtil;
import com.zenvetix.tonglou.util.TextUtil;
import com.zenvetix.tonglou.util.ViewUtil;
import com.zenvetix.tonglou.util.cache.AnimateUtil;

public class QiangDanDetailActivity extends AbstractMapActivity {
	public static final String KEY_O_DEMAND = "KEY_O_DEMAND";

	private CarpoolDemandBean demand;
	private UserInfoBean user;

	private View contentView;
	private View animateView;
	private View qiangDanButton;

	/**
	 * Set when the request is sent. Only the failure branches clear it, so after success it stays
	 * true until the activity finishes. While it is true, releasing the button leaves the circle
	 * in place.
	 */
	private boolean isQiangdanIng;
	/**
	 * True while the growing circle is shown. The delayed runnable reads it to decide whether the
	 * press lasted long enough to send the request.
	 */
	private boolean isShowQiangDanAnimation;
	/**
	 * Set only when the server answers with status "5".
	 */
	private boolean isDemandInvalid;

	@Override
	protected void onCreateDelegate(Bundle savedInstanceState) {
		demand = JsonUtil.fromJsonString(getIntent()
				.getStringExtra(KEY_O_DEMAND), CarpoolDemandBean.class);
		// Later methods dereference demand without checks, so the activity must end here when
		// parsing yields null.
		if (demand == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_qiangdan_detail);
		getActionBar().setCustomView(R.layout.carpool_title_desc);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		contentView = findViewById(android.R.id.content);
		animateView = findViewById(R.id.animate);
		qiangDanButton = findViewById(R.id.qiangDanButton);
		initQiangDanButton();
		// The first pass runs with user still null, so the name and times views are blanked until
		// the fetch completes.
		reloadUi();

		UserManager.getInstance().fetchUser(getActivity(),
				demand.getUserId(), false,
				new AbstractManager.INetworkDataListener<UserInfoBean>() {
					@Override
					public void actionFinish(boolean success,
							UserInfoBean data, HttpResponse response) {
						// The listener's data is stored whether or not the fetch succeeded.
						// reloadUi treats a null user by blanking the name and hiding the times.
						user = data;
						reloadUi();
					}
				});
	}

	@Override
	protected ViewGroup getMapContainerView() {
		return (ViewGroup) findViewById(R.id.mapContainer);
	}

	@Override
	protected void initMapView(Bundle savedInstanceState) {
		getMapView().setMyLocationEnabled(true);
		getMapView().setMyLocationButtonEnable(false);
	}

	@Override
	protected void onPreInitMapView(IMapView mapView) {
		PlacemarkBean fromAddress = demand.getFromAddress();
		if (fromAddress != null) {
			Marker fromAddressMarker = new Marker();
			fromAddressMarker.setAnchorX(0.5f);
			fromAddressMarker.setAnchorY(1.0f);
			fromAddressMarker.setIcon(new BitmapDrawable(getResources(),
					BitmapFactory.decodeResource(getResources(),
							R.drawable.map_start)));
			fromAddressMarker.setLocation(LocationManager.createLocation(
					fromAddress.getLat(), fromAddress.getLon()));
			mapView.addMarker(fromAddressMarker);
		}
		PlacemarkBean toAddress = demand.getToAddress();
		if (toAddress != null) {
			Marker toAddressMarker = new Marker();
			toAddressMarker.setAnchorX(0.5f);
			toAddressMarker.setAnchorY(1.0f);
			toAddressMarker.setIcon(new BitmapDrawable(getResources(),
					BitmapFactory.decodeResource(getResources(),
							R.drawable.map_end)));
			toAddressMarker.setLocation(LocationManager.createLocation(
					toAddress.getLat(), toAddress.getLon()));
			mapView.addMarker(toAddressMarker);
		}
		// The region centres between the two points and spans 1.2 times their distance on each
		// axis, leaving a margin. For example, (30.0, 120.0) and (30.2, 120.4) give centre (30.1,
		// 120.2), span 0.24 by 0.48. With either point missing, the map centres on the last
		// available location instead.
		if (fromAddress != null && toAddress != null) {
			// calc a region from the two points
			Region region = new Region((fromAddress.getLat() + toAddress
					.getLat()) / 2, (fromAddress.getLon() + toAddress.getLon())
					/ 2, 1.2 * Math.abs(fromAddress.getLat() - toAddress.getLat()),
					1.2 * Math.abs(fromAddress.getLon() - toAddress.getLon()));
			mapView.setRegion(region, false);
		} else {
			mapView.setCenterLocation(LocationManager.getInstance()
					.getLastAvaiableLocation(), false);
		}
		mapView.setMyLocationEnabled(true);
		mapView.setMyLocationButtonEnable(false);
	}

	private void reloadUi() {
		// Runs on the UI thread because it is also called from the user-fetch network callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				reloadActionBarView();
				LazyLoadingImageView avatar = (LazyLoadingImageView) findViewById(R.id.avatar);
				ImageView verifyIcon = (ImageView) findViewById(R.id.verifyIcon);
				TextView fromAddress = (TextView) findViewById(R.id.fromAddress);
				TextView toAddress = (TextView) findViewById(R.id.toAddress);
				TextView name = (TextView) findViewById(R.id.name);
				TextView carpoolTimes = (TextView) findViewById(R.id.times);
				ViewUtil.prepareUserIcon(avatar, user);
				ViewUtil.prepareUserVerifiedImageView(verifyIcon, user);

				fromAddress.setText(demand.getFromAddress() != null ? demand
						.getFromAddress().getFixedName() : null);
				toAddress.setText(demand.getToAddress() != null ? demand
						.getToAddress().getFixedName() : null);

				LinearLayout remarkContainer = (LinearLayout) findViewById(R.id.remarkContainer);
				TextView remark = (TextView) findViewById(R.id.remark);
				if (demand.getRemark() != null
						&& demand.getRemark().length() > 0) {
					remarkContainer.setVisibility(View.VISIBLE);
					remark.setText(demand.getRemark());
				} else {
					remarkContainer.setVisibility(View.GONE);
				}

				name.setText(user != null ? user.getNickName() : null);
				carpoolTimes.setText(user != null ? "成功拼车"
						+ user.getPassengerTotalCarpoolTimes() + "次" : null);
				// The times line shows only when the passenger count is above zero.
				carpoolTimes
						.setVisibility(user != null
								&& user.getPassengerTotalCarpoolTimes() > 0 ? View.VISIBLE
								: View.GONE);
			}
		});
	}

	private void reloadActionBarView() {
		// Any exception while finding or filling the custom action-bar views is swallowed, so a
		// missing view just leaves the bar partly filled.
		try {
			View actionBarView = getActionBar().getCustomView();
			TextView timeTextView = (TextView) actionBarView
					.findViewById(R.id.time);
			TextView costTextView = (TextView) actionBarView
					.findViewById(R.id.cost);
			View cancelButton = actionBarView.findViewById(R.id.cancelButton);
			View contactContainer = actionBarView
					.findViewById(R.id.contactContainer);
			cancelButton.setVisibility(View.GONE);
			contactContainer.setVisibility(View.GONE);

			timeTextView.setText(TextUtil.formatCarpoolTime(getActivity(), demand
					.getLeaveTime(), demand.getType()));
			costTextView.setText(demand.getCost() + "元");
		} catch (Exception ex) {
			// not important
		}
	}

	private void initQiangDanButton() {
		qiangDanButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only events whose action index is 0 are handled. Returning true consumes the
				// gesture so the button keeps receiving the up and cancel events that stop the
				// circle.
				if (event.getActionIndex() != 0) {
					return false;
				}
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					startQiangDanAnimation();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					stopQiangDanAnimation();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	private void startQiangDanAnimation() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Ignores a new press while a request is in flight or the circle is already
				// growing.
				if (isQiangdanIng || isShowQiangDanAnimation) {
					return;
				}
				isShowQiangDanAnimation = true;
				animateView.setVisibility(View.VISIBLE);
				// 从80到大
				final int origWidth = ViewUtil.dipToPx(getActivity(), 80);
				calcAnimateViewFrame(0, origWidth);
				AnimateUtil.startAutoIncreaseAnimation(animateView, 1000, new DecelerateInterpolator(),
						new AnimateUtil.IScheduleInterpolatorCallback() {

							@Override
							public void onSchedule(float interpolatedTime) {
								calcAnimateViewFrame(interpolatedTime, origWidth);
							}
						});
				// If the finger lifted within 500 ms, stopQiangDanAnimation has already cleared
				// the flag, so no request is sent.
				animateView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (isShowQiangDanAnimation) {
							startQiangDanRequest();
						}
					}
					
				}, 500);
			}
		});
	}

	private void stopQiangDanAnimation() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 抢单成功需要执行进度动画后才移除
				if (isQiangdanIng) {
					return;
				}
				isShowQiangDanAnimation = false;
				animateView.clearAnimation();
				animateView.setVisibility(View.GONE);
			}
		});
	}
	
	private void resetAnimateView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				animateView.clearAnimation();
				animateView.setVisibility(View.GONE);
				animateView.requestLayout();
			}
		});
	}

	private void startQiangDanRequest() {
		// Guards against a second request, for example from a retry while one is pending.
		// Callbacks may arrive off the UI thread, which is why each branch posts its UI work.
		if (isQiangdanIng) {
			return;
		}
		isQiangdanIng = true;
		CarpoolManager.getInstance().requestCreateOrderAsDriverFromDemand(
				getActivity(),
				demand, demand.getUserId(),
				new AbstractManager.INetworkDataListener<CarpoolOrderBean>() {

					@Override
					public void actionFinish(boolean success,
							final CarpoolOrderBean orderBean,
							final HttpResponse response) {
						if (success) {
							runOnUiThread(new Runnable() {
								public void run() {
									SoundUtil.vibrator(getActivity());
								}
							});
							startQiangDanSuccessAnimtion(new Runnable() {
								@Override
								public void run() {
									onQiangDanSuccessFinish(orderBean);
								}
							});
						} else {
							// Status "3" prompts driver certification, falling back to a default
							// message when the server sends none. Status "5" marks the demand
							// invalid and shows the invalid button. Any other failure offers a
							// retry that restarts the circle; because the flag is set again, the
							// request fires 500 ms later with no touch needed.
							if (orderBean != null
									&& "3".equals(orderBean.getStatus())) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Each failure branch clears both flags before hiding the
										// circle, so the button accepts a new press.
										isQiangdanIng = false;
										isShowQiangDanAnimation = false;
										resetAnimateView();
										String errorMessage = orderBean
												.getErrorMessage();
										if (errorMessage == null
												|| errorMessage.length() == 0) {
											errorMessage = "您还未通过车主认证,现在去认证?";
										}
										ViewUtil.showAlert(getActivity(),
												errorMessage, "去认证", "暂不认证",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														FlowUtil.startCertDriver(getActivity());
													}
												});
									}

								});
							} else if (orderBean != null
									&& "5".equals(orderBean.getStatus())) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										isQiangdanIng = false;
										isShowQiangDanAnimation = false;
										resetAnimateView();
										isDemandInvalid = true;
										findViewById(R.id.invalidButton).setVisibility(View.VISIBLE);
										ViewUtil.showNetworkErrorMessage(getActivity(), response);
									}

								});
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										isQiangdanIng = false;
										isShowQiangDanAnimation = false;
										resetAnimateView();
										ViewUtil.showNetworkError(getActivity(),
												response, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														startQiangDanAnimation();
													}
												}, null);
									}

								});
							}
						}
					}
				});
	}

	/**
	 * Over 350 ms, the circle keeps growing from its current width, the success prompt fades in
	 * and the profile block slides. finishCallback runs only on a tick whose interpolated time is
	 * exactly 1.0f. isQiangdanIng stays true throughout, so back and profile clicks remain
	 * blocked.
	 */
	public void startQiangDanSuccessAnimtion(final Runnable finishCallback) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final View userProfileContainer = findViewById(R.id.userProfileContainer);
				final View qiangDanSuccessPrompt = findViewById(R.id.qiangDanSuccessPrompt);
				qiangDanSuccessPrompt.setVisibility(View.VISIBLE);
				qiangDanSuccessPrompt.setAlpha(0f);
				// Target Y places the profile block's bottom 15dp above the prompt. setY(target *
				// t) moves the block's absolute Y from 0 to that target, whatever its starting
				// position.
				final float userProfileContainerAnimateTop = qiangDanSuccessPrompt.getY() - userProfileContainer.getHeight() - ViewUtil.dipToPx(getActivity(), 15);
				
				animateView.clearAnimation();
				final int animateViewFromWidth = animateView.getWidth();
				
				AnimateUtil.startAutoIncreaseAnimation(userProfileContainer, 350, new AccelerateInterpolator(), new AnimateUtil.IScheduleInterpolatorCallback() {
					
					@Override
					public void onSchedule(float interpolatedTime) {
						calcAnimateViewFrame(interpolatedTime, animateViewFromWidth);
						// set prompt alpha
						qiangDanSuccessPrompt.setAlpha(interpolatedTime);
						// move user profile container up
						userProfileContainer.setY(userProfileContainerAnimateTop * interpolatedTime);
						if (interpolatedTime == 1.0f) {
							// success
							finishCallback.run();
						}
					}
				});
				
			}
		});
	}
	
	/**
	 * The circle's side grows linearly from origWidth to twice the content height. It is centred
	 * horizontally at half the button's width from the parent's left edge, and vertically at the
	 * button's centre. For example, origWidth 240, content height 1800 and t 0.5 give a side of
	 * 240 + (3600 - 240) * 0.5 = 1920. With a button width of 600, x = 300 - 960 = -660.
	 * animateView's layout params must be AbsoluteLayout params for the cast to work.
	 */
	private void calcAnimateViewFrame(float interpolatedTime, int origWidth) {
		int fromWidth =  origWidth;
		int toWidth = contentView.getHeight() << 1;
		
		int fromLeft = qiangDanButton.getWidth() >> 1;
		int fromTop = qiangDanButton.getBottom() - (qiangDanButton.getHeight() >> 1);
		
		int animateWidth = fromWidth + (int)((toWidth - fromWidth) * interpolatedTime);
		AbsoluteLayout.LayoutParams rlp = (AbsoluteLayout.LayoutParams) animateView
				.getLayoutParams();
		
		rlp.width = animateWidth;
		rlp.height = animateWidth;
		rlp.x = fromLeft - (animateWidth >> 1);
		rlp.y = fromTop - (animateWidth >> 1);
		animateView.setLayoutParams(rlp);
	}

	private void onQiangDanSuccessFinish(CarpoolOrderBean data) {
		// Finishing after starting the order detail keeps back navigation from returning to this
		// already-grabbed demand.
		FlowUtil.startOrderDetail(this, data);
		finish();
	}

	
	// 禁止用户在发送请求时退出界面
	
	@Override
	public void onBackPressed() {
		// On success this keeps back blocked until the closing animation finishes, because
		// isQiangdanIng is never cleared on that path.
		if (isQiangdanIng || isShowQiangDanAnimation) {
			return;
		}
		super.onBackPressed();
	}

	// ------------------------------------
	// event handler
	// ------------------------------------

	public void onUserProfileClicked(View view) {
		// Profile navigation is ignored while a grab is pending or animating.
		if (isQiangdanIng || isShowQiangDanAnimation) {
			return;
		}
		FlowUtil.startUserProfile(getActivity(), demand.getUserId());
	}

	public void onMapLocateButtonClicked(View view) {
		IMapView mapView = getMapView();
		mapView.followUserLocation();
	}

	public void onDemandInvalideButtonClicked(View view) {
	}
}
