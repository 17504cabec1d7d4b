/*
 * Wraps a list of CarpoolLine values in lineTypeList, exposed through one plain getter and setter.
 */
package com.zenvetix.tonglou.bean;

import com.zenvetix.tonglou.data.CarpoolLine;

import java.util.List;

public class CarpoolLineTypesBean {
    
    private List<CarpoolLine> lineTypeList;

    public List<CarpoolLine> getLineTypeList() {
        return lineTypeList;
    }

    public void setLineTypeList(List<CarpoolLine> lineTypeList) {
        this.lineTypeList = lineTypeList;
    }
    
}
