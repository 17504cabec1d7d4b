/*
 * Sends a complaint about the user given by the "userId" extra, following the same commit path as
 * the general report page. It shows loading and posts the content through NetworkTask, then toasts
 * and closes on success or offers a retrying error dialog on failure.
 */
package com.zenvetix.tonglou.module.feedback;

import android.content.DialogInterface;

import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.network.feedback.ReportUserRequest;
import com.zenvetix.tonglou.util.ViewUtil;

/**
 * 通过此页投诉用户。
 * 
 */
public class ReportUserActivity extends FeedbackActivity {
	long userId;
	
	@Override
	protected void onCreateDelegate() {
		userId = getIntent().getLongExtra("userId", 0);
		
		// 0 is the getLongExtra default, so a missing or zero id shows the network-error message
		// and closes the page before the title is set.
		if (userId == 0) {
			ViewUtil.showNetworkErrorMessage(this);
			finish();
		} else {
			getActionBar().setTitle("投诉");
		}
	}
	
	@Override
	protected void onCommit(final String content) {
		showLoading();
		ReportUserRequest request = new ReportUserRequest(this, userId, content);
		NetworkTask.execute(request, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request, final HttpResponse response) {
				hideLoading();
				final SimpleResponse sr = new SimpleResponse(response);
				if (sr.isSuccess()) {
					ViewUtil.showToastMessage(getActivity(), "投诉已发送");
					finish();
				} else {
					Runnable run = new Runnable() {

						@Override
						public void run() {
							ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener()
							{
								
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Retries with the same content and with the userId still held
									// in the field.
									onCommit(content); // 重提
								}
							}, null);
						}
						
					};
					
					runOnUiThread(run);
				}
			}
			
		});
	}

}
