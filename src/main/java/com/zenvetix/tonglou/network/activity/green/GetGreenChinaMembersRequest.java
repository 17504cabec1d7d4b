/*
 * Builds a GET request for "/activity/getGreenChinaMembers" that sends no parameters.
 */
package com.zenvetix.tonglou.network.activity.green;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetGreenChinaMembersRequest extends HttpGetRequest
{

    public GetGreenChinaMembersRequest(Context context)
    {
        super(context);
    }

    @Override
    public String getSubUrl()
    {
        return "/activity/getGreenChinaMembers";
    }

    /**
     * Leaves the list untouched, so the endpoint path alone identifies this call to the server.
     */
    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
    }
}
