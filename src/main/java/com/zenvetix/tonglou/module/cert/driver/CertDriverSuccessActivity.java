/*
 * Shows the driver certification success screen and sends Back to the home screen instead of
 * returning through the certification steps.
 */
package com.zenvetix.tonglou.module.cert.driver;

import android.os.Bundle;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.util.FlowUtil;

public class CertDriverSuccessActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cert_driver_success);
    }

    /**
     * Does not call super, so Back does not simply finish this activity.
     */
    @Override
    public void onBackPressed() {
        FlowUtil.startHome(getActivity());
    }

}
