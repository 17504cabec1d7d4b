/*
 * Builds a POST to "/carpool/createOrder" that sends one carpool order, serialized as a JSON
 * string, in the "order" parameter.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddOrderRequest extends HttpPostRequest
{

    /**
     * Package-private field holding the order to create, as passed by the caller.
     */
    CarpoolOrderBean order;

    public AddOrderRequest(Context context, CarpoolOrderBean order)
    {
        super(context);
        this.order = order;
    }

    @Override
    public String getSubUrl()
    {
        return "/carpool/createOrder";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        // The order is serialized when parameters are built, not in the constructor, which only
        // keeps the reference.
        params.add(new BasicNameValuePair("order", JsonUtil.toJsonString(order)));
    }
}
