/*
 * Sends a POST to /profile/editEx that changes only the user's sex, as a one-entry JSON map in the
 * userProfileJson field.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifySexRequest extends HttpPostRequest {
    int sex;
    public ModifySexRequest(Context context,int sex) {
        super(context);
        this.sex = sex;
    }

    @Override
    public String getSubUrl() {
        return "/profile/editEx";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        HashMap<String, String> param = new HashMap<String, String>();
        // The int is stored in the map as its decimal text, so a sex of 1 is serialized as the
        // string "1" inside the JSON, not as a bare number.
        param.put("sex", String.valueOf(sex));
        String json = JsonUtil.toJsonString(param);
        params.add(new BasicNameValuePair("userProfileJson", json));
    }

}
