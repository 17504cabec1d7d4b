/*
 * Wraps the reply to a member-groups request. When the HTTP status is OK, the body string is
 * parsed as JSON into a GreenChinaMemberGroupsList, which getGroupList returns.
 */
package com.zenvetix.tonglou.network.activity.green;

import com.zenvetix.tonglou.bean.GreenChinaMemberGroupsList;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetGreenChinaMembersResponse extends AbstractResponse
{

    private GreenChinaMemberGroupsList groupList;

    public GetGreenChinaMembersResponse(HttpResponse response)
    {
        super(response);
        // A null response or any non-OK status leaves groupList null, so callers must null-check
        // the result of getGroupList.
        if (null != response && response.getStatus() == HttpResponse.STATUS_OK)
        {
            groupList =
                    JsonUtil.fromJsonString(response.getResponseString(),
                            GreenChinaMemberGroupsList.class);
        }
    }

    public GreenChinaMemberGroupsList getGroupList()
    {
        return groupList;
    }

}
