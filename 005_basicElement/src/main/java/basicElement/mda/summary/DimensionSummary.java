/*
 * Base for one axis of an acquisition: it tracks whether the axis is used, its index (-1 when
 * unassigned), a virtual flag and an optional name. Subclasses supply the image count, device ids
 * and default name. Through getNextImageParams they also supply the device states for each next
 * image as DimensionDeviceParameterMap entries. Sequence hooks, form switches and parameter
 * providers default to doing nothing or returning empty collections, so subclasses override only
 * what they need. toJson and update share the keys "index", "used", "Virtual" and "Name".
 */
package basicElement.mda.summary;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.mda.imageFilter.ImageFilter;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;

import com.galrolia.api.ChildStatusParam;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;

import controller.configuration.camera.CameraConfigurationCtrl;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DimensionSummary extends MdaElem implements Cloneable {
	private static final String VIRTUAL = "Virtual";

	private int index = -1;
	private boolean used = false;
	private boolean virtual;
	private String name;

	public DimensionSummary() {
		super();
	}

	public DimensionSummary(String name, int index, boolean used) {
		super();
		this.name = name;
		this.used = used;
		this.index = index;
	}

	public DimensionSummary(DimensionSummary summary) {
		this.used = summary.used;
		this.index = summary.index;
		this.name = summary.name;
	}
	
	public int getIndex() {
        return index;
    }
	
	public void setIndex(int i) {
        this.index = i;
    }
	
	public void setUsed(boolean used) {
		this.used = used;
	}
	
	public boolean isUsed() {
		return used;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject res = new JSONObject();
		res.put("index", index);
		res.put("used", isUsed());
		res.put(VIRTUAL, virtual);
		res.put("Name", name);
		return res;
	}

	/**
	 * index and used are required, since getInt and getBoolean throw when they are absent. virtual
	 * keeps its current value when its key is missing. A missing name is filled from
	 * getDefaultName, which runs subclass code during update.
	 */
	public void update(JSONObject jsonObject) throws JSONException {
		index = jsonObject.getInt("index");
		used = jsonObject.getBoolean("used");
		if(jsonObject.has(VIRTUAL))
			virtual = jsonObject.getBoolean(VIRTUAL);
		name = jsonObject.optString("Name", getDefaultName());
	}

	/**
	 * Returns to the unassigned state (not used, index -1) and keeps the name and the virtual
	 * flag.
	 */
	public void reset() {
		used = false;
		index = -1;
	}

	public abstract IndexType getImageIndex();

	protected abstract int getImageNumberImpl();
	/**
	 * An unused dimension counts as one image whatever getImageNumberImpl would return: used with
	 * an implementation count of 5 gives 5, unused gives 1.
	 */
	public final int getImageNumber() {
		int res = 1;
		if (isUsed()){
			res = getImageNumberImpl();
		}
		return res;
	}

	/**
	 * Keeps the indexes the filter iterates, as filter(Iterable) does.
	 */
	public final void filter(ImageFilter filter) {
		// The cast selects the Iterable overload, which subclasses override; the base version
		// ignores the filter.
		filter((Iterable<Integer>) filter);
	}

	public void filter(Iterable<Integer> filter) {
	}
	
	public void clearSetSequenceLocalVar(){
		
	}

	public void onSequenceEnded() {
	}

	/**
	 * Method called at the end of the sequence
	 * @param succeed True if the sequence succeed
	 */
	public void onSequenceFinished(boolean succeed) {
		
	}
	
	public abstract String getIJName();

	public abstract boolean isImageDimension();

	@Override
	public DimensionSummary clone() {
		try {
			DimensionSummary dimension = (DimensionSummary) super.clone();
			dimension.index = this.index;
			dimension.virtual = this.virtual;
			return dimension;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		throw new UnsupportedOperationException();
	}

	/**
	 * True when the axis adds no images: unused, or used with exactly one image. Used with 4
	 * images gives false.
	 */
	public boolean isTimeLapse() {
		return !isUsed() || isUsed() && getImageNumber() == 1;
	}

	public abstract List<SubDeviceId> getDeviceIds();

	public void doPreTimeLapseAction() {

	}

	/**
	 * A null or empty stored name falls back to getDefaultName, so setName("") restores the
	 * default.
	 */
	public final String getName() {
		if(name != null && !name.isEmpty())
			return name;
		return getDefaultName();
	}
	
	public final void setName(String name) {
		this.name = name;
	}

	/** 
	 * Name used by {@link #getName()} when no name has been set.
	 * Check also {@link #setName(String)}.
	 * 
	 * @return default name displayed by UI tools.
	 **/
	public abstract String getDefaultName();

	/**
	 * @return name displayed by UI tools.
	 **/
	@Override
	public String toString() {
		return getName();
	}
	
	public void toCommandGenerationForm() {
	}
	
	public void toAcquisitionForm() {
	}
	
	public void toVisualizationForm() {
	}

	/**
	 * What next image to do and how to do it
	 * 
	 * @param previousIndex
	 * @param stopRequested
	 * @throws GalroliaException
	 */
	public abstract List<DimensionDeviceParameterMap> getNextImageParams(ImageIndex previousIndex, BooleanSupplier stopRequested) throws GalroliaException;

	/**
	 * One step's device state: an index, a repetition count, a Status, an optional per-device
	 * ChildStatusParam map, and an optional generator that builds an ImageIndex from
	 * SimpleImageParameters and an int.
	 */
	public static class DimensionDeviceParameterMap {
		private final int index;
		private final int repetition;
		private final Status status;
		private final Map<SubDeviceId, ChildStatusParam> paramDependencyMap;
		private BiFunction<SimpleImageParameters, Integer, ImageIndex> indexGenerator;

		public DimensionDeviceParameterMap(int index, Status status, Map<SubDeviceId, ChildStatusParam> paramDependencyMap, int repetition, BiFunction<SimpleImageParameters, Integer, ImageIndex> indexGenerator) {
			this.index = index;
			this.repetition = repetition;
			this.status = status;
			this.indexGenerator = indexGenerator;
			this.paramDependencyMap = paramDependencyMap;
		}

		/**
		 * The shorter constructors default repetition to 1 and the generator to null; new
		 * DimensionDeviceParameterMap(3, status) also leaves the map null.
		 */
		public DimensionDeviceParameterMap(int index, Status status, Map<SubDeviceId, ChildStatusParam> paramDependencyMap) {
			this(index, status, paramDependencyMap, 1, null);
		}

		public DimensionDeviceParameterMap(int index, Status status) {
			this(index, status, 1, null);
		}

		public DimensionDeviceParameterMap(int index, Status status, int repetition, BiFunction<SimpleImageParameters, Integer, ImageIndex> indexGenerator) {
			this(index, status, null, repetition, indexGenerator);
		}

		public Status getStatus() {
			return status;
		}

		public Map<SubDeviceId, ChildStatusParam> getParamDependencyMap() {
			return paramDependencyMap;
		}

		public int getIndex() {
			return index;
		}

		public int getRepetition() {
			return repetition;
		}

		public BiFunction<SimpleImageParameters, Integer, ImageIndex> getIndexGenerator() {
			return indexGenerator;
		}
	}

	protected List<ImageParameterModifier> getImageParametersModifiers(MultiMdaSummary summaries) {
		return Collections.emptyList();
	}

	protected void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}
	public boolean isVirtual() {
		return virtual;
	}

	public List<SimpleImageParameters> getInitialisationImageParams(MultiMdaSummary summaries, int sequenceIdx) throws GalroliaException {
		return Collections.emptyList();
	}
	
	public Map<String, Object> getMetadata(int index){
		return Collections.emptyMap();
	}
	
	/**
	 * Uses the first main camera of the owning MDA summary when attached, otherwise the first
	 * camera of the current configuration. Either list must be non-empty, since get(0) is called
	 * on it.
	 */
	public Camera getCamera(){
		Camera camera;
		if(this.getMdaSummary() != null) {
			String cameraName = this.getMdaSummary().getMainCamera().get(0);
			camera = AllDevices.getCameraManager().getCameraDevice(cameraName);
		} else {
			camera =  CameraConfigurationCtrl.getCurrentCamera().get(0).getCameraDevice();
		}
		return camera;
	}
}
