/*
 * Keeps the current carpool invitation in memory, restores it from the file KEY_CARPOOL_INVITATION
 * in initDelegate and refreshes it from the server on demand. After each server response the field
 * is replaced and store writes it back, or deletes the file when it is null, so file and memory
 * agree.
 */
package com.zenvetix.tonglou.business;

import android.content.Context;

import com.zenvetix.tonglou.bean.CarpoolInvitationBean;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.carpool.GetCarpoolInvitationRequest;
import com.zenvetix.tonglou.network.carpool.GetCarpoolInvitationResponse;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.JsonUtil;

/**
 * 邀请Manager
 */
public class InvitationManager extends AbstractManager {
	private static InvitationManager instance = new InvitationManager();
	private CarpoolInvitationBean carpoolInvitation;
	private boolean isInitialized;

	public static InvitationManager getInstance() {
		if (instance == null) {
			instance = new InvitationManager();
		}
		return instance;
	}

	@Override
	protected void initDelegate(Context context) {
		String jsonText = FileUtil.loadString(context, "KEY_CARPOOL_INVITATION");
		if (jsonText != null) {
			carpoolInvitation = JsonUtil.fromJsonString(jsonText, CarpoolInvitationBean.class);
		}
		isInitialized = true;
	}

	// 保存拼车邀请
	public void store(Context context) {
		if (carpoolInvitation != null) {
			FileUtil.save(context, "KEY_CARPOOL_INVITATION", carpoolInvitation);
		} else {
			FileUtil.deleteFile(context, "KEY_CARPOOL_INVITATION");
		}
	}

	/**
	 * The cached invitation answers without a request unless forceupdate is set or nothing is
	 * cached. A response that parses to null clears both the invitation and its file, and success
	 * is reported only when an invitation was found.
	 */
	public void queryCarpoolInvitation(final Context context,boolean forceupdate, final INetworkDataListener<CarpoolInvitationBean> result) {
		if (carpoolInvitation != null && !forceupdate) {
			if (result != null) {
				result.actionFinish(true, carpoolInvitation, null);
			}
		} else {
			GetCarpoolInvitationRequest request = new GetCarpoolInvitationRequest(context);
			NetworkTask.execute(request, new IActionListener() {
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response) {
					GetCarpoolInvitationResponse responseObject = new GetCarpoolInvitationResponse(response);
					carpoolInvitation = responseObject.getCarpoolInvitation();
					store(context);
					if (result != null) {
						result.actionFinish(carpoolInvitation != null, carpoolInvitation, response);
					}
				}
			});
		}
	}

	@Override
	protected boolean isMemoryReleased() {
		// Stays true until initDelegate has run once. clear drops the invitation but leaves this
		// flag and the stored file alone, so the next query goes to the server.
		return !isInitialized;
	}

	@Override
	public void clear() {
		this.carpoolInvitation = null;
	}

}
