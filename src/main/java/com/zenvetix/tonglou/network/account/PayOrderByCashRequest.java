/*
 * Describes a POST to "/account/payCarpoolOrderByCash" that sends only the order id. Unlike the
 * other payment requests here, it adds no sign.
 */
package com.zenvetix.tonglou.network.account;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayOrderByCashRequest extends HttpPostRequest {

    long orderId;

    public PayOrderByCashRequest(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    public String getSubUrl() {
        return "/account/payCarpoolOrderByCash";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        // The long is turned into its decimal text, for example 1024 becomes "1024".
        params.add(new BasicNameValuePair("orderId", "" + orderId));
    }

}
