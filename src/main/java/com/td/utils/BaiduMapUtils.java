/*
 * Computes the great-circle distance in metres between two latitude/longitude points with the
 * haversine formula on a sphere of radius EARTH_RADIUS.
 */
package com.td.utils;

/**
 * 百度地图工具
 */
public class BaiduMapUtils {
    /**
     * 地球半径
     */
    private static final double EARTH_RADIUS = 6378137.0;

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 计算两个坐标之间的距离,单位为m
     */
    public static double DistanceOfTwoPoints(double lat1, double lng1, double lat2,
                                             double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);

        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1)
                * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimals: 1234.56789 m becomes 12345678.9, rounds to 12345679, and is
        // returned as 1234.5679.
        s = Math.round(s * 10000d) / 10000d;
        return s;
    }

}
