/*
 * Builds a POST to "/carpool/cancelDemand" that cancels one demand, identified by its id in the
 * "demandId" parameter.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CancelDemandRequest extends HttpPostRequest
{

    private long demandId;
    
    public CancelDemandRequest(Context context, long demandId)
    {
        super(context);
        this.demandId = demandId;
    }

    @Override
    public String getSubUrl()
    {
        return "/carpool/cancelDemand";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        // String.valueOf gives the decimal text of the id, for example 1001 becomes "1001".
        params.add(new BasicNameValuePair("demandId", String.valueOf(demandId)));
    }
}
