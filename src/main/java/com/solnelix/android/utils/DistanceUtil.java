/*
 * Computes the great-circle distance in meters between two latitude/longitude points with the
 * haversine formula, using the equatorial radius, and turns a distance in meters into a short text
 * label.
 */
package com.solnelix.android.utils;

import java.math.BigDecimal;

/**
 * 
 * @describe 包含一些距离的计算方法。
 */
public class DistanceUtil {

    private static final double EARTH_RADIUS = 6378137.0;// 赤道半径(单位m)

    /**
     * 
     * @param lat1
     *            第一个经纬度的纬度
     * @param lng1
     *            第一个经纬度的经度
     * @param lat2
     *            第二个经纬度的纬度
     * @param lng2
     *            第二个经纬度的经度
     * @return 返回距离 单位m
     */
    public static double getDistance(double lat1, double lng1, double lat2,
            double lng2) {
        // 转换为弧度
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        // Latitude difference in radians; b below is the longitude difference, and the haversine
        // term uses both.
        double a = radLat1 - radLat2;

        double b = rad(lng1) - rad(lng2);

        // 计算公式
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        // The central angle s in radians times the radius gives the arc length in meters.
        s = s * EARTH_RADIUS;

        // 取整（整数除法，结果为整数米）
        s = Math.round(s * 10000) / 10000;
        return s;
    }

    /**
     * 将经纬度转化为弧度
     * 
     * @param d
     *            角度
     * @return 转化后的弧度
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 美化距离
     * 
     * @param distance
     *            距离（单位m）
     * @return 小于1000米以米显示，大于等于1000米转为公里（取整）
     */
    public static String friendlyDistance(double distance) {
        String f = String.valueOf(distance);
        // Below 1000 the double prints as it is, so 523.0 gives "523.0m"; NaN matches no branch
        // and stays "NaN".
        if (distance < 100) {
            f = distance + "m";
        } else if (distance >= 100 && distance < 1000) {
            f = distance + "m";
        } else if (distance >= 1000) {
            BigDecimal bd = new BigDecimal(distance);
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

            // The cast cuts off the fraction: 1999.0 gives (int) 1.999 = 1, so "1km".
            f = (int) (bd.doubleValue() / 1000) + "km";
        }
        return f;
    }
}
