/*
 * Models a polygon or polyline region as an ordered list of real-valued vertices, plus a cached
 * bounding box and a pixel mask that is built only when needed. Each change to the vertices
 * (addRealPoint, update, translate, scale, resize) keeps the min and max bounds in step and sets
 * the mask to null, so getMask rebuilds it with PolygonFiller on next use. The pathClosed and
 * filled flags decide whether the shape counts as an area or a path, both for cropping and for
 * Bio-Formats export as Polygon or Polyline. getFrapPointsImpl either scans the mask in
 * alternating rows spaced by minDist or walks the outline with Bresenham segments.
 */
package basicElement.roi;

import basicElement.io.OMEMetadata;

import com.galrolia.utils.math.PointDouble;

import ij.gui.PolygonRoi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.ReadOnlyDoubleProperty;

import loci.formats.meta.IMetadata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Bresenham;
import utils.RectangleInt;

import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;
import view.roiPane.roi.Roi;
import view.roiPane.roi.RoiPolygon;

public class RoiDataPolygon extends RoiDataCommon {
	
	/**
	 * Order is the drawing order. The list is handed out directly by getRealPoints and
	 * getVerticesImpl, so edits made through it do not update the bounds or the mask.
	 */
	private List<PointDouble> realPoints = new LinkedList<>();
	
	/**
	 * Null means not yet built or out of date; getMask fills it on demand.
	 */
	private List<PointInt> mask;
	
	/**
	 * The bounds start at opposite extremes so the first point sets all four; with no points, min
	 * stays above max.
	 */
	private double minX = Double.MAX_VALUE;
	
	private double minY = Double.MAX_VALUE;
	
	private double maxX = - Double.MAX_VALUE;
	
	private double maxY = - Double.MAX_VALUE;
	
	private boolean pathClosed;
	
	/**
	 * When set, unfilled FRAP output uses the vertices as given, with no in-between pixels and no
	 * thinning.
	 */
	private boolean fixedPointNumber;
	
	public RoiDataPolygon() { };
	
	public RoiDataPolygon(List<PointDouble> listPoints) {
		for (PointDouble pointDouble : listPoints) {
			this.addRealPoint(pointDouble);
		}
	}
	
	@Override
	public boolean isValidImpl() {
		// Needs a truncated width and height of at least 1: x spanning 0.2 to 1.1 gives (int)0.9 =
		// 0, so the shape is invalid. An empty polygon gives -Infinity, which casts to a negative
		// int and is also invalid.
		return (int) (this.maxX - this.minX) > 0 && (int) (this.maxY - this.minY) > 0;
	}

	@Override
	public RectangleInt getRectangleImpl() {
		// The +1 counts both end pixels: minX 2.0 and maxX 5.9 give width (int)3.9 + 1 = 4,
		// covering columns 2 to 5.
		return new RectangleInt((int)minX, (int)minY, (int)(maxX-minX)+1, (int)(maxY-minY)+1);
	}
	
	@Override
	public PointInt[] getPointsImpl() {
		return getMask().toArray(new PointInt[0]);
	}
		
