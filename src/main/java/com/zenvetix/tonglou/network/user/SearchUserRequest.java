/*
 * Builds a GET to /zone/searchUser with a search keyword and a result count, sent under the short
 * names kw and cnt.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchUserRequest extends HttpGetRequest {
    String keyword;
    int cnt;
    public SearchUserRequest(Context context,String keyword,int cnt) {
        super(context);
        this.keyword = keyword;
        this.cnt = cnt;
    }

    @Override
    public String getSubUrl() {
        return "/zone/searchUser";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        // Both pairs are always added, unlike the zone search filters, so a null keyword or a
        // count of zero is still included.
        params.add(new BasicNameValuePair("kw", keyword));
        params.add(new BasicNameValuePair("cnt", String.valueOf(cnt)));
    }

}
