/*
 * Builds a POST to "/carpool/hideDemandByIds" that hides the demands whose ids are given, sending
 * one parameter per id.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeleteCarpoolDemandRequest extends HttpPostRequest
{

    private List<Long> demandIds;

    public DeleteCarpoolDemandRequest(Context context, List<Long> demandIds)
    {
        super(context);
        this.demandIds = demandIds;
    }

    @Override
    public String getSubUrl()
    {
        return "/carpool/hideDemandByIds";
    }

    @Override
    protected void prepareParames(ArrayList<NameValuePair> params)
    {

        // A null list adds nothing, and an empty list adds nothing too, so either way the request
        // goes out with no ids.
        if (null != demandIds)
        {
            // Each id becomes its own pair under the same name, not one joined value. For example,
            // ids 3 and 7 give two pairs named "demandIds" with the values "3" and "7".
            for (long demandId : demandIds)
            {
                params.add(new BasicNameValuePair("demandIds", String.valueOf(demandId)));
            }
        }

    }
}
