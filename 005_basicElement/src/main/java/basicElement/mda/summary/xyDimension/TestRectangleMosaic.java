/*
 * Interactive JavaFX check of mosaic tiling over a rotated rectangle. start marks two opposite
 * corners, finds the other two by intersecting perpendicular lines through them at angle theta,
 * and outlines the rectangle. generation2 then lays a grid of camera-sized steps in the frame
 * returned by MosaicCalibration.convertInv, maps each grid point back with convert and plots it in
 * green. All drawing goes to the one canvas field, so the canvas must exist before any display or
 * drawRect call.
 */
package basicElement.mda.summary.xyDimension;

import basicElement.device.calibration.stage.MosaicCalibration;

import com.galrolia.utils.math.PointDouble;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.stage.Stage;

public class TestRectangleMosaic extends Application
{
	int pointSize = 4;
	/**
	 * Rotation of the rectangle sides, 60 degrees; it feeds both the direction vectors and the
	 * calibration.
	 */
	double theta = Math.PI/3;
	/**
	 * p1 and p2 are opposite corners of the rectangle, in canvas pixels.
	 */
	PointDouble p1 = new PointDouble(200, 200);
	PointDouble p2 = new PointDouble(600, 600);
	/**
	 * Camera field of view, used as the grid pitch along each axis.
	 */
	double cameraWidth = 75;
	double cameraHeight = 50;
	private Canvas canvas;
	
	@Override
	public void start(Stage stage) throws Exception 
	{
		MosaicCalibration calib = new MosaicCalibration(theta, false, 1);
		StackPane root = new StackPane();
		// Created before the display and drawRect calls below, which draw straight onto it.
		canvas = new Canvas(800, 800);
		
		display(Color.BLACK, p1);
		display(Color.BLACK, p2);
		// dir1 and dir2 are unit vectors at right angles (their dot product is zero), so the lines
		// through p1 and p2 meet at the two missing corners.
		PointDouble dir1 = new PointDouble(Math.cos(theta), Math.sin(theta));
		PointDouble dir2 = new PointDouble(-Math.sin(theta), Math.cos(theta));
		// With theta of 60 degrees, intersect1 comes out near (473.2, 673.2), which lies both on
		// the dir1 line from p1 and on the dir2 line from p2.
		PointDouble intersect1 = intersect(p1, dir1, p2, dir2);
		PointDouble intersect2 = intersect(p1, dir2, p2, dir1);
		// Corners are passed alternately so each polygon edge is a rectangle side, not a diagonal.
		drawRect(Color.BLACK, p1, intersect1, p2, intersect2);
		generation2(calib);
		root.getChildren().add(canvas);
		stage.setScene(new Scene(root));
		stage.show();
	}
	
	private void generation2(MosaicCalibration calib)
	{
		PointDouble origin = p2;
		// The far corner p1 is expressed relative to p2 in the calibration's frame, where the grid
		// is laid out.
		PointDouble opposite = calib.convertInv(p2, p1);
		// Ratio 1 keeps the grid pitch equal to the camera size.
		double ratio = 1;
		double orthoCameraWidth = cameraWidth * ratio;
		double orthoCameraHeight = cameraHeight * ratio;
		// Sorting the corners into min and max lets the loops step upward whichever corner holds
		// the larger value.
		double xMin = Math.min(origin.getX(), opposite.getX());
		double yMin = Math.min(origin.getY(), opposite.getY());
		double xMax = Math.max(origin.getX(), opposite.getX());
		double yMax = Math.max(origin.getY(), opposite.getY());
		
		List<PointDouble> points = new ArrayList<PointDouble>();
		// For a positive width the first clause holds on every pass, so columns run from xMin
		// until the first value at or past xMax plus one width; a span of 0 to 200 with width 75
		// gives 0, 75, 150 and 225.
		for (double curX = xMin; curX > xMin - orthoCameraWidth && curX < xMax + orthoCameraWidth; curX+=orthoCameraWidth)
		{
			for (double curY = yMin; curY > yMin - orthoCameraHeight && curY < yMax + orthoCameraHeight; curY+=orthoCameraHeight)
			{
				points.add(calib.convert(origin, new PointDouble(curX, curY)));
			}
		}
		// The background thread only queues work; each Platform.runLater draw runs on the JavaFX
		// application thread, which is the thread the canvas must be touched from.
		new Thread(() -> 
		{
			for (PointDouble p : points)
			{
				Platform.runLater(() -> display(Color.GREEN, p));
			}
		}).start();
	}
	
