// Plain stand-in for the AMap location SDK (not rebuilt): how AMapLocationClient locates.
package com.amap.api.location;

public class AMapLocationClientOption {
    /** 高精度: GPS + 网络; 仅设备: GPS; 省电: 网络 */
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    boolean needAddress = true;
    boolean gpsFirst;
    boolean once;

    public void setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** true: GPS 开着时只用 GPS，网络定位只在 GPS 关闭时使用 */
    public void setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
    }

    public void setOnceLocation(boolean once) {
        this.once = once;
    }
}
