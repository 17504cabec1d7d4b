/*
 * Builds a GET request to "/bonus/getScore" that reports a score event for a user. The user id and
 * the event name are both always sent.
 */
package com.zenvetix.tonglou.network.badgescore;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendScoreEventRequest extends HttpGetRequest
{

    /**
     * Primitive long, so an id is always present in the request.
     */
    private long userId;
    private String scoreEvent;
    public SendScoreEventRequest(Context context, long userId, String scoreEvent)
    {
        super(context);
        this.userId = userId;
        this.scoreEvent = scoreEvent;
    }

    @Override
    public String getSubUrl()
    {
        return "/bonus/getScore";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        // The id is sent as decimal text. scoreEvent is passed exactly as the caller gave it, even
        // when it is null.
        params.add(new BasicNameValuePair("userId", ""+userId));
        params.add(new BasicNameValuePair("scoreEvent", scoreEvent));
    }
}
