/*
 * Holds the channel dimension of an acquisition summary. Channels are kept twice: as nested groups
 * and as a flat list that concatenates the groups in order. Flat positions are the channel image
 * indexes. JSON, cloning, filtering and camera splitting all rebuild both views together. The
 * first channel's exposure and presets are pushed to the devices before a time-lapse and after a
 * sequence. Image parameters are built one per channel, then tagged or dropped by shutter,
 * z-series and time-filter modifiers.
 */
package basicElement.mda.summary;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.newReceipe.ReceipeUtils;

import com.galrolia.api.ChildStatusParam;
import com.galrolia.api.EOperation;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.config.iis.display.DisplayLocationType;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.GalroliaDeviceException;
import com.galrolia.utils.fx.i18n.I18N;

import controller.TabSelecterCtrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javafx.scene.paint.Color;

import main.application.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import test.configGenerator.device.data.SampleWavelength;

public class ChannelSummary extends DimensionSummary {

	public final static String NAME = I18N.get(137);
	/**
	 * Groups of channels; setChannelGroups keeps channelList equal to their concatenation, so a
	 * group's members occupy consecutive flat indexes.
	 */
	protected List<List<ChannelObjSummary>> channelGroupList = new ArrayList<>();
	List<ChannelObjSummary> channelList = new ArrayList<>();
	public boolean optimalUsed;
	/**
	 * Defaults to true; update keeps the current value when the JSON lacks the key.
	 */
	public boolean zSeriesUsed = true;
	private boolean cameraPresetUsed = false;

	/**
	 * Fallback LUT colours, cycled by channel index.
	 */
	private final static Color[] DEFAULT_COLORS = { Color.RED, Color.GREEN, Color.BLUE };

	public ChannelSummary() {
	}

	public ChannelSummary(String name, int index, List<List<ChannelObjSummary>> channelGroupList, boolean optimalUsed,
			boolean zSeriesUsed, boolean cameraPresetUsed, boolean isUsed) {
		super(name, index, isUsed);
		this.optimalUsed = optimalUsed;
		this.zSeriesUsed = zSeriesUsed;
		this.cameraPresetUsed = cameraPresetUsed;
		this.setChannelGroups(channelGroupList);
	}

	/**
	 * Each group is copied into a new ArrayList, but the channel objects are shared with the
	 * caller. Both lists are cleared first, so repeated calls never accumulate.
	 */
	public final void setChannelGroups(List<List<ChannelObjSummary>> channelGroupList) {
		this.channelGroupList.clear();
		channelList.clear();
		for (List<ChannelObjSummary> subList : channelGroupList) {
			this.channelGroupList.add(new ArrayList<>(subList));
			channelList.addAll(subList);
		}
	}

	@Override
	protected int getImageNumberImpl() {
		return getChannelsNumber();
	}

	public int getChannelsNumber() {
		return channelList.size();
	}

	/**
	 * For an index past the end, e.g. index 4 with three channels, DEFAULT_COLORS[4 % 3] gives a
	 * green LUT. A negative index throws.
	 */
	public ScaleAndLut getLut(int index) {
		if (index < channelList.size() && channelList.get(index) != null) {
			return channelList.get(index).getLut();
		}
		return new ScaleAndLut(ScaleAndLut.generateLut(DEFAULT_COLORS[index % DEFAULT_COLORS.length]));
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();

		JSONArray allChannels = new JSONArray();
		for (ChannelObjSummary e : channelList) {
			allChannels.put(e.toJson());
		}

		// Groups are written as flat indexes into "values", counted consecutively. Groups of sizes
		// 2 and 1 give [[0,1],[2]], which matches the order of channelList.
		JSONArray groups = new JSONArray();
		int cpt = 0;
		for (List<ChannelObjSummary> subList : channelGroupList) {
			JSONArray group = new JSONArray();
			for (int i = 0; i < subList.size(); i++) {
				group.put(cpt);
				cpt++;
			}
			groups.put(group);
		}
		json.put("ChannelGroup", groups);

		json.put("values", allChannels);
		json.put("optimalUsed", optimalUsed);
		json.put("zSeriesUsed", zSeriesUsed);
		json.put("cameraPresetUsed", cameraPresetUsed);
		return json;
	}

	@Override
	public String getDefaultName() {
		return NAME;
	}

