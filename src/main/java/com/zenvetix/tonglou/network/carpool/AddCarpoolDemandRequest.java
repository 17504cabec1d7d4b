/*
 * Builds a POST to "/carpool/createDemand" that sends a single carpool demand as one JSON string
 * in the "demand" parameter.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddCarpoolDemandRequest extends HttpPostRequest
{

    private CarpoolDemandBean demand;

    public AddCarpoolDemandRequest(Context context, CarpoolDemandBean demand)
    {
        super(context);
        this.demand = demand;
    }

    @Override
    public String getSubUrl()
    {
        return "/carpool/createDemand";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        // The bean is serialized only here, when parameters are built; the constructor just keeps
        // the reference. The whole demand is sent as one value rather than as one parameter per
        // field.
        params.add(new BasicNameValuePair("demand", JsonUtil.toJsonString(demand)));

    }
}
