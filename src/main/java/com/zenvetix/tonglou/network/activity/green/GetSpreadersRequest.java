/*
 * Builds a GET request for "/activity/getGreenChinaSpreaders" that sends no parameters.
 */
package com.zenvetix.tonglou.network.activity.green;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetSpreadersRequest extends HttpGetRequest
{

    public GetSpreadersRequest(Context context)
    {
        super(context);
    }

    @Override
    public String getSubUrl()
    {
        return "/activity/getGreenChinaSpreaders";
    }

    /**
     * Adds nothing to params; only the path tells the server which data is wanted.
     */
    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
    }
}
