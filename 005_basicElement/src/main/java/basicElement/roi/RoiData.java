/*
 * Models one region of interest, with its geometry left to subclasses and shared state kept here:
 * a number, a name, a filled flag, and two on/off switcher sub-devices, "used" and "shown". Each
 * sub-device is either created locally and owned by this ROI, or referenced by an existing
 * sub-device id. Mutators such as setFilled, translate, scale and resize end by running the
 * listener list, which also holds an updateVisual call for every view made through createView.
 * toJson and importRoi round-trip the type name and filled flag, and clone goes through that round
 * trip. The ROI also iterates its pixels and exports itself to ImageJ and OME metadata.
 */
package basicElement.roi;

import basicElement.device.AllDevices;
import basicElement.io.OMEMetadata;
import basicElement.mda.postAcquisition.imageData.iterable.PixelIterable;

import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.display.data.NumberDeviceData;
import com.galrolia.config.iis.display.data.SwitcherDeviceData;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.device.SwitcherDevice;
import com.galrolia.utils.consumer.RunnableList;
import com.galrolia.utils.math.PointDouble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import loci.formats.meta.IMetadata;

import org.json.JSONException;
import org.json.JSONObject;

import utils.RectangleInt;

import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;
import view.roiPane.roi.Roi;

public abstract class RoiData implements Cloneable, PixelIterable {
	
	public static final RoiData[] EMPTY_ARRAY = new RoiData[]{};
	
	/**
	 * Starts at -1 so the first id handed out is 0; the method is synchronized so concurrent ROI
	 * creation never reuses an id.
	 */
	private static long idNext = -1;
	protected static final synchronized long createNewId() {
		idNext++;
		return idNext;
	}
	
	/**
	 * The device gets a hardware name built from the ROI id, so each ROI's sub-devices are grouped
	 * under their own name.
	 */
	protected static NumberDevice createNumberDevice(long id, String name) {
		NumberDeviceData deviceData = new NumberDeviceData();
		String hardwareName = "GalroliaRoi" + id;
		deviceData.setSubDeviceId(hardwareName, name);
		return new NumberDevice(deviceData, null, AllDevices.getEventDeviceDispatcher(), null, AllDevices.getDisplaycontext());
	}
	
	protected static SwitcherDevice createSwitcherDevice(long id, String name){
		SwitcherDeviceData deviceData = new SwitcherDeviceData();
		// The switcher maps closed to false and open to true, so its value reads as a plain
		// boolean.
		deviceData.setCloseValue(false);
		deviceData.setOpenValue(true);
		String hardwareName = "GalroliaRoi"+ id;
		deviceData.setSubDeviceId(hardwareName, name);
		return new SwitcherDevice(deviceData, null, AllDevices.getEventDeviceDispatcher(), null, AllDevices.getDisplaycontext());
	}
	
	/**
	 * A null id means no existing sub-device is wanted, so a fresh local device is built and held
	 * directly; otherwise only the id is kept, and the device is looked up through the reference.
	 */
	protected static SubDeviceReferenceI<SwitcherDevice> createSubDeviceSwitcherRef(long id, String name, SubDeviceId subDeviceId){
		if (subDeviceId == null) {
			SwitcherDevice device = createSwitcherDevice(id, name);
			return new SubDeviceReferenceObj<>(device);
		} else {
			return new SubDeviceReferenceId<>(SwitcherDevice.class, subDeviceId);
		}
	}
	
	protected static SubDeviceReferenceI<NumberDevice> createSubDeviceNumberRef(long id, String name, SubDeviceId subDeviceId){
		if (subDeviceId == null) {
			NumberDevice device = createNumberDevice(id, name);
			return new SubDeviceReferenceObj<>(device);
		} else {
			return new SubDeviceReferenceId<>(NumberDevice.class, subDeviceId);
		}
	}
	
