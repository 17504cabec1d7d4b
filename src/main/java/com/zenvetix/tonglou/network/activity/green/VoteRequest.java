/*
 * Builds a POST to "/activity/voteGreenChina" that casts a vote for one user, whose id is sent as
 * "votedUserId".
 */
package com.zenvetix.tonglou.network.activity.green;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VoteRequest extends HttpPostRequest
{

    /**
     * A primitive long, so an id is always sent and there is no "not given" case, unlike the
     * nullable id in the vote check.
     */
    private long userId;

    public VoteRequest(Context context, long userId)
    {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getSubUrl()
    {
        return "/activity/voteGreenChina";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        // Concatenating with "" yields the decimal text of the id, for example 42 becomes "42".
        params.add(new BasicNameValuePair("votedUserId", "" + userId));

    }
}
