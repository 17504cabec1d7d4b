/*
 * Builds a signed POST to "/account/prePayCarpoolOrder". It takes the same four inputs as
 * PayOrderRequest and signs them the same way; only the path differs. Each value is turned to text
 * once, sent as a parameter, and placed with the session ssoToken into a map that DataUtil.getMD5
 * turns into the "sign" parameter.
 */
package com.zenvetix.tonglou.network.account;

import android.content.Context;

import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PrePayOrderRequest extends HttpPostRequest {

    private long orderId;
    /**
     * Concatenation gives Java's double text, so 5 becomes "5.0".
     */
    private double wzoneMoney;
    private long voucherId;
    private double alipayAmount;

    public PrePayOrderRequest(Context context, long orderId,
                              double wzoneMoney, long voucherId, double alipayAmount) {
        super(context);
        this.orderId = orderId;
        this.wzoneMoney = wzoneMoney;
        this.voucherId = voucherId;
        this.alipayAmount = alipayAmount;
    }

    @Override
    public String getSubUrl() {
        return "/account/prePayCarpoolOrder";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        // The same strings feed both the parameters and the signed map, so what is sent matches
        // what is signed.
        String orderIdStr = "" + orderId;
        String wzoneMoneyStr = "" + wzoneMoney;
        String voucherIdStr = "" + voucherId;
        String alipayAmountStr = "" + alipayAmount;

        params.add(new BasicNameValuePair("orderId", orderIdStr));
        params.add(new BasicNameValuePair("wzoneMoney", wzoneMoneyStr));
        params.add(new BasicNameValuePair("voucherId", voucherIdStr));
        params.add(new BasicNameValuePair("alipayAmount", alipayAmountStr));

        // ssoToken is signed but not sent, and it is taken from ContextManager each time
        // parameters are built.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderIdStr);
        map.put("wzoneMoney", wzoneMoneyStr);
        map.put("voucherId", voucherIdStr);
        map.put("alipayAmount", alipayAmountStr);
        map.put("ssoToken", ContextManager.getInstance().getSsoToken());
        // The sign is appended after the four value parameters.
        params.add(new BasicNameValuePair("sign", DataUtil.getMD5(map)));
    }

}
