/*
 * Sends a POST to /profile/editEx that changes only the user's plate, wrapping it as a one-entry
 * JSON map in the userProfileJson form field.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyPlateRequest extends HttpPostRequest {
    String plate;
    public ModifyPlateRequest(Context context,String plate) {
        super(context);
        this.plate = plate;
    }

    @Override
    public String getSubUrl() {
        return "/profile/editEx";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        // A fresh map with the single key "plate" is serialized on each call, so for plate
        // "A12345" the field holds a JSON object with plate set to "A12345" and no other profile
        // keys.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("plate", plate);
        String json = JsonUtil.toJsonString(param);
        params.add(new BasicNameValuePair("userProfileJson", json));
    }

}
