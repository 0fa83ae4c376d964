/*
 * Checks the conversions between WGS84, GCJ-02 and BD-09 coordinates on one point in China. Each
 * forward step must move the point by more than 100, and the first step by less than 1000.
 * Converting back must land within 5 of the earlier point. A point outside China must come back
 * unchanged, and results are kept to at most six decimals.
 */
package shz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import shz.s.Sphere;

class CoordinateHelpTest {

    /**
     * Distance between two lon/lat points on Sphere.earth(), taken from the returned number as a
     * double; the bounds below read it in metres.
     */
    private static double metres(double lon1, double lat1, double lon2, double lat2) {
        return Sphere.earth().distance(lon1, lat1, lon2, lat2, 3).doubleValue();
    }

    @Test
    void wgs84ToGcj02ToBd09AndBack() {
        double lon = 116.397128, lat = 39.916527;
        double gLon = CoordinateHelp.gps84ToGcj02Lon(lon, lat), gLat = CoordinateHelp.gps84ToGcj02Lat(lon, lat);
        // the offset in China is some hundreds of metres
        double shift = metres(lon, lat, gLon, gLat);
        assertTrue(shift > 100 && shift < 1000, "shift " + shift);
        double bLon = CoordinateHelp.gcj02ToBd09Lon(gLon, gLat), bLat = CoordinateHelp.gcj02ToBd09Lat(gLon, gLat);
        assertTrue(metres(gLon, gLat, bLon, bLat) > 100);

        // The reverse conversions are approximate, so the round trip is held to a tolerance of 5
        // rather than checked for equality.
        double gLon2 = CoordinateHelp.bd09ToGcj02Lon(bLon, bLat), gLat2 = CoordinateHelp.bd09ToGcj02Lat(bLon, bLat);
        assertTrue(metres(gLon, gLat, gLon2, gLat2) < 5);
        double lon2 = CoordinateHelp.gcj02ToGps84Lon(gLon2, gLat2), lat2 = CoordinateHelp.gcj02ToGps84Lat(gLon2, gLat2);
        assertTrue(metres(lon, lat, lon2, lat2) < 5);
    }

    @Test
    void outsideChinaIsUnchangedAndSixDecimalsKept() {
        // A point outside China's bounds must pass through with exactly the values given.
        assertEquals(2.3522, CoordinateHelp.gps84ToGcj02Lon(2.3522, 48.8566));
        assertEquals(48.8566, CoordinateHelp.gps84ToGcj02Lat(2.3522, 48.8566));
        // Ten decimals go in, and the fractional part of the result's string form must have six
        // digits or fewer.
        String s = Double.toString(CoordinateHelp.gps84ToGcj02Lon(116.3971281234, 39.9165271234));
        assertTrue(s.length() - s.indexOf('.') - 1 <= 6, s);
    }
}