	public List<PointDouble> getRealPoints() {
		return realPoints;
	}
	

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		JSONArray array = new JSONArray();
		for (PointDouble pointDouble : realPoints) {
			// Vertices are flattened to x, y pairs; update reads them back two at a time.
			array.put(pointDouble.x);
			array.put(pointDouble.y);
		}
		json.put("points", array);
		json.put("pathClosed", pathClosed);
		return json;
	}

	@Override
	void update(JSONObject json) throws JSONException {
		super.update(json);
		pathClosed = json.getBoolean("pathClosed");
		JSONArray jsonArray = json.getJSONArray("points");
		realPoints.clear();
		this.minX = Double.MAX_VALUE;
		this.minY = Double.MAX_VALUE;
		this.maxX = - Double.MAX_VALUE;
		this.maxY = - Double.MAX_VALUE;
		this.mask = null;
		// Steps by two over the flat array; an odd length makes getDouble(i+1) throw
		// JSONException.
		for (int i = 0; i < jsonArray.length(); i+=2) {
			double x = jsonArray.getDouble(i);
			double y = jsonArray.getDouble(i+1);
			// The bounds are reset above, so they grow only with the loaded points.
			this.maxX = Math.max(this.maxX, x);
			this.minX = Math.min(this.minX, x);
			this.maxY = Math.max(this.maxY, y);
			this.minY = Math.min(this.minY, y);
			realPoints.add(new PointDouble(x, y));
		}
	}
	
	@Override
	protected List<PointDouble> getVerticesImpl(){
		return this.realPoints;
	}
	
	public List<PointInt> getMask() {
		if (this.mask == null) {
			PolygonFiller filler = new PolygonFiller(this.realPoints);
			this.mask = filler.getMask();
		}
		return mask;
	}
	
	@Override
	public List<List<PointInt>> getFrapPointsImpl(int minDist) {
		List<List<PointInt>> points = new ArrayList<>();
		if (isFilled()) {
			// Grid of mask pixels indexed [row][column] relative to the bounding box, e.g. minX
			// 10.5 and maxX 14.5 give (int)5.0 = 5 columns.
			PointInt[][] tmp = new PointInt[(int) (this.maxY - this.minY + 1)][(int) (this.maxX - this.minX + 1)];
			for (PointInt point : getMask()) {
				    int j = (int) (point.x - this.minX);
					int i = (int) (point.y - this.minY);
					// A pixel at x 15 with minX 10.5 maps to column (int)4.5 = 4; pixels that land
					// past the grid's far edge are skipped.
					if(i<tmp.length && j<tmp[i].length) {
				        tmp[i][j] = point;
				    }
			}
			List<LineAndNbPoint> lines = generateLines(tmp, minDist);
			for (LineAndNbPoint line: lines) {
				// Each horizontal run is sampled at minDist spacing along its row by
				// RoiDataLine.generatePoints.
				points.add(RoiDataLine.generatePoints(minDist, line.x1, line.y, line.x2, line.y));
			}
		}else {
			// Fixed mode keeps just the truncated vertices, plus the closing segment when the path
			// is closed.
			if(this.fixedPointNumber) {
				PointInt lastPoint = null;
				LinkedList<PointInt> allPoints = new LinkedList<>();
				for(PointDouble p : this.realPoints) {
					allPoints.add(new PointInt((int)p.x, (int)p.y));
				}
				if(this.pathClosed && !allPoints.isEmpty()) {
					allPoints.addAll(Bresenham.line(allPoints.getLast().x, allPoints.getLast().y,allPoints.getFirst().x, allPoints.getFirst().y));
				}
				List<PointInt> pointsList = new ArrayList<>();
				for(PointInt p:allPoints) {
					lastPoint = new PointInt(p.x, p.y);
					pointsList.add(lastPoint);
				}
				if(!pointsList.isEmpty()) {
					points.add(pointsList);
				}
			}else {
				PointInt lastPoint = null;
				LinkedList<PointInt> allPoints = new LinkedList<>();
				PointDouble lastRealPoint = null;
				for(PointDouble p:this.realPoints) {
					if(lastRealPoint!=null) {
						// Fills the gap from the previous vertex with Bresenham pixels before
						// adding the vertex itself.
						allPoints.addAll(Bresenham.line((int)lastRealPoint.x, (int)lastRealPoint.y, (int)p.x, (int)p.y));
					}
					allPoints.add(new PointInt((int)p.x, (int)p.y));
					lastRealPoint = p;
				}
				if(this.pathClosed && !allPoints.isEmpty()) {
					allPoints.addAll(Bresenham.line(allPoints.getLast().x, allPoints.getLast().y,allPoints.getFirst().x, allPoints.getFirst().y));
				}
				int minDistSquare = minDist*minDist;
				List<PointInt> pointsList = new ArrayList<PointInt>();
				for(PointInt p:allPoints) {
					// Keeps a pixel only if its squared distance to the last kept one is more than
					// minDist squared, which avoids a square root. With minDist 2, going from
					// (0,0), the pixel (2,0) at 4 is dropped and (2,1) at 5 is kept.
					if(lastPoint== null || ((lastPoint.x-p.x)*(lastPoint.x-p.x) + (lastPoint.y-p.y)*(lastPoint.y-p.y) > minDistSquare)) {
						lastPoint = new PointInt(p.x, p.y);
						pointsList.add(lastPoint);
					}
				}
				if(!pointsList.isEmpty()) {
					points.add(pointsList);
				}
			}
		}	
		return points;
	}	
	
	/**
	 * Scans rows diameter/2, then that plus diameter, and so on, in alternating directions. Each
	 * run of consecutive non-null cells becomes one line whose start is on the scan side, so each
	 * line's end lies on the side where the next row begins. With diameter 4 the rows are 2, 6,
	 * 10… while the row index is below length - 2.
	 */
	public static List<LineAndNbPoint> generateLines(PointInt[][] pointMap, int diameter) {
        int i = diameter/2;
        int j;
        int lineNum = 0;
        LinkedList<LineAndNbPoint> points = new LinkedList<>();
		while(i<pointMap.length-diameter/2) {
			boolean leftToRight = (lineNum%2==0);
			if(leftToRight) {
				j = 0;
			}else {
				j = pointMap[i].length-1;
			}
			while(0<=j && j<pointMap[i].length) {
				if (pointMap[i][j] != null) {
					int jMin = j;
					int jMax = j;
					if (leftToRight) {
						while (jMax + 1 < pointMap[i].length && pointMap[i][jMax + 1] != null)
							jMax++;
					} else {
						while (jMin > 0 && pointMap[i][jMin - 1] != null)
							jMin--;
					}
					if (jMin <= jMax) {
						PointInt start;
						PointInt end;
						if(leftToRight) {
							start  = pointMap[i][jMin];
							end  = pointMap[i][jMax];
						}else {
							start  = pointMap[i][jMax];
							end  = pointMap[i][jMin];
						}
						points.add(new LineAndNbPoint(start.x, end.x, start.y));
					}
	
					if(leftToRight) {
						j=jMax+1;
					}else {
						j=jMin-1;
					}
				}else {
					if(leftToRight) {
						j++;
					}else {
						j--;
					}
				}
			}
			i+=diameter;
			lineNum++;
		}
		return points;
	}
	
	/**
	 * A horizontal segment from x1 to x2 on row y, in image pixels; x1 is where the scan entered,
	 * so x1 > x2 on right-to-left rows.
	 */
	public static class LineAndNbPoint {
		public final int x1;
		public final int x2;
		public final int y;

		private LineAndNbPoint(int x1, int x2, int y) {
			this.x1 = x1;
			this.x2 = x2;
			this.y = y;
		}
	}
	
	@Override
	protected Roi<?> createViewImpl(RoiPane roiPane, RoiContextMenu menu, ReadOnlyDoubleProperty fitWidthProperty,
			ReadOnlyDoubleProperty fitHeightProperty, String camera) {
		return new RoiPolygon(roiPane, menu, fitWidthProperty, fitHeightProperty, this, camera);
	}
	
	/**
	 * Grows the bounds one point at a time instead of rescanning, and clears the mask.
	 */
	public void addRealPoint(PointDouble pointDouble) {
		this.realPoints.add(pointDouble);
		this.maxX = Math.max(this.maxX, pointDouble.x);
		this.minX = Math.min(this.minX, pointDouble.x);
		this.maxY = Math.max(this.maxY, pointDouble.y);
		this.minY = Math.min(this.minY, pointDouble.y);
		this.mask = null;
	}
	
	@Override
	protected void translateImpl(double dx, double dy) {
		super.translateImpl(dx, dy);
		for (PointDouble pointDouble : realPoints) {
			pointDouble.x += dx;
			pointDouble.y += dy;
		}
		this.minX += dx;
		this.minY += dy;
		this.maxX += dx;
		this.maxY += dy;
		this.mask = null;
	}
	
	@Override
	protected void scaleImpl(double sx, double sy) {
		super.scaleImpl(sx, sy);
		// The cached bounds are rescaled with the vertices so getMinX and related getters follow.
		for (PointDouble pointDouble : realPoints) {
			pointDouble.x *= sx;
			pointDouble.y *= sy;
		}
		// A negative factor flips the box, so the new min and max are taken again: sx = -1 with x
		// from 2 to 5 gives min -5 and max -2.
		double x0 = this.minX * sx, x1 = this.maxX * sx, y0 = this.minY * sy, y1 = this.maxY * sy;
		this.minX = Math.min(x0, x1);
		this.maxX = Math.max(x0, x1);
		this.minY = Math.min(y0, y1);
		this.maxY = Math.max(y0, y1);
		this.mask = null;
	}

	@Override
	public double getMinX() {
		return minX;
	}

	@Override
	public double getMinY() {
		return minY;
	}

	@Override
	public double getMaxX() {
		return maxX;
	}
	
	@Override
	public double getMaxY() {
		return maxY;
	}
	
	public void setPathClosed(boolean pathClosed) {
		// Observers fire only when the flag really changes.
		boolean fireListeners = this.pathClosed != pathClosed;
		this.pathClosed = pathClosed;
		if (fireListeners) {
			notifyObservers();
		}
	}
	
	public boolean isPathClosed() {
		return pathClosed;
	}
	
	@Override
	public String toString() {
		int maxLen = 200;
		// Prints at most the first 200 vertices.
		return "RoiDataPolygon [realPoints=" + (realPoints != null ? realPoints.subList(0, Math.min(realPoints.size(), maxLen)) : null)
				+ ", pathClosed=" + pathClosed + "]";
	}
	
	@Override
	public boolean deepEquals(Object obj) {
		if(this == obj) return true;
		if(!super.deepEquals(obj)) return false;
		if(getClass() != obj.getClass()) return false;
		RoiDataPolygon other = (RoiDataPolygon) obj;
		if(pathClosed != other.pathClosed) return false;
		if(realPoints == null) {
			if(other.realPoints != null) return false;
		}else if(!realPoints.equals(other.realPoints)) return false;
		return true;
	}

	@Override
	public boolean canCrop() {
		// Cropping needs an enclosed area, which either a closed path or a fill provides.
		return this.pathClosed||isFilled();
	}
	
	@Override
	public Iterator<PointInt> iterator() {
		return getMask().iterator();
	}

	@Override
	public ij.gui.Roi[] getIJRoi() {
		float[] xs = new float[this.realPoints.size()];
		float[] ys = new float[this.realPoints.size()];
		int i = 0;
		for(PointDouble p:this.realPoints) {
			xs[i] = (float) p.getX();
			ys[i] = (float) p.getY();
			i++;
		}
		return new ij.gui.Roi[] {new PolygonRoi(xs, ys, this.realPoints.size(), 3)};
	}

	@Override
	public void addBioformatMetaDataSpecific(IMetadata metadata, int roiIndex, int shapeIndex) {
		// Builds "x,y" pairs separated by spaces, e.g. "1.0,2.0 3.5,4.0".
		StringBuilder points = new StringBuilder();
		boolean isFirst = true;
		for (PointDouble point : realPoints) {
			if (!isFirst) {
				points.append(" ");
			}
			points.append(point.x);
			points.append(",");
			points.append(point.y);
			isFirst = false;
		}
		if (isPathClosed() || isFilled()) {
			metadata.setPolygonPoints(points.toString(), roiIndex, shapeIndex);
			metadata.setPolygonID(OMEMetadata.getRoiShapeName(roiIndex, shapeIndex), roiIndex, shapeIndex);
		} else {
			metadata.setPolylinePoints(points.toString(), roiIndex, shapeIndex);
			metadata.setPolylineID(OMEMetadata.getRoiShapeName(roiIndex, shapeIndex), roiIndex, shapeIndex);
		}
	}

	@Override
	public <T> T visitImpl(RoiDataVisitor<T> visitor) {
		return visitor.visitPolygon(this);
	}

	public void setFixedPointNumber(boolean fixedPointNumber) {
		this.fixedPointNumber = fixedPointNumber;
	}
	
	public boolean isFixedPointNumber() {
		return fixedPointNumber;
	}

	/**
	 * Maps each vertex in proportion from the old bounding box to the new one. With old x from 0
	 * to 10, vertex 5, new x 20 and width 4, the vertex goes to 20 + 0.5*4 = 22. If every vertex
	 * shares one x, widthOld is 0 and rx is 0/0 = NaN.
	 */
	@Override
	public void resizeImpl(double x, double y, double width, double height) {
		super.resizeImpl(x, y, width, height);
		double widthOld = this.maxX - this.minX;
		double heightOld = this.maxY - this.minY;
		for(PointDouble p : this.realPoints) {
			double rx = (p.x-minX)/widthOld;
			double ry = (p.y-minY)/heightOld;
			p.x = x + rx*width;
			p.y = y + ry*height;
		}
		this.minX = x;
		this.minY = y;
		this.maxX = x+width;
		this.maxY = y+height;
		this.mask = null;
	}
}
