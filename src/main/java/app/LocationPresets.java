/*
 * Supplies the app's default starting location as a DataBean, choosing one of three fixed
 * addresses and coordinate pairs by reading the ServerFlags fields.
 */
package app;

import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;

/**
 * 坐标预设值
 */
public abstract class LocationPresets {

    /**
     * 生成 数据对象
     * @param locationName 位置名称
     * @param lon 经度
     * @param lat 纬度
     * @return dataBean
     */
    private static AndroidToJsListBean.DataBean createLocation(String locationName, String lon, String lat) {
        // Coordinates stay strings and go to the bean unchanged; the name is passed as a fresh
        // copy built through StringBuffer.
        return new AndroidToJsListBean.DataBean(2, new StringBuffer(locationName).toString(), lon, lat);
    }

    /**
     * 获取应用默认的初始坐标
     * @return 默认位置
     */
    public static AndroidToJsListBean.DataBean getDefaultLocation() {

        // Flags are checked in order, so internalServer equal to 0 wins even when secureServer is
        // 0 too; with internalServer 1 and secureServer 0 the second address is returned, and any
        // other combination gives the third.
        if (ServerFlags.internalServer == 0) {
            return createLocation("示例省示例市示例路1号", "100.000001", "30.000001");
        }

        else if (ServerFlags.secureServer == 0) {
            return createLocation("示例省示例市示例路2号", "100.000002", "30.000002");
        }

        else {
            return createLocation("示例省示例市示例大厦3楼", "100.000003", "30.000003");
        }
    }

}
