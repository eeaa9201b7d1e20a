/*
 * Represents a straight-line ROI whose two endpoints are stored in four number sub-devices instead
 * of plain fields, so the device system can read and write them. The constructor creates the four
 * references under one fresh id, then registers a single listener on them that forwards device
 * changes to this ROI's observers. Every geometry query and every ImageJ, OME or JSON export reads
 * the endpoints back from those devices on each call. set writes all four coordinates under a
 * flag, and translateImpl writes them with the device listeners paused, so neither reports each
 * coordinate one at a time.
 */
package basicElement.roi;

import basicElement.device.AllDevices;
import basicElement.io.OMEMetadata;

import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.utils.math.PointDouble;

import ij.gui.Line;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ReadOnlyDoubleProperty;

import loci.formats.meta.IMetadata;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Bresenham;
import utils.RectangleInt;

import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;
import view.roiPane.roi.Roi;
import view.roiPane.roi.RoiLine;

public class RoiDataLine extends RoiDataCommon {
	private SubDeviceReferenceI<NumberDevice> xStart;
	private SubDeviceReferenceI<NumberDevice> yStart;
	private SubDeviceReferenceI<NumberDevice> xEnd;
	private SubDeviceReferenceI<NumberDevice> yEnd;
	/**
	 * Set while set writes the four coordinates, so the device listener stays silent and observers
	 * get one call at the end instead of up to four.
	 */
	private boolean changing = false;
	
	public RoiDataLine() {
		this(null, null,null,null,null,null);
	}
	/**
	 * All ids may be null, as the no-argument constructor passes nulls. The listener is attached
	 * only after all four references exist, because initDeviceListener reads their sub-device ids.
	 */
	public RoiDataLine(SubDeviceId used,SubDeviceId shown,SubDeviceId xStart,SubDeviceId yStart,SubDeviceId xEnd,SubDeviceId yEnd) {
		super(used, shown);
		long id = createNewId();
		this.xStart = RoiDataCommon.createSubDeviceNumberRef(id,"xStart",xStart);
		this.yStart = RoiDataCommon.createSubDeviceNumberRef(id,"yStart",yStart);
		this.xEnd = RoiDataCommon.createSubDeviceNumberRef(id,"xEnd",xEnd);
		this.yEnd = RoiDataCommon.createSubDeviceNumberRef(id,"yEnd",yEnd);
		initDeviceListener();
	}
	
	private void initDeviceListener() {
		Runnable listener = () -> {
			if(!changing) {
				notifyObservers();
			}
		};
		AllDevices.getEventDeviceDispatcher().addSubDeviceListener(xStart.getSubDeviceId(), listener);
		AllDevices.getEventDeviceDispatcher().addSubDeviceListener(yStart.getSubDeviceId(), listener);
		AllDevices.getEventDeviceDispatcher().addSubDeviceListener(xEnd.getSubDeviceId(), listener);
		AllDevices.getEventDeviceDispatcher().addSubDeviceListener(yEnd.getSubDeviceId(), listener);
	}
	
	@Override
	public boolean isValidImpl() {
		return true;
	}
	
	/**
	 * Truncates the endpoints to ints and counts pixels inclusively. Start (10.7, 5) and end (3.2,
	 * 8) give origin (3, 5), width |10-3|+1 = 8 and height |5-8|+1 = 4, and a zero-length line
	 * gives a 1x1 box.
	 */
	@Override
	public RectangleInt getRectangleImpl() {
		return new RectangleInt((int)Math.min(getXStart(), getXEnd()),(int) Math.min(getYStart(), getYEnd()),
				Math.abs((int)getXStart() - (int) getXEnd())+1, Math.abs((int)getYStart()-(int)getYEnd())+1);
	}

	@Override
	protected List<PointDouble> getVerticesImpl() {
		return List.of(new PointDouble(getXStart(), getYStart()), new PointDouble(getXEnd(), getYEnd()));
	}

	
	@Override
	public PointInt[] getPointsImpl() {
		List<PointInt> points = Bresenham.line((int) getXStart(), (int) getYStart(), (int) getXEnd(), (int) getYEnd());
		return points.toArray(new PointInt[0]);
	}
	
	@Override
	public List<List<PointInt>> getFrapPointsImpl(int minDist) {
		return Collections.singletonList(generatePoints(minDist,(int) getXStart(), (int) getYStart(), (int) getXEnd(), (int) getYEnd()));
	}
	
