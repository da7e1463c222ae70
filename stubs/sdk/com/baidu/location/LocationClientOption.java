// Stand-in for the Baidu location SDK's LocationClientOption: the settings LocationClient reads.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String coorType;
    int scanSpan;
    String addrType;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** The stand-in's positions are taken to be in this coordinate type already. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** 1000 ms or more: a fix every scanSpan ms until stop(); less: a single fix. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** "all": fixes carry the address and district. */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }
}
