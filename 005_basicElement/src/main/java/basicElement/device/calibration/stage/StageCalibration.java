/*
 * Defines the two-way coordinate mapping of a stage calibration. Implementers supply only the
 * two-argument convert and convertInv; the default methods unpack points or apply the mapping
 * about a pivot.
 */
package basicElement.device.calibration.stage;

import com.galrolia.utils.math.PointDouble;

import java.io.Serializable;

public interface StageCalibration extends Serializable {

	/*
    DEFAULT METHOD
     */

    default PointDouble convert(PointDouble pivot, PointDouble p) {
        return convert(pivot.getX(), pivot.getY(), p.getX(), p.getY());
    }

    default PointDouble convert(PointDouble p) {
        return convert(p.getX(), p.getY());
    }

    /**
     * Moves the pivot to the origin, maps the offset, then moves it back. Example: pivot (10, 10),
     * point (11, 10) and a rotation by pi/2 give (10, 11).
     */
    default PointDouble convert(double xPivot, double yPivot, double x, double y) {
        PointDouble res = convert(x - xPivot, y - yPivot);
        res.x += xPivot;
        res.y += yPivot;
        return res;
    }

    /*
    ABSTRACT METHOD
     */

    public abstract PointDouble convert(double x, double y);


    /*
    DEFAULT METHOD
     */

    default PointDouble convertInv(PointDouble pivot, PointDouble p) {
        return convertInv(pivot.getX(), pivot.getY(), p.getX(), p.getY());
    }

    default PointDouble convertInv(PointDouble p) {
        return convertInv(p.getX(), p.getY());
    }

    /**
     * Same pivot handling as convert, using the inverse mapping.
     */
    default PointDouble convertInv(double xPivot, double yPivot, double x, double y) {
        PointDouble res = convertInv(x - xPivot, y - yPivot);
        res.x += xPivot;
        res.y += yPivot;
        return res;
    }

    /*
    ABSTRACT METHOD
     */

    public abstract PointDouble convertInv(double x, double y);
}
