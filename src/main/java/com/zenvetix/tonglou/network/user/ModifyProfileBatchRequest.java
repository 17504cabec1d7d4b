/*
 * Sends a POST to the same /profile/editEx endpoint as the single-field edits, but serializes a
 * whole caller-supplied map, so several profile fields change in one request.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyProfileBatchRequest extends HttpPostRequest {
    private Map<String,String> profileValues;
    public ModifyProfileBatchRequest(Context context, Map<String,String> profileValues) {
        super(context);
        this.profileValues = profileValues;
    }

    @Override
    public String getSubUrl() {
        return "/profile/editEx";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        // The map is read here rather than copied in the constructor, so whatever entries the
        // caller holds in it when this runs are what get sent.
        String json = JsonUtil.toJsonString(profileValues);
        params.add(new BasicNameValuePair("userProfileJson", json));
    }
}
