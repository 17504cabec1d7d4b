// Stand-in for Alipay's PayTask (billing): every payment answers unpaid (6001, cancelled) unless a test has set the next result.
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;

public class PayTask {
    public interface OnPayListener {
        void onPaySuccess(Context context, String resultStatus, String memo, String result);

        void onPayFailed(Context context, String resultStatus, String memo, String result);
    }

    private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";
    private static String nextResult = UNPAID;
    private final Activity activity;
    private final OnPayListener listener;

    public PayTask(Activity activity, OnPayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** For tests only: the answer of the next pay call, e.g. "resultStatus={9000};memo={};result={...}". */
    public static void setNextResult(String result) {
        nextResult = result;
    }

    public void pay(String orderInfo) {
        String r = nextResult;
        nextResult = UNPAID;
        String status = field(r, "resultStatus"), memo = field(r, "memo"), result = field(r, "result");
        if ("9000".equals(status)) {
            listener.onPaySuccess(activity, status, memo, result);
        } else {
            listener.onPayFailed(activity, status, memo, result);
        }
    }

    private static String field(String r, String key) {
        int i = r.indexOf(key + "={");
        return i < 0 ? null : r.substring(i + key.length() + 2, r.indexOf('}', i));
    }
}
