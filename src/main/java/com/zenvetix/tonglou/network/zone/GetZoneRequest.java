/*
 * Builds a GET to /zone/get for one zone by id, also passing memberCount under the name memberCnt.
 */
package com.zenvetix.tonglou.network.zone;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetZoneRequest extends HttpGetRequest {
    private String zoneId;
    private int memberCount;

    public GetZoneRequest(Context context, String zoneId, int memberCount) {
        super(context);
        this.zoneId = zoneId;
        this.memberCount = memberCount;
    }

    @Override
    public String getSubUrl() {
        return "/zone/get";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        params.add(new BasicNameValuePair("zoneId", zoneId));
        // Unlike SearchZoneRequest, memberCount is always sent, even when zero or negative, so 0
        // goes out as memberCnt "0".
        params.add(new BasicNameValuePair("memberCnt", String.valueOf(memberCount)));
    }
}
