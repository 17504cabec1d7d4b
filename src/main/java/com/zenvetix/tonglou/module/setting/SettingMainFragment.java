/*
 * Builds a profile page shown inside a sliding pane: a header with avatar, name, a city, zone and
 * carpool-count line, level icons, and score and comment counts, above a list of news stories.
 * onCreateView inflates the layout and wires the click handlers. onActivityCreated then starts
 * three async loads: score balance, a permission-gated news list, and a reload of the user from
 * the server. Each of these posts its UI changes through runOnUiThread. The header is redrawn by
 * updateUi on every resume and after the user reload. The invitation texts used by the share menu
 * are fetched on first use and then cached in carpoolInvitation.
 */
package com.zenvetix.tonglou.module.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.CarpoolInvitationBean;
import com.zenvetix.tonglou.bean.NewsBean;
import com.zenvetix.tonglou.bean.ScoreBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.BadgeMananger;
import com.zenvetix.tonglou.business.CertManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.InvitationManager;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.module.AbstractSlidingPaneContentFragment;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.module.share.ShareManager;
import com.zenvetix.tonglou.module.share.ShareObject;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.news.GetAllNewsRequest;
import com.zenvetix.tonglou.network.news.GetAllNewsResponse;
import com.zenvetix.tonglou.network.user.ScoreBalanceRequest;
import com.zenvetix.tonglou.network.user.ScoreBalanceResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingMainFragment extends AbstractSlidingPaneContentFragment {

	View loadingView;

	/**
	 * Read from ContextManager in onCreateView and again at the start of each updateUi;
	 * onActivityCreated takes its user id for the score request, so it must be set by then.
	 */
	UserInfoBean user;

	/**
	 * Read only once, in onCreateView; updateUi uses it for the city part of the description and
	 * falls back to an empty city name when it is null.
	 */
	ZoneBean zone;

	/**
	 * Stays null until the balance request returns a non-null score; updateScoreUi leaves the
	 * label alone while it is null.
	 */
	ScoreBean score;

	/**
	 * Every header widget lookup and update goes through this view, so it must exist before
	 * updateUi, updateScoreUi or updateCommentUi run.
	 */
	View headerView;

	NewsAdapter newsAdapter;

	ListView listView;

	/**
	 * Replaced by each news response; it is passed to the adapter only when non-null.
	 */
	List<NewsBean> newsList;

	/**
	 * Once set by a successful query, later menu picks share at once without querying again.
	 */
	private CarpoolInvitationBean carpoolInvitation;

	/**
	 * Returns the overlay found in onCreateView; it is null before that method has run.
	 */
	@Override
	protected View getLoadingView() {
		return loadingView;
	}

	/**
	 * Each text missing from the invitation falls back to a built-in default, so a partly filled
	 * invitation still gives a complete share. carpoolInvitation must be non-null here; both
	 * callers check or set it first.
	 */
	private void inviteByWeChat() {
		String title = carpoolInvitation.getWeixinTitle();
		String content = carpoolInvitation.getWeixinContent();
		String url = carpoolInvitation.getShareUrl();
		if (title == null) {
			title = "邀请您体验同楼拼车";
		}
		if (content == null) {
			content = "最具信任感的上班族手机拼车软件。低碳环保，绿色出行，人人有责。";
		}
		if (url == null) {
			url = "http://www.share-ride.example/download.html";
		}

		ShareObject shareObject = new ShareObject();
		shareObject.setContent(content);
		shareObject.setTitle(title);
		shareObject.setUrl(url);
		Logger.logEvent("WZ_E20_INVITE_WECHAT", getActivity());
		// share target 1: WeChat friend
		ShareManager.getInstance().share(getActivity(), shareObject, 1, null);
	}

	/**
	 * The link falls back twice: first to the general share URL, then to the built-in download
	 * link. The feed content becomes the share title, and no separate content is set.
	 */
	private void inviteByWeChatFeed() {
		String url = carpoolInvitation.getWeixinFeedShareUrl();
		if (url == null) {
			url = carpoolInvitation.getShareUrl();
		}
		if (url == null) {
			url = "http://www.share-ride.example/download.html";
		}
		String content = carpoolInvitation.getWeixinFeedContent();
		if (content == null) {
			content = "邀请您体验同楼拼车，最具信任感的上班族手机拼车软件。低碳环保，绿色出行，人人有责。";
		}
		ShareObject shareObject = new ShareObject();
		shareObject.setTitle(content);

		shareObject.setUrl(url);
		Logger.logEvent("WZ_E20_INVITE_WECHAT_FEED", getActivity());
		// share target 2: WeChat moments feed
		ShareManager.getInstance().share(getActivity(), shareObject, 2, null);
	}

	/**
	 * Only the description field is filled, from the invitation or a default text; no title or URL
	 * is set.
	 */
	private void inviteByWeiBo() {
		String content = carpoolInvitation.getWeiboContent();
		if (content == null) {
			content = "邀请您体验同楼拼车，最具信任感的上班族手机拼车软件。低碳环保，绿色出行，人人有责。";
		}
		ShareObject shareObject = new ShareObject();
		shareObject.setSinaDesc(content);
		Logger.logEvent("WZ_E20_INVITE_WEIBO", getActivity());
		// share target 16: Sina Weibo
		ShareManager.getInstance().share(getActivity(), shareObject, 16, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		user = ContextManager.getInstance().getCurrentUser();
		zone = ContextManager.getInstance().getZone();

		View view = inflater.inflate(R.layout.fragment_setting_main, container, false);
		loadingView = view.findViewById(R.id.common_screen_loading);

		listView = (ListView) view.findViewById(R.id.listview);

		// Inflating with the list as parent but attachToRoot false gives the header the list's
		// layout params without attaching it; addHeaderView adds it below.
		headerView = inflater.inflate(R.layout.list_item_my_header, listView, false);
		view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.logEvent("WZ_E20_USER_ADD_FRIEND_CLICKED", getActivity());
				ArrayList<String> items = new ArrayList<String>();
				items.add("通讯录好友");
				items.add("微信好友");
				items.add("微信朋友圈");
				items.add("新浪微博");
				ViewUtil.showPopupMenu(getActivity(), "邀请好友", items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index follows the order of the items built above: 0 opens contacts,
						// 1 and 2 are the two invitation shares, and 3 is the microblog share.
						switch (which) {
						case 0:
							Logger.logEvent("WZ_E20_INVITE_SMS", getActivity());
							FlowUtil.startContacts(SettingMainFragment.this, "");
							break;
						case 1:
							// Without a cached invitation, the overlay is shown and the invitation
							// is queried. The callback caches a non-null result and shares;
							// otherwise it shows a network error. Cases 2 and 3 follow the same
							// pattern.
							if (carpoolInvitation != null) {
								inviteByWeChat();
							} else {
								showLoading();
								InvitationManager.getInstance().queryCarpoolInvitation(getActivity(), false,
										new AbstractManager.INetworkDataListener<CarpoolInvitationBean>() {
											@Override
											public void actionFinish(boolean success, CarpoolInvitationBean data,
													HttpResponse response) {
												hideLoading();
												if (data != null) {
													carpoolInvitation = data;
													inviteByWeChat();
												} else {
													ViewUtil.showNetworkErrorMessage(getActivity());
												}
											}
										});
							}
							break;
						case 2:
							if (carpoolInvitation != null) {
								inviteByWeChatFeed();
							} else {
								showLoading();
								InvitationManager.getInstance().queryCarpoolInvitation(getActivity(), false,
										new AbstractManager.INetworkDataListener<CarpoolInvitationBean>() {
											@Override
											public void actionFinish(boolean success, CarpoolInvitationBean data,
													HttpResponse response) {
												hideLoading();
												if (data != null) {
													carpoolInvitation = data;
													inviteByWeChatFeed();
												} else {
													ViewUtil.showNetworkErrorMessage(getActivity());
												}
											}
										});
							}
							break;
						case 3:
							if (carpoolInvitation != null) {
								inviteByWeiBo();
							} else {
								showLoading();
								InvitationManager.getInstance().queryCarpoolInvitation(getActivity(), false,
										new AbstractManager.INetworkDataListener<CarpoolInvitationBean>() {
											@Override
											public void actionFinish(boolean success, CarpoolInvitationBean data,
													HttpResponse response) {
												hideLoading();
												if (data != null) {
													carpoolInvitation = data;
													inviteByWeiBo();
												} else {
													ViewUtil.showNetworkErrorMessage(getActivity());
												}
											}
										});
							}
							break;
						}
					}
				});
			}
		});
		view.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check only guards the analytics event; navigation happens either way.
				if (v != null) {
					Logger.logEvent("WZ_E20_USER_SETTING_CLICKED", getActivity());
				}
				FlowUtil.startSettings(SettingMainFragment.this);
			}
		});
		headerView.findViewById(R.id.score_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != null) {
					Logger.logEvent("WZ_E20_USER_SCORE_CLICKED", getActivity());
				}
				FlowUtil.startWebView(getActivity(), SystemConfigManager.getInstance().getScorePageUrl(), null);
			}
		});
		headerView.findViewById(R.id.comment_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != null) {
					Logger.logEvent("WZ_E20_USER_COMMENT_CLICKED", getActivity());
				}
				FlowUtil.startCarpoolUserEvaluateList(SettingMainFragment.this,
						ContextManager.getInstance().getCurrentUserId());
				// Opening the comment list zeroes the comment badge count, so onStart hides the
				// badge when this screen comes back.
				BadgeMananger.getInstance().setCommentBadgeCount(0);
				BadgeMananger.getInstance().updateBadges();
			}
		});

		// Older Android versions require header views to be added before setAdapter, which is why
		// this comes first.
		listView.addHeaderView(headerView);

		newsAdapter = new NewsAdapter();
		listView.setAdapter(newsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view != null) {
					Logger.logEvent("WZ_E20_USER_STORY_CLICKED", getActivity());
				}

				// getItemAtPosition accounts for the header. The header was added without a data
				// object, so tapping it yields null and nothing happens.
				NewsBean news = (NewsBean) parent.getItemAtPosition(position);
				if (news != null) {
					ShareObject so = new ShareObject();
					so.setTitle(news.getTitle());
					so.setContent(news.getContent());
					so.setImage(news.getPhoto());
					so.setUrl(news.getUrl());
					so.setSinaDesc(news.getWeiboContent());
					// The story's share data is serialized to JSON under the "shareObject" extra
					// and travels to the web view screen with the story URL and detail title.
					Intent extras = new Intent();
					extras.putExtra("shareObject", JsonUtil.toJsonString(so));
					FlowUtil.startWebView(getActivity(), news.getUrl(), news.getDetailTitle(), extras);
				}
			}
		});
		headerView.findViewById(R.id.user_icon).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.avatar_alert_title);
				builder.setItems(R.array.image_picker, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 starts an album pick and 1 a camera capture; both crop for the
						// avatar with type 0.
						switch (which) {
						case 0:
							startPickAlbumAndCropForAvatar(0);
							break;
						case 1:
							startCameraCaptureAndCropForAvatar(0);
							break;
						}

					}
				});
				// The cancel button has no listener, so pressing it only dismisses the dialog.
				builder.setPositiveButton(R.string.cancel, null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		return view;
	}

	/**
	 * Needs headerView from onCreateView and a non-null current user. It is called from onResume
	 * and from the user reload callback.
	 */
	private void updateUi() {
		user = ContextManager.getInstance().getCurrentUser();
		LazyLoadingImageView avatar = (LazyLoadingImageView) headerView.findViewById(R.id.user_icon);
		ViewUtil.prepareUserIcon(avatar, user);

		TextView userName = (TextView) headerView.findViewById(R.id.user_name);
		userName.setText(user.getNickName());

		TextView userDesc = (TextView) headerView.findViewById(R.id.user_desc);
		int count = user.getTotalCarpoolTimes();
		String cityName = "";
		if (zone != null) {
			cityName = zone.getCity();
		}
		String zoneDesc = user.getZoneName();

		// With no zone name, only the city and count show. For example, city "X" with count 3
		// gives "X · 3次拼车". With zone "Y" and count 0 it gives "X · Y".
		if (zoneDesc == null || zoneDesc.length() == 0) {
			if (count > 0) {
				userDesc.setText(cityName + " · " + count + "次拼车");
			} else {
				userDesc.setText(cityName);
			}
		} else {

			if (count > 0) {
				userDesc.setText(cityName + " · " + zoneDesc + " · " + count + "次拼车");
			} else {
				userDesc.setText(cityName + " · " + zoneDesc);
			}
		}

		int level = user.getCarpoolLevel();
		ViewGroup levelParent = (ViewGroup) headerView.findViewById(R.id.user_level);
		// A level of 0 or below shows one icon. With level 3 and five icons, icons 0–2 are visible
		// and 3–4 are gone. With level 7 and five icons, all five show and the second loop does
		// nothing.
		if (level <= 0) {
			level = 1;
		}

		// The loop is also bounded by the child count, so a level above the icon count never
		// indexes past the last icon.
		for (int i = 0; i < level && i < levelParent.getChildCount(); i++) {
			View v = levelParent.getChildAt(i);
			v.setVisibility(View.VISIBLE);
		}
		for (int i = level; i < levelParent.getChildCount(); i++) {
			View v = levelParent.getChildAt(i);
			v.setVisibility(View.GONE);
		}

		updateScoreUi();
		updateCommentUi();
	}

	private void updateScoreUi() {
		TextView scoreCoin = (TextView) headerView.findViewById(R.id.score_count);
		if (score != null) {
			long coins = score.getCoins();
			// The label changes only for a positive balance; a zero balance leaves the existing
			// text.
			if (coins > 0) {
				scoreCoin.setText(coins + "积分");
			}
		}
	}

	private void updateCommentUi() {
		TextView commentCount = (TextView) headerView.findViewById(R.id.comment_count);
		int count = user.getTotalCarpoolComments();
		// Same rule as the score: a count of 0 leaves the existing text.
		if (count > 0) {
			commentCount.setText(count + "评价");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewUtil.updateHomeBadge(getActivity(), getClass());

		// The three loads started here are independent, and their callbacks may finish in any
		// order. Each callback touches views only inside a runnable passed to runOnUiThread.
		ScoreBalanceRequest balanceRequest = new ScoreBalanceRequest(getActivity(), user.getUserId());
		NetworkTask.execute(balanceRequest, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				ScoreBalanceResponse balanceResponse = new ScoreBalanceResponse(response);
				// score is assigned in the network callback; the label is refreshed only when a
				// score was parsed.
				score = balanceResponse.getScore();
				if (score != null) {
					Runnable run = new Runnable() {
						@Override
						public void run() {
							updateScoreUi();
						}
					};
					runOnUiThread(run);
				}
			}
		});

		CertManager.IPermissionListener listener = new CertManager.IPermissionListener() {
			@Override
			public void onResult(boolean succeed, int errorCode, String errorMessage) {
				if (succeed) {
					GetAllNewsRequest getAllNewsRequest = new GetAllNewsRequest(getActivity());
					showLoading(false);
					NetworkTask.execute(getAllNewsRequest, new IActionListener() {
						@Override
						public void actionFinished(HttpRequest request, HttpResponse response) {
							// The overlay is hidden before parsing, so it also clears when the
							// response yields no list.
							hideLoading();
							GetAllNewsResponse getAllNewsResponse = new GetAllNewsResponse(response);
							newsList = getAllNewsResponse.getNewsList();

							if (newsList != null) {
								Runnable up = new Runnable() {
									@Override
									public void run() {
										newsAdapter.update(newsList);
									}
								};
								runOnUiThread(up);
							}
						}
					});
				} else {
					ViewUtil.showPermissionErrorDialog(getActivity(), errorCode, errorMessage, null);
				}
			}
		};

		// the news list is only loaded once permission 10 is granted
		CertManager.requestPermission(10, listener);

		ContextManager.getInstance().reloadUserFromServer(getActivity(), new AbstractManager.INetworkDataListener<Void>() {
			@Override
			public void actionFinish(boolean success, Void data, HttpResponse response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUi();
					}
				});
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// This redraws on every resume so the header reflects the current user.
		updateUi();
	}

	@Override
	public String getTitle() {
		return getString(R.string.title_setting_main);
	}

	@Override
	protected void onPickPhotoFinish(int type, int resultCode, String path) {
		// Only an OK result passes the path to LoginManager. The avatar is then redrawn on the UI
		// thread from the user field.
		if (resultCode == Activity.RESULT_OK) {
			LoginManager.getInstance().setUserPhoto(getActivity(), path);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LazyLoadingImageView avatar = (LazyLoadingImageView) headerView.findViewById(R.id.user_icon);
					ViewUtil.prepareUserIcon(avatar, user);
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Visibility is recomputed on every start from the current comment badge count.
		getView().findViewById(R.id.comment_badge)
				.setVisibility(BadgeMananger.getInstance().getCommentBadgeCount() > 0 ? View.VISIBLE : View.GONE);
	}
}
