/*
 * Finds the center of a circle through three edge points as the crossing of two perpendicular
 * bisectors, built with a small line class that also handles vertical lines.
 */
package basicElement.mda.stagePoint.HcsFlim;

import com.galrolia.utils.math.PointDouble;

import java.util.List;

public class WellCenterCircleAlgo implements AreaCenterFinderAlgo {
    @Override
    public PointDouble findCenter(List<PointDouble> points) {
        // Only the first three points are used, and any extra points are ignored.
        if(points == null || points.size() < getPointNumber())
        	return null;
        
        PointDouble point1 = points.get(0);
        PointDouble point2 = points.get(1);
        PointDouble point3 = points.get(2);

        // Example: (0, 1), (1, 0) and (0, -1) give the bisectors y = x and y = -x, which cross at
        // the center (0, 0). Collinear points give parallel bisectors and a null result.
        Line med1 = getMediatrice(point1, point2);
        Line med2 = getMediatrice(point2, point3);
        return med1.intersection(med2);
    }

    private static Line getMediatrice(PointDouble p1, PointDouble p2) {
        double middleX = (p1.getX() + p2.getX()) / 2;
        double middleY = (p1.getY() + p2.getY()) / 2;
        double a, b;
        // A vertical segment has a horizontal bisector, with a = 0 and b the middle y; a
        // horizontal segment has a vertical bisector, stored with an infinite a and b = -middle x.
        // Checking these cases first keeps the general branch from dividing by a zero y
        // difference.
        if (p1.getX() == p2.getX()) {
            a = 0;
            b = middleY;
        } else if (p1.getY() == p2.getY()) {
            a = Double.POSITIVE_INFINITY;
            b = -middleX;
 
        } else {
            double tmp = (p2.getX() - p1.getX()) / (p2.getY() - p1.getY());
            a = -tmp;
            b = (middleX * tmp) + middleY;
        }

        return new Line(a, b);
    }

    /**
     * Class to represent a line (either vertical or not) as ax+b=y except when
     * the line is vertical: a is infinite and the line is at x = -b
     *
     */
    private static class Line {
        double a;
        double b;

        public Line(double a, double b) {
            this.a = a;
            this.b = b;
        }

        public boolean isVertical() {
            return Double.isInfinite(a);
        }

        public PointDouble intersection(Line line) {
            // Equal slopes, including two infinite ones, mean parallel or identical lines, so
            // there is no single crossing and null is returned.
            if ((this.isVertical() && line.isVertical()) ||
                a == line.a) {
                return null;
            }
            if (isVertical()) {
                return intersectionVertical(this, line);
            } else if (line.isVertical()) {
                return intersectionVertical(line, this);
            }

            double x = (line.b - this.b) / (this.a - line.a);
            double y = this.a * x + this.b;
            return new PointDouble(x, y);
        }

        public static PointDouble intersectionVertical(Line verticalLine, Line nonVerticalLin) {

            return new PointDouble(-verticalLine.b, (-(nonVerticalLin.a) * verticalLine.b) + nonVerticalLin.b);
        }
    }

	@Override
	public int getPointNumber() {
		return POINT_NUMBER;
	}
	
	private static final int POINT_NUMBER = 3;
	
	public static final String CIRCLE_DESCRIPTION = "Select 3 points on the edge of the well";

	@Override
	public String getDescription() {
		return CIRCLE_DESCRIPTION;
	}
}
