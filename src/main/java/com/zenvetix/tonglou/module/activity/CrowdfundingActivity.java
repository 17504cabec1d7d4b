/*
 * Shows a crowdfunding status screen whose title, button label and prompt are chosen by the
 * ServiceType passed as the "serviceType" intent extra. The bottom button reads the same type to
 * choose where to go next, then finishes. The user's real name is shown, or a generic label when
 * it is missing.
 */
package com.zenvetix.tonglou.module.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.util.FlowUtil;

public class CrowdfundingActivity extends CommonActivity {
	
    public static enum ServiceType {
    	CERT,		// cert to be vip driver
    	IN_AUDIT,	// audit is in progress
    	CLUB_MEMBER	// for club members
    }
	/**
	 * Read once in onCreate and switched on in both updateUI and onBottomButtonClicked. The extra
	 * must be present, because a switch on a null enum throws NullPointerException.
	 */
	private ServiceType serviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crowdfunding);
		serviceType = (ServiceType) getIntent().getSerializableExtra("serviceType");
		updateUI();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
	/**
	 * Each type finishes this screen. IN_AUDIT only closes it, while the other two start a new
	 * flow first.
	 */
	public void onBottomButtonClicked(View view) {
		switch (serviceType) {
		case CERT:
			// Cert
			FlowUtil.startCertDriverOnCleanTop(getActivity());
			break;
		case IN_AUDIT:
			// main page
			break;
		case CLUB_MEMBER:
			// start carpool
			FlowUtil.startQiangDanNearbyOnCleanTop(getActivity());
			break;
		}
		finish();		
	}
	
	public void onClickRights(View view) {
		// The help page address comes from the system configuration properties.
		String url = SystemConfigManager.getInstance().getSystemConfig().getProperties().getVipDriverZhongChouHelp();
		FlowUtil.startWebView(getActivity(), url, null);		
	}
	
	private void updateUI() {
		Button functionButton = (Button) findViewById(R.id.function_button);
		TextView userNameTextView = (TextView) findViewById(R.id.user_name);
		UserInfoBean userInfo = ContextManager.getInstance().getCurrentUser();
		// A null or empty real name falls back to the generic label.
		if (userInfo.getRealName() == null || userInfo.getRealName().length() <= 0) {
			userNameTextView.setText("众筹用户");
		} else {
			userNameTextView.setText(userInfo.getRealName());
		}
		
		switch (serviceType) {
		case CERT:
			setTitle(R.string.title_activity_crowdfunding);			
			functionButton.setText(R.string.crowdfunding_button_cert);			
			break;
		case IN_AUDIT:
			setTitle(R.string.title_activity_crowdfunding_in_audit);			
			functionButton.setText(R.string.crowdfunding_button_main_page);			
			break;
		// Club members also get different prompt text, and the certificate view is hidden.
		case CLUB_MEMBER:
			setTitle(R.string.title_activity_crowdfunding_club_member);			
			((TextView)findViewById(R.id.prompt_info)).setText(R.string.prompt_crowdfunding_club_member);			
			((TextView)findViewById(R.id.certificate)).setVisibility(View.GONE);			
			functionButton.setText(R.string.crowdfunding_button_start_carpool);			
			break;
		}
	}
       
}
