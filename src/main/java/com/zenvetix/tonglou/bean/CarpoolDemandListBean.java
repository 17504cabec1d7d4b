/*
 * Wraps a list of CarpoolDemandBean under the property carpoolDemands, with a plain getter and
 * setter.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;

public class CarpoolDemandListBean {
    
    private List<CarpoolDemandBean> carpoolDemands;

    public List<CarpoolDemandBean> getCarpoolDemands() {
        return carpoolDemands;
    }

    public void setCarpoolDemands(List<CarpoolDemandBean> carpoolDemands) {
        this.carpoolDemands = carpoolDemands;
    }
    
}