	@Override
	public void update(JSONObject jsonObject) throws JSONException {
		super.update(jsonObject);
		// "values" is mandatory; getJSONArray throws JSONException if it is missing.
		JSONArray values = jsonObject.getJSONArray("values");
		this.channelGroupList.clear();
		channelList.clear();

		for (int i = 0; i < values.length(); i++) {
			JSONObject chan = values.getJSONObject(i);
			channelList.add(new ChannelObjSummary(chan));
		}

		if (jsonObject.has("ChannelGroup")) {
			JSONArray groups = jsonObject.getJSONArray("ChannelGroup");
			for (int i = 0; i < groups.length(); i++) {
				List<ChannelObjSummary> subList = new ArrayList<>();
				JSONArray group = groups.getJSONArray(i);
				for (int j = 0; j < group.length(); j++) {
					// Each index resolves to the same object already in channelList, so both views
					// share instances. An index outside "values" throws IndexOutOfBoundsException.
					subList.add(channelList.get(group.getInt(j)));
				}
				this.channelGroupList.add(subList);
			}
		} else {
			for (ChannelObjSummary e : channelList) {
				ArrayList<ChannelObjSummary> subList = new ArrayList<>();
				subList.add(e);
				this.channelGroupList.add(subList);
			}
		}
		// cameraPresetUsed falls back to false when absent, unlike the next two flags, which keep
		// their current values.
		cameraPresetUsed = jsonObject.optBoolean("cameraPresetUsed");
		optimalUsed = jsonObject.optBoolean("optimalUsed", optimalUsed);
		zSeriesUsed = jsonObject.optBoolean("zSeriesUsed", zSeriesUsed);
	}

	@Override
	public void reset() {
		super.reset();
		this.channelGroupList.clear();
		channelList.clear();
	}
	
	@Override
	public ChannelSummary clone() {
		ChannelSummary chanDim = (ChannelSummary) super.clone();
		chanDim.zSeriesUsed = this.zSeriesUsed;
		// Fresh lists are assigned so that the clear() inside setChannelGroups only touches lists
		// owned by the copy.
		chanDim.channelGroupList = new ArrayList<>();
		chanDim.channelList = new ArrayList<>();
		
		List<List<ChannelObjSummary>> newChannelGroupList = new ArrayList<>();
		for (List<ChannelObjSummary> list : this.channelGroupList) {
			List<ChannelObjSummary> newList = new ArrayList<>();
			newChannelGroupList.add(newList);
			for (ChannelObjSummary chan : list) {
				// Each channel is rebuilt with the ChannelObjSummary constructor, so the clone
				// holds distinct channel objects from this instance.
				newList.add(new ChannelObjSummary(chan));
			}
		}
		chanDim.setChannelGroups(newChannelGroupList);
		return chanDim;
	}

	@Override
	public IndexType getImageIndex() {
		return IndexType.channel;
	}

	/**
	 * Keeps the channels at the given indexes, in iteration order; for example 2,0 on [a,b,c]
	 * gives [c,a]. The grouping is discarded and each kept channel becomes its own group.
	 */
	@Override
	public void filter(Iterable<Integer> iterator) {
		super.filter(iterator);
		List<ChannelObjSummary> newChannelList = new ArrayList<>();
		for (int i : iterator) {
			newChannelList.add(channelList.get(i));
		}
		this.channelList = newChannelList;
		channelGroupList.clear();
		channelList.forEach(subList -> {
			List<ChannelObjSummary> arrayList = new ArrayList<>();
			arrayList.add(subList);
			channelGroupList.add(arrayList);
		});

	}

	/**
	 * Maps each flat channel index to its group number; groups [[a,b],[c]] give [0,0,1].
	 */
	public int[] getChannelGroupIndexes() {
		int[] res = new int[channelList.size()];
		int chanIdx = 0;
		for (int groupIdx = 0; groupIdx < channelGroupList.size(); groupIdx++) {
			for (int i = 0; i < channelGroupList.get(groupIdx).size(); i++) {
				res[chanIdx]=groupIdx;
				chanIdx++;
			}
		}
		return res;
	}

	/**
	 * Returns null past the end; a negative index throws.
	 */
	public ChannelObjSummary getChannelObj(int i) {
		if (i < channelList.size()) {
			return channelList.get(i);
		}
		return null;
	}

	@Override
	public void clearSetSequenceLocalVar() {
	}

