/*
 * Describes a GET request to "/system/getExtraPurchase" with no parameters. It is the only request
 * in this group that changes the inherited cachePolicy.
 */
package com.zenvetix.tonglou.network.account;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetExtraPurchaseListRequest extends HttpGetRequest {

    public GetExtraPurchaseListRequest(Context context) {
        super(context);
        // Sets the inherited cachePolicy to 2 for this request alone. The other requests here
        // leave it as inherited.
        cachePolicy = 2;
    }

    @Override
    public String getSubUrl() {
        return "/system/getExtraPurchase";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
    }
}
