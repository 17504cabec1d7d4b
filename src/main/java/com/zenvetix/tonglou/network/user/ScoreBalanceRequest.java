/*
 * Builds a GET to /bonus/balance that asks for the score balance of the user given by id.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ScoreBalanceRequest extends HttpGetRequest {
    long userId;

    public ScoreBalanceRequest(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getSubUrl() {
        return "/bonus/balance";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        // The id is the only parameter, sent as text; a userId of 7 is added as the pair userId
        // and "7".
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
    }

}
