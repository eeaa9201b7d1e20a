/*
 * Groups several polygon ROIs into one ROI and keeps a running bounding box over them. The pixel
 * mask is built lazily as the symmetric difference of the polygons' masks. It stays cached until a
 * polygon is added, the shape is moved, scaled or resized, or the state is reloaded from JSON.
 * Filled shapes get FRAP points from a serpentine row scan of that mask, and unfilled shapes get
 * them from the thinned outlines of all polygons. Transform, export and metadata calls are passed
 * on to each polygon in list order.
 */
package basicElement.roi;

import com.galrolia.utils.math.PointDouble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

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

public class RoiDataMultiPolygon extends RoiData {
	private final static String POLYGONS = "polygons";

	/**
	 * Cached mask; null means getMask must rebuild it.
	 */
	private LinkedList<PointInt> mask;
	private List<RoiDataPolygon> polygons = new ArrayList<>();

	/**
	 * Bounding box of all polygons. addPolygon widens it, the transforms move it, and update
	 * resets it.
	 */
	private double minX = Double.MAX_VALUE;
	private double minY = Double.MAX_VALUE;
	private double maxX = Double.MIN_VALUE;
	private double maxY = Double.MIN_VALUE;
	
	/**
	 * Valid only when the truncated width and height are both positive. An empty instance is
	 * invalid, because maxX - minX is then hugely negative.
	 */
	@Override
	public boolean isValid() {
		return (int) (maxX - minX)> 0 && (int) (maxY - minY)> 0;
	}
	
	/**
	 * Width and height are the plain difference of the extents, without the +1 pixel count that
	 * RoiDataLine adds.
	 */
	@Override
	public RectangleInt getRectangle() {
		return new RectangleInt((int) minX, (int) minY, (int) (maxX - minX), (int) (maxY - minY));
	}
	
	@Override
	public PointInt[] getPoints() {
		return this.getMask().toArray(new PointInt[0]);
	}
	
	@Override
	public Iterator<PointInt> iterator() {
		return getMask().iterator();
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		JSONArray array = new JSONArray();
		for(RoiDataPolygon polygon : polygons) {
			array.put(polygon.toJson());
		}
		json.put(POLYGONS, array);
		
		return json;
	}
	/**
	 * Clears the polygons, extents and mask before rebuilding each polygon from the array, so
	 * addPolygon recomputes the box from scratch.
	 */
	@Override
	void update(JSONObject json) throws JSONException {
		super.update(json);
		JSONArray jsonArray = json.getJSONArray(POLYGONS);
		polygons.clear();
		minX = Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		maxX = Double.MIN_VALUE;
		maxY = Double.MIN_VALUE;
		mask = null;
		for (int i = 0; i < jsonArray.length(); i++) {
			RoiDataPolygon e = new RoiDataPolygon();
			e.update(jsonArray.getJSONObject(i));
			this.addPolygon(e);
		}
	}
	
	/**
	 * Toggles each polygon pixel in a set, so the result keeps only pixels listed an odd number of
	 * times; where two polygons overlap, the shared pixels drop out. Points are matched by
	 * PointInt's equals and hashCode, and the list follows HashSet order, not image order.
	 */
	public List<PointInt> getMask() {
		if (mask == null) {
			Set<PointInt> set = new HashSet<>();
			for(RoiDataPolygon polygon : polygons) {
				for(PointInt point : polygon.getMask()) {
					if(set.contains(point)) {
						set.remove(point);
					}else {
						set.add(point);
					}
				}
			}
			mask = new LinkedList<>(set);
		}
		return mask;
	}

	@Override
	public List<List<PointDouble>> getVertices() {
		List<List<PointDouble>> vertices = new ArrayList<>();
		for(RoiDataPolygon polygon : polygons) {
			vertices.addAll(polygon.getVertices());
		}
		return vertices;
	}

