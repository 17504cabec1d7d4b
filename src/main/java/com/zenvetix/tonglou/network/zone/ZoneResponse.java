/*
 * Parses a reply holding a single zone into a ZoneBean, which stays null unless the status is OK,
 * and returns it from getZone.
 */
package com.zenvetix.tonglou.network.zone;

import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class ZoneResponse extends AbstractResponse{
    private ZoneBean zone;

    public ZoneResponse(HttpResponse response) {
        super(response);
        if(response.isStatusOK()){
            zone = JsonUtil.fromJsonString(response.getResponseString(), ZoneBean.class);
        }
    }

    public ZoneBean getZone() {
        return zone;
    }

}
