/*
 * Describes a paged GET request to "/account/getJournalList". It always sends a count and sends a
 * position only when one is past the start.
 */
package com.zenvetix.tonglou.network.account;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetJournalListRequest extends HttpGetRequest {

    /**
     * count is the page size and pos is the paging offset. Both are sent as decimal strings.
     */
    long count, pos;

    public GetJournalListRequest(Context context, long count, long pos) {
        super(context);
        this.count = count;
        this.pos = pos;
    }

    @Override
    public String getSubUrl() {
        return "/account/getJournalList";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params) {
        // A pos of zero or less is left out, so the first page sends only count. For example, pos
        // 0 and count 20 give count=20, while pos 40 gives pos=40, count=20.
        if (pos > 0) {
            params.add(new BasicNameValuePair("pos", String.valueOf(pos)));
        }
        params.add(new BasicNameValuePair("count", String.valueOf(count)));
    }

}