	@Override
	public List<List<PointInt>> getFrapPoints(int minDist) {
		List<PointInt> points = new ArrayList<>();
		
		if(this.isFilled()) {
			// generate bitmap
			PointInt[][] tmp = new PointInt[(int) (maxY - minY + 1)][(int) (maxX - minX + 1)];
			// The row index is y - minY and the column is x - minX, both truncated. Pixels that
			// land past the last row or column are left out.
			for (PointInt point : this.getMask()) {
				int j = (int) (point.x - minX);
				int i = (int) (point.y - minY);
				if (i < tmp.length && j < tmp[i].length) {
					tmp[i][j] = point;
				}
			}
			points = filter(tmp, minDist, 0);
		}else {
			points = new LinkedList<>();
			PointInt lastPoint = null;
			List<List<PointInt>> allPoints = new ArrayList<>();
			for(RoiDataPolygon polygon : polygons) {
				PointDouble lastRealPoint = null;
				LinkedList<PointInt> curList = new LinkedList<>();
				allPoints.add(curList);
				for(PointDouble pointDouble : polygon.getRealPoints()) {
					if(lastRealPoint != null) {
						curList.addAll(Bresenham.line((int)lastRealPoint.x, (int)lastRealPoint.y, (int)pointDouble.x, (int)pointDouble.y));
					}
					lastRealPoint = pointDouble;
				}
				// A polygon with fewer than two real points traces nothing and adds an empty list.
				if(!curList.isEmpty()) {
					curList.addAll(Bresenham.line(curList.getLast().x,curList.getLast().y, curList.getFirst().x,curList.getFirst().y));
				}
			}
			// Thinning runs over all outlines in one pass with a strict greater-than, so a pixel
			// exactly minDist from the last kept one is dropped, unlike in
			// RoiDataLine.generatePoints. lastPoint carries over, so each outline's first pixel is
			// measured against the previous outline, and repeated segment endpoints always fall
			// out.
			int minDistSquare = minDist*minDist;
			for(List<PointInt> list : allPoints) {
				for(PointInt point : list) {
					if(lastPoint == null || ((lastPoint.x-point.x)*(lastPoint.x-point.x)+(lastPoint.y-point.y)*(lastPoint.y-point.y))>minDistSquare) {
						lastPoint = new PointInt(point.x,point.y);
						points.add(lastPoint);
					}
				}
			}
		}
		
		return Collections.singletonList(points);
	}

	/**
	 * Samples every minDist-th row, starting at minDist/2, and alternates direction so consecutive
	 * rows join as a serpentine. minDist must be at least 1, since it is both the row step and a
	 * divisor. Each run of occupied cells gets length/minDist points, so a run shorter than
	 * minDist gets none; for example, 16 cells with minDist 4 give 4 points.
	 */
	private static List<PointInt> filter(final PointInt[][] pointMap, int minDist, int color) {
		int minDistSq = minDist*minDist;
		PointInt lastPoint = null;
		int lastNbPoint = 0;
		int lineNum = 0;
		List<PointInt> points = new LinkedList<>();
		for (int i = minDist/ 2; i < pointMap.length - minDist / 2; i += minDist) {
			boolean leftToRight = lineNum % 2 == 0;
			for (int j = leftToRight ? 0 : pointMap[i].length-1;0 <=j && j < pointMap[i].length; ) {
				if (pointMap[i][j] != null) {
					int jMin = j;
					int jMax = j;
					if (leftToRight) {
						while (jMax+1 < pointMap[i].length && pointMap[i][jMax+1] != null) {
							jMax++;
						}
					} else {
						while (jMin > 0 && pointMap[i][jMin - 1] != null) {
							jMin--;
						}
					}

					if (jMin <= jMax) {
						int nbPoint = (jMax - jMin+ 1)/ minDist ;
						int incr;
						int jNotNull;
						if (leftToRight) {
							incr = minDist;
							jNotNull = jMin + minDist / 2;
						} else {
							jNotNull = jMax - minDist / 2;
							incr = -minDist;
						}

						
						for (int n = 0; n < nbPoint; n++) {
							int x,imax = pointMap[i][jMax].x;
							int imin = pointMap[i][jMin].x;
							PointInt point;
							// A single point sits midway between the x values of the run's end
							// pixels. Otherwise points spread inside a margin of minDist/2: with
							// imin 10, imax 25, minDist 4 and four points, x = 10 + n*11/3 + 2
							// gives 12, 15, 19 and 23. Right-to-left runs mirror this from imax,
							// and y comes from the cell at jNotNull, which steps through the run.
							if (nbPoint == 1) {
								point = new PointInt((imax+imin) / 2, pointMap[i][jNotNull].y);
							}else {
								if (leftToRight) {
									x = imin
											+ n * (imax - imin- minDist)
													/ (nbPoint - 1) + minDist/ 2;
								} else {
									x = imax
											- n * (imax - imin - minDist)
													/ (nbPoint - 1) - minDist/ 2;
								}
								point = new PointInt(x, pointMap[i][jNotNull].y);
							}
							// If the previous run gave a single point and squareDist to it exceeds
							// four times minDist squared, that lone point is emitted again before
							// the new one.
							if(lastPoint != null && point.squareDist(lastPoint) > minDistSq*4 && lastNbPoint == 1) {
								points.add(new PointInt(lastPoint.x, lastPoint.y));
							}
							points.add(point);
							lastPoint = point;
							jNotNull += incr;
						}
						lastNbPoint = nbPoint;
					}

					if (leftToRight) {
						j = jMax + 1;
					} else {
						j = jMin - 1;
					}
				} else {
					if (leftToRight) {
						j++;
					} else {
						j--;
					}
				}
			}
			lineNum++;
		}
		return points;
	}
	static class LineAndNbPoint {
		int x1;
		int x2;
		int y;
		int nbPoint;
		boolean showLast;

