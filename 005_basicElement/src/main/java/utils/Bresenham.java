/*
 * Integer rasterization helpers. line walks the major axis one unit per step and uses an integer
 * error accumulator to decide when the minor axis moves, listing both endpoints. ellipse runs the
 * midpoint ellipse algorithm one quadrant at a time through two private builders. The builders
 * share the result list and the last kept point, and each drops candidates too close to that
 * point, so the output is thinned to a target spacing. ellipse calls them in an order where each
 * quadrant starts where the previous one ended.
 */
package utils;

import basicElement.roi.PointInt;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Bresenham {

    public static List<PointInt> line(int x1, int y1, int x2, int y2) {
        LinkedList<PointInt> points = new LinkedList<PointInt>();

        int d = 0;

        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);

        int dx2 = 2 * dx; // slope scaling factors to
        int dy2 = 2 * dy; // avoid floating point

        int ix = x1 < x2 ? 1 : -1; // increment direction
        int iy = y1 < y2 ? 1 : -1;

        int x = x1;
        int y = y1;

        // Branching on the larger span makes every step advance that axis by exactly one, so no
        // gaps appear; e.g. (0,0) to (4,2) gives (0,0),(1,0),(2,1),(3,1),(4,2).
        if (dx >= dy) {
            while (true) {
                points.add(new PointInt(x, y));

                // The check comes before stepping so the endpoint is included; identical endpoints
                // yield a single point.
                if (x == x2)
                    break;

                x += ix;
                d += dy2;

                // d holds the minor-axis error scaled by twice the major span; crossing dx, half
                // that scale, means the error passed half a pixel, so the minor coordinate steps
                // and 2*dx is removed.
                if (d > dx) {
                    y += iy;
                    d -= dx2;
                }
            }
        } else {
            while (true) {
                points.add(new PointInt(x, y));

                if (y == y2)
                    break;

                y += iy;
                d += dx2;

                if (d > dy) {
                    x += ix;
                    d -= dy2;
                }
            }
        }

        return points;
    }
    
    // midpoint ellipse, keeping only points at least minDist apart
    public static List<PointInt> ellipse(int xc, int yc, int rx, int ry, int minDist) {
    	List<PointInt> res = new ArrayList<PointInt>();
    	PointInt lastPoint = null;

    	// Perimeter estimate; e.g. rx=ry=10 and minDist=5 give 20π≈62.8, nbPoint 11 and
    	// realMinDist≈5.71, so the spacing is stretched to spread points evenly. If
    	// perimeter/minDist is below 2, nbPoint is 0 and the spacing becomes infinite, keeping
    	// only the first point.
    	double perimeter = Math.PI * Math.sqrt(2*(rx*rx + ry*ry));
    	int nbPoint = (int)(perimeter / minDist) - 1;
    	final double realMinDist = perimeter / nbPoint;
    	final double minDistSquare = realMinDist * realMinDist;


    	// Quadrants are traced top to right, right to bottom, bottom to left, left to top, each
    	// starting at the pixel where the previous one ended, so lastPoint continues across the
    	// four calls.
    	lastPoint = buildSWandNE(xc, yc, rx, ry, res, lastPoint, minDistSquare, 1, -1);
    	lastPoint = buildSEandNW(xc, yc, rx, ry, res, lastPoint, minDistSquare, 1, 1);
    	lastPoint = buildSWandNE(xc, yc, rx, ry, res, lastPoint, minDistSquare, -1, 1);
    	buildSEandNW(xc, yc, rx, ry, res, lastPoint, minDistSquare, -1, -1);
    	return res;
    }
    
	private static PointInt buildSEandNW(int xc, int yc, int rx, int ry, List<PointInt> res, PointInt lastPoint,
			final double minDistSquare, int xMult, int yMult) {
		int x, y, p;
    	x = rx;
    	y = 0;

    	//region 1
    	p = (rx * rx - ry*ry*rx + ry*ry/4);
    	// Region 1 starts at (rx,0) and steps y each iteration while the curve is steeper than 45
    	// degrees; p's sign decides whether x also moves in.
    	while (2*x*ry*ry > 2*y*rx*rx) {
    		PointInt curPoint = new PointInt(xc + xMult*x, yc + yMult*y);
    		// With lastPoint null the first point of the ellipse is kept; a shared joint pixel
    		// repeated by the next quadrant has distance 0 and is dropped.
    		if(lastPoint == null || curPoint.squareDist(lastPoint) > minDistSquare) {
    			lastPoint = curPoint;
    			res.add(curPoint);
    		}

    		if (p < 0) {
    			y = y + 1;
    			p = p + 2*rx*rx*y + rx*rx;
    		} else {
    			y = y + 1;
    			x = x - 1;
    			p = p + 2*rx*rx*y + rx*rx - 2*ry*ry*x;
    		}
    	}

    	//region 2
    	p = (int)((y+0.5)*(y+0.5)*rx*rx+(x-1)*(x-1)*ry*ry-ry*ry*rx*rx);
    	// Region 2 steps x down to 0 inclusive, with p reseeded from the midpoint after the point
    	// where region 1 stopped.
    	while (x >= 0) {
    		PointInt curPoint = new PointInt(xc + xMult*x, yc + yMult*y);
    		if(lastPoint == null || curPoint.squareDist(lastPoint) > minDistSquare) {
    			lastPoint = curPoint;
    			res.add(curPoint);
    		}

    		if (p > 0) {
    			x = x - 1;
    			p = p - 2*ry*ry*x + ry*ry;
    		} else {
    			x = x - 1;
    			y = y + 1;
    			p = p + 2*rx*rx*y - 2*ry*ry*x - ry*ry;
    		}
    	}
		return lastPoint;
	}
	
	private static PointInt buildSWandNE(int xc, int yc, int rx, int ry, List<PointInt> res, PointInt lastPoint,
			final double minDistSquare, int xMult, int yMult) {
		int x, y, p;
    	x = 0;
    	y= ry;

    	//region 1
    	p = (ry*ry - rx*rx*ry +rx*rx/4);
    	// Mirror of the other builder with the axes swapped: start at (0,ry), step x while the
    	// slope is shallow, then step y down to 0 inclusive in region 2.
    	while (2*x*ry*ry < 2*y*rx*rx) {
    		PointInt curPoint = new PointInt(xc + xMult*x, yc + yMult*y);
    		if(lastPoint == null || curPoint.squareDist(lastPoint) > minDistSquare) {
    			lastPoint = curPoint;
    			res.add(curPoint);
    		}

    		if (p < 0) {
    			x = x + 1;
    			p = p + 2*ry*ry*x + ry*ry;
    		} else {
    			x = x + 1;
    			y = y - 1;
    			p = p + 2*ry*ry*x + ry*ry - 2*rx*rx*y;
    		}
    	}

    	//region 2
    	p = (int)((x+0.5)*(x+0.5)*ry*ry+(y-1)*(y-1)*rx*rx-rx*rx*ry*ry);
    	while (y >= 0) {
    		PointInt curPoint = new PointInt(xc + xMult*x, yc + yMult*y);
    		if(lastPoint == null || curPoint.squareDist(lastPoint) > minDistSquare) {
    			lastPoint = curPoint;
    			res.add(curPoint);
    		}

    		if (p > 0) {
    			y = y - 1;
    			p = p - 2*rx*rx*y + rx*rx;
    		} else {
    			y = y - 1;
    			x = x + 1;
    			p = p + 2*ry*ry*x - 2*rx*rx*y - rx*rx;
    		}
    	}
		return lastPoint;
	}
}
