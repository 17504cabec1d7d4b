/*
 * Builds a signed POST to "/account/transferAlipay" that carries one amount. The amount's text is
 * sent as a parameter and, with the session ssoToken, is hashed by DataUtil.getMD5 into a "sign"
 * parameter.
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

public class TransferAlipayRequest extends HttpPostRequest {

    double amount;

    public TransferAlipayRequest(Context context, double amount) {
        super(context);
        this.amount = amount;
    }

    @Override
    public String getSubUrl() {
        return "/account/transferAlipay";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        // Concatenation gives Java's double text, for example 50 becomes "50.0". The same string
        // is used in the signature.
        String amountStr = "" + amount;
        params.add(new BasicNameValuePair("amount", amountStr));

        // The signed map holds amount and ssoToken. Only amount and sign are sent, so the token
        // never appears as a parameter.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("amount", amountStr);
        map.put("ssoToken", ContextManager.getInstance().getSsoToken());

        String sign = DataUtil.getMD5(map);

        // The sign goes after amount in the parameter list.
        params.add(new BasicNameValuePair("sign", sign));

    }

}
