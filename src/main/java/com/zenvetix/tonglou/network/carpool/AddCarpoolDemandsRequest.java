/*
 * Builds a POST to "/carpool/createDemands" that sends a batch of demands as one JSON array string
 * in the "demands" parameter. It is the batch form of the single-demand request.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddCarpoolDemandsRequest extends HttpPostRequest
{

    private List<CarpoolDemandBean> demands;

    public AddCarpoolDemandsRequest(Context context, List<CarpoolDemandBean> demands)
    {
        super(context);
        this.demands = demands;
    }

    @Override
    public String getSubUrl()
    {
        return "/carpool/createDemands";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        // The whole list becomes a single parameter value, so the batch is sent in one pair
        // whatever its size. The list is serialized at this point, not in the constructor.
        params.add(new BasicNameValuePair("demands", JsonUtil.toJsonString(demands)));
    }
}