	void generation1(MosaicCalibration calib)
	{
		PointDouble dir1 = new PointDouble(Math.cos(theta), Math.sin(theta));
		PointDouble dir2 = new PointDouble(-Math.sin(theta), Math.cos(theta));
		PointDouble intersect1 = intersect(p1, dir1, p2, dir2);
		PointDouble intersect2 = intersect(p1, dir2, p2, dir1);
		// Axis extents of the rotated rectangle, measured from p1 as the larger offset to the two
		// computed corners.
		double orthoWidth = Math.max(Math.abs(p1.getX() - intersect1.getX()), Math.abs(p1.getX() - intersect2.getX()));
		double orthoHeight = Math.max(Math.abs(p1.getY() - intersect1.getY()), Math.abs(p1.getY() - intersect2.getY()));
		// Steps are shrunk by cos(theta), which halves the camera size at 60 degrees.
		double orthoCameraWidth = cameraWidth * Math.cos(theta);
		double orthoCameraHeight = cameraHeight * Math.cos(theta);
		// The grid starts at the corner picked by findOrigin and is drawn directly on the calling
		// thread; the origin is marked red last so it sits on top.
		PointDouble origin = findOrigin(p1, intersect1, p2, intersect2);
		List<PointDouble> points = new ArrayList<PointDouble>();
		for (double curX = origin.getX(); curX < origin.getX() + orthoWidth + orthoCameraWidth; curX+=orthoCameraWidth)
		{
			for (double curY = origin.getY(); curY < origin.getY() + orthoHeight + orthoCameraHeight; curY+=orthoCameraHeight)
			{
				points.add(calib.convert(origin, new PointDouble(curX, curY)));
			}
		}
		for (PointDouble p : points)
		{
			display(Color.GREEN, p);
		}
		display(Color.RED, origin);
	}
	
	/**
	 * Picks the point whose direction from the points' mean lies closest to -3π/4, which is the
	 * upper-left corner on a canvas whose y axis grows downward. The angle gap is a plain absolute
	 * difference without wrap-around, a tie keeps the earlier point, and an empty argument list
	 * returns null.
	 */
	public PointDouble findOrigin(PointDouble... points)
	{
		double originAngle = -3 * Math.PI / 4;
		double xCenter = 0;
		double yCenter = 0;
		for (PointDouble p : points)
		{
			xCenter += p.getX();
			yCenter += p.getY();
		}
		xCenter /= points.length;
		yCenter /= points.length;
		double minDist = 0;
		PointDouble res = null;
		for (PointDouble p : points)
		{
			double dist = Math.abs(originAngle - Math.atan2(p.y - yCenter, p.x - xCenter));
			if ((res == null)||(minDist > dist))
			{
				res = p;
				minDist = dist;
			}
		}
		return res;
	}
	
	/**
	 * Splits the points into the parallel coordinate arrays that strokePolygon needs;
	 * strokePolygon closes the outline back to the first point.
	 */
	private void drawRect(Paint paint, PointDouble... points)
	{
		double[] xs = new double[points.length];
		double[] ys = new double[points.length];
		int index = 0;
		for (PointDouble p : points)
		{
			xs[index] = p.x;
			ys[index] = p.y;
			index++;
		}
		canvas.getGraphicsContext2D().setStroke(paint);
		canvas.getGraphicsContext2D().strokePolygon(xs, ys, points.length);
	}
	
	/**
	 * Solves p1 + t1·u1 = p2 + t2·u2. Equal directions return p1 when the points match and null
	 * otherwise. When u1 has a nonzero x part, t1 is eliminated through the x equation and t2 is
	 * found from the y equation; otherwise the roles swap and u2's x part becomes the divisor.
	 */
	public PointDouble intersect(PointDouble p1, PointDouble u1, PointDouble p2, PointDouble u2)
    {
        if (u2.equals(u1))
        {
            if (!p2.equals(p1))
            {
                return null;
            }
            return p1;
        }
        double a1 = u1.getX();
        double b1 = u1.getY();
        double x1 = p1.getX();
        double y1 = p1.getY();

        double a2 = u2.getX();
        double b2 = u2.getY();
        double x2 = p2.getX();
        double y2 = p2.getY();

        if (a1 != 0)
        {
            double tmp = (b1 * a2 / a1) - b2;
            double t2 = ((y2 - y1) - (b1 * (x2 - x1) / a1)) / tmp;
            return new PointDouble(x2 + t2 * a2, y2 + t2 * b2);
        }
        double tmp = (b2 * a1 / a2) - b1;
        double t1 = ((y1 - y2) - (b2 * (x1 - x2) / a2)) / tmp;

        return new PointDouble(x1 + t1 * a1, y1 + t1 * b1);
    }
	
	/**
	 * Centres a pointSize square on the point; pointSize/2 is integer division, so a size of 4
	 * gives an offset of 2.
	 */
	private void display(Paint paint, PointDouble point)
	{
		canvas.getGraphicsContext2D().setFill(paint);
		canvas.getGraphicsContext2D().fillRect(point.getX() - pointSize/2, point.getY() - pointSize/2, pointSize, pointSize);
	}
	
	public static void main(String[] args) 
	{
		launch(args);
		
	}
	

	
}
