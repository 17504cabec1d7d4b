/*
 * Wraps the reply to creating offers. On an OK status the body is parsed into a
 * CarpoolOfferListBean, which getOffers returns whole rather than unwrapped.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolOfferListBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class CreateCarpoolOfferResponse extends AbstractResponse
{

    CarpoolOfferListBean offerList;

    public CreateCarpoolOfferResponse(HttpResponse response)
    {
        super(response);
        // Any status other than STATUS_OK leaves offerList null.
        if (response.getStatus() == HttpResponse.STATUS_OK)
        {
            offerList = JsonUtil.fromJsonString(getResponseString(), CarpoolOfferListBean.class);
        }
    }

    public CarpoolOfferListBean getOffers()
    {
        return offerList;
    }
}
