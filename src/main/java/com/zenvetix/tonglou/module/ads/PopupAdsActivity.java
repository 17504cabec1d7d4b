/*
 * Shows a popup ad image and handles its two buttons. If AdsManager has no popup bitmap, the
 * activity closes at once. Closing the popup raises a stored cancel count. Tapping the image
 * raises a stored click count and opens the ad's link in a web view. When the link has "type=news"
 * and a news_id, the news item is fetched first, and on success a JSON share object goes along
 * with the link. The activity finishes after the web view is started.
 */
package com.zenvetix.tonglou.module.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.AdsBean;
import com.zenvetix.tonglou.bean.NewsBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.AdsManager;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.share.ShareObject;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.news.GetNewsByIdRequest;
import com.zenvetix.tonglou.network.news.GetNewsByIdResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.SharePreferenceUtil;

public class PopupAdsActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_ads);
		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read, increment, write back: a stored 2 becomes 3 on each close.
				long adsCanceledTimes = SharePreferenceUtil.getLong(getActivity().getApplicationContext(), "KEY_POPUP_ADS_CANCELED_TIMES");
				++ adsCanceledTimes;
				SharePreferenceUtil.putLong(getActivity().getApplicationContext(),
						"KEY_POPUP_ADS_CANCELED_TIMES", adsCanceledTimes);

				finish();
			}
		});
		// The close listener is registered before this check, but with no bitmap the activity
		// finishes before the image is shown.
		Bitmap bitmap = AdsManager.getInstance().fetchPopupBitmap();
		if (bitmap == null) {
			finish();
		} else {
			ImageView imageView = (ImageView) findViewById(R.id.image);
			imageView.setImageBitmap(bitmap);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The event is logged only when a real view triggered the click.
					if (v != null) {
						Logger.logEvent("WZ_E20_AD_POP_OUT", getActivity());
					}

					// The ad is looked up again at tap time. A null ad or a null link makes the
					// tap do nothing, and the popup stays open.
					AdsBean ads = AdsManager.getInstance().getPopupAds();
					if (ads == null) {
						return;
					}
					if (ads.getLinkUrl() != null) {
						if (true) {
							// for marked clicked times
							long adsClickedTimes = SharePreferenceUtil.getLong(getActivity().getApplicationContext(),
									"KEY_POPUP_ADS_CLICKED_TIMES");
							++ adsClickedTimes;

							SharePreferenceUtil.putLong(getActivity().getApplicationContext(),
									"KEY_POPUP_ADS_CLICKED_TIMES", adsClickedTimes);
						}
						// Final so the network callback below can still open the same link.
						final String urlString = ads.getLinkUrl();

						String newsIdIfExist = checkAndGetNewsId(urlString);
						// A null or blank news_id skips the fetch and opens the link directly.
						if (newsIdIfExist != null && newsIdIfExist.trim().length() > 0) {
							fetchNews(newsIdIfExist, new AbstractManager.INetworkDataListener<NewsBean>() {
								@Override
								public void actionFinish(boolean success, NewsBean news, HttpResponse response) {
									// On a failed request or a null news item, the link still
									// opens, just without share data. Both branches finish the
									// popup.
									if (success && news != null) {
										ShareObject so = new ShareObject();
										so.setTitle(news.getTitle());
										so.setContent(news.getContent());
										so.setImage(news.getPhoto());
										so.setUrl(news.getUrl());
										so.setSinaDesc(news.getWeiboContent());

										Intent extras = new Intent();
										extras.putExtra("shareObject", JsonUtil.toJsonString(so));

										FlowUtil.startWebView(PopupAdsActivity.this, urlString, null, extras);
										PopupAdsActivity.this.finish();
									} else {
										FlowUtil.startWebView(PopupAdsActivity.this, urlString, null);
										PopupAdsActivity.this.finish();
									}
								}
							});
						} else {
							FlowUtil.startWebView(PopupAdsActivity.this, urlString, null);
							PopupAdsActivity.this.finish();
						}
					}
				}
			});
		}

	}

	/**
	 * Returns null unless the raw string contains "type=news". For example,
	 * "...?type=news&news_id=42" yields "42", and a link with no news_id parameter yields null.
	 */
	private String checkAndGetNewsId(String url) {
		if (url == null || !url.contains("type=news")) {
			return null;
		} else {
			Uri u = Uri.parse(url);
			return u.getQueryParameter("news_id");
		}
	}

	/**
	 * Long.valueOf throws NumberFormatException for a non-numeric id such as "abc", so no request
	 * is sent in that case.
	 */
	private void fetchNews(String nid, AbstractManager.INetworkDataListener<NewsBean> result) {
		final Long newsId = Long.valueOf(nid);
		final AbstractManager.INetworkDataListener<NewsBean> taskResult = result;
		NetworkTask.execute(new GetNewsByIdRequest(this, newsId.longValue()), new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				if (taskResult != null) {
					// Success comes from the HTTP status alone. The response is parsed either way,
					// and the listener decides what to do with a null news item.
					taskResult.actionFinish(response.isStatusOK(), new GetNewsByIdResponse(response).getNews(), response);
				}
			}
		});
	}
}
