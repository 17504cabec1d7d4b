/*
 * Builds a GET request to "/bonus/getBadge" that reports a badge event for a user. The user id and
 * the event name are both always sent.
 */
package com.zenvetix.tonglou.network.badgescore;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendBadgeEventRequest extends HttpGetRequest
{

    /**
     * Primitive long, so an id is always present in the request.
     */
    private long userId;
    private String badgeEvent;
    public SendBadgeEventRequest(Context context, long userId, String badgeEvent)
    {
        super(context);
        this.userId = userId;
        this.badgeEvent = badgeEvent;
    }

    @Override
    public String getSubUrl()
    {
        return "/bonus/getBadge";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        // The id is sent as decimal text. badgeEvent is passed exactly as the caller gave it, even
        // when it is null.
        params.add(new BasicNameValuePair("userId", ""+userId));
        params.add(new BasicNameValuePair("badgeEvent", badgeEvent));
    }
}
