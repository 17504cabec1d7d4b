/*
 * Builds a POST to "/carpool/hideAllDemands" that hides all carpool demands in a single call
 * without naming any ids.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 此接口用来清除所有经拼车需求
 * 
 */

public class ClearCarpoolDemandRequest extends HttpPostRequest
{

    public ClearCarpoolDemandRequest(Context context)
    {
        super(context);
    }

    @Override
    public String getSubUrl()
    {
        return "/carpool/hideAllDemands";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        // This pair carries no data of its own; its name and its value are the same fixed text.
        params.add(new BasicNameValuePair("hideAllDemands", "hideAllDemands"));
    }
}
