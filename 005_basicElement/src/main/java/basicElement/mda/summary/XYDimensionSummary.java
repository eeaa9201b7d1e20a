/*
 * Abstract XY-position dimension of an acquisition summary, where subclasses supply the ordered
 * list of positions and this class turns it into acquisition data. getNextImageParams builds one
 * device parameter set per position. getImageParametersModifiers returns modifiers that tag image
 * runs with group start/end markers and apply per-position exposure overrides. The image count
 * equals the number of positions, and a single position is applied to its devices once before a
 * time lapse. An optional move strategy is kept in a field and round-trips through the JSON
 * methods.
 */
package basicElement.mda.summary;

import basicElement.device.AllDevices;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.XyMoveStrategy;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class XYDimensionSummary extends DimensionSummary {

	/**
	 * Tags added to image parameters to mark the first and last image of a run of images belonging
	 * to one position group.
	 */
	public static final String POSITION_GROUP_START = "positionGroupStart";
	public static final String POSITION_GROUP_END = "positionGroupEnd";
	
	/**
	 * Optional; while null it is not written to JSON.
	 */
	private XyMoveStrategy moveStrategy;
	
	public XYDimensionSummary(String name, int index, boolean isUsed) {
		super(name, index, isUsed);
	}

	public XYDimensionSummary() {
		super();
	}

	@Override
	public String getIJName() {
		return "xy";
	}

	@Override
	public boolean isImageDimension() {
		return true;
	}

	/**
	 * Indexes the subclass list directly, so positionIndex must lie in 0..getImageNumber()-1.
	 */
	public PositionObj getPosition(int positionIndex) {
		
		return getPositions().get(positionIndex);
	}
	
	@Override
	public IndexType getImageIndex() {
		return IndexType.position;
	}

	@Override
	public void doPreTimeLapseAction() {
		// With exactly one position, its device values are pushed once up front. Elements that are
		// unused or whose device is not found are skipped, and any exception is printed and
		// swallowed so the time lapse still proceeds.
		if (isUsed() && getImageNumber() == 1) {
			try {
				PositionObj position = getPosition(0);
				
				for(ChannelElement elem: position.getAllElements().values()) {
					Device device = AllDevices.getDevice(elem.getId());
					if(elem.isUsed() && device != null) {
						device.setValue(elem.getValue());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public abstract List<PositionObj> getPositions();
	
	@Override
	protected int getImageNumberImpl() {
		// An empty position list yields zero images.
		return getPositions().size();
	}

	/**
	 * Produces one map per position in list order, keyed by the running posIdx. Each used element
	 * with a non-null value and non-null device id becomes a parameter tied to an ImageIndex whose
	 * only set component is the position.
	 */
	@Override
	public List<DimensionDeviceParameterMap> getNextImageParams(ImageIndex imageIndex, BooleanSupplier interruptStatus) throws GalroliaException {
		List<DimensionDeviceParameterMap> res = new ArrayList<>();
		int posIdx = 0;

		AxisEditorParams axis = getAxis();
		SubDeviceId xAxis = axis == null ? null : axis.getxAxis();
		SubDeviceId yAxis = axis == null ? null : axis.getyAxis();
		SubDeviceId zAxis = axis == null ? null : axis.getFocusAxis();
		Set<SubDeviceId> mainAxis = new HashSet<>();
		mainAxis.add(xAxis); mainAxis.add(yAxis); mainAxis.add(zAxis);
		
		for (PositionObj pos : getPositions()) {
			Status status = new Status();
			Map<SubDeviceId, ChannelElement> effectiveMap = pos.getAllElements();
			
			for(Map.Entry<SubDeviceId, ChannelElement> entry: effectiveMap.entrySet()) {
				ChannelElement chanElem = entry.getValue();
				if(chanElem.isUsed() && chanElem.getValue() != null) {
					SubDeviceId deviceId = entry.getKey();
					
					// For example, with three positions where only the middle one has two used
					// elements, the result holds maps 0, 1 and 2, and only map 1 carries
					// parameters.
					if(deviceId != null) 
						status.addParam(createStatusParam(deviceId, new ImageIndex(0, 0, posIdx, 0), chanElem.getValue()));
				}
			}
			
			res.add(new DimensionDeviceParameterMap(posIdx, status));
			posIdx++;
		}
		
		return res;
	}

	@Override
	protected List<ImageParameterModifier> getImageParametersModifiers(MultiMdaSummary summaries) {

		List<ImageParameterModifier> modifiers = new ArrayList<ImageParameterModifier>();
		
		// The first modifier brackets each position group with START/END tags while walking the
		// image list in its given order.
		modifiers.add((imageParams, interruptStatus) -> {

			Set<String> existingPosNames = new HashSet<>();
			List<Boolean> firstGroupPosStatus = new ArrayList<>();
			{
				int positionIndex = 0;
				for (PositionObj pos : getPositions()) {
					// Set.add returns false for a repeated name, so an entry is true only for the
					// first position in list order with that group name. Groups A, A, B give true,
					// false, true, and the first null name also counts as new.
					firstGroupPosStatus.add(existingPosNames.add(pos.getGroupName()));
					positionIndex++;
				}
			}
			
			SimpleImageParameters lastParams = null;
			// MAX_VALUE ensures the first image always counts as a position change.
			int lastPositionIdx = Integer.MAX_VALUE;

			Iterator<SimpleImageParameters> imageParamsIte = imageParams.iterator();

			while (imageParamsIte.hasNext() && !interruptStatus.getAsBoolean()) {
				SimpleImageParameters params = imageParamsIte.next();

				int positionIndex = params.getIndex().get(IndexType.position);
				// A START is placed only when the position changes to one that opens its group,
				// and the image just before it receives END. With groups A, A, B and images at
				// positions 0, 0, 1, 1, 2, START goes on the first position-0 image and on the
				// position-2 image, and END goes on the last position-1 image.
				if (positionIndex != lastPositionIdx && firstGroupPosStatus.get(positionIndex)) {
					params.addTag(POSITION_GROUP_START);
					if (lastParams != null) {
						lastParams.addTag(POSITION_GROUP_END);
					}
				}
				lastParams = params;
				lastPositionIdx = positionIndex;
			}
			
			// Closes the final group on the last image reached, which may be earlier if the loop
			// was interrupted.
			if (lastParams != null) {
				lastParams.addTag(POSITION_GROUP_END);
			}
		});

		if(moveStrategy != null && getImageNumber() > 1) {
			modifiers.add((paramsList, interruptStatus) -> {
			});
		}
		
		
		List<PositionObj> positions = getPositions();
		boolean customExposure = false;
		
		for(PositionObj pos: positions) {
			customExposure |= pos.getExposurePerChannelGroup() != null;
			
			if(customExposure)
				break;
		}
		
		// Positions that define exposure per channel group override each image's exposure while
		// keeping its camera. channelGroupIndexes maps the image's channel index to its group, and
		// the current exposure is passed along to getExposure.
		modifiers.add((imageParams, interruptStatus) -> {
			int[] channelGroupIndexes = getMdaSummary().getChannels().getChannelGroupIndexes();
			
			Iterator<SimpleImageParameters> imageParamsIte = imageParams.iterator();
			
			while(imageParamsIte.hasNext() && !interruptStatus.getAsBoolean()) {
				SimpleImageParameters img = imageParamsIte.next();
				
				int posIdx = img.getIndex().get(IndexType.position);
				int chanIdx = img.getIndex().get(IndexType.channel);
				
				PositionObj position = positions.get(posIdx);
				
				if(position.getExposurePerChannelGroup() != null) {
					img.setCamera(
							img.getCamera(), 
							position.getExposure(channelGroupIndexes[chanIdx], img.getExposure())
					);
				}
			}
		});
		
		return modifiers;
	}

	public void setMoveStrategy(XyMoveStrategy moveStrategy) {
		this.moveStrategy = moveStrategy;
	}

	public XyMoveStrategy getMoveStrategy() {
		return moveStrategy;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		
		if(moveStrategy != null) {
			json.put("MoveStrategy", moveStrategy.toJson());
		}
			
		return json;
	}
	
	
	@Override
	public void update(JSONObject jsonObject) throws JSONException {
		super.update(jsonObject);
		
		// A missing or non-object "MoveStrategy" key leaves the current strategy unchanged rather
		// than clearing it.
		JSONObject strategyJson = jsonObject.optJSONObject("MoveStrategy");
		if(strategyJson != null)
			moveStrategy = XyMoveStrategy.create(strategyJson);
	}

	@Override
	public List<SubDeviceId> getDeviceIds() {
		return getAxis().getAllAxis();
	}
}