	private List<Roi<?>> rois = new ArrayList<>();
	/**
	 * Runs on every notifyObservers; holds both external listeners and the updateVisual callbacks
	 * of attached views.
	 */
	private RunnableList listeners = new RunnableList();
	
	private final SubDeviceReferenceI<SwitcherDevice> used;
	private final SubDeviceReferenceI<SwitcherDevice> shown;
	
	private IntegerProperty num = new SimpleIntegerProperty();
	private StringProperty name = new SimpleStringProperty();
	private boolean fillRoi;
	
	public RoiData() {
		this(null, null);
	}
	/**
	 * A null argument creates a local switcher that starts at true, so a new ROI is used and shown
	 * by default.
	 */
	public RoiData(SubDeviceId used, SubDeviceId shown) {
		long id = createNewId();
		if (shown!=null) {
			this.shown = new SubDeviceReferenceId<>(SwitcherDevice.class, shown);
		} else {
			SwitcherDevice shownLoc = createSwitcherDevice(id, "Shown");
			shownLoc.setValue(true);
			this.shown = new SubDeviceReferenceObj<>(shownLoc);
		}
		if (used!=null) {
			this.used = new SubDeviceReferenceId<>(SwitcherDevice.class, used);
		} else {
			SwitcherDevice usedLoc = createSwitcherDevice(id, "Used");
			usedLoc.setValue(true);
			this.used = new SubDeviceReferenceObj<>(usedLoc);
		}
	}
	
	public void setFilled(boolean filled) {
		// Listeners run only on a real change, so setting the same value twice triggers no redraw.
		boolean notify = this.fillRoi!=filled;
		this.fillRoi = filled;
		if(notify) {
			notifyObservers();
		}
	}
	
	public boolean isFilled() {
		return fillRoi;
	}
	
	/**
	 * @return a copy with no observers
	 */
	@Override
	public final RoiData clone() {
		try {
			// The copy is rebuilt from JSON with a fresh id, so anything toJson leaves out, views
			// and listeners included, is not carried over.
			return RoiData.importRoi(toJson());
		} catch (JSONException e) {
			e.printStackTrace();
			throw new AssertionError("Cannot copy the ROI");
		}
	}
	
	public abstract PointInt[] getPoints();
	
	public abstract List<List<PointDouble>> getVertices();
	
	/**
	 * @param minDist minimum distance between two points in a frap
	 * @return a list of points to set to the SLM. Each sublist correspond to a different signal unless the we want to link them in this case they are in the same sublist
	 */
	public List<List<PointInt>> getFrapPoints(int minDist){
		// By default every point goes into one sublist, so all points are driven as a single
		// linked signal.
		return Collections.singletonList(Arrays.asList(getPoints()));
	}
	
	public abstract boolean isValid();
	
	void update(JSONObject json) throws JSONException {
		setFilled(json.getBoolean("full"));
	}
	
	public abstract RectangleInt getRectangle();
	
	/**
	 * Must stay in step with the switch in importRoi: a class missing here makes toJson throw, and
	 * a name missing there makes import throw.
	 */
	private static final Map<Class<? extends RoiData>, String> TYPE_NAMES = new HashMap<>();
	static {
		TYPE_NAMES.put(RoiDataPoint.class, "RoiDataPoint");
		TYPE_NAMES.put(RoiDataRectangle.class, "RoiDataRectangle");
		TYPE_NAMES.put(RoiDataPolygon.class, "RoiDataPolygon");
		TYPE_NAMES.put(RoiDataLine.class, "RoiDataLine");
		TYPE_NAMES.put(RoiDataCircle.class, "RoiDataCircle");
		TYPE_NAMES.put(RoiDataMire.class, "RoiDataMire");
		TYPE_NAMES.put(RoiDataGalroliaLogo.class, "RoiDataGalroliaLogo");
		TYPE_NAMES.put(RoiDataMultiPolygon.class, "RoiDataMultiPolygon");
	}
	public JSONObject toJson() throws JSONException{
		JSONObject json = new JSONObject();
		// Looks up the exact runtime class, so a subclass of a mapped type that is not itself
		// mapped still fails.
		String typeName = TYPE_NAMES.get(getClass());
		if(typeName==null) {
			throw new JSONException("Unmapped ROI type: "+getClass());
		}
		json.put("type", typeName);
		json.put("full", isFilled());
		return json;
	}
	
