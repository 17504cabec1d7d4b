/*
 * Wraps the reply to a batch demand creation. On an OK status the body is parsed into a
 * CarpoolDemandListBean, and getDemands unwraps the demand list held inside it.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.bean.CarpoolDemandListBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class AddCarpoolDemandsResponse extends AbstractResponse
{

    private CarpoolDemandListBean listBean;

    public AddCarpoolDemandsResponse(HttpResponse response)
    {
        super(response);
        if (null != response && response.isStatusOK())
        {
            listBean =
                    JsonUtil.fromJsonString(response.getResponseString(),
                            CarpoolDemandListBean.class);
        }
    }

    /**
     * Returns null rather than throwing when the response was null or not OK, which leaves
     * listBean null. Otherwise it returns whatever list the wrapper holds.
     */
    public List<CarpoolDemandBean> getDemands()
    {
        return null != listBean ? listBean.getCarpoolDemands() : null;
    }

}
