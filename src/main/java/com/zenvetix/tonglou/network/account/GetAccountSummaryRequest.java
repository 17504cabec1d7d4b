/*
 * Describes a GET request to "/account/getAccountSummary" that adds no parameters, extending
 * HttpGetRequest.
 */
package com.zenvetix.tonglou.network.account;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetAccountSummaryRequest extends HttpGetRequest {

    public GetAccountSummaryRequest(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/account/getAccountSummary";
    }

    /**
     * Left empty, so no summary-specific parameters are added.
     */
    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
    }
}
