/*
 * Wraps the reply to creating an order. On an OK status the body is parsed into a
 * CarpoolOrderBean, which getOrder returns.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class AddOrderResponse extends AbstractResponse
{

    CarpoolOrderBean order;

    public AddOrderResponse(HttpResponse response)
    {
        super(response);
        // Any status other than STATUS_OK leaves order null.
        if (response.getStatus() == HttpResponse.STATUS_OK)
        {
            order =
                    JsonUtil.fromJsonString(getResponseString(), CarpoolOrderBean.class);
        }
    }

    public CarpoolOrderBean getOrder()
    {
        return order;
    }

}
