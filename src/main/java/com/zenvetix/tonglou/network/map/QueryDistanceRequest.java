/*
 * Builds a GET query for /map/queryDistance that pairs one origin with any number of destinations,
 * each sent as its own repeated dest parameter.
 */
package com.zenvetix.tonglou.network.map;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryDistanceRequest extends HttpGetRequest {

    private String fromLoc;
    private List<String> toLocations;

    public QueryDistanceRequest(Context context, String fromLoc, List<String> toLocations) {
        super(context);
        this.fromLoc = fromLoc;
        this.toLocations = toLocations;
    }

    @Override
    public String getSubUrl() {
        return "/map/queryDistance";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        // The origin goes in under the name orgi; a null destination list leaves it as the only
        // parameter.
        params.add(new BasicNameValuePair("orgi", fromLoc));
        if (toLocations != null) {
            // Destinations keep their list order, so ["A","B"] yields dest=A followed by dest=B.
            for (String loc : toLocations) {
                params.add(new BasicNameValuePair("dest", loc));
            }
        }
    }

}
