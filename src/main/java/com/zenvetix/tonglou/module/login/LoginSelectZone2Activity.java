/*
 * Registration step for choosing both a home zone and an office zone. Each picker button opens a
 * zone search with its own request code. The result brings back a JSON zone list plus a selected
 * index, and a valid pick is kept in a field, saved through LoginManager and shown in its text
 * view. Confirm needs both zones. With no registered user it sends the sign-up request; otherwise
 * it sends both zone ids as a config edit through CarpoolManager. Either success loads resources
 * and goes home, and network failures offer a retry that reruns confirm.
 */
package com.zenvetix.tonglou.module.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginSelectZone2Activity extends LoginBaseActivity {

    /**
     * The two request codes tell onActivityResult which picker returned, so the pick lands in
     * homeZone or officeZone.
     */
    private static final int REQUEST_CODE_PICK_HOME = 10001;
    private static final int REQUEST_CODE_PICK_OFFICE = 10002;

    /**
     * Both start null and are set only by a valid picker result; confirm refuses to proceed until
     * both are set.
     */
    private ZoneBean homeZone;
    private ZoneBean officeZone;

    private TextView homeZoneTextView;
    private TextView officeZoneTextView;
    private View confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_select_zone2);

        homeZoneTextView = (TextView) findViewById(R.id.homeZone);
        officeZoneTextView = (TextView) findViewById(R.id.officeZone);
        confirmButton = findViewById(R.id.confirmButton);
        // Both zones are still null here, so this clears both text views.
        updateUi();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are parsed; cancelled or other results, and unknown request
        // codes, go to the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_HOME:
                    // The picker returns the whole list as JSON under "zones" and the chosen
                    // position under "selectedIndex"; the index defaults to -1 when the extra is
                    // absent.
                    List<ZoneBean> zones = JsonUtil.fromJsonStringToList((data.getStringExtra("zones")), ZoneBean.class);
                    int selectedIndex = data.getIntExtra("selectedIndex", -1);
                    // Bounds check on the index. For example, with 3 zones an index of 3 or -1 is
                    // rejected, leaving the previous home zone and text unchanged.
                    if (zones != null && zones.size() > 0 && selectedIndex >= 0 && selectedIndex < zones.size()) {
                        ZoneBean zoneBean = zones.get(selectedIndex);
                        homeZone = zoneBean;
                        // The pick is saved through LoginManager as well as in the field.
                        LoginManager.getInstance().setUserHomeZone(getActivity(), homeZone);
                        updateUi();
                    }
                    break;
                case REQUEST_CODE_PICK_OFFICE:
                    // Same parsing and bounds check as the home branch, applied to the office
                    // zone.
                    List<ZoneBean> zones2 = JsonUtil.fromJsonStringToList((data.getStringExtra("zones")), ZoneBean.class);
                    int selectedIndex2 = data.getIntExtra("selectedIndex", -1);
                    if (zones2 != null && zones2.size() > 0 && selectedIndex2 >= 0 && selectedIndex2 < zones2.size()) {
                        ZoneBean zoneBean = zones2.get(selectedIndex2);
                        officeZone = zoneBean;
                        LoginManager.getInstance().setUserOfficeZone(getActivity(), officeZone);
                        updateUi();
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateUi() {
        // A null zone sets null text, which empties the view.
        homeZoneTextView.setText(homeZone == null ? null : homeZone.getName());
        officeZoneTextView.setText(officeZone == null ? null : officeZone.getName());
    }

    public void onSelectHomeZoneButtonClicked(View view) {
        // The request code routes this search's result to the home branch of onActivityResult.
        FlowUtil.startZoneSearch(getActivity(), null, REQUEST_CODE_PICK_HOME, "输入小区名称");
    }

    public void onSelectOfficeZoneButtonClicked(View view) {
        // The office request code routes this result to the office branch.
        FlowUtil.startZoneSearch(getActivity(), null, REQUEST_CODE_PICK_OFFICE, "输入楼宇名称");
    }

    public void onConfirmButtonClicked(final View view) {
        // Both zones are required; otherwise a toast is shown and nothing is sent.
        if (homeZone == null || officeZone == null) {
            ViewUtil.showToastMessage(getActivity(), "信息未填写完整");
            return;
        }
        // With no current user, or a user id of 0, the sign-up request is sent; a user with a real
        // id instead gets its zones updated.
        if (ContextManager.getInstance().getCurrentUser() == null
                || ContextManager.getInstance().getCurrentUser().getUserId() == 0) {
            showLoading();
            LoginManager.getInstance().sendSignUpRequest(this,
                    new AbstractManager.INetworkDataListener<ResponseBean>() {
                        @Override
                        public void actionFinish(boolean success, ResponseBean data, HttpResponse errResult) {
                            if (success) {
                                FlowUtil.loadResource(getActivity());
                                hideLoading();
                                FlowUtil.startHome(getActivity());
                            } else if (data != null && "4".equals(data.getStatus())) {
                                hideLoading();
                                ViewUtil.showAlert(getActivity(), "名字已被使用",
                                        getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                NotificationCenter.getInstance().postNotification(
                                                        "NOTIFICATION_REGISTER_RETRY", getActivity());
                                            }
                                        });
                            } else {
                                hideLoading();
                                ViewUtil.showNetworkError(getActivity(), errResult, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Retry reruns confirm with the same view, so the zone and
                                        // user checks are made again.
                                        onConfirmButtonClicked(view);
                                    }
                                }, null);
                            }
                        }
                    });
        } else {
            showLoading();
            // Only the two zone ids are sent, taken from the picked beans.
            Map<String, String> params = new HashMap<String, String>();
            params.put("homeZoneId", homeZone.getZoneId());
            params.put("officeZoneId", officeZone.getZoneId());

            // The result type is Void, so only the success flag decides the outcome.
            CarpoolManager.getInstance().requestEditConfig(this, params, new AbstractManager.INetworkDataListener<Void>() {
                        @Override
                        public void actionFinish(boolean success, Void retObj, HttpResponse httpResponse) {
                            if (success) {
                                FlowUtil.loadResource(getActivity());
                                hideLoading();
                                FlowUtil.startHome(getActivity());
                            } else {
                                hideLoading();
                                ViewUtil.showNetworkError(getActivity(), httpResponse, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Retry goes back through confirm, which may take the
                                        // sign-up branch if the current user has changed.
                                        onConfirmButtonClicked(view);
                                    }
                                }, null);
                            }
                        }
                    });
        }
    }
}
