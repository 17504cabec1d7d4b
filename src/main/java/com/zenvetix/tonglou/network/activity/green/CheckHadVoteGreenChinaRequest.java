/*
 * Builds a GET request to "/activity/hadVoteGreenChina" that asks whether a user has voted. The
 * user id is optional and is sent as the "userId" parameter only when one was given.
 */
package com.zenvetix.tonglou.network.activity.green;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckHadVoteGreenChinaRequest extends HttpGetRequest
{

    private Long userId;

    public CheckHadVoteGreenChinaRequest(Context context, Long userId)
    {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getSubUrl()
    {
        return "/activity/hadVoteGreenChina";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        // A null userId adds no pair, so the request then goes out with no parameters at all.
        if (null != userId)
        {
            params.add(new BasicNameValuePair("userId", "" + userId));
        }
    }
}
