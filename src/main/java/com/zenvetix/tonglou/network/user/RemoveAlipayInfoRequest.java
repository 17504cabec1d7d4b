/*
 * Issues a GET to /profile/removeAlipayInfo that carries no parameters of its own.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class RemoveAlipayInfoRequest extends HttpGetRequest {

    public RemoveAlipayInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/profile/removeAlipayInfo";
    }

    /**
     * Left empty because this endpoint takes nothing from the request; the given list passes
     * through unchanged.
     */
    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
    }

}
