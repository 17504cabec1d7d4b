/*
 * Builds a POST to "/carpool/createOffers" that submits a batch of carpool offers as one JSON
 * array string in the "offers" parameter.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.bean.CarpoolOfferBean;
import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateCarpoolOfferRequest extends HttpPostRequest
{

    private List<CarpoolOfferBean> offers;

    public CreateCarpoolOfferRequest(Context context, List<CarpoolOfferBean> offers)
    {
        super(context);
        this.offers = offers;
    }

    @Override
    public String getSubUrl()
    {
        return "/carpool/createOffers";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {
        // With a null list no parameter is added and the POST goes out with an empty form. An
        // empty list is still serialized and sent.
        if (null != offers)
        {
            params.add(new BasicNameValuePair("offers", JsonUtil.toJsonString(offers)));
        }
    }
}
