/*
 * Converts longitude/latitude pairs between the GPS84, GCJ02 and BD09 systems named in the method
 * docs. Each call returns one coordinate, so a caller that needs both calls the Lon and Lat
 * variants with the same pair. GPS84 to GCJ02 adds an offset built by transformLon/transformLat
 * and scaled by the latitude, and GCJ02 to GPS84 reflects that offset back. GCJ02 and BD09 convert
 * through a nudged polar form. Every result except the out-of-area passthrough goes through
 * setScale.
 */
package shz;

import java.math.BigDecimal;

import shz.s.Sphere;

/**
 * @apiNote 坐标系转换
 */
public class CoordinateHelp {
    private static final double ee = 0.006693421622965943D;
    private static final double x_pi = 52.35987755982988D;
    private static final double SEMI_MAJOR_AXIS = 6378245.0D;

    private CoordinateHelp() {
        throw new IllegalStateException();
    }

    /**
     * Returns a raw offset from a fixed polynomial plus sine series. Callers pass lon − 105 and
     * lat − 35 and scale the result to degrees themselves. The square root takes abs(x), so points
     * west of 105 stay defined.
     */
    public static double transformLon(double x, double y) {
        double ret = 300.0D + x + 2.0D * y + 0.1D * x * x + 0.1D * x * y + 0.1D * Math.sqrt(Math.abs(x));
        ret += (20.0D * Math.sin(6.0D * x * Math.PI) + 20.0D * Math.sin(2.0D * x * Math.PI)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(x * Math.PI) + 40.0D * Math.sin(x / 3.0D * Math.PI)) * 2.0D / 3.0D;
        ret += (150.0D * Math.sin(x / 12.0D * Math.PI) + 300.0D * Math.sin(x / 30.0D * Math.PI)) * 2.0D / 3.0D;
        return ret;
    }

    public static double transformLat(double x, double y) {
        double ret = -100.0D + 2.0D * x + 3.0D * y + 0.2D * y * y + 0.1D * x * y + 0.2D * Math.sqrt(Math.abs(x));
        ret += (20.0D * Math.sin(6.0D * x * Math.PI) + 20.0D * Math.sin(2.0D * x * Math.PI)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(y * Math.PI) + 40.0D * Math.sin(y / 3.0D * Math.PI)) * 2.0D / 3.0D;
        ret += (160.0D * Math.sin(y / 12.0D * Math.PI) + 320.0D * Math.sin(y * Math.PI / 30.0D)) * 2.0D / 3.0D;
        return ret;
    }

    /**
     * GPS84转GCJ02(返回经度)
     */
    public static double gps84ToGcj02Lon(double lon, double lat) {
        // Points that Sphere.outOfChina rejects come back unchanged and unrounded.
        if (Sphere.outOfChina(lon, lat)) {
            return lon;
        }
        double dLon = transformLon(lon - 105.0D, lat - 35.0D);
        double radLat = lat * Sphere.RADIAN;
        double magic = Math.sin(radLat);
        magic = 1.0D - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides by SEMI_MAJOR_AXIS / sqrt(magic) times cos(lat) and π/180, which turns the raw
        // offset into degrees of longitude. A smaller cos at higher latitudes gives a larger
        // degree offset for the same raw value.
        dLon = dLon * 180.0D / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        return setScale(lon + dLon);
    }

    //只保留六位小数
    private static double setScale(double value) {
        // Going through Double.toString keeps the digits the double prints. For example,
        // 116.3912345 has scale 7 and rounds half-up to 116.391235, while 116.39 is returned as
        // is. NaN or infinite input makes the BigDecimal constructor throw NumberFormatException.
        BigDecimal result = new BigDecimal(Double.toString(value));
        if (result.scale() > 6) {
            result = result.setScale(6, BigDecimal.ROUND_HALF_UP);
        }
        return result.doubleValue();
    }

    /**
     * GPS84转GCJ02(返回纬度)
     */
    public static double gps84ToGcj02Lat(double lon, double lat) {
        if (Sphere.outOfChina(lon, lat)) {
            return lat;
        }
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double radLat = lat * Sphere.RADIAN;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        return setScale(lat + dLat);
    }

    /**
     * GCJ02转GPS84(返回经度)
     */
    public static double gcj02ToGps84Lon(double lon, double lat) {
        // Approximates the inverse by mirroring: if the forward conversion moves g by d, the
        // result is g − d. The offset d is evaluated at the GCJ02 point rather than at the unknown
        // GPS84 one, so the result is off by however much the offset differs between the two
        // points.
        return setScale(lon * 2 - gps84ToGcj02Lon(lon, lat));
    }

    /**
     * GCJ02转GPS84(返回纬度)
     */
    public static double gcj02ToGps84Lat(double lon, double lat){
        return setScale(lat * 2 - gps84ToGcj02Lat(lon, lat));
    }

    /**
     * GCJ02转BD09(返回经度)
     */
    public static double gcj02ToBd09Lon(double lon, double lat) {
        // Writes the point as radius z and angle theta and nudges both by small x_pi terms. The
        // rebuilt point is then shifted by 0.0065 in longitude, or 0.006 in the Lat variant.
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002D * Math.sin(lat * x_pi);
        double theta = Math.atan2(lat, lon) + 0.000003D * Math.cos(lon * x_pi);
        return setScale(z * Math.cos(theta) + 0.0065);
    }

    /**
     * GCJ02转BD09(返回纬度)
     */
    public static double gcj02ToBd09Lat(double lon, double lat) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002D * Math.sin(lat * x_pi);
        double theta = Math.atan2(lat, lon) + 0.000003D * Math.cos(lon * x_pi);
        return setScale(z * Math.sin(theta) + 0.006);
    }

    /**
     * BD09转GCJ02(返回经度)
     */
    public static double bd09ToGcj02Lon(double lon, double lat) {
        // Removes the shift first, then subtracts nudges evaluated at the shifted point, so a
        // round trip through gcj02ToBd09 lands near the start but not exactly on it.
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002D * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003D * Math.cos(x * x_pi);
        return setScale(z * Math.cos(theta));
    }

    /**
     * BD09转GCJ02(返回纬度)
     */
    public static double bd09ToGcj02Lat(double lon, double lat) {
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002D * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003D * Math.cos(x * x_pi);
        return setScale(z * Math.sin(theta));
    }
}