	public void setRoiNum(int num) {
		this.num.set(num);
	}
	
	public IntegerProperty roiNumProperty() {
		return num;
	}
	
	public int getRoiNum() {
		return num.get();
	}
	
	public String getName() {
		return name.get();
	}
	
	public void setName(String name) {
		this.name.set(name);
	}
	
	public StringProperty nameProperty() {
		return name;
	}
	
	/**
	 * Registering updateVisual as a listener is what makes every mutator redraw this view.
	 */
	void addRoiView(Roi<?> roi) {
		this.rois.add(roi);
		this.listeners.add( ()->roi.updateVisual() );
	}
	
	public void addListener(Runnable r) {
		listeners.add(r);
	}
	public void removeListener(Runnable r) {
		listeners.remove(r);
	}
	
	void notifyObservers() {
		listeners.run();
	}
	
	protected abstract Roi<?> createViewImpl( RoiPane roiPane, RoiContextMenu contextMenu, ReadOnlyDoubleProperty fitWidthProperty,ReadOnlyDoubleProperty fitHeightProperty, String camera);
	/**
	 * Wraps the subclass's view so that it is always attached before it is returned; calling
	 * createViewImpl directly would leave the view out of updates.
	 */
	public final Roi<?> createView(RoiPane roiPane, RoiContextMenu contextMenu, ReadOnlyDoubleProperty fitWidthProperty,ReadOnlyDoubleProperty fitHeightProperty, String camera){
		Roi<?> view = createViewImpl(roiPane, contextMenu, fitWidthProperty, fitHeightProperty, camera);
		addRoiView(view);
		return view;
	}
	
	protected abstract void translateImpl(double dx, double dy);
	protected abstract void scaleImpl(double sx, double sy);
	protected abstract void resizeImpl(double xOrigin, double yOrigin, double dx, double dy);
	
	/**
	 * Subclasses change only the geometry; the notify here ensures each translate, scale or resize
	 * redraws all views once.
	 */
	public final void translate(double dx, double dy) {
		translateImpl(dx, dy);
		notifyObservers();
	}
	public final void scale(double sx, double sy) {
		scaleImpl(sx, sy);
		notifyObservers();
	}
	public final void resize(double xOrigin, double yOrigin, double width, double height) {
		resizeImpl(xOrigin, yOrigin, width, height);
		notifyObservers();
	}
	
	public abstract double getMinX();
	public abstract double getMinY();
	public abstract double getMaxX();
	public abstract double getMaxY();
	
	/**
	 * @return the surface of the ROI, -1 if it cannot be computed
	 */
	public int getPixelSize() {
		// Counts the points from getPoints, so a ROI whose getPoints returns 6 points reports 6.
		return getPoints().length;
	}
	
	public static RoiData importRoi(JSONObject json) throws JSONException {
		String roiType = json.getString("type");
		RoiData roi;
		switch (roiType) {
		case "RoiDataPoint":
			roi = new RoiDataPoint();
			break;
		case "RoiDataRectangle":
			roi = new RoiDataRectangle();
			break;
		case "RoiDataPolygon":
			roi = new RoiDataPolygon();
			break;
		case "RoiDataLine":
			roi = new RoiDataLine();
			break;
		case "RoiDataCircle":
			roi = new RoiDataCircle();
			break;
		case "RoiDataMire":
			roi = new RoiDataMire();
			break;
		case "RoiDataGalroliaLogo":
			roi = new RoiDataGalroliaLogo();
			break;			
		case "RoiDataMultiPolygon":
			roi = new RoiDataMultiPolygon();
			break;
		default:
			throw new JSONException("Unsupported type : "+roiType);
		}
		// The instance is created empty and then filled by update, so each type needs a
		// no-argument constructor and an update that reads its own fields.
		roi.update(json);
		return roi;
	}
	
