/*
 * Sends a report of the category named by the "type" extra. When present, the "title" and
 * "placeholder" extras set the action-bar title and the input hint. Committing posts the content
 * through NetworkTask. On success a toast is shown and the page closes; on failure an error dialog
 * appears whose retry calls onCommit again with the same content.
 */
package com.zenvetix.tonglou.module.feedback;

import android.content.DialogInterface;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.network.feedback.ReportRequest;
import com.zenvetix.tonglou.util.ViewUtil;

/**
 * 通过此页进行举报。
 * 
 */
public class ReportActivity extends FeedbackActivity {
	String type;
	String title;
	String placeholder;
	
	@Override
	protected void onCreateDelegate() {
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		
		if (title != null)
			getActionBar().setTitle(title);
		
		// 设置提示
		placeholder = getIntent().getStringExtra("placeholder");
		if (placeholder != null)
			editText.setHint(placeholder);
	}
	
	@Override
	protected void onCommit(final String content) {
		showLoading();
		ReportRequest request = new ReportRequest(this, type, content);
		NetworkTask.execute(request, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request, final HttpResponse response) {
				hideLoading();
				final SimpleResponse sr = new SimpleResponse(response);
				if (sr.isSuccess()) {
					ViewUtil.showToastMessage(getActivity(), R.string.feedback_success);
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
									onCommit(content); // 重提
								}
							}, null);
						}
						
					};
					
					// The dialog is posted through runOnUiThread so it is built on the UI thread.
					// Each retry shows the loading state again and sends a fresh request.
					runOnUiThread(run);
				}
			}
			
		});
	}

}
