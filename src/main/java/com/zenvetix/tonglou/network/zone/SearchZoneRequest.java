/*
 * Builds a GET to /zone/search whose three filters are each added only when set, so a request with
 * no name and zero counts carries no parameters at all.
 */
package com.zenvetix.tonglou.network.zone;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchZoneRequest extends HttpGetRequest {
    private int count;
    private int memberCount;
    private String name;

    public SearchZoneRequest(Context context, String name, int count, int memberCount) {
        super(context);
        this.count = count;
        this.memberCount = memberCount;
        this.name = name;
    }

    @Override
    public String getSubUrl() {
        return "/zone/search";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        // A null or empty name is left out rather than sent blank.
        if (name != null && name.length() > 0)
            params.add(new BasicNameValuePair("name", name));
        // Counts must be strictly positive to be sent; 0 and negatives both mean omit, so count 20
        // with memberCount 0 yields only cnt "20", plus name if given.
        if (count > 0)
            params.add(new BasicNameValuePair("cnt", String.valueOf(count)));
        if (memberCount > 0)
            params.add(new BasicNameValuePair("memberCnt", String.valueOf(memberCount)));
    }
}
