/*
 * Sends a POST to /profile/removeBlacklist that names the user to take off the blacklist by a
 * single numeric userId field.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RemoveBlacklistRequest extends HttpPostRequest {
    long userId;

    public RemoveBlacklistRequest(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getSubUrl() {
        return "/profile/removeBlacklist";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        // The long id is sent as decimal text, so 10025 becomes "10025"; zero or negative ids are
        // not rejected and go out as given.
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
    }
}
