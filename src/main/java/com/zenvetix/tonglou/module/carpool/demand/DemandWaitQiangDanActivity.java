/*
 * Waiting screen shown after a carpool demand is posted: looping ring animations, then the
 * server's countdown and driver count, plus a way to cancel. onCreate parses the demand, finishes
 * at once without an id, starts the ring loop and queries the countdown. On success the screen
 * switches from the searching view to the result view and starts the progress ring, whose callback
 * updates the minutes left; on failure an alert offers a retry. Cancelling asks for confirmation,
 * sends the request and closes the screen on success. onDestroy stops the progress ring and
 * cancels the ring animations so the shrink/expand loop ends.
 */
package com.zenvetix.tonglou.module.carpool.demand;

import android.animation.Animator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.SimpleAnimatorListener;
import com.zenvetix.tonglou.ui.carpool.DemandProgressView;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;
import com.zenvetix.tonglou.util.cache.AnimateUtil;

import java.util.Map;

public class DemandWaitQiangDanActivity extends CommonActivity {
    public static final String KEY_O_DEMAND = "KEY_O_DEMAND";
    public static final String KEY_B_SHOW_SEARCH_INCREASE_ANIMATION = "KEY_B_SHOW_SEARCH_INCREASE_ANIMATION";

    private View animateView1;
    private View animateView2;
    private View animateView3;

    private View searchingView;
    private View searchResultView;
    private TextView leftTimeTextView;
    private TextView driverCountView;
    private TextView promptView;

    private DemandProgressView progressView;

    private CarpoolDemandBean demand;
    private boolean showInCreaseAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        demand = JsonUtil.fromJsonString(getIntent().getStringExtra(KEY_O_DEMAND), CarpoolDemandBean.class);
        // The driver-count animation runs unless the caller passes false.
        showInCreaseAnimation = getIntent().getBooleanExtra(KEY_B_SHOW_SEARCH_INCREASE_ANIMATION, true);

        // Without a demand id neither the countdown query nor the cancel request can be made.
        if (demand == null || demand.getDemandId() == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_wait_qiangdan);

        animateView1 = findViewById(R.id.animate1);
        animateView2 = findViewById(R.id.animate2);
        animateView3 = findViewById(R.id.animate3);

        progressView = (DemandProgressView) findViewById(R.id.demandProgressView);
        promptView = (TextView) findViewById(R.id.prompt);
        searchingView = findViewById(R.id.searching);
        searchResultView = findViewById(R.id.searchResult);
        leftTimeTextView = (TextView) findViewById(R.id.time);
        driverCountView = (TextView) findViewById(R.id.driverCount);

        // The configured prompt replaces the layout's text only when it is non-empty.
        String prompt = SystemConfigManager.getInstance().getOrderPassengerWaitQiangDanPrompt();
        if (prompt != null && prompt.length() > 0) {
            promptView.setText(prompt);
        }

