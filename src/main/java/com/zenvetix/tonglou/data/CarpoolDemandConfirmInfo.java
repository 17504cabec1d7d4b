/*
 * Pairs a carpool demand with an order id; ChatMessage.contentOfCarpoolDemandConfirmInfo fills it
 * by parsing a message's JSON content text.
 */
package com.zenvetix.tonglou.data;

import com.zenvetix.tonglou.bean.CarpoolDemandBean;

public class CarpoolDemandConfirmInfo {

    private CarpoolDemandBean demandInfo;
    /**
     * Stays 0 when the parsed JSON has no order id.
     */
    private long orderId;

    public CarpoolDemandBean getDemandInfo() {
        return demandInfo;
    }

    public void setDemandInfo(CarpoolDemandBean demandInfo) {
        this.demandInfo = demandInfo;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

}
