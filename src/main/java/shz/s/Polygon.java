/*
 * Holds a closed ring of at least three lon/lat points given in degrees. degreeSum measures the
 * corner angles on the unit sphere and returns their total, and Sphere.area turns that total into
 * an area. getPath and contains treat the same numbers as plain x/y and test points against a
 * flat, non-zero-winding path.
 */
package shz.s;

import java.awt.geom.GeneralPath;

/**
 * 多边形
 */
public class Polygon {

    private final double[] xs;
    private final double[] ys;
    private final int n;
    /**
     * Built on first use by getPath and kept afterwards.
     */
    private GeneralPath path;

    /**
     * Stores the arrays by reference, and changes made to them later do not reach a path that is
     * already cached.
     */
    public Polygon(double[] xs, double[] ys) {
        n = xs.length;
        if(n != ys.length) throw new IllegalArgumentException(String.format("多边形点位数不等x:%d,y:%d", xs.length, ys.length));
        if(n < 3) throw new IllegalArgumentException("多边形点位数小于3");
        this.xs = xs;
        this.ys = ys;
    }

    /**
     * @return 球面角和
     */
    public final double degreeSum() {
        // Corners are split by turning direction: sum1 and count1 hold one sense, sum2 and count2
        // the other.
        double degreeSum1 = 0.0d, degreeSum2 = 0.0d;
        int count1 = 0, count2 = 0;
        int i = 0;
        int max = n - 1;

        // Corner 0 uses the last point as its previous neighbour X.
        double x1 = xs[max] * Sphere.RADIAN;//X点
        double y1 = ys[max] * Sphere.RADIAN;//Y点
        double x2 = xs[i] * Sphere.RADIAN;//A点
        double y2 = ys[i] * Sphere.RADIAN;
        double x3 = xs[i + 1] * Sphere.RADIAN;//B点
        double y3 = ys[i + 1] * Sphere.RADIAN;
        double t, anl, bnl, cnl, degree;
        // Degrees times RADIAN give radians, and (cos lat·cos lon, cos lat·sin lon, sin lat) is
        // the point's unit vector.
        double a1 = Math.cos(y1) * Math.cos(x1);//Xx
        double b1 = Math.cos(y1) * Math.sin(x1);//Xy
        double c1 = Math.sin(y1);//Xz
        double a2 = Math.cos(y2) * Math.cos(x2);//Ax
        double b2 = Math.cos(y2) * Math.sin(x2);//Ay
        double c2 = Math.sin(y2);//Az
        double a3 = Math.cos(y3) * Math.cos(x3);//Bx
        double b3 = Math.cos(y3) * Math.sin(x3);//By
        double c3 = Math.sin(y3);//Bz
        double at1, bt1, ct1, at3, bt3, ct3, coe1, coe3;

        // v is |A|². Scaling X by v/(A·X) gives it a component along A equal to A, so subtracting
        // A leaves a vector in the plane tangent at A; B is treated the same way.
        double v = a2 * a2 + b2 * b2 + c2 * c2;
        coe1 = v / (a2 * a1 + b2 * b1 + c2 * c1);
        at1 = coe1 * a1 - a2;//(XX┴A)X
        bt1 = coe1 * b1 - b2;//(XY┴A)Y
        ct1 = coe1 * c1 - c2;//(XZ┴A)Z

        coe3 = v / (a2 * a3 + b2 * b3 + c2 * c3);
        at3 = coe3 * a3 - a2;//(BX┴A)X
        bt3 = coe3 * b3 - b2;//(BY┴A)Y
        ct3 = coe3 * c3 - c2;//(BZ┴A)Z

        // This is the cross product of the two tangent vectors, so it lies parallel to A.
        anl = bt3 * ct1 - ct3 * bt1;
        bnl = ct3 * at1 - at3 * ct1;
        cnl = at3 * bt1 - bt3 * at1;

        // The cosine of the angle between the tangent vectors. acos gives the corner in [0, π] and
        // does not say which side it opens to.
        t = (at3 * at1 + bt3 * bt1 + ct3 * ct1) / (Math.sqrt(at3 * at3 + bt3 * bt3 + ct3 * ct3) * Math.sqrt(at1 * at1 + bt1 * bt1 + ct1 * ct1));
        degree = Math.acos(t);

        // The sign of the normal's ratio to A's first non-zero component shows whether the turn is
        // with or against A. That sign picks the group.
        if((a2 != 0.0d ? anl / a2 : (b2 != 0.0d ? bnl / b2 : cnl / c2)) > 0.0d) {//AnlXx、AnlXy、AnlXz一致
            degreeSum1 += degree;
            count1++;
        } else {
            degreeSum2 += degree;
            count2++;
        }

        i++;

        // Handles the middle corners 1 to n-2. On exit i equals max.
        for(; i < max; i++) {
            x1 = xs[i - 1] * Sphere.RADIAN;//X点
            y1 = ys[i - 1] * Sphere.RADIAN;//Y点
            x2 = xs[i] * Sphere.RADIAN;//A点
            y2 = ys[i] * Sphere.RADIAN;
            x3 = xs[i + 1] * Sphere.RADIAN;//B点
            y3 = ys[i + 1] * Sphere.RADIAN;
            a1 = Math.cos(y1) * Math.cos(x1);//Xx
            b1 = Math.cos(y1) * Math.sin(x1);//Xy
            c1 = Math.sin(y1);//Xz
            a2 = Math.cos(y2) * Math.cos(x2);//Ax
            b2 = Math.cos(y2) * Math.sin(x2);//Ay
            c2 = Math.sin(y2);//Az
            a3 = Math.cos(y3) * Math.cos(x3);//Bx
            b3 = Math.cos(y3) * Math.sin(x3);//By
            c3 = Math.sin(y3);//Bz

            v = a2 * a2 + b2 * b2 + c2 * c2;
            coe1 = v / (a2 * a1 + b2 * b1 + c2 * c1);
            at1 = coe1 * a1 - a2;//(XX┴A)X
            bt1 = coe1 * b1 - b2;//(XY┴A)Y
            ct1 = coe1 * c1 - c2;//(XZ┴A)Z

            coe3 = v / (a2 * a3 + b2 * b3 + c2 * c3);
            at3 = coe3 * a3 - a2;//(BX┴A)X
            bt3 = coe3 * b3 - b2;//(BY┴A)Y
            ct3 = coe3 * c3 - c2;//(BZ┴A)Z

            anl = bt3 * ct1 - ct3 * bt1;
            bnl = ct3 * at1 - at3 * ct1;
            cnl = at3 * bt1 - bt3 * at1;

            t = (at3 * at1 + bt3 * bt1 + ct3 * ct1) / (Math.sqrt(at3 * at3 + bt3 * bt3 + ct3 * ct3) * Math.sqrt(at1 * at1 + bt1 * bt1 + ct1 * ct1));
            degree = Math.acos(t);
            if((a2 != 0.0d ? anl / a2 : (b2 != 0.0d ? bnl / b2 : cnl / c2)) > 0.0d) {//AnlXx、AnlXy、AnlXz一致
                degreeSum1 += degree;
                count1++;
            } else {
                degreeSum2 += degree;
                count2++;
            }
        }

        // Last corner: B wraps around to point 0.
        x1 = xs[i - 1] * Sphere.RADIAN;//X点
        y1 = ys[i - 1] * Sphere.RADIAN;//Y点
        x2 = xs[i] * Sphere.RADIAN;//A点
        y2 = ys[i] * Sphere.RADIAN;
        x3 = xs[0] * Sphere.RADIAN;//B点
        y3 = ys[0] * Sphere.RADIAN;
        a1 = Math.cos(y1) * Math.cos(x1);//Xx
        b1 = Math.cos(y1) * Math.sin(x1);//Xy
        c1 = Math.sin(y1);//Xz
        a2 = Math.cos(y2) * Math.cos(x2);//Ax
        b2 = Math.cos(y2) * Math.sin(x2);//Ay
        c2 = Math.sin(y2);//Az
        a3 = Math.cos(y3) * Math.cos(x3);//Bx
        b3 = Math.cos(y3) * Math.sin(x3);//By
        c3 = Math.sin(y3);//Bz

        v = a2 * a2 + b2 * b2 + c2 * c2;
        coe1 = v / (a2 * a1 + b2 * b1 + c2 * c1);
        at1 = coe1 * a1 - a2;//(XX┴A)X
        bt1 = coe1 * b1 - b2;//(XY┴A)Y
        ct1 = coe1 * c1 - c2;//(XZ┴A)Z

        coe3 = v / (a2 * a3 + b2 * b3 + c2 * c3);
        at3 = coe3 * a3 - a2;//(BX┴A)X
        bt3 = coe3 * b3 - b2;//(BY┴A)Y
        ct3 = coe3 * c3 - c2;//(BZ┴A)Z

        anl = bt3 * ct1 - ct3 * bt1;
        bnl = ct3 * at1 - at3 * ct1;
        cnl = at3 * bt1 - bt3 * at1;

        t = (at3 * at1 + bt3 * bt1 + ct3 * ct1) / (Math.sqrt(at3 * at3 + bt3 * bt3 + ct3 * ct3) * Math.sqrt(at1 * at1 + bt1 * bt1 + ct1 * ct1));
        degree = Math.acos(t);
        if((a2 != 0.0d ? anl / a2 : (b2 != 0.0d ? bnl / b2 : cnl / c2)) > 0.0d) {//AnlXx、AnlXy、AnlXz一致
            degreeSum1 += degree;
            count1++;
        } else {
            degreeSum2 += degree;
            count2++;
        }

        // Each candidate keeps one group's angles as they are and takes the other group's as 2π
        // minus the angle. For an octant triangle with three right angles all in group 1, tempSum1
        // = 3π/2, which is below 3π, so it is returned.
        double tempSum1 = degreeSum1 + (Math.PI * 2.0d * count2 - degreeSum2);
        double tempSum2 = Math.PI * 2.0d * count1 - degreeSum1 + degreeSum2;

        // The two candidates add up to 2nπ, and a polygon smaller than a hemisphere has an angle
        // sum below nπ, so a candidate is accepted only below nπ; for n = 4 the limit is 4π.
        if(degreeSum1 > degreeSum2)
            return tempSum1 < xs.length * Math.PI ? tempSum1 : tempSum2;
        else
            return tempSum2 < xs.length * Math.PI ? tempSum2 : tempSum1;
    }

    /**
     * Uses lon/lat as flat coordinates. lineTo back to point 0 followed by closePath closes the
     * ring.
     */
    public final GeneralPath getPath() {
        if(this.path != null) return this.path;
        final GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO, n);
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < n; i++)
            path.lineTo(xs[i], ys[i]);
        path.lineTo(xs[0], ys[0]);
        path.closePath();
        this.path = path;
        return path;
    }

    /**
     * The test is planar, on raw degrees, through the cached path.
     */
    public final boolean contains(double x, double y) {
        return getPath().contains(x, y);
    }

}
