/*
 * Builds a stack of autofocus images around a focus axis and scores each acquired image for the
 * inherited best-image selection. generateStatusImpl gets autoFocusImageNumber statuses from
 * getAutofocusImageParamList, each offset symmetrically from one shared focus origin param. It
 * then copies the X, Y and time-device params of the next image into each status and marks the
 * last one with the synchronization flag. getScore ranks images by sharpness, maximum or Merfish
 * focus-lock distance, and getStatusToModify picks the middle image. update and toJson persist the
 * settings, including an optional source/destination pair that replaces the focus axis.
 */
package basicElement.mda.summary;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.merfish.MerfishCalibration;
import basicElement.imageTreatment.ImageStatistic;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ByteImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.roi.PointInt;
import basicElement.roi.RoiData;

import com.galrolia.api.ChildStatusParam;
import com.galrolia.api.EOperation;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.ModifiableStatusParam;
import com.galrolia.api.ParentStatusParam;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.json.JsonGetter;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.merfish.MerfishFocusLockCalibCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoFocusSummary extends ScanBestImageModifier {

	private static final String ADVANCED_DEST_ID = "AdvancedDestId";
	private static final String ADVANCED_SRC_ID = "AdvancedSrcId";
	private static final String ADVANCED_SRC_DEST_USED = "AdvancedSrcDestUsed";
	private static final String AUTOFOCUS_PROCESS_TYPE = "AutofocusProcessType";
	private static final String CHANNEL = "Channel";
	/**
	 * Number of images in the stack; it also bounds the start/end tags, the synchro flag and the
	 * middle index used by getStatusToModify.
	 */
	private int autoFocusImageNumber = 0;
	/**
	 * Focus distance between two adjacent images of the stack.
	 */
	private double step = 0;
	private ChannelObjSummary channel;
	protected Object scriptLock = new Object();
	protected boolean sequenceReady;
	private AutofocusProcessType processType;
	/**
	 * When true, advancedSrcId and advancedDestId replace getFocusAxis() as the focus source and
	 * destination.
	 */
	private boolean advancedSrcDestUsed;
	private SubDeviceId advancedSrcId;
	private SubDeviceId advancedDestId;

	public AutoFocusSummary() {

	}

	public AutoFocusSummary(String name, int autoFocusImageNumber, double step, ChannelObjSummary channel
			, AutofocusProcessType processType, boolean actived, List<ChangePredicate> occurences) {
		super(occurences);
		this.step = step;
		this.autoFocusImageNumber = autoFocusImageNumber;
		this.channel = channel;
		this.processType = processType;
		this.setUsed(actived);
	}

	/**
	 * Copies field references, so the copy shares the same channel and SubDeviceId objects as the
	 * source.
	 */
	public AutoFocusSummary(AutoFocusSummary autoFocusSummary) {
		super(autoFocusSummary);
		this.step = autoFocusSummary.step;
		this.autoFocusImageNumber = autoFocusSummary.autoFocusImageNumber;
		this.channel = autoFocusSummary.channel;
		this.processType = autoFocusSummary.processType;
		this.advancedSrcDestUsed = autoFocusSummary.advancedSrcDestUsed;
		this.advancedSrcId = autoFocusSummary.advancedSrcId;
		this.advancedDestId = autoFocusSummary.advancedDestId;
	}

	@Override
	public void update(JSONObject jsonObject) throws JSONException {
		super.update(jsonObject);
		this.autoFocusImageNumber = JsonGetter.getInt(jsonObject, "nbStep");
		this.step = JsonGetter.getDouble(jsonObject, "Step");
		// If the key is absent, the previously held channel is kept.
		if (jsonObject.has(CHANNEL)) {
			this.channel = new ChannelObjSummary(jsonObject.getJSONObject(CHANNEL));
		}
		// A missing key or any name that valueOf rejects falls back to Sharpness.
		if (jsonObject.has(AUTOFOCUS_PROCESS_TYPE)) {
			try {
				this.processType = AutofocusProcessType.valueOf(jsonObject.getString(AUTOFOCUS_PROCESS_TYPE));
			} catch (Exception e) {
				this.processType = AutofocusProcessType.Sharpness;
			}
		} else {
			this.processType = AutofocusProcessType.Sharpness;
		}
		// optBoolean yields false when the key is absent, which turns the advanced
		// source/destination off.
		this.advancedSrcDestUsed = jsonObject.optBoolean(ADVANCED_SRC_DEST_USED);
		this.advancedSrcId = ConfigJsonConverter.createSubDeviceId(jsonObject.optJSONObject(ADVANCED_SRC_ID));
		this.advancedDestId = ConfigJsonConverter.createSubDeviceId(jsonObject.optJSONObject(ADVANCED_DEST_ID));
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("nbStep", autoFocusImageNumber);
		json.put("Step", step);
		json.put(AUTOFOCUS_PROCESS_TYPE, processType);
		if (channel != null) {
			json.put(CHANNEL, channel.toJson());
		}
		json.put(ADVANCED_SRC_DEST_USED, advancedSrcDestUsed);
		if (advancedSrcId != null) {
			json.put(ADVANCED_SRC_ID, ConfigJsonConverter.toJson(advancedSrcId));
		}
		if (advancedDestId != null) {
			json.put(ADVANCED_DEST_ID, ConfigJsonConverter.toJson(advancedDestId));
		}
		return json;
	}

	@Override
	public AutoFocusSummary clone() {
		return new AutoFocusSummary(this);
	}

	public int getAutoFocusImageNumber() {
		return autoFocusImageNumber;
	}

	public ChannelObjSummary getChannel() {
		return channel;
	}

	public double getStep() {
		return step;
	}

	public boolean isAdvancedSrcDestUsed() {
		return advancedSrcDestUsed;
	}

	public void setAdvancedSrcDestUsed(boolean advancedSrcDestUsed) {
		this.advancedSrcDestUsed = advancedSrcDestUsed;
	}

	public SubDeviceId getAdvancedSrcId() {
		return advancedSrcId;
	}

	public void setAdvancedSrcId(SubDeviceId advancedSrcId) {
		this.advancedSrcId = advancedSrcId;
	}

	public SubDeviceId getAdvancedDestId() {
		return advancedDestId;
	}

	public void setAdvancedDestId(SubDeviceId advancedDestId) {
		this.advancedDestId = advancedDestId;
	}

	/**
	 * Produces the full autofocus stack for the next image and returns it in offset order, lowest
	 * focus first.
	 */
	@Override
	protected List<SimpleImageParameters> generateStatusImpl(SimpleImageParameters nextImageParam, int sequenceIdx)
			throws GalroliaException {
		SubDeviceId xAxis = getXAxis();
		SubDeviceId yAxis = getYAxis();
		SubDeviceId focusAxis = getEffectiveFocusSource();
		// Collects the device of every time dimension so each autofocus image carries the same
		// time values as the image it precedes.
		Set<SubDeviceId> timeDeviceIds = new HashSet<>();
		if (getMdaSummary() != null) {
			for (DimensionSummary dimension : getMdaSummary().getAllDimensions()) {
				if (dimension instanceof AbstractTimeSummary) {
					AbstractTimeSummary timeSummary = (AbstractTimeSummary) dimension;
					timeDeviceIds.add(timeSummary.getTimeRelativeId());
				}
			}
		}

		// Single origin param, created with NaN as its value, that every image's ChildStatusParam
		// offsets from.
		ModifiableStatusParam focusOriginParam = createModifiableStatusParam(focusAxis, nextImageParam.getIndex(),
				Double.NaN);
		List<SimpleImageParameters> autofocusImageParamList = getAutofocusImageParamList(focusOriginParam, focusAxis,
				nextImageParam.getIndex(), nextImageParam.getSequenceIdx(), nextImageParam.getStatus());
		int i = 0;
		for (SimpleImageParameters autofocusImgParams : autofocusImageParamList) {
			autofocusImgParams.getStatus().addParam(nextImageParam.getStatus().getParam(xAxis));
			autofocusImgParams.getStatus().addParam(nextImageParam.getStatus().getParam(yAxis));
			// The origin is added only when the status has no param for the focus axis, so an
			// existing one is not replaced.
			if (!autofocusImgParams.getStatus().containsParam(focusAxis)) {
				autofocusImgParams.getStatus().addParam(focusOriginParam);
			}
			for (SubDeviceId id : timeDeviceIds) {
				StatusParam timeParam = nextImageParam.getStatus().getParam(id);
				if (timeParam != null) {
					autofocusImgParams.getStatus().addParam(timeParam);
				}
			}
			// Only the last image gets the synchro param, e.g. index 4 when autoFocusImageNumber
			// is 5; with 0 images the list is empty and nothing is flagged.
			if (i == autoFocusImageNumber - 1) {
				autofocusImgParams.getStatus().addParam(new StatusParam(getSynchroInst().getSubDeviceId(), true));
			}
			i++;
		}
		return autofocusImageParamList;
	}

	@Override
	protected double getScore(MdaImage image) {
		switch (processType) {
			case Maximum:
				return image.getMax();
			case MerfishFocusLock:
				try {
					// The calibration is chosen by the camera named in the image tags and by the
					// tagged values of each calibration discriminant device.
					String cameraName = MMTags.getCamera(image.getTags());
					Camera camera = AllDevices.getCamera(cameraName);
					Status status = new Status();
					for (SubDeviceId id : AllDevices.getMerfishFocusLockManager().getCalibDiscriminantDevices()) {
						Object value = MMTags.getDeviceValue(image.getTags(), id);
						status.addParam(id, value);
					}
					MerfishCalibration calibration = AllDevices.getMerfishFocusLockManager().getCalibration(camera, status);
					List<RoiData> rois = calibration.getRois();
					ByteImageData mask;
					// Marks every ROI point with 1; with no ROIs there is no mask and the whole
					// image is used.
					if (!rois.isEmpty()) {
						mask = new ByteImageData(image.getWidth(), image.getHeight(), 8, null);
						for (RoiData roi : rois) {
							for (PointInt point : roi.getPoints()) {
								mask.setIntValue(point.getX(), point.getY(), 1);
							}
						}
					} else {
						mask = null;
					}
					ImageData data = image.getData();
					ImageData maskedData;
					if (mask != null) {
						// The masked copy receives data only at marked pixels, using the linear
						// index n over width*height; other pixels keep the copy's initial values.
						maskedData = data.createCompatibleImageData();
						for (int n = 0; n < image.getWidth() * image.getHeight(); n++) {
							if (mask.getIntValue(n) != 0) {
								maskedData.setIntValue(n, data.getIntValue(n));
							}
						}
					} else {
						maskedData = data;
					}
					PointDouble point = MerfishFocusLockCalibCtrl.foundPixelMaxGaussianModel(maskedData);
					System.out.println("Merfish autofocus score : " + calibration.getBestPoint() + " " +
							point.getX() + " " + MMTags.getDeviceValue(image.getTags(), AllDevices.getFocus().getIdentifier()) + " -> " +
							(-Math.abs(calibration.getBestPoint()-point.getX())));
					// Score is minus the distance between the calibrated best point and the
					// Gaussian peak x, e.g. best 120 and peak 117.5 give -2.5; a perfect match
					// scores 0.
					return -Math.abs(calibration.getBestPoint()-point.getX());
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure gives the lowest score, so a failed image ranks below every
					// image that scored normally.
					return - Double.MAX_VALUE;
				}
		}
		return ImageStatistic.sharpNessp(image.getData());
	}

	/**
	 * Overload with no base status, so each image starts from an empty Status.
	 */
	public List<SimpleImageParameters> getAutofocusImageParamList(ParentStatusParam focusOriginParam, SubDeviceId focusId,
	                                                              ImageIndex index, int seqIdx) throws GalroliaException {
		return getAutofocusImageParamList(focusOriginParam, focusId, index, seqIdx, null);
	}

	/**
	 * Builds autoFocusImageNumber image params for the focus axis, each offset from
	 * focusOriginParam and set to the channel's camera, exposure and status.
	 */
	public List<SimpleImageParameters> getAutofocusImageParamList(ParentStatusParam focusOriginParam, SubDeviceId focusId,
	                                                              ImageIndex index, int seqIdx, Status baseStatus) throws GalroliaException {
		List<SimpleImageParameters> res = new ArrayList<>();
		for (int i = 0; i < autoFocusImageNumber; i++) {
			Status status;
			if (baseStatus == null) {
				status = new Status();
			} else {
				// Each image gets its own copy so params added per image do not leak into the
				// others.
				status = new Status(baseStatus);
			}
			// Offsets are centred on zero: with 5 images and step 0.5 they are -1.0, -0.5, 0, 0.5,
			// 1.0; with 4 images and step 1 they are -1.5, -0.5, 0.5, 1.5, so no image sits at the
			// origin.
			double offset = (2.0 * i - autoFocusImageNumber + 1) / 2.0 * step;
			status.addParam(new ChildStatusParam(focusId, focusOriginParam, EOperation.OFFSET, offset));
			SimpleImageParameters autofocusImgParams = new SimpleImageParameters(ImageType.AUTOFOCUS, index, seqIdx,
					status);
			autofocusImgParams.setImageProcessType(ImageProcessType.AUTOFOCUS);
			autofocusImgParams.setCamera(channel.getCameraName(), channel.getExposure());
			// add channel status to the autofocus status
			status.setStatus(channel.getStatus());
			// With a single image only autofocusStart is added, because of the else-if.
			if (i == 0) {
				autofocusImgParams.addTag("autofocusStart");
			} else if (i == autoFocusImageNumber - 1) {
				autofocusImgParams.addTag("autofocusEnd");
				autofocusImgParams.addTag("AcquisitionModifier");
			}
			res.add(autofocusImgParams);
		}
		return res;
	}

	public AutofocusProcessType getAutofocusProcessType() {
		return processType;
	}

	@Override
	protected Collection<? extends String> getCameraList() {
		return channel.getCameraList();
	}

	/**
	 * With the advanced mode on, advancedSrcId is returned even when it is null.
	 */
	public SubDeviceId getEffectiveFocusSource() {
		if (advancedSrcDestUsed) {
			return advancedSrcId;
		}
		return getFocusAxis();
	}

	public SubDeviceId getEffectiveFocusDestination() {
		if (advancedSrcDestUsed) {
			return advancedDestId;
		}
		return getFocusAxis();
	}

	@Override
	public List<Pair<SubDeviceId, SubDeviceId>> getSubDeviceIds() {
		// Returns at most one source/destination pair; without the advanced mode the focus axis is
		// both source and destination.
		if (advancedSrcDestUsed) {
			return Collections.singletonList(new Pair<>(advancedSrcId, advancedDestId));
		} else if (getFocusAxis() != null) {
			return Collections.singletonList(new Pair<>(getFocusAxis(), getFocusAxis()));
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	protected SimpleImageParameters getStatusToModify() {
		// Middle image of the stack: index 2 for 5 images (offset 0), and also index 2 for 4
		// images (offset +0.5 step).
		return getProcessedImageParams().get(autoFocusImageNumber/2);
	}

	@Override
	protected int getImageToProcessNumber() {
		return autoFocusImageNumber;
	}

}
