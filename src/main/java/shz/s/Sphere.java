package shz.s;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Sphere {

    public static final double EARTH_RADIUS = 6378245;
    private final double radius;

    public static final double RADIAN = 0.017453292519943295d;//PI/180

    public static final double CHINA_LONGITUDE_LEFT = 72.004d;
    public static final double CHINA_LONGITUDE_RIGHT = 137.8347d;
    public static final double CHINA_LATITUDE_DOWN = 0.8293d;
    public static final double CHINA_LATITUDE_UP = 55.8271d;

    public Sphere(double radius) {
        this.radius = radius;
    }

    public Sphere() {
        this(EARTH_RADIUS);
    }

    private static final class SphereHolder {
        /**
         * Created on first call to earth(); class initialization makes it a single instance.
         */
        private static final Sphere EARTH = new Sphere();
    }

    public static Sphere earth() {return SphereHolder.EARTH;}

    /**
     * @param xs 经度
     * @param ys 纬度
     * @param scale 保留小数位
     * @return 球面多边形面积
     */
    public final BigDecimal area(double[] xs, double[] ys, int scale) {
        // Spherical excess times r². A triangle with three right angles has sum 3π/2 and excess
        // π/2, giving area π/2·r², one eighth of the sphere.
        final double area = (new Polygon(xs, ys).degreeSum() - (xs.length - 2) * Math.PI) * radius * radius;
        // Built from Double.toString so the decimal is the double's shortest form. The scale is
        // only reduced, never padded.
        BigDecimal result = new BigDecimal(Double.toString(area));
        if(result.scale() > scale) result = result.setScale(scale, RoundingMode.HALF_UP);
        return result;
    }

    /**
     * @param x1 起始经度
     * @param y1 起始纬度
     * @param x2 结束经度
     * @param y2 结束纬度
     * @param scale 保留小数位
     * @return 球上两点距离 单位米
     */
    public final BigDecimal distance(double x1, double y1, double x2, double y2, final int scale) {
        // Radius times the great-circle angle (spherical law of cosines; rounding can push the
        // cosine of a zero angle past 1). With x1 = x2 and latitudes 1° apart on the default
        // radius, this gives about 111321.4.
        double distance = radius * Math.acos(Math.min(1.0d, Math.sin(y1*RADIAN) * Math.sin(y2*RADIAN) + Math.cos(y1*RADIAN) * Math.cos(y2*RADIAN) * Math.cos((x1 - x2)*RADIAN)));//弧长
        BigDecimal result = new BigDecimal(Double.toString(distance));
        if(result.scale() > scale) result = result.setScale(scale, RoundingMode.HALF_UP);
        return result;
    }

    /**
     * @param lon 经度
     * @param lat 纬度
     * @return 是否在中国范围之外
     */
    public static boolean outOfChina(final double lon, final double lat) {
        return lon < CHINA_LONGITUDE_LEFT || lon > CHINA_LONGITUDE_RIGHT || lat < CHINA_LATITUDE_DOWN || lat > CHINA_LATITUDE_UP;
    }

    public static final class Rectangle {//90为球1/4 180为球1/2

        public double minX;
        public double maxX;
        public double minY;
        public double maxY;

        public double getMinX() {
            return minX;
        }

        public double getMaxX() {
            return maxX;
        }

        public double getMinY() {
            return minY;
        }

        public double getMaxY() {
            return maxY;
        }
    }

    /**
     * 由中心点与距离获取球面矩形，经纬度跨度均以二分法逼近
     * @param x 球面中心点经度
     * @param y 球面中心点纬度
     * @param distance 中心点到边的距离
     * @param lonD 经度度数(相对精度)
     * @param latD 纬度度数(相对精度)
     * @return 矩形
     */
    public Rectangle rectangle(double x, double y, final double distance, double lonD, double latD) {
        Rectangle rectangle = new Rectangle();
        double d = 180.0d, dMax = d, dMin = 0.0d;
        // Near the poles this radius approaches 0, so the longitude search ends at the full 180°
        // span.
        double parallelRadius = this.radius * Math.cos(y*RADIAN);//纬线圈半径
        // Bisects d in [0, 180] until the bracket is within lonD. If distance exceeds the whole
        // span, d stays 180.
        do {
            if(parallelRadius * Math.acos(Math.cos(d*RADIAN)) > distance) {
                dMax = d;
                d = (dMin + d) / 2;
            } else {
                if(dMax - d > lonD) {
                    dMin = d;
                    d = (dMax + d) / 2;
                    continue;
                }
                // A span that crosses -180 or 180 wraps: minX, the western edge, is then above maxX.
                if(d < 180.0d && x - d < -180.0d) {
                    rectangle.minX = x - d + 360.0d;
                    rectangle.maxX = x + d;
                } else if(d < 180.0d && x + d > 180.0d) {
                    rectangle.minX = x - d;
                    rectangle.maxX = x + d - 360.0d;
                } else {
                    rectangle.minX = x - d;
                    rectangle.maxX = x + d;
                }
                break;
            }
        } while (true);
        dMax = d = 90.0d;
        dMin = 0.0d;
        // The same search for latitude on the great circle, capped at 90°. minY and maxY are
        // clamped to −90 and 90.
        do {
            if(radius * Math.acos(Math.cos(d*RADIAN)) > distance) {
                dMax = d;
                d = (dMin + d) / 2;
            } else {
                if(dMax - d > latD) {
                    dMin = d;
                    d = (dMax + d) / 2;
                    continue;
                }
                rectangle.minY = Math.max(y - d, -90.0d);
                rectangle.maxY = Math.min(y + d, 90.0d);
                break;
            }
        } while (true);
        return rectangle;
    }

    /**
     * 由中心点与距离获取球面矩形
     * @param x 球面中心点经度
     * @param y 球面中心点纬度
     * @param distance 中心点到边的距离
     * @return 矩形
     */
    public Rectangle rectangle(double x, double y, double distance) {
        return rectangle(x, y, distance, 0.00001d, 0.000005d);
    }

}
