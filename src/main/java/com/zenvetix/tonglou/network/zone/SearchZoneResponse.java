/*
 * Turns a zone search reply, whose body is read as a JSON list, into a List of ZoneBean, leaving
 * zones null when the status is not OK.
 */
package com.zenvetix.tonglou.network.zone;

import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class SearchZoneResponse extends AbstractResponse{
    private List<ZoneBean> zones;

    public SearchZoneResponse(HttpResponse response) {
        super(response);
        if(response.isStatusOK()){
            zones = JsonUtil.fromJsonStringToList(response.getResponseString(), ZoneBean.class);
        }
    }

    public List<ZoneBean> getZones() {
        return zones;
    }
}
