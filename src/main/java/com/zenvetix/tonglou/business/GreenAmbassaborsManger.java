/*
 * Holds two pieces of activity state that are filled by network requests. The member group list is
 * fetched once and then served from memory. The user's vote status is loaded from the file
 * KEY_GREEN_AMBASSADORS_HAS_VOTE when the eagerly created instance is built, refreshed by a check
 * request, and set to true after a successful vote, which also posts a notification.
 */
package com.zenvetix.tonglou.business;

import android.content.Context;

import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.GreenChinaMemberGroupsList;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.network.activity.green.CheckHadVoteGreenChinaRequest;
import com.zenvetix.tonglou.network.activity.green.GetGreenChinaMembersRequest;
import com.zenvetix.tonglou.network.activity.green.GetGreenChinaMembersResponse;
import com.zenvetix.tonglou.network.activity.green.VoteRequest;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.JsonUtil;

public class GreenAmbassaborsManger  {
	private static final GreenAmbassaborsManger instance = new GreenAmbassaborsManger();
	public static final GreenAmbassaborsManger getInstance() {
		return instance;
	}
	
	private GreenChinaMemberGroupsList ambassabors;

	public GreenChinaMemberGroupsList getAmbassabors() {
		return ambassabors;
	}
	
	public void fetchGreenAmbassadors(Context context, final AbstractManager.INetworkDataListener<GreenChinaMemberGroupsList> result) {
		if (ambassabors != null) {
			if (result != null) {
				result.actionFinish(true, ambassabors, null);
			}
		} else {
			requestGreenAmbassadors(context, result);
		}
	}
	
	/**
	 * Only a status-OK response replaces the cached list. On failure the listener gets false
	 * together with whatever list was cached before, which is null on a first attempt.
	 */
	private void requestGreenAmbassadors(Context context, final AbstractManager.INetworkDataListener<GreenChinaMemberGroupsList> result) {
		GetGreenChinaMembersRequest request = new  GetGreenChinaMembersRequest(context);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				GetGreenChinaMembersResponse responseObject = new GetGreenChinaMembersResponse(response);
				if (response.isStatusOK()) {
					ambassabors = responseObject.getGroupList();
				}
				if (result != null) {
					result.actionFinish(response.isStatusOK(), ambassabors, response);
				}
			}
		});
	}

	// 已保存的投票状态，未知时为null
	private Boolean hasVote;
	/**
	 * The saved flag is read back from JSON into a Boolean; hasVote stays null while no status is
	 * stored.
	 */
	public GreenAmbassaborsManger() {
		String hasVoteString = FileUtil.loadString(MainApplication.getInstance(), "KEY_GREEN_AMBASSADORS_HAS_VOTE");
		hasVote = JsonUtil.fromJsonString(hasVoteString, Boolean.class);
	}
	
	/**
	 * Only a stored true skips the request, so false or null is checked with the server again. On
	 * an OK status the flag becomes the response's success value and is saved. The listener gets
	 * hasVote, which is still null if the status was not OK and nothing was known before.
	 */
	public void requestCheckCurrentUserHasVote(Context context, final AbstractManager.INetworkDataListener<Boolean> result) {
		if (hasVote != null && hasVote == true) {
			if (result != null) {
				result.actionFinish(true, true, null);
			}
		} else {
			CheckHadVoteGreenChinaRequest request = new CheckHadVoteGreenChinaRequest(context, null);
			NetworkTask.execute(request, new IActionListener() {
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response) {
					SimpleResponse tempResponse = new SimpleResponse(response);
					if (response.isStatusOK()) {
						setCurrentUserHasVote(tempResponse.isSuccess());
					}
					if (result != null) {
						result.actionFinish(response.isStatusOK(), hasVote, response);
					}
				}
			});
		}
	}
	
	public void setCurrentUserHasVote(boolean hasVote) {
		this.hasVote = hasVote;
		FileUtil.save(MainApplication.getInstance(), "KEY_GREEN_AMBASSADORS_HAS_VOTE", Boolean.valueOf(hasVote));
	}
	
	public boolean hasVoteHint() {
		// An unknown status counts as not voted.
		return hasVote != null ? hasVote : false;
	}
	
	public void requestVote(Context context, long userId, final AbstractManager.INetworkDataListener<Boolean> result) {
		VoteRequest request = new VoteRequest(context, userId);
		// All handling sits inside the listener null check, so without a listener a successful
		// vote is neither saved nor announced. The listener's first argument is the HTTP status
		// and its second is whether the vote itself succeeded.
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				if (result != null) {
					boolean success = new SimpleResponse(response).isSuccess();
					if (success) {
						setCurrentUserHasVote(true);
						NotificationCenter.getInstance().postNotification("NOTIFICATION_ACTIVIY_GREEN_CHINA_HAS_VOTE", null);
					}
					result.actionFinish(response.isStatusOK(), success, response);
				}
			}
		});
	}
}
