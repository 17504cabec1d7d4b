/*
 * Sends a POST to /system/version carrying the client's version string, and overrides needToken to
 * return false for this call.
 */
package com.zenvetix.tonglou.network.version;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckVersionRequest extends HttpPostRequest {
    private String version;
    public CheckVersionRequest(Context context, String version) {
        super(context);
        this.version = version;
    }

    /**
     * Of the request classes shown, this is the only one that overrides needToken; the others keep
     * the inherited value.
     */
    @Override
    protected boolean needToken() {
        return false;
    }

    @Override
    public String getSubUrl() {
        return "/system/version";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        params.add(new BasicNameValuePair("version", version));
    }
}
