package basicElement.roi;

import basicElement.io.OMEMetadata;

import com.galrolia.utils.math.PointDouble;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.ReadOnlyDoubleProperty;

import loci.formats.meta.IMetadata;

import org.json.JSONException;
import org.json.JSONObject;

import utils.RectangleInt;

import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;
import view.roiPane.roi.Roi;
import view.roiPane.roi.RoiRectangle;

/**
 * Axis-aligned rectangle ROI stored as doubles; pixel-based views (points, iterator, bounds
 * rectangle, validity) truncate each field to int separately.
 */
public class RoiDataRectangle extends RoiDataCommon {

	private double x;
	private double y;
	private double width;
	private double height;
	
	@Override
	protected RectangleInt getRectangleImpl() {
		return new RectangleInt( (int) x , (int) y, (int) width, (int) height);
	}
	@Override
	protected boolean isValidImpl() {
		// Width and height are truncated before the check, so a 0.9 wide rectangle is invalid even
		// though its double width is positive.
		return  (int) height > 0 && (int) width > 0;
	}
	
	public double getX() {
		return x;
	}
	public double getY() {
		return y;
	}
	public double getWidth() {
		return width;
	}
	public double getHeight() {
		return height;
	}
	

	/**
	 * This method list all the point present in this ROI
	 * @return an array with all the roi point.
	 */
	@Override
	protected PointInt[] getPointsImpl() {
		final int yMin = (int) y;
		// The end is derived from the already truncated start, so x=1.7, width=2.6 gives columns
		// 1..3 (3 = (int)(1+2.6)), not up to (int)4.3.
		final int yMax = (int) (yMin + height);
		final int xMin = (int) x;
		final int xMax = (int) (xMin + width);
		int index = 0;
		// Array size matches the loop bounds exactly; the index advances once per inner step,
		// filling rows top to bottom.
		PointInt[] res = new PointInt[( xMax - xMin) * (yMax - yMin)];
		for(int curY = yMin; curY < yMax; curY++) {
			for(int curX = xMin; curX < xMax; curX++, index++) {
				res[index] = new PointInt(curX, curY);
			}
		}
		return res;
	}
	
	/**
	 * This method list all the edge point in this roi. Usualy only the point in the corner.
	 * @return a list with the point in the corner.
	 */
	@Override
	protected List<PointDouble> getVerticesImpl(){
		final double yMin = y;
		// Minus one makes the corners inclusive pixel positions: x=10, width=5 gives corners at 10
		// and 14.
		final double yMax = yMin + height - 1;
		final double xMin = x;
		final double xMax = xMin + width - 1;
		return List.of(new PointDouble(xMin, yMin), new PointDouble(xMax, yMin), new PointDouble(xMax, yMax), new PointDouble(xMin, yMax));
	}



