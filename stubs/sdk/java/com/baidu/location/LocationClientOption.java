// Stand-in for the Baidu location SDK's LocationClientOption: only whether GPS is open changes the stand-in's fixes.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void disableCache(boolean disable) {
    }

    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setPriority(int priority) {
    }

    public void setTimeOut(int timeOut) {
    }
}
