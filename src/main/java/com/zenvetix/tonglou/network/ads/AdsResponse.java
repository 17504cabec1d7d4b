/*
 * Wraps the ads reply. On an OK status the body, read through the inherited getResponseString, is
 * parsed as a JSON list of AdsBean.
 */
package com.zenvetix.tonglou.network.ads;

import com.zenvetix.tonglou.bean.AdsBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class AdsResponse extends AbstractResponse
{
    private List<AdsBean> adsList;

    public AdsResponse(HttpResponse response)
    {
        super(response);

        // A non-OK status leaves adsList null, so getAdsList can return null.
        if (response.isStatusOK())
        {
            adsList = JsonUtil.fromJsonStringToList(getResponseString(), AdsBean.class);
        }

    }

    public List<AdsBean> getAdsList()
    {
        return adsList;
    }

}
