/*
 * Wraps the reply that lists spreaders. On an OK status the body is parsed as a JSON list of
 * UserInfoBean into users, which getUsers returns.
 */
package com.zenvetix.tonglou.network.activity.green;

import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class GetSpreadersResponse extends AbstractResponse
{

    private List<UserInfoBean> users;

    public GetSpreadersResponse(HttpResponse response)
    {
        super(response);
        // Checks through isStatusOK rather than comparing getStatus with STATUS_OK. A null or
        // failed response leaves users null.
        if (null != response && response.isStatusOK())
        {
            users =
                    JsonUtil.fromJsonStringToList(response.getResponseString(),
                            UserInfoBean.class);
        }
    }

    public List<UserInfoBean> getUsers()
    {
        return users;
    }

}
