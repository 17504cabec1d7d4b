/*
 * Lets the user pick the driver or passenger role, storing the choice in ContextManager and then
 * opening the home screen. On creation it shows "--" and asks the server for the nearby user
 * count. When the reply succeeds with a positive userCounts value, the number counts up from zero
 * over 350 ms. Back exits only on a second press within five seconds while no role has been stored
 * yet; otherwise it returns home.
 */
package com.zenvetix.tonglou.module.user;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.SimpleMapResponse;
import com.zenvetix.tonglou.network.user.GetNearbyUserCountRequest;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;
import com.zenvetix.tonglou.util.cache.AnimateUtil;

public class UserCharacterActivity extends CommonActivity {
    /** 显示附近用户数的数字视图 */
    TextView countTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_character_select);

        countTextView = (TextView) findViewById(R.id.count);
        countTextView.setText("--");

        requestUsersCount();

    }

    @Override
    public void showLoading() {
        // Both loading toggles post to the UI thread so they can be called from the network
        // callback as well as from onCreate.
        runOnUiThread(new Runnable() {
            public void run() {
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            public void run() {
                findViewById(R.id.loading).setVisibility(View.GONE);
            }
        });
    }

    public void onDriverButtonClicked(View view) {
        ContextManager.getInstance().setUserCharater("DRIVER");
        FlowUtil.startHome(this);
    }

    public void onPassengerButtonClicked(View view) {
        ContextManager.getInstance().setUserCharater("PASSENGER");
        FlowUtil.startHome(this);
    }

    private void requestUsersCount() {
        showLoading();

        // Loading is shown before the request and hidden first thing in the callback, whether or
        // not the reply succeeded.
        NetworkTask.execute(new GetNearbyUserCountRequest(getActivity()), new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                hideLoading();
                SimpleMapResponse simpleMapResponse = new SimpleMapResponse(response);
                if (simpleMapResponse.isSuccess()) {
                    // A missing or unparsable userCounts is given 0 as its fallback, and a zero
                    // count leaves the "--" placeholder in place.
                    final int count = DataUtil.parseIntFromString(simpleMapResponse.getResponseBean()
                            .getResultMap().get("userCounts"), 0);
                    if (count > 0) {
                        AnimateUtil.startAutoIncreaseAnimation(countTextView, 350,
                                new DecelerateInterpolator(),
                                new AnimateUtil.IScheduleInterpolatorCallback() {
                                    @Override
                                    public void onSchedule(float interpolatedTime) {
                                        // For example, with count 40 an interpolated time of 0.5
                                        // shows 20 and 1.0 shows 40; the int cast truncates, so
                                        // 0.99 shows 39.
                                        countTextView.setText((int) (count * interpolatedTime) + "");
                                    }

                                });
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        String userCharacter = ContextManager.getInstance().getUserCharater();
        // Any stored role other than exactly DRIVER or PASSENGER, including null, counts as not
        // yet chosen.
        if ( !"DRIVER".equals(userCharacter) && !"PASSENGER".equals(userCharacter)) {
            // 第一次进入欢迎界面时，才弹出确认推出窗口。
            exitConfirm();
        } else {
            FlowUtil.startHome(getActivity());
        }
    }

    /**
     * Time of the last back press that showed the exit toast; null until the first such press.
     */
    private Long exitConfirmTimestamp;

    protected void exitConfirm() {
        long time = System.currentTimeMillis();
        // Example: a press at t=0 stores 0 and shows the toast; a press at t=4999 exits, while one
        // at t=5000 restarts the window and shows the toast again.
        if (exitConfirmTimestamp != null && (time - exitConfirmTimestamp) < 5000) {
            FlowUtil.startExit(this, false);
        } else {
            exitConfirmTimestamp = time;
            ViewUtil.showToastMessage(this, R.string.exit_app_confirm);
        }
    }

}
