/*
 * Builds a GET request to "/ads/all" with three parameters: the caller's zone id as "zoneId", the
 * fixed platform text "Android" as "p", and the caller's version string as "v".
 */
package com.zenvetix.tonglou.network.ads;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdsRequest extends HttpGetRequest
{

    private String zoneId;
    private String version;

    public AdsRequest(Context context, String zoneId, String version)
    {
        super(context);
        this.zoneId = zoneId;
        this.version =version;
    }

    @Override
    public String getSubUrl()
    {
        return "/ads/all";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        // All three pairs are added unconditionally, so a null zoneId or version is still passed
        // on as a pair with a null value.
        params.add(new BasicNameValuePair("zoneId", zoneId));
        params.add(new BasicNameValuePair("p", "Android"));
        params.add(new BasicNameValuePair("v", version));

    }
}