	/**
	 * Generate specific point for FRAP application. 
	 * If the rectangle is filled with a distance between point equals to minDist
	 * Else the point are regularly distanced on the edge of the rectangle with the maximum distance between them equals to minDist
	 * the List is a set of line. If the ROI is filled, all the point in each line will have the same y.
	 * All point in a line will be ordered by their x. However orientation will be inversed every two lines
	 * @param minDist the distance between two points
	 * @return the points, grouped by line
	 */
	@Override
	protected List<List<PointInt>> getFrapPointsImpl(int minDist) {
		List<List<PointInt>> points = new LinkedList<>();
		int yMin = (int) y;
		int yMax = (int) (yMin + height - 1); // cause there is an y point at 0
		int xMin = (int) x;
		int xMax = (int) (xMin + width - 1); // cause there is an x point at 0
		if(isFilled()) {
			// Filled mode insets the grid by half the spacing on each side, so points are not
			// placed on the border itself.
			xMin = xMin+minDist/2;
			yMin = yMin+minDist/2;
			xMax = xMax-minDist/2; 
			yMax = yMax-minDist/2;
		}
		// Point count per axis: span 20 with minDist 5 gives 20/5+1 = 5 points.
		int nbPointX = (xMax-xMin+1)/minDist+1;
		int nbPointY = (yMax-yMin+1)/minDist+1;
		if(isFilled()) {
			for(int ny = 0; ny < nbPointY; ny++) {
				double curY;
				// A single point on an axis is centred instead of dividing by zero in the spacing
				// formula below.
				if(nbPointY==1)
					curY = (yMax+yMin)/2.0;
				else
					curY = (int) (yMin + ny*(height - minDist)/(nbPointY-1));
				List<PointInt> pointsLine = new ArrayList<>();
				points.add(pointsLine);
				// Odd rows are filled right to left so consecutive rows form a serpentine path.
				if(ny%2 == 0) { // the direction change at every new line
					for(int nx = 0; nx < nbPointX; nx++) {
						double curX;
						if(nbPointX==1)
							curX = (xMax+xMin)/2.0;
						else
							curX = (int) (xMin + nx*(width - minDist)/(nbPointX-1));
						pointsLine.add(new PointInt((int) curX, (int) curY));
					}
				}else {
					for(int nx = nbPointX-1; nx >= 0; nx--){
						double curX;
						if(nbPointX==1)
							curX = (xMax+xMin)/2.0;
						else
							curX = (int) (xMin + nx*(width - minDist)/(nbPointX-1));
						pointsLine.add(new PointInt((int) curX, (int) curY));
					}
				}
			}
		}else {
			points = generateEdge(x, y, width, height, minDist);
		}
		return points;
	}
	
