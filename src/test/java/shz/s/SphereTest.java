package shz.s;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SphereTest {

    private static final double R = Sphere.EARTH_RADIUS;

    @Test
    void areaAndDistance() {
        // three right angles: one eighth of the sphere
        double eighth = Sphere.earth().area(new double[]{0, 90, 0}, new double[]{0, 0, 90}, 2).doubleValue();
        assertEquals(Math.PI / 2 * R * R, eighth, eighth * 1e-9);
        assertEquals(Math.PI / 2, new Sphere(1).area(new double[]{0, 0, 90}, new double[]{0, 90, 0}, 6).doubleValue(), 1e-6);
        // a 1 degree square at the equator is about 111.3 km on each side
        double square = Sphere.earth().area(new double[]{0, 1, 1, 0}, new double[]{0, 0, 1, 1}, 0).doubleValue();
        assertEquals(111321.4 * 111321.4, square, square * 1e-3);

        assertEquals(R * Math.PI / 180, Sphere.earth().distance(116, 39, 116, 40, 3).doubleValue(), 1e-3);
        assertEquals(R * Math.PI / 2, Sphere.earth().distance(0, 0, 90, 0, 3).doubleValue(), 1e-3);
        assertEquals("111321.4", Sphere.earth().distance(0, 0, 0, 1, 1).toPlainString());
        // off the meridians and the equator: great-circle distances
        assertEquals(55660, Sphere.earth().distance(0, 60, 1, 60, 0).doubleValue(), 5);
        assertEquals(1068524, Sphere.earth().distance(116.4074, 39.9042, 121.4737, 31.2304, 0).doubleValue(), 100);
        assertEquals(0, Sphere.earth().distance(116, 12, 116, 12, 3).doubleValue());
    }

    @Test
    void rectangleAndChina() {
        Sphere.Rectangle r = Sphere.earth().rectangle(10, 0, R * Math.PI / 180);
        assertEquals(9, r.getMinX(), 1e-3);
        assertEquals(11, r.getMaxX(), 1e-3);
        assertEquals(-1, r.getMinY(), 1e-3);
        assertEquals(1, r.getMaxY(), 1e-3);
        // at 60 degrees a parallel is half as long, so the same distance spans twice the longitude
        Sphere.Rectangle north = Sphere.earth().rectangle(10, 60, R * Math.PI / 180);
        assertEquals(2, north.getMaxX() - 10, 1e-2);
        assertEquals(-90, Sphere.earth().rectangle(0, -89.5, R * Math.PI / 180).getMinY());
        assertEquals(90, Sphere.earth().rectangle(10, 89, 500_000).getMaxY());
        // across -180 the western edge wraps to the east, across 180 the eastern edge to the west
        Sphere.Rectangle west = Sphere.earth().rectangle(-170, 0, 3_000_000);
        assertEquals(163.05, west.getMinX(), 1e-2);
        assertEquals(-143.05, west.getMaxX(), 1e-2);
        assertEquals(-163.05, Sphere.earth().rectangle(170, 0, 3_000_000).getMaxX(), 1e-2);

        assertFalse(Sphere.outOfChina(116.4, 39.9));
        assertTrue(Sphere.outOfChina(2.35, 48.85));
    }

    @Test
    void polygons() {
        Polygon square = new Polygon(new double[]{0, 10, 10, 0}, new double[]{0, 0, 10, 10});
        assertTrue(square.contains(5, 5));
        assertFalse(square.contains(11, 5));
        assertTrue(square.degreeSum() > 2 * Math.PI && square.degreeSum() < 2 * Math.PI + 0.1);
        // the same square walked the other way has the same angle sum
        assertEquals(square.degreeSum(), new Polygon(new double[]{0, 0, 10, 10}, new double[]{0, 10, 10, 0}).degreeSum(), 1e-9);
        assertThrows(IllegalArgumentException.class, () -> new Polygon(new double[]{0, 1}, new double[]{0, 1}));
        assertThrows(IllegalArgumentException.class, () -> new Polygon(new double[]{0, 1, 2}, new double[]{0, 1}));
    }
}
