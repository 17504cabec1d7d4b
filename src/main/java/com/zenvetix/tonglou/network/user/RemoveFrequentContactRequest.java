/*
 * Sends a POST to /profile/removeFrequentContact that identifies the contact to drop by one
 * numeric userId field.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RemoveFrequentContactRequest extends HttpPostRequest {
    long userId;

    public RemoveFrequentContactRequest(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getSubUrl() {
        return "/profile/removeFrequentContact";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        // String.valueOf gives plain decimal text, so an id of 42 is posted as "42"; no range
        // check happens before sending.
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
    }
}