	/**
	 * Walks the Bresenham path and keeps the first pixel plus each later pixel whose squared
	 * distance from the last kept one is at least minDist squared. For minDist 3 on the row from
	 * (0,0) to (7,0) it keeps x = 0, 3 and 6, so the far endpoint can be dropped. With minDist 0
	 * or 1, every pixel is kept. RoiDataMire reuses this for its diagonals.
	 */
	public static List<PointInt> generatePoints(int minDist,int x1,int y1,int x2,int y2) {
		int minDistSq = minDist*minDist;
		List<PointInt> points = new ArrayList<>();
		PointInt last = null;
		for(PointInt point : Bresenham.line(x1, y1, x2, y2)) {
			if(last == null || ((last.x-point.x)*(last.x-point.x)+(last.y-point.y)*(last.y-point.y))>=minDistSq) {
				points.add(new PointInt(point.x,point.y));
				last = point;
			}
		}
		return points;
	}

	
	/**
	 * Stores the endpoints under the "...Real" keys next to whatever the superclass writes, and
	 * update reads the same four keys back.
	 */
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		
		json.put("xStartReal", getXStart());
		json.put("yStartReal", getYStart());
		json.put("xEndReal", getXEnd());
		json.put("yEndReal", getYEnd());
		
		return json;
	}

	/**
	 * Restores through set, so loading from JSON gives one observer notification. getDouble throws
	 * JSONException when a key is missing.
	 */
	@Override
	void update(JSONObject json) throws JSONException {
		super.update(json);
		set(json.getDouble("xStartReal"), 
			json.getDouble("yStartReal"),
			json.getDouble("xEndReal"),
			json.getDouble("yEndReal"));
	}
	
	@Override
	protected Roi<?> createViewImpl(RoiPane roiPane,RoiContextMenu menu,ReadOnlyDoubleProperty fitWidthProperty,ReadOnlyDoubleProperty fitHeightProperty,String camera) {
		return new RoiLine(roiPane,menu,fitWidthProperty,fitHeightProperty,this,camera);
	}
	
	/**
	 * Coordinates are written in the order x1, y1, x2, y2, and observers are notified once, after
	 * the flag is cleared.
	 */
	public void set(double x1,double y1,double x2,double y2) {
		changing = true;
		getXStartDevice().setValue(x1);
		getYStartDevice().setValue(y1);
		getXEndDevice().setValue(x2);
		getYEndDevice().setValue(y2);
		changing = false;
		this.notifyObservers();
	}
	
	public double getXStart() {
		return getXStartDevice().getNumberValue().doubleValue();
	}
	public double getYStart() {
		return getYStartDevice().getNumberValue().doubleValue();
	}
	public double getXEnd() {
		return getXEndDevice().getNumberValue().doubleValue();
	}
	public double getYEnd() {
		return getYEndDevice().getNumberValue().doubleValue();
	}
	public NumberDevice getXStartDevice() {
		return xStart.getSubDevice();
	}
	public NumberDevice getYStartDevice() {
		return yStart.getSubDevice();
	}
	public NumberDevice getXEndDevice() {
		return xEnd.getSubDevice();
	}
	public NumberDevice getYEndDevice() {
		return yEnd.getSubDevice();
	}
	
	/**
	 * The base-class shift runs first. Listeners on each coordinate's event dispatcher are then
	 * paused, both endpoints move by (x, y), and the listeners are resumed.
	 */
	@Override
	protected void translateImpl(double x,double y) {
		super.translateImpl(x,y);
		this.getXStartDevice().getEventDispatcher().pauseSubDeviceListeners();
		this.getYStartDevice().getEventDispatcher().pauseSubDeviceListeners();
		this.getXEndDevice().getEventDispatcher().pauseSubDeviceListeners();
		this.getYEndDevice().getEventDispatcher().pauseSubDeviceListeners();
		this.getXStartDevice().setValue(this.getXStart()+x);
		this.getYStartDevice().setValue(this.getYStart()+y);
		this.getXEndDevice().setValue(this.getXEnd()+x);
		this.getYEndDevice().setValue(this.getYEnd()+y);
		this.getXStartDevice().getEventDispatcher().resumeSubDeviceListeners();
		this.getYStartDevice().getEventDispatcher().resumeSubDeviceListeners();
		this.getXEndDevice().getEventDispatcher().resumeSubDeviceListeners();
		this.getYEndDevice().getEventDispatcher().resumeSubDeviceListeners();
	}
	
	/**
	 * Scales both endpoints about the origin, so with x = 2 a segment from x 3 to 5 becomes 6 to
	 * 10. Unlike translateImpl, no listeners are paused and changing is not set here.
	 */
	@Override
	protected void scaleImpl(double x,double y) {
		super.scaleImpl(x,y);
		this.getXStartDevice().setValue(this.getXStart()*x);
		this.getYStartDevice().setValue(this.getYStart()*y);
		this.getXEndDevice().setValue(this.getXEnd()*x);
		this.getYEndDevice().setValue(this.getYEnd()*y);
	}
	
	/**
	 * The bounds use the raw double endpoints, while getRectangleImpl truncates them.
	 */
	@Override
	public double getMinX() {
		return Math.min(this.getXStart(), this.getXEnd());
	}
	@Override
	public double getMinY() {
		return Math.min(this.getYStart(), this.getYEnd());
	}
	@Override
	public double getMaxX() {
		return Math.max(this.getXStart(), this.getXEnd());
	}
	@Override
	public double getMaxY() {
		return Math.max(this.getYStart(), this.getYEnd());
	}
	@Override
	public String toString() {
		return "RoiDataLine [xStart=" + getXStart() + ", yStart=" + getYStart() + ", xEnd=" + getXEnd() + ", yEnd=" + getYEnd()
				+ ", isFilled()=" + isFilled() + ", getRoiNum()=" + getRoiNum() + "]";
	}
	

	/**
	 * doubleToLongBits treats two NaN values as equal and 0.0 and -0.0 as different, which plain
	 * == would not. The superclass check runs before the class check.
	 */
	@Override
	public boolean deepEquals(Object obj) {
		if (this == obj)
			return true;
		if (!super.deepEquals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		RoiDataLine other = (RoiDataLine) obj;
		if (Double.doubleToLongBits(getXEnd()) != Double.doubleToLongBits(other.getXEnd()))
			return false;
		if (Double.doubleToLongBits(getXStart()) != Double.doubleToLongBits(other.getXStart()))
			return false;
		if (Double.doubleToLongBits(getYEnd()) != Double.doubleToLongBits(other.getYEnd()))
			return false;
		if (Double.doubleToLongBits(getYStart()) != Double.doubleToLongBits(other.getYStart()))
			return false;
		return true;
	}

	/**
	 * Compares each coordinate reference under the two given statuses through equalsParam. Only
	 * the same object under the same status returns true at once.
	 */
	@Override
	public boolean equals(Status status,RoiData otherRoi,Status otherStatus) {
		if (this == otherRoi && status==otherStatus)
			return true;
		if(!super.equals(status,otherRoi,otherStatus))
			return false;
		if (getClass() != otherRoi.getClass())
			return false;
		RoiDataLine other = (RoiDataLine) otherRoi;
		if(!RoiDataCommon.equalsParam(status, xEnd, otherStatus, other.xEnd))
			return false;
		if(!RoiDataCommon.equalsParam(status, xStart, otherStatus, other.xStart))
			return false;
		if(!RoiDataCommon.equalsParam(status, yStart, otherStatus, other.yStart))
			return false;
		if(!RoiDataCommon.equalsParam(status, yEnd, otherStatus, other.yEnd))
			return false;
		return true;
	}
	@Override
	public boolean canCrop() {
		return false;
	}
	@Override
	public ij.gui.Roi[] getIJRoi() {
		return new ij.gui.Roi[] {new Line(getXStart(), getYStart(), getXEnd(), getYEnd())};
	}
	/**
	 * Writes both endpoints and a shape id from OMEMetadata.getRoiShapeName into the OME line
	 * shape at (roiIndex, shapeIndex).
	 */
	@Override
	public void addBioformatMetaDataSpecific(IMetadata metadata,int roiIndex,int shapeIndex) {
		metadata.setLineX1(getXStart(), roiIndex, shapeIndex);
		metadata.setLineX2(getXEnd(), roiIndex, shapeIndex);
		metadata.setLineY1(getYStart(), roiIndex, shapeIndex);
		metadata.setLineY2(getYEnd(), roiIndex, shapeIndex);
		metadata.setLineID(OMEMetadata.getRoiShapeName(roiIndex, shapeIndex), roiIndex, shapeIndex);
	}
	/**
	 * Appends the four coordinate references, start before end, to the list the superclass
	 * returns.
	 */
	@Override
	public List<SubDeviceReferenceI<?>> getSubDeviceReferences() {
		List<SubDeviceReferenceI<?>> subDevices = super.getSubDeviceReferences();
		subDevices.add(this.xStart);
		subDevices.add(this.yStart);
		subDevices.add(this.xEnd);
		subDevices.add(this.yEnd);
		return subDevices;
	}
	
	@Override
	public <T> T visitImpl(RoiDataVisitor<T> visitor) {
		return visitor.visitLine(this);
	}
}
