/*
 * Shows the app version and wires the about screen's rows: an optional rules page, feedback, a
 * customer-service call and the user agreement. The green button checks whether the current user
 * has voted. If they have, it opens a web page carrying their user id; otherwise it fetches the
 * ambassador list and then opens the ambassadors screen. Every network failure shows an error
 * dialog whose retry button reruns the whole flow from the vote check.
 */
package com.zenvetix.tonglou.module.setting;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.GreenChinaMemberGroupsList;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.GreenAmbassaborsManger;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

public class AboutActivity extends CommonActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_about);
		
		TextView versionTextView = (TextView)findViewById(R.id.version);
		try {
			// The version name comes from the installed package info; if the lookup fails the text
			// keeps its layout value.
			versionTextView.setText(getPackageManager().getPackageInfo(getPackageName(),0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		final String ruleUrl = SystemConfigManager.getInstance().getAboutRuleUrl();
		
		View userRuleContainer = findViewById(R.id.rule_container);
		// The row is hidden when the configured rule URL is null or empty.
		userRuleContainer.setVisibility(ruleUrl != null && ruleUrl.length() > 0 ? View.VISIBLE : View.GONE);
		userRuleContainer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FlowUtil.startWebView(getActivity(), ruleUrl, null);
			}});
		
		View feedBackContainer = findViewById(R.id.feedback_container);
		feedBackContainer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FlowUtil.startFeedback(getActivity(),"FEEDBACK", "意见反馈", "您的问题我们将第一时间处理并反馈。");
			}});
		
		View contactService = findViewById(R.id.contact_service_container);
		contactService.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String serviceNum = SystemConfigManager.getInstance().getServicePhoneNum();
				if (serviceNum == null || serviceNum.length() == 0){
					// A fixed fallback number is dialled when the config has no service number.
					serviceNum = "4000000000";
				}
				FlowUtil.startCall(getActivity(), serviceNum);
			}});
	}
	
	public void onClickUserProtocol(View v){
		FlowUtil.startWebView(getActivity(), SystemConfigManager.getInstance().getAgreementPageUrl(), null);
	}
	
	public void onGreenButtonClicked(final View v) {
		showLoading();
		GreenAmbassaborsManger.getInstance().requestCheckCurrentUserHasVote(
		        this,
		        new AbstractManager.INetworkDataListener<Boolean>() {

			        @Override
			        public void actionFinish(boolean success,final Boolean hasVote,
			                HttpResponse response) {
			        	// Loading is hidden before branching; the no-vote path shows it again for
			        	// its second request.
			        	hideLoading();
			        	if (success){
			        		if (hasVote) {
			        			runOnUiThread(new Runnable(){
									@Override
									public void run() {
										// The relative page path carries the current user id as a
										// query parameter, and the page title comes from the
										// green_city string.
										FlowUtil.startWebView(getActivity(), "/client/reduce_co2.html?userId="+ ContextManager.getInstance().getCurrentUserId() + "&ssoToken=", getString(R.string.green_city));
				        			}});
				        	}
				        	else {
				        		showLoading();
				        		GreenAmbassaborsManger.getInstance().fetchGreenAmbassadors(getActivity(), new AbstractManager.INetworkDataListener<GreenChinaMemberGroupsList>(){

									@Override
									public void actionFinish(boolean success,
											GreenChinaMemberGroupsList data,
											HttpResponse response) {
										hideLoading();
										if (success){
											// Reached only after the ambassador list fetch
											// succeeds; 0 is passed as the screen's argument.
											FlowUtil.startGreenAmbassadors(getActivity(), 0);
										}
										else {
											ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener(){
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Retry re-enters onGreenButtonClicked with the same
													// view, starting again from the vote check.
													onGreenButtonClicked(v);
												}}, null);
										}
									}});
				        	}
			        	}
			        	else {
			        		ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Same retry as the inner failure: the whole flow restarts
									// from the vote check.
									onGreenButtonClicked(v);
								}}, null);
			        	}
			        }
		        });
	}
}