		public LineAndNbPoint(int x1, int x2, int y, int nbPoint) {
			this.x1 = x1;
			this.x2 = x2;
			this.y = y;
			this.nbPoint = nbPoint;
		}
	}

	@Override
	protected Roi<?> createViewImpl(RoiPane roiPane, RoiContextMenu menu, ReadOnlyDoubleProperty fitWidthProperty,
			ReadOnlyDoubleProperty fitHeightProperty, String camera) {
		return null;
	}

	/**
	 * Widens the extents to cover the polygon's current bounds and invalidates the mask.
	 */
	public void addPolygon(final RoiDataPolygon polygon) {
		this.polygons.add(polygon);
		maxX = Math.max(maxX, polygon.getMaxX());
		minX = Math.min(minX, polygon.getMinX());
		maxY = Math.max(maxY, polygon.getMaxY());
		minY = Math.min(minY, polygon.getMinY());
		mask = null;
	}
	
	@Override
	protected void translateImpl(double x,double y) {
		for(RoiDataPolygon polygon : polygons) {
			polygon.translate(x, y);
		}
		minX+=x;
		minY+=y;
		maxX+=x;
		maxY+=y;
		mask = null;
	}
	
	@Override
	protected void scaleImpl(double x,double y) {
		for(RoiDataPolygon polygon : polygons) {
			polygon.scale(x, y);
		}
		minX*=x;
		minY*=y;
		maxX*=x;
		maxY*=y;
		mask = null;
	}
	
	/**
	 * Maps each polygon proportionally from the old box to the new one. With the old box spanning
	 * x 0 to 100, a polygon from 50 to 70 and a new box at x 200 of width 50, the polygon gets
	 * width 20*50/100 = 10 and left edge 200 + 50*0.5 = 225. The extents are overwritten only
	 * after the loop, because it reads the old ones.
	 */
	@Override
	public void resizeImpl(double x,double y,double width,double height) {
		for(RoiDataPolygon polygon : polygons) {
			double widthOld = polygon.getMaxX()-polygon.getMinX();
			double heightOld = polygon.getMaxY()-polygon.getMinY();
			double widthNew = widthOld*width/(maxX-minX);
			double heightNew = heightOld*height/(maxY-minY);
			double rx = (polygon.getMinX()-minX)/(maxX-minX);
			double ry = (polygon.getMinY()-minY)/(maxY-minY);
			polygon.resize(x+width*rx,y+height*ry,widthNew,heightNew);
		}
		minX = x;
		minY = y;
		maxX = x+width;
		maxY = y+height;
		mask = null;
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
		for(RoiDataPolygon polygon : polygons) {
			polygon.setPathClosed(pathClosed);
		}
	}
	
	/**
	 * Compares the polygon lists pair by pair in order with RoiDataPolygon.equals, and they must
	 * be the same length. The extents and the mask are not compared.
	 */
	@Override
	public boolean deepEquals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RoiDataMultiPolygon other = (RoiDataMultiPolygon) obj;
		if (polygons == null) {
			if (other.polygons != null)
				return false;
		} else {
			ListIterator<RoiDataPolygon> e1 = polygons.listIterator();
			ListIterator<RoiDataPolygon> e2 = other.polygons.listIterator();
			while (e1.hasNext() && e2.hasNext()) {
				RoiDataPolygon o1 = e1.next();
				RoiDataPolygon o2 = e2.next();
				if(o1 == null ? o2 == null : o1.equals(o2)) {
					continue;
				}else {
					return false;
				}
				
			}
			return !(e1.hasNext() || e2.hasNext());
		}
		return true;
	}
	
	/**
	 * Returns the live list, so adding to it directly skips addPolygon's extent and mask updates.
	 */
	public List<RoiDataPolygon> getPolygons() {
		return polygons;
	}
	
	/**
	 * One ImageJ roi per polygon, taken as the first roi each polygon exports.
	 */
	@Override
	public ij.gui.Roi[] getIJRoi() {
		ij.gui.Roi[] ijRois = new ij.gui.Roi[polygons.size()];
		int i=0;
		for(RoiDataPolygon polygon : polygons) {
			ijRois[i]=polygon.getIJRoi()[0];
			i++;
		}
		return ijRois;
	}
	
	/**
	 * Polygon i is written at shape index shapeIndex + i, so with shapeIndex 2 and three polygons
	 * they use 2, 3 and 4.
	 */
	@Override
	public void addBioformatMetaData(IMetadata metadata,int roiIndex,int shapeIndex) {
		super.addBioformatMetaData(metadata, roiIndex, shapeIndex);
		
		int index = 0;
		RoiData subRoi;
		for(RoiDataPolygon pol : polygons) {
			subRoi = pol;
			subRoi.addBioformatMetaData(metadata, roiIndex, shapeIndex+index);
			index++;
		}
	}
	
	@Override
	public <T> T visit(RoiDataVisitor<T> visitor) {
		return visitor.visitMultiPolygon(this);
	}
}
