// Stand-in for the Baidu location SDK's LocationClientOption.
package com.baidu.location;

/**
 * Every setter ignores its value.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }
}
