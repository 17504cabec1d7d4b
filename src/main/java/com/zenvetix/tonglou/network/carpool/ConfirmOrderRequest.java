/*
 * Builds a POST to "/carpool/confirmOrder" that confirms one order by sending its id as "orderId".
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConfirmOrderRequest extends HttpPostRequest {

    /**
     * Package-private field holding the id of the order to confirm.
     */
    long orderId;

    public ConfirmOrderRequest(Context context, long orderId)
    {
        super(context);
        this.orderId = orderId;
    }

    @Override
    public String getSubUrl()
    {
        return "/carpool/confirmOrder";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        // ""+orderId gives the same decimal text that String.valueOf gives in the cancel requests.
        params.add(new BasicNameValuePair("orderId", ""+orderId));
    }
}