	public void clear() {
		// Clears every attached view and then drops all listeners, external ones included, so this
		// ROI stops notifying anyone.
		for(Roi<?> roi:rois) {
			roi.clear();
		}
		listeners.clear();
	}
	
	/**
	 * Test that non device dependent parameters are equal
	 */
	public boolean deepEquals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RoiData other = (RoiData) obj;
		if (fillRoi != other.fillRoi)
			return false;
		return true;
	}
	
	/**
	 * Beyond class and filled flag, compares the parameter of the "used" sub-device as found in
	 * each ROI's own status; "shown" is not compared.
	 */
	public boolean equals(Status status, RoiData other, Status otherStatus) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (getClass() != other.getClass())
			return false;
		if (fillRoi != other.fillRoi)
			return false;
		if(!equalsParam(status, used, otherStatus, other.used)) {
			return false;
		}
		return true;
	}
	protected static <T extends Device> boolean equalsParam( Status status1,  SubDeviceReferenceI<?> id1, Status status2,  SubDeviceReferenceI<T> id2) {
		// Each reference is resolved in its own status; when both lookups give null,
		// Objects.equals treats them as equal.
		StatusParam param1 = status1.getParam(id1.getSubDeviceId());
		StatusParam param2 = status2.getParam(id2.getSubDeviceId());
		return Objects.equals(param1, param2);
	}
	
	public boolean canCrop() {
		return true;
	}
	
	@Override
	public Iterator<PointInt> iterator() {
		return new Iterator<PointInt>() {
			int index = -1;
			// The points are taken once, when the iterator is created, so later geometry changes
			// do not affect an iteration already in progress.
			PointInt[] points = getPoints();
			@Override
			public boolean hasNext() {
				// The index sits on the last returned element; with 2 points it moves from -1 to 0
				// and then to 1, after which 1+1<2 is false.
				return (index+1)<points.length;
			}
			@Override
			public PointInt next() {
				if(!hasNext()) {
					throw new NoSuchElementException();
				} else {
					index++;
					return points[index];
				}
			}
		};
	}
	
	/**
	 * Can return null
	 */
	public abstract ij.gui.Roi[] getIJRoi();
	
	public void addBioformatMetaData(IMetadata metadata, int roiIndex, int shapeIndex) {
		// The ROI ID and the ROI name are both set to the same generated name for roiIndex.
		metadata.setROIID(OMEMetadata.getRoiName(roiIndex), roiIndex);
		metadata.setROIName(OMEMetadata.getRoiName(roiIndex), roiIndex);
	}
	
	/**
	 * The order is used, then shown; getSubDeviceIds and getSubDevices keep this order, and
	 * subclasses may append more references.
	 */
	protected List<SubDeviceReferenceI<?>> getSubDeviceReferences(){
		List<SubDeviceReferenceI<?>> devices = new ArrayList<>();
		devices.add(used);
		devices.add(shown);
		return devices;
	}
	
	public final List<SubDeviceId> getSubDeviceIds(){
		// Stream.toList returns an unmodifiable list, so callers cannot add to it.
		return getSubDeviceReferences().stream().map(SubDeviceReferenceI::getSubDeviceId).toList();
	}
	
	public final List<Device> getSubDevices(){
		return getSubDeviceReferences().stream().<Device>map(ref->ref.getSubDevice()).toList();
	}
	
	public SwitcherDevice getShownDevice() {
		return shown.getSubDevice();
	}
	
	public SwitcherDevice getUsedDevice() {
		return used.getSubDevice();
	}
	
	public abstract <T> T visit(RoiDataVisitor<T> visitor);
}
