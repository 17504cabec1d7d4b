/*
 * Builds a POST to "/carpool/demandPrice" that asks for the price of a carpool demand, sent as
 * JSON in the "demand" parameter.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckDemandCostRequest extends HttpPostRequest
{

    private CarpoolDemandBean demand;
    
    public CheckDemandCostRequest(Context context, CarpoolDemandBean demand)
    {
        super(context);
        this.demand = demand;
    }

    @Override
    public String getSubUrl()
    {
        return "/carpool/demandPrice";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        // Uses the same "demand" name and JSON form as AddCarpoolDemandRequest, so one bean can be
        // priced and then submitted.
        params.add(new BasicNameValuePair("demand", JsonUtil.toJsonString(demand)));
    }
}