	/**
	 * Returns four lists in North, East, South, West order; together they trace the border once
	 * clockwise without repeating corners.
	 */
	public static List<List<PointInt>> generateEdge(double x, double y, double width, double height, int minDist) {
		List<List<PointInt>> points = new ArrayList<>();
		int yMin = (int) y;
		int yMax = (int) (yMin + height - 1); // cause there is an y point at 0
		int xMin = (int) x;
		int xMax = (int) (xMin + width - 1); // cause there is an x point at 0
		// With minDist larger than the span, the count is 1; the north line then holds only the
		// north-west corner and the loops that divide by the count minus one do not run.
		int nbPointX = (xMax-xMin+1)/minDist+1;
		int nbPointY = (yMax-yMin+1)/minDist+1;
		// the edge of the rectangular is constructed in 4 line in this order : North, East, South, west
		// each line is constructed from the start of edge to the end point. The line will always go oppositely to nearby line to make "round trip"
		List<PointInt> northLine = new ArrayList<>();
		for(int nx = 0; nx < nbPointX; nx++) {	
			// Steps use the full width, so the last north point lands at xMin+width, one past
			// xMax.
			northLine.add(new PointInt(nbPointX == 1 ? xMin : (int) (xMin + nx*width/(nbPointX-1)), yMin));
		}
		List<PointInt> eastLine = new ArrayList<>();
		// Starts at 1 because the north-east corner already belongs to the north line.
		for(int ny = 1; ny < nbPointY; ny++) { // y increase
			eastLine.add(new PointInt(xMax, (int) (yMin + ny*height/(nbPointY-1))));
		}
		List<PointInt> southLine = new ArrayList<>();
		for(int nx = nbPointX-2; nx >= 0; nx--) { // do not duplicate last point which is in corner. 
			southLine.add(new PointInt((int) (xMin + nx*width/(nbPointX-1)), yMax));
		}
		List<PointInt> westLine = new ArrayList<>();
		// Stops at 1 so the north-west corner, already the first north point, is not repeated.
		for(int ny = nbPointY-2; ny >= 1; ny--) { // y decrease
			westLine.add(new PointInt(xMin, (int) (yMin + ny*height/(nbPointY-1))));
		}
		points.add(northLine);
		points.add(eastLine);
		points.add(southLine);
		points.add(westLine);
		return points;
	}
	
	
	
	
	

	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("x", x);
		json.put("y", y);
		json.put("width", width);
		json.put("height", height);
		return json;
	}
	
	@Override
	void update(JSONObject json) throws JSONException{
		super.update(json);
		// Missing keys or non-numeric values make getDouble throw, after super.update has already
		// run.
		x = json.getDouble("x");
		y = json.getDouble("y");
		width = json.getDouble("width");
		height = json.getDouble("height");
	}
	
	
	@Override
	protected Roi<?> createViewImpl(RoiPane roiPane, RoiContextMenu menu, ReadOnlyDoubleProperty fitWidthProperty,
			ReadOnlyDoubleProperty fitHeightProperty, String camera) {
		return new RoiRectangle(roiPane, menu, fitWidthProperty, fitHeightProperty, this, camera);
	}
	@Override
	protected void translateImpl(double x, double y) {
		super.translateImpl(x, y);
		this.x += x;
		this.y += y;
	}
	@Override
	protected void scaleImpl(double x, double y) {
		super.scaleImpl(x, y);
		// Scaling is about the origin, so position and size are both multiplied.
		this.x *= x;
		this.y *= y;
		this.width *= x;
		this.height *= y;
	}
	@Override
	protected void resizeImpl(double x, double y, double width, double height) {
		super.resizeImpl(x, y, width, height);
		set(x, y, width, height);
	}
	@Override
	public double getMinX() {
		return getX();
	}
	@Override
	public double getMinY() {
		return getY();
	}
	@Override
	public double getMaxX() {
		// Exclusive edge in double units, unlike the inclusive corners from getVerticesImpl.
		return x + width;
	}
	@Override
	public double getMaxY() {
		return y + height;
	}
	public void set(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// Observers are notified after all four fields change, so they never see a partial update.
		notifyObservers();
	}
	@Override
	public boolean deepEquals(Object obj) {
		if (this == obj)
			return true;
		if (!super.deepEquals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		RoiDataRectangle other = (RoiDataRectangle) obj;
		// Bit comparison treats NaN equal to NaN and 0.0 different from -0.0, unlike ==.
		if (Double.doubleToLongBits(height) != Double.doubleToLongBits(other.height))
			return false;
		if (Double.doubleToLongBits(width) != Double.doubleToLongBits(other.width))
			return false;
		if (Double.doubleToLongBits(x) != Double.doubleToLongBits(other.x))
			return false;
		if (Double.doubleToLongBits(y) != Double.doubleToLongBits(other.y))
			return false;
		return true;
	}
	@Override
	public Iterator<PointInt> iterator() {
		// Yields the same points in the same row-major order as getPointsImpl, without allocating
		// the whole array.
		return new Iterator<PointInt>() {
			int yMin = (int) y;
			int yMax = (int) (yMin + height);
			int xMin = (int) x;
			int xMax = (int) (xMin + width);
			// Starts one before xMin because next() increments before returning.
			int curX = xMin-1;
			int curY = yMin;
			@Override
			public boolean hasNext() {
				// More points remain while the current row has columns left, or the row is
				// complete and another row exists below.
				return (curX+1)<xMax || (curX+1) == xMax && (curY +1) < yMax;
			}

			@Override
			public PointInt next() {
				curX++;
				if(curX == xMax) {
					curX = xMin;
					curY++;
				}
				return new PointInt(curX, curY);
			}
			
		};
	}
	@Override
	public ij.gui.Roi[] getIJRoi() {
		return new ij.gui.Roi[] {new ij.gui.Roi(x, y, width, height)};
	}
	@Override
	public void addBioformatMetaDataSpecific(IMetadata metadata, int roiIndex, int shapeIndex) {
		metadata.setRectangleX(x,roiIndex, shapeIndex);
		metadata.setRectangleY(y,roiIndex, shapeIndex);
		metadata.setRectangleWidth(width,roiIndex, shapeIndex);
		metadata.setRectangleHeight(height,roiIndex, shapeIndex);
		metadata.setRectangleID(OMEMetadata.getRoiShapeName(roiIndex, shapeIndex), roiIndex, shapeIndex);
	}
	@Override
	public <T> T visitImpl(RoiDataVisitor<T> visitor) {
		return visitor.visitRectangle(this);
	}




}
