/*
 * Builds a signed order string for the Alipay mobile secure-pay service and starts the SDK's
 * PayTask, reporting the outcome through an INetworkDataListener. payCarpoolOrder is the entry
 * point for carpool orders. It asks ContextManager for partner, seller and key data, derives the
 * notify URL and trade number, then calls pay. pay builds the pairs in getNewAliOrderInfo,
 * RSA-signs them, appends the signature and sign type, and runs the payment on the main thread.
 * initDelegate must run before payCarpoolOrder, which reads the stored context.
 */
package com.zenvetix.tonglou.business;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alipay.android.app.pay.PayTask;
import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.alipay.Result;
import com.zenvetix.tonglou.app.alipay.Rsa;
import com.zenvetix.tonglou.bean.AlipayInfo;
import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.network.HttpResponse;

import java.net.URLEncoder;

public class AlipayManager extends AbstractManager {

    private static final int RQF_PAY = 1;

    private static final int RQF_LOGIN = 2;

    private static AlipayManager instance = new AlipayManager();

    private Context context;

    /**
     * Set by initDelegate; isMemoryReleased reports true until then.
     */
    private boolean isInitialized = false;

    public static AlipayManager getInstance() {
        if (instance == null) {
            instance = new AlipayManager();
        }
        return instance;
    }

    private AlipayManager() {

    }

    @Override
    protected void initDelegate(Context context) {
        this.context = context;
        this.isInitialized = true;
    }

    @Override
    protected boolean isMemoryReleased() {
        return !isInitialized;
    }

    @Override
    public void clear() {
    }

    /**
     * Appended after the sign parameter as the last pair of the order string.
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * The listener gets true only for result status 9000. Other statuses, the failure callback, or
     * any exception while building or signing all report false with null data and response.
     */
    public void pay(final Activity activity, AlipayInfo alipayInfo,
            String subject, String description, String tradNo, double amount,
            String urlCallback,
            final AbstractManager.INetworkDataListener<Result> listener) {
        try {
            String orderInfo = getNewAliOrderInfo(alipayInfo, subject,
                    description, tradNo, amount, urlCallback);

            // 对订单做RSA 签名
            String sign = Rsa.sign(orderInfo,
                    new String(Base64.decode(alipayInfo.getKey1(), 0), "utf-8"));
            // 仅需对sign做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
            // Final layout: the order pairs, then sign in quotes, then sign_type, all joined by &.
            orderInfo += "&sign=\"" + sign + "\"&" + getSignType();

            final PayTask payTask = new PayTask(activity,
                    new PayTask.OnPayListener() {

                        @Override
                        public void onPaySuccess(Context context,
                                String resultstatus, String memo,
                                String attachInfo) {
                            if (listener != null) {
                                // Any status other than 9000 that arrives in this callback is
                                // still reported as a failure.
                                listener.actionFinish("9000"
                                        .equals(resultstatus), null, null);
                            }
                        }

                        @Override
                        public void onPayFailed(Context context,
                                String resultstatus, String errorMessage,
                                String result) {
                            if (listener != null) {
                                listener.actionFinish(false, null, null);
                            }
                        }
                    });

            final String orderInfoRef = orderInfo;
            // Posting to the main looper runs pay on the UI thread, whichever thread called this
            // method.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    payTask.pay(orderInfoRef);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.actionFinish(false, null, null);
            }
        }
    }

    /**
     * Fetches the payment credentials first, then pays. A failed fetch passes its response to the
     * listener so the caller can inspect it.
     */
    public void payCarpoolOrder(final Activity activity,
            final CarpoolOrderBean order, final String description,
            final double amount,
            final AbstractManager.INetworkDataListener<Result> listener) {
        ContextManager.getInstance().requestAlipayInfo(activity,
                new AbstractManager.INetworkDataListener<AlipayInfo>() {

                    @Override
                    public void actionFinish(boolean isSuccessful,
                            AlipayInfo data, HttpResponse response) {
                        if (isSuccessful) {
                            String urlCallback = ServerConfigManager
                                    .getInstance().getServer(context)
                                    .getAppBaseUrl();
                            // Cuts the last eight characters, the length of /service, whatever
                            // they are, then appends /alipay/payOrder. So .../api/service becomes
                            // .../api/alipay/payOrder, which means the base URL must end in
                            // /service. Uses the context from initDelegate.
                            urlCallback = urlCallback
                                    .substring(
                                            0,
                                            urlCallback.length()
                                                    - "/service".length())
                                    + "/alipay/payOrder";
                            pay(activity, data,
                                    activity.getString(R.string.alipay_name),
                                    description, getOrderTradeNo(order),
                                    amount, urlCallback, listener);
                        } else {
                            if (listener != null) {
                                listener.actionFinish(false, null, response);
                            }
                        }
                    }
                });
    }

    private String getNewAliOrderInfo(AlipayInfo alipayInfo,
            String productName, String productDescription, String tradNo,
            double cost, String urlCallback) {
        // Each value is wrapped in double quotes and the pairs are joined by &. This string is
        // what gets signed.
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"");
        sb.append(alipayInfo.getPartnerId());
        sb.append("\"&out_trade_no=\"");
        sb.append(tradNo);
        sb.append("\"&subject=\"");
        sb.append(productName);
        sb.append("\"&body=\"");
        sb.append(productDescription);
        sb.append("\"&total_fee=\"");
        // Always two decimals: 12.5 becomes 12.50.
        sb.append(String.format("%.2f", cost));
        sb.append("\"&notify_url=\"");
        sb.append(urlCallback);
        sb.append("\"&service=\"mobile.securitypay.pay");
        sb.append("\"&_input_charset=\"utf-8");
        sb.append("\"&payment_type=\"1");
        sb.append("\"&seller_id=\"");
        sb.append(alipayInfo.getSeller());
        sb.append("\"");
        return new String(sb);
    }

    /**
     * Uses the serial number when it is non-blank, otherwise orderId plus _wz_cpl_client. Outside
     * the Production environment, an underscore and the environment name are appended. Example:
     * order 42 with no serial in environment Test gives 42_wz_cpl_client_Test.
     */
    public final static String getOrderTradeNo(CarpoolOrderBean order) {
        String tradNo;
        if (order.getSerialNo() == null
                || order.getSerialNo().trim().length() == 0) {
            tradNo = order.getOrderId() + "_wz_cpl_client";
        } else {
            tradNo = order.getSerialNo();
        }
        return "Production"
                .equals(ServerConfigManager.getInstance()
                        .getCurrentEnviroment()) ? tradNo : tradNo
                + "_"
                + ServerConfigManager.getInstance().getCurrentEnviroment();
    }
}
