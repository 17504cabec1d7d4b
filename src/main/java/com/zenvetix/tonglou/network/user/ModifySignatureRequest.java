/*
 * Sends a POST that changes only the user's signature, using the same /profile/editEx endpoint and
 * userProfileJson field as the other single-field profile edits.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifySignatureRequest extends HttpPostRequest {
    String signature;
    public ModifySignatureRequest(Context context,String signature) {
        super(context);
        this.signature = signature;
    }

    @Override
    public String getSubUrl() {
        return "/profile/editEx";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        // A new one-entry map is built on each call, so only the signature key appears in the JSON
        // and other profile fields are not included.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("signature", signature);
        String json = JsonUtil.toJsonString(param);
        params.add(new BasicNameValuePair("userProfileJson", json));
    }

}
