/*
 * Sends a POST to /profile/updateAlipayInfo that sets the Alipay account name and account together
 * as two plain form fields, not the JSON wrapper used by the profile edits.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateAlipayInfoRequest extends HttpPostRequest {
    private String alipayName;
    private String alipayAccount;
    public UpdateAlipayInfoRequest(Context context,String alipayName,String alipayAccount) {
        super(context);
        this.alipayName = alipayName;
        this.alipayAccount = alipayAccount;
    }

    @Override
    public String getSubUrl() {
        return "/profile/updateAlipayInfo";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        // Both pairs are added without checks, so a null or empty name or account is still sent
        // alongside the other value.
        params.add(new BasicNameValuePair("alipayName", alipayName));
        params.add(new BasicNameValuePair("alipayAccount", alipayAccount));

    }
}
