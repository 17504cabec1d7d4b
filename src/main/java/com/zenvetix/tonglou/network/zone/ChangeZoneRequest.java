/*
 * Sends a POST to /zone/changeZone carrying one zoneId form field with the id text exactly as the
 * caller gives it.
 */
package com.zenvetix.tonglou.network.zone;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangeZoneRequest extends HttpPostRequest {
    String zoneId;
    public ChangeZoneRequest( Context context, String zoneId ) {
        super(context);
        this.zoneId = zoneId;
    }

    @Override
    public String getSubUrl() {
        return "/zone/changeZone";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {

        // zoneId is held as a String, so no parsing or range check happens before it is sent.
        params.add(new BasicNameValuePair("zoneId", zoneId));

    }
}
