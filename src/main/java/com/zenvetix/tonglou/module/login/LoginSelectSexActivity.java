/*
 * Registration step where the user picks a sex from a radio group. Picking a button shows a mask,
 * waits 300 ms, stores the choice with LoginManager (2 for the woman button, 1 otherwise) and
 * opens the zone step. The continue handler stores the current choice the same way. If the current
 * user already has a zone id, it sends the sign-up request and goes home on success; otherwise it
 * opens the zone step. The activity is registered for "NOTIFICATION_REGISTER_RETRY" from creation
 * until destruction, and the name-taken alert posts that notification.
 */
package com.zenvetix.tonglou.module.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

public class LoginSelectSexActivity extends LoginBaseActivity {

    private RadioGroup radioGroup = null;
    /**
     * Last id seen by the change listener. It starts at -1, the id RadioGroup reports when nothing
     * is checked, so an early clear with nothing checked is ignored.
     */
    private int lastCheckedId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_select_sex);

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                // Repeats of the last handled id are dropped, so one selection schedules the
                // delayed step only once.
                if (checkedId == lastCheckedId) {
                    return;
                }
                lastCheckedId = checkedId;

                // A cleared group reports -1. It is still recorded, so picking the same button
                // again later counts as a change, but it does not move on.
                if (checkedId == -1) {
                    return;
                }
                // The mask stays visible for the 300 ms delay and is hidden again only after the
                // next step has been started.
                findViewById(R.id.mask).setVisibility(View.VISIBLE);
                group.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // checkedId is captured as final for the delayed runnable: the woman
                        // button maps to 2 and any other id maps to 1.
                        LoginManager.getInstance().setUserSex(getActivity(), (checkedId == R.id.woman ? 2 : 1));
                        LoginManager.getInstance().startRegisterZone(getActivity());
                        findViewById(R.id.mask).setVisibility(View.INVISIBLE);
                    }
                }, 300);
            }
        });
        NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_REGISTER_RETRY");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the check on every start makes the listener see -1 and reset lastCheckedId, so
        // choosing the same sex after coming back moves on again.
        radioGroup.clearCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the observer lives only as long as the
        // activity.
        NotificationCenter.getInstance().removeObserver(this);
    }

    /**
     * With nothing checked, getCheckedRadioButtonId gives -1, which is not the woman id, so 1 is
     * stored.
     */
    public void onContinueButtonClicked(final View view) {
        LoginManager.getInstance().setUserSex(getActivity(),
                (radioGroup.getCheckedRadioButtonId() == R.id.woman ? 2 : 1));
        // 如果设置过小区则直接注册, 否则进入设置小区页面
        UserInfoBean user = ContextManager.getInstance().getCurrentUser();
        // A non-null zone id means a zone is already set, so the zone step is skipped and sign-up
        // is sent at once.
        if (user != null && user.getZoneId() != null) {
            showLoading();
            LoginManager.getInstance().sendSignUpRequest(getActivity(),
                    new AbstractManager.INetworkDataListener<ResponseBean>() {
                        @Override
                        public void actionFinish(boolean success, ResponseBean retObj, HttpResponse httpResponse) {
                            if (success) {
                                hideLoading();
                                FlowUtil.loadResource(getActivity());
                                FlowUtil.startHome(getActivity());
                            } else if (retObj != null && "4".equals(retObj.getStatus())) {
                                hideLoading();
                                ViewUtil.showAlert(getActivity(), "名字已被使用", getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        NotificationCenter.getInstance().postNotification(
                                                "NOTIFICATION_REGISTER_RETRY", getActivity());
                                    }
                                });
                            } else {
                                hideLoading();
                                ViewUtil.showNetworkError(getActivity(), httpResponse, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Retry reruns the whole handler with the same view, so
                                        // the sex is stored again and the zone check repeats.
                                        onContinueButtonClicked(view);
                                    }
                                }, null);
                            }
                        }
                    });
        } else {
            // 进入设置小区页面
            LoginManager.getInstance().startRegisterZone(getActivity());
        }
    }
}