	@Override
	public String getIJName() {
		return "c";
	}

	@Override
	public boolean isImageDimension() {
		return true;
	}

	public List<List<ChannelObjSummary>> getChannelGroupList() {
		return channelGroupList;
	}

	public List<ChannelObjSummary> getChannelList() {
		return channelList;
	}

	/**
	 * True as soon as any camera of any channel currently has an exposure different from that
	 * channel's exposure. Any exception, including a failed camera lookup, yields false.
	 */
	public boolean exposureUsedOnce() {
		try {
			for (ChannelObjSummary chan : channelList) {
				for (String cameraName : chan.cameraList) {
					if (AllDevices.getCameraManager().getCameraDevice(cameraName).getExposure() != chan.exposure) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean severalCameraInOneChannel() {
		for (ChannelObjSummary chan : channelList) {
			if (chan.cameraList.size() > 1)
				return true;
		}
		return false;
	}

	/**
	 * When virtual, the result is true only if every channel has the first channel's exposure; an
	 * empty list throws. Otherwise && binds tighter than ||, so an unused dimension returns true
	 * without checking the channels. A used one needs every channel to be time-lapse, plus either
	 * a single image, or one group whose channels each map to a single camera trigger group.
	 */
	@Override
	public boolean isTimeLapse() {
		if (isVirtual()) {
			double exposure = channelList.get(0).exposure;
			for (ChannelObjSummary obj : channelList) {
				if (obj.exposure != exposure)
					return false;
			}
			return true;
		} else {
			boolean areAllChannelTimelapse = true;
			boolean oneTriggerGroup = true;
			for (ChannelObjSummary sum : getChannelList()) {
				areAllChannelTimelapse &= sum.isTimeLapse();
				// A set of sets, so cameras sharing one trigger group count once. A lookup that
				// throws is skipped, which leaves fewer groups.
				Set<Set<String>> groups = new HashSet<>();
				for (String camera : sum.getCameraList()) {
					try {
						groups.add(ReceipeUtils.getCameraTriggerGroup(camera, sum.getStatus()));
					} catch (GalroliaException e) {
						e.printStackTrace();
					}
				}
				oneTriggerGroup &= groups.size() == 1;
			}
			return !isUsed() || ((isUsed() && getImageNumber() == 1) || (oneTriggerGroup && getChannelGroupList().size() == 1))
					&& areAllChannelTimelapse;
		}
	}

	@Override
	public void doPreTimeLapseAction() {
		applyFirstChannel();
	}

	/**
	 * Only a used, non-virtual dimension restores the first channel once the sequence ends.
	 */
	@Override
	public void onSequenceFinished(boolean succeeded) {
		if (!isUsed() || isVirtual()) {
			return;
		}
		applyFirstChannel();
	}

	/**
	 * Does nothing when there are no channels. Otherwise it sets each camera's exposure (device
	 * errors are printed and skipped), then the base preset, then the extra device parameters
	 * keyed by id, where a later duplicate id replaces an earlier one.
	 */
	private void applyFirstChannel() {
		ChannelObjSummary channel = getChannelObj(0);
		if (channel == null) {
			return;
		}
		for (String cameraName : channel.getCameraList()) {
			try {
				AllDevices.getCameraManager().getCameraDevice(cameraName).setExposure(channel.exposure);
			} catch (GalroliaDeviceException e) {
				e.printStackTrace();
			}
		}
		TabSelecterCtrl.getSettingsCtrl().setPreset(channel.getBasePresetChannel());
		Map<SubDeviceId, ChannelElement> extraParams = new HashMap<>();
		for (ChannelElement extraParam : channel.getExtraDeviceParams()) {
			extraParams.put(extraParam.getId(), extraParam);
		}
		// The extra preset is sent only when at least one extra parameter exists.
		if (!extraParams.isEmpty())
			DeviceUtils.setPresetDevice(new PresetChannel("", extraParams));
	}

	@Override
	public void toAcquisitionForm() {
		super.toAcquisitionForm();
		splitMultiImagePerTriggCameras();
	}

	@Override
	public void toVisualizationForm() {
		super.toVisualizationForm();
		splitMultiImagePerTriggCameras();
	}

	/**
	 * A channel whose camera delivers N images per trigger is replaced by N copies, one per
	 * sub-camera; other channels are kept as the same objects. Each channel of the group then
	 * receives the group's full camera list and its own position in it. Example: [a on X with 2
	 * images, b on Y] becomes [a', a'', b] with cameras [X0, X1, Y] and positions 0, 1, 2.
	 */
	public void splitMultiImagePerTriggCameras() {

		List<List<ChannelObjSummary>> newChannelGroupList = new ArrayList<>();

		for (List<ChannelObjSummary> channelGroup : channelGroupList) {
			List<ChannelObjSummary> newChannelGroup = new ArrayList<>();
			newChannelGroupList.add(newChannelGroup);
			List<String> newCameras = new ArrayList<>();
			for (ChannelObjSummary channel : channelGroup) {
				String cameraName = channel.getCameraName();
				Camera camera = AllDevices.getCameraManager().getCamera(cameraName);
				if (camera.getImageNumberPerTrigg() > 1) {
					for (int i = 0; i < camera.getImageNumberPerTrigg(); i++) {
						Camera subCamera = AllDevices.getCameraManager().getSubCamera(cameraName, i);
						newCameras.add(subCamera.getCameraName());
						newChannelGroup.add(new ChannelObjSummary(channel));
					}
				} else {
					newChannelGroup.add(channel);
					newCameras.add(channel.getCameraName());

				}
			}
			int i = 0;
			for (ChannelObjSummary channel : newChannelGroup) {
				channel.setCameraList(newCameras, i);
				i++;
			}
		}

		setChannelGroups(newChannelGroupList);
	}

	/**
	 * Replaces all channels with a single group holding one virtual channel per main camera. Each
	 * channel gets the full camera list with its own position, the camera's current exposure (0 if
	 * reading fails) and the microscope metadata. It also gets the first excitation/emission pair
	 * when one exists. The dimension is marked virtual and used.
	 */
	public void setVirtualChannel(List<String> mainCameras, PresetChannel presetChannel) {
		ArrayList<ChannelObjSummary> subList = new ArrayList<>();
		channelGroupList.clear();
		channelList.clear();
		channelGroupList.add((subList));
		setVirtual(true);
		int count = 0;
		for (String camera : mainCameras) {

			double exposure = 0;
			try {
				exposure = AllDevices.getCameraManager().getCameraDevice(camera).getExposure();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ChannelObjSummary channel = new ChannelObjSummary(true, mainCameras, count, exposure, false, 0, presetChannel,
					null);
			channel.getMetadata().putAll(Resources.getMicroscopeConfig().getMetadata());

			List<SampleWavelength> wavelengths = DeviceUtils
					.getExcitationWavelengths(channel.getEffectivePresetChannel());
			if (!wavelengths.isEmpty()) {
				channel.getMetadata().put("ExcitationWavelength", wavelengths.get(0).excitation);
				channel.getMetadata().put("EmissionWavelength", wavelengths.get(0).emission);
			}
			subList.add(channel);
			channelList.add(channel);
			count++;
		}
		setUsed(true);
	}

	/**
	 * Returns only the first channel of the group; an empty group or a bad index throws.
	 */
	public ChannelObjSummary getChannelGroupList(int index) {
		return this.channelGroupList.get(index).get(0);
	}

	/**
	 * Produces one parameter map per channel in flat order, so each map's index equals its channel
	 * index. A nonzero zOffset adds an OFFSET dependency on the focus axis; zero leaves the
	 * dependencies null.
	 */
	@Override
	public List<DimensionDeviceParameterMap> getNextImageParams(ImageIndex imageIndex, BooleanSupplier interruptStatus)
			throws GalroliaException {
		List<DimensionDeviceParameterMap> res = new ArrayList<>();
		SubDeviceId focusAxis = getFocusAxis();
		int index = 0;
		for (List<ChannelObjSummary> chanGroup : channelGroupList) {
			for (ChannelObjSummary chan : chanGroup) {
				Map<SubDeviceId, ChildStatusParam> paramDependencyMap;
				if (chan.zOffset != 0) {
					paramDependencyMap = new HashMap<>();
					paramDependencyMap.put(focusAxis,
							new ChildStatusParam(focusAxis, null, EOperation.OFFSET, chan.zOffset));
				} else {
					paramDependencyMap = null;
				}
				Status status = chan.getStatus();
				res.add(new DimensionDeviceParameterMap(index, status, paramDependencyMap));
				index++;
			}
		}
		return res;
	}

	@Override
	protected List<ImageParameterModifier> getImageParametersModifiers(MultiMdaSummary summaries) {
		List<ImageParameterModifier> modifiers = new ArrayList<>();

		ImageParameterModifier shutterActiveModifier = (imageParams, interruptStatus) -> {
			Iterator<SimpleImageParameters> imageParamsIte = imageParams.iterator();
			// Stops tagging early once the interrupt supplier returns true.
			while (imageParamsIte.hasNext() && interruptStatus.getAsBoolean() == false) {
				SimpleImageParameters param = imageParamsIte.next();
				int channelIdx = param.getIndex().get(IndexType.channel);
				if (channelList.get(channelIdx).shutterActive)
					param.addTag("ShutterActive");
			}
		};
		modifiers.add(shutterActiveModifier);

		Device focus = AllDevices.getDevice(getFocusAxis());
		if (focus != null && getMdaSummary() != null) {
			int focusNb = getMdaSummary().getFocus().getImageNumber();
			// Added only when the focus device exists and a parent summary is set. A channel
			// without z-series keeps just the middle slice focusNb / 2 (slice 2 for both 5 and 4
			// slices) and re-indexes it to focus 0.
			ImageParameterModifier zStackModifier = (imageParams, interruptStatus) -> imageParams.removeIf(imgParam -> {
				int focusIdx = imgParam.getIndex().get(IndexType.focus);
				int channelIdx = imgParam.getIndex().get(IndexType.channel);
				boolean zSeries = getChannelObj(channelIdx).zSeries;
				boolean removed = !zSeries && focusIdx != focusNb / 2;
				if (!zSeries && !removed) {
					imgParam.getIndex().set(IndexType.focus, 0);
				}
				return removed;
			});
			modifiers.add(zStackModifier);
		}
		// Added only with more than one time point. FIRST keeps t=0, LAST keeps the final t, and
		// INTERVAL keeps multiples of the interval (interval 3 keeps 0, 3, 6). An interval of 0
		// throws ArithmeticException. ALL or a null type keeps everything.
		if (getMdaSummary() != null && getMdaSummary().getTime().getImageNumber() > 1) {
			ImageParameterModifier timeModifier = (imageParams, interruptStatus) -> {
				imageParams.removeIf(imgParam -> {
					int timeIdx = imgParam.getIndex().get(IndexType.time);
					int channelIdx = imgParam.getIndex().get(IndexType.channel);
					ChannelObjSummary channelObj = getChannelObj(channelIdx);
					if (channelObj != null && channelObj.chanTimeFilterType != null) {
						switch (channelObj.chanTimeFilterType) {
						case FIRST:
							return timeIdx != 0;
						case LAST:
							return (timeIdx != (getMdaSummary().getTime().getImageNumber() - 1));
						case INTERVAL:
							return ((timeIdx % channelObj.chanTimeFilterInterval) != 0);
						default:
							break;

						}
					}
					return false;
				});
			};
			modifiers.add(timeModifier);
		}
		return modifiers;
	}

	@Override
	public String toString() {
		// Indents every line of each channel's text by one tab under the "Channels" heading.
		StringBuilder res = new StringBuilder("Channels\r\n");
		for (ChannelObjSummary chan : channelList) {
			res.append("\t");
			res.append(chan.toString().replace("\r\n", "\r\n\t"));
			res.append("\r\n");
		}
		return res.toString();
	}

	public boolean isCameraPresetUsed() {
		return cameraPresetUsed;
	}

	/**
	 * Vacuously true when there are no channels.
	 */
	public boolean isZSeriesOnly() {
		boolean res = true;
		for (ChannelObjSummary channel : channelList) {
			res &= channel.isZSeries();
		}
		return res;
	}

	@Override
	public Map<String, Object> getMetadata(int index) {
		// An index past the end makes getChannelObj return null, which throws NullPointerException
		// here.
		return getChannelObj(index).getMetadata();
	}

	@Override
	public List<SubDeviceId> getDeviceIds() {
		// Lists the identifiers of every available device displayed at the CHANNEL location;
		// Stream.toList returns an unmodifiable list.
		return AllDevices.getAllAvailableDevices().stream().filter(d -> d.getLocation() == DisplayLocationType.CHANNEL)
				.map(Device::getIdentifier).toList();
	}

}
