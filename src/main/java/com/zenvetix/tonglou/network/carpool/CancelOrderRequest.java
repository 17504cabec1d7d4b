/*
 * Builds a POST to "/carpool/cancelOrder" for one order. The same endpoint also covers a refusal,
 * which is marked by an extra "refuse" parameter.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CancelOrderRequest extends HttpPostRequest
{

    private long orderId;
    /**
     * When true the request carries the refuse marker; when false only the order id is sent.
     */
    private boolean isRefuse;
    
    public CancelOrderRequest(Context context, long orderId, boolean isRefuse)
    {
        super(context);
        this.orderId = orderId;
        this.isRefuse = isRefuse;
    }

    @Override
    public String getSubUrl()
    {
        return "/carpool/cancelOrder";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        params.add(new BasicNameValuePair("orderId", String.valueOf(orderId)));
        
        // The flag is encoded by presence alone. True adds the pair "refuse"="refuse", and false
        // adds no pair at all.
        if (isRefuse)
        {
            params.add(new BasicNameValuePair("refuse", "refuse"));
        }
    }
}