        startAnimtion();
        queryCountDownTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Not created when the activity finished early for a missing demand
        if (progressView != null) {
            progressView.stopAnimation();
            // Only animateView1 carries the listener that chains shrink and expand. Removing it
            // before cancel keeps the end callback that cancel can deliver from starting the next
            // phase.
            animateView1.animate().setListener(null).cancel();
            animateView2.animate().cancel();
            animateView3.animate().cancel();
        }
    }

    public void onCancelButtonClicked(View view) {
        String message = SystemConfigManager.getInstance().getDemandCancelPrompt();
        String cancelLabel = SystemConfigManager.getInstance().getDemandCancelCancelButtonPrompt();
        String confirmLabel = SystemConfigManager.getInstance().getDemandCancelConfirmButtomPrompt();
        // Only the confirm button starts cancellation.
        ViewUtil.showAlert(this, message, confirmLabel, cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startCancelDemand();
            }
        });
    }

    private void startCancelDemand() {
        showLoading();
        CarpoolManager.getInstance().requestCancelDemand(this,
                demand.getDemandId(),
                new AbstractManager.INetworkDataListener<Void>() {
                    @Override
                    public void actionFinish(boolean isSuccess, Void data, HttpResponse response) {
                        hideLoading();
                        if (isSuccess) {
                            finish();
                        } else {
                            // The retry button calls this method again; no handler is passed for
                            // the other button.
                            ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startCancelDemand();
                                }
                            }, (DialogInterface.OnClickListener)null);
                        }
                    }
                });
    }

    private void queryCountDownTime() {
        CarpoolManager.getInstance().queryDemandCountDownTime(this,
                demand.getDemandId(),
                new AbstractManager.INetworkDataListener<Map<String, String>>() {
                    @Override
                    public void actionFinish(boolean isSuccess, final Map<String, String> data, HttpResponse response) {
                        if (isSuccess) {
                            // Each value is parsed with 0 passed as the fallback.
                            final long totalDriverCount = DataUtil.parseLongFromString(data.get("driverCount"), 0);
                            final long totalTime = DataUtil.parseLongFromString(data.get("sumTime"), 0);
                            final long leftTime = DataUtil.parseLongFromString(data.get("countDown"), 0);

                            // The listener's thread is not assumed to be the UI thread, so all
                            // view work is posted.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchingView.setVisibility(View.GONE);
                                    searchResultView.setVisibility(View.VISIBLE);

                                    // The countdown arrives in milliseconds and is shown as whole
                                    // minutes, truncated; 150000 ms shows "2".
                                    leftTimeTextView.setText("" + (leftTime / 60000));
                                    startDriverCountIncreaseAnimation(totalDriverCount);

                                    progressView.setStrokeWidth(ViewUtil.dipToPx(getActivity(), 3.0f));
                                    // Progress callbacks are posted to the UI thread again before
                                    // the minutes text is updated.
                                    progressView.setListener(new DemandProgressView.IDemandProgressViewListener() {
                                        @Override
                                        public void onDemandProgressViewCallback(final long mill) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    leftTimeTextView.setText(""
                                                            + (mill / 60000));
                                                }
                                            });
                                        }
                                    });
                                    // The foreground is green and the background grey with zero
                                    // alpha, so the unfilled part of the ring is transparent.
                                    progressView.startAnimation(totalTime, leftTime,
                                            Color.rgb(17, 170, 68),
                                            Color.argb(0, 221, 221, 221));
                                }
                            });
                        } else {
                            // The refresh button repeats the query.
                            ViewUtil.showAlert(getActivity(), "网络故障，点击查找车主。", "刷新", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    queryCountDownTime();
                                }
                            });
                        }
                    }
                });
    }

    private void startDriverCountIncreaseAnimation(final long count) {
        // The count rises over 30000 ms, fast at first because of the decelerating interpolator.
        // The text is count times the interpolated fraction, truncated: 40 drivers at 0.5 shows
        // "20位". Without the animation the final number is set at once.
        if (showInCreaseAnimation) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimateUtil.startAutoIncreaseAnimation(driverCountView, 30000,
                            new DecelerateInterpolator(2.2f),
                            new AnimateUtil.IScheduleInterpolatorCallback() {
                                @Override
                                public void onSchedule(float interpolatedTime) {
                                    driverCountView.setText((long) (count * interpolatedTime) + "位");
                                }
                            });
                }
            });
        } else {
            driverCountView.setText(count + "位");
        }
    }

    /**
     * The loop starts with the shrink phase; each phase's end on animateView1 starts the other.
     */
    private void startAnimtion() {
        animateView3.clearAnimation();
        animateView2.clearAnimation();
        animateView1.clearAnimation();
        showShrinkAnimation();
    }

    /**
     * The staggered delays make all three views end together at 2000 ms (0+2000, 150+1850,
     * 300+1700), so the end of animateView1 marks the end of the phase.
     */
    private void showExpandAnimation() {
        animateView3.animate().scaleX(1.10f).scaleY(1.10f).setDuration(2000).start();
        animateView2.animate().scaleX(1.15f).scaleY(1.15f).setDuration(1850).setStartDelay(150).start();
        animateView1.animate().scaleX(1.10f).scaleY(1.10f).setDuration(1700).setStartDelay(300).setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showShrinkAnimation();
            }
        }).start();
    }

    /**
     * Same alignment for shrinking: 0+2000, 300+1700 and 600+1400 each end at 2000 ms. The
     * listener set here replaces the one from the expand phase.
     */
    private void showShrinkAnimation() {
        animateView3.animate().scaleX(0.75f).scaleY(0.75f).setDuration(2000).start();
        animateView2.animate().scaleX(0.75f).scaleY(0.75f).setDuration(1700).setStartDelay(300).start();
        animateView1.animate().scaleX(0.75f).scaleY(0.75f).setDuration(1400).setStartDelay(600).setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showExpandAnimation();
            }
        }).start();
    }
}
