/*
 * Describes an acquisition dimension that drives one speckle-mode sub-device between a uniform
 * value and a speckle value, in three acquisition modes. getImageNumberImpl sets how many images
 * the dimension spans, based on the mode and the processing step. getNextImageParams builds device
 * statuses per image only for the RAW step and falls back to blank statuses otherwise. In dynamic
 * precision mode, toCommandGenerationForm inserts a virtual companion dimension that splits each
 * pass into a speckle phase and a uniform phase, and toAcquisitionForm removes it again. A
 * parameter modifier can split exposure by frame count and tags every image with the mode name.
 * The dynamic-mode alternation counter is per-instance state that carries across calls until
 * clearSetSequenceLocalVar resets it.
 */
package basicElement.mda.summary;

import basicElement.displaySettings.ExtraDimensionSettings;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.SparqData;
import com.galrolia.utils.fx.i18n.I18N;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

public class SparqDimensionSummary extends DimensionSummary implements ExtraDimensionSummary {

	/**
	 * Values written to the speckle-mode sub-device for each frame. The quantitative-imaging
	 * modifier reads them back from the status to choose its exposure divisor.
	 */
	public static final int MODE_VALUE_UNIFORM = 1;
	public static final int MODE_VALUE_SPECKLE = 0;
	private SparqAcquisitionMode sparqMode;
	private int uniformImageNb;
	private int speckleImageNb;
	private int fastPrecisionSpeckleFrequency;
	/**
	 * Returned by getImageIndex and put into metadata. It is only assigned through setIndexType
	 * and the copy constructor, and the virtual companion gets IndexType.nullType.
	 */
	private IndexType indexType;
	/**
	 * Selects which image count getImageNumberImpl reports. Only RAW makes getNextImageParams emit
	 * speckle-mode device values.
	 */
	public enum SparqProcessStep {
		RAW,
		SPARQ,
		AVERAGE
	}

	private boolean quantitativeImaging = false;
	
	private SparqProcessStep sparqProcessedMode = SparqProcessStep.RAW;
	
	/**
	 * Built only in dynamic precision mode by toCommandGenerationForm and registered with the
	 * summary; toAcquisitionForm unregisters it.
	 */
	private SparqDimensionSummary fixedModeVirtualDim;

	public SparqDimensionSummary(String dimName, SparqAcquisitionMode mode, int uniformImageNb, int speckleImageNb, int fastPrecisionSpeckleFrequency, boolean quantitativeImaging, int index, boolean used) {
		super(dimName, index, used);
		this.sparqMode = mode;
		this.uniformImageNb = uniformImageNb;
		this.speckleImageNb = speckleImageNb;
		this.fastPrecisionSpeckleFrequency = fastPrecisionSpeckleFrequency;
		this.quantitativeImaging = quantitativeImaging;
	}
	/**
	 * Copies every setting except fixedModeVirtualDim and dynamicModeIteIdx, so a clone starts
	 * with no companion and its alternation counter at zero.
	 */
	private SparqDimensionSummary(SparqDimensionSummary dimension) {
		super(dimension);
		this.sparqMode = dimension.sparqMode;
		this.uniformImageNb = dimension.uniformImageNb;
		this.speckleImageNb = dimension.speckleImageNb;
		this.fastPrecisionSpeckleFrequency = dimension.fastPrecisionSpeckleFrequency;
		this.quantitativeImaging = dimension.quantitativeImaging;
		this.indexType = dimension.indexType;
		this.sparqProcessedMode = dimension.sparqProcessedMode;
	}

	/**
	 * Fields are filled only through update, so indexType stays null and the processing step stays
	 * RAW until they are set explicitly.
	 */
	public SparqDimensionSummary(JSONObject dimJson) throws JSONException {
		update(dimJson);
	}

	@Override
	public IndexType getImageIndex() {
		return indexType;
	}

	@Override
	public void toCommandGenerationForm() {
		super.toCommandGenerationForm();
		if (getMdaSummary() != null) {
			if (this.sparqMode == SparqAcquisitionMode.DYNAMIC_PRECISION_MODE) {	
				// The companion is a copy of this dimension with its mode changed to the virtual
				// mode. That mode makes getImageNumberImpl return 2 and makes getMetadata skip the
				// sub-index entries.
				this.fixedModeVirtualDim = new SparqDimensionSummary(this);
				this.fixedModeVirtualDim.indexType = IndexType.nullType;
				this.fixedModeVirtualDim.sparqMode = SparqAcquisitionMode.DYNAMIC_PRECISION_MODE_VIRTUAL;
				// The companion goes right after the time dimension when time is used, otherwise
				// first. For example, with time at index 0 the companion takes index 1, and every
				// dimension at index 1 or higher moves up by one.
				int virtualDimIdx = getMdaSummary().getTime().isUsed() ? getMdaSummary().getTime().getIndex()+1 : 0;
				this.fixedModeVirtualDim.setIndex(virtualDimIdx);
				for (DimensionSummary dim : getMdaSummary().sortedDimensions) {
					// Dimensions whose index is Integer.MAX_VALUE are left alone, so the increment
					// cannot overflow.
					if (dim.getIndex() < Integer.MAX_VALUE && dim.getIndex() >= virtualDimIdx) {
						dim.setIndex(dim.getIndex()+1);
					}
				}
				getMdaSummary().addVirtualDimension(fixedModeVirtualDim);
			}
		}
	}
	@Override
	public void toAcquisitionForm() {
		super.toAcquisitionForm();
		if (getMdaSummary() != null) {
			if (this.fixedModeVirtualDim != null) {
				getMdaSummary().removeVirtualDimension(this.fixedModeVirtualDim);
			}
		}
	}

	@Override
	public DimensionSummary clone() {
		return new SparqDimensionSummary(this);
	}

	/**
	 * Used as the exposure divisor for uniform frames. Modes that take a single uniform frame
	 * return 1, which leaves the exposure unchanged.
	 */
	private int getEffectiveUniformImageNb() {
		switch (this.sparqMode) {
		case STRUCTURAL_IMAGING_MODE:
		case DYNAMIC_PRECISION_MODE:
			return uniformImageNb;
		case DYNAMIC_FAST_MODE:
		default:
			return 1;
		}
	}
	private int getEffectiveSpeckleImageNb() {
		switch (this.sparqMode) {
		case DYNAMIC_PRECISION_MODE:
			return speckleImageNb;
		case STRUCTURAL_IMAGING_MODE:
		case DYNAMIC_FAST_MODE:
		default:
			return 1;
		}
	}
	/**
	 * Example with uniformImageNb 3 and speckleImageNb 4: precision mode gives RAW 7, SPARQ 12 and
	 * AVERAGE 3, while structural mode gives RAW 4 (three uniform frames plus one speckle frame).
	 * The virtual mode's 2 matches the two phases, 0 and 1, read in
	 * generateFastPrecisionModeImageStatusList.
	 */
	@Override
	protected int getImageNumberImpl() {
		switch (this.sparqMode) {
		case STRUCTURAL_IMAGING_MODE:
			switch (this.sparqProcessedMode) {
			case RAW:
				return uniformImageNb + 1;
			case SPARQ:
				return uniformImageNb;
			case AVERAGE:
				return 1;
			default:
				return 1;
			}
		case DYNAMIC_PRECISION_MODE:
			switch (this.sparqProcessedMode) {
			case RAW:
				return speckleImageNb + uniformImageNb;
			case SPARQ:
				return speckleImageNb * uniformImageNb;
			case AVERAGE:
				return uniformImageNb;
			default:
				return 1;
			}
		case DYNAMIC_FAST_MODE:
			return this.sparqProcessedMode == SparqProcessStep.RAW ? 2 : 1;
		case DYNAMIC_PRECISION_MODE_VIRTUAL:
			return 2;
		}
		return 1;
	}

	public void setSparqProcessedMode(SparqProcessStep sparqProcessedMode) {
		this.sparqProcessedMode = sparqProcessedMode;
	}

	@Override
	public String getIJName() {
		return "";
	}

	@Override
	public boolean isImageDimension() {
		return true;
	}

	@Override
	public String getDefaultName() {
		return I18N.get(727);
	}

	/**
	 * The virtual mode and every non-RAW step leave params null, so they receive one empty Status
	 * per image.
	 */
	@Override
	public List<DimensionDeviceParameterMap> getNextImageParams(ImageIndex imageIndex, BooleanSupplier interruptStatus) throws GalroliaException {
		List<DimensionDeviceParameterMap> params = null;
		if (this.sparqProcessedMode == SparqProcessStep.RAW) {
			switch (this.sparqMode) {
			case STRUCTURAL_IMAGING_MODE:
				params = generateFixModeImageStatusList();
				break;
			case DYNAMIC_PRECISION_MODE:
				params = generateFastPrecisionModeImageStatusList(imageIndex);
				break;
			case DYNAMIC_FAST_MODE:
				params = generateDynamicModeImageStatusList();
				break;
			}
		}
		if (params == null) {
			params = generateDefaultStatusList();
		}
		return params;
	}

	/**
	 * Uniform frames take indices 0 to uniformImageNb-1 and the single speckle frame takes index
	 * uniformImageNb; for example, 3 gives U,U,U,S at indices 0 to 3.
	 */
	private List<DimensionDeviceParameterMap> generateFixModeImageStatusList() throws GalroliaException {
		List<DimensionDeviceParameterMap> params = new ArrayList<>();
		SubDeviceId speckleModeDeviceId = getSparqConfig().getSpeckleModeDeviceId();
		for(int i = 0; i < uniformImageNb; ++i) {
			Status statusUniform = new Status();
			statusUniform.addParam(speckleModeDeviceId, MODE_VALUE_UNIFORM);
			params.add(new DimensionDeviceParameterMap(i, statusUniform));
		}
		Status statusSpeckle = new Status();
		statusSpeckle.addParam(speckleModeDeviceId, MODE_VALUE_SPECKLE);
		params.add(new DimensionDeviceParameterMap(uniformImageNb, statusSpeckle));
		return params;
	}

	/**
	 * The companion's nullType position selects the phase: 0 gives the speckle burst and 1 gives
	 * the uniform burst.
	 */
	private List<DimensionDeviceParameterMap> generateFastPrecisionModeImageStatusList(ImageIndex imageIndex) throws GalroliaException {
		List<DimensionDeviceParameterMap> params = new ArrayList<>();
		SubDeviceId speckleModeDeviceId = getSparqConfig().getSpeckleModeDeviceId();
		int globalIdx = 0;
		if (imageIndex.get(IndexType.nullType) == 0) {
			// A frequency of zero or less becomes Integer.MAX_VALUE, so only time index 0 gets
			// speckle frames. With frequency 5, time points 0, 5 and 10 get them.
			int frequency = Integer.MAX_VALUE;
			if (this.fastPrecisionSpeckleFrequency > 0) {
				frequency = this.fastPrecisionSpeckleFrequency;
			}
			int timeIndex = imageIndex.get(IndexType.time);
			if (timeIndex%frequency == 0) {
				for(int i = 0; i < speckleImageNb; ++i) {
					Status statusSpeckle = new Status();
					statusSpeckle.addParam(speckleModeDeviceId, MODE_VALUE_SPECKLE);
					params.add(new DimensionDeviceParameterMap(globalIdx, statusSpeckle));
					++globalIdx;
				}
			}
		}
		// Uniform indices always start after the speckle slots, even on time points that skip the
		// speckle burst. With 4 speckle and 3 uniform images, uniform frames use indices 4 to 6.
		globalIdx = speckleImageNb;
		if (imageIndex.get(IndexType.nullType) == 1) {
			for(int i = 0; i < uniformImageNb; ++i) {
				Status statusUniform = new Status();
				statusUniform.addParam(speckleModeDeviceId, MODE_VALUE_UNIFORM);
				params.add(new DimensionDeviceParameterMap(globalIdx, statusUniform));
				++globalIdx;
			}
		}
		return params;
	}

	/**
	 * Counts calls to generateDynamicModeImageStatusList; its parity swaps the frame order each
	 * call. It is reset by clearSetSequenceLocalVar.
	 */
	private int dynamicModeIteIdx = 0;
	private List<DimensionDeviceParameterMap> generateDynamicModeImageStatusList() throws GalroliaException {
		List<DimensionDeviceParameterMap> params = new ArrayList<>();
		SubDeviceId speckleModeDeviceId = getSparqConfig().getSpeckleModeDeviceId();
		for (int i = 0; i < getImageNumber(); ++i) {
			// The map index is the mode slot rather than the loop position. Call 0 yields
			// speckle(0) then uniform(1), and call 1 yields uniform(1) then speckle(0).
			int index = (i+dynamicModeIteIdx)%2;
			Status paramMap = new Status();
			paramMap.addParam(speckleModeDeviceId, index == 0 ? MODE_VALUE_SPECKLE : MODE_VALUE_UNIFORM);
			params.add(new DimensionDeviceParameterMap(index, paramMap));
		}
		++dynamicModeIteIdx;
		return params;
	}

	/**
	 * Public fallback that gives one empty Status per image, indexed from 0 to getImageNumber()-1.
	 */
	public List<DimensionDeviceParameterMap> generateDefaultStatusList() {
		List<DimensionDeviceParameterMap> params = new ArrayList<>();
		for(int i = 0; i < getImageNumber(); ++i) {
			params.add(new DimensionDeviceParameterMap(i, new Status()));
		}
		return params;
	}

	@Override
	protected List<ImageParameterModifier> getImageParametersModifiers(MultiMdaSummary summaries) {
		List<ImageParameterModifier> modifiers = new ArrayList<>(super.getImageParametersModifiers(summaries));
		// Added after the superclass modifiers. The loop stops as soon as interruptStatus returns
		// true, leaving the remaining images unmodified.
		modifiers.add((imageParams, interruptStatus) ->{
			String tag = this.sparqMode.toString();
			int effectiveSpeckleImageNb = getEffectiveSpeckleImageNb();
			int effectiveUniformImageNb = getEffectiveUniformImageNb();
			SubDeviceId speckleModeDeviceId = getSparqConfig().getSpeckleModeDeviceId();
			for (Iterator<SimpleImageParameters> imageParamsIte = imageParams.iterator(); imageParamsIte.hasNext() && !interruptStatus.getAsBoolean();) {
				SimpleImageParameters param = imageParamsIte.next();
				if (this.quantitativeImaging) {
					String camera = param.getCamera();
					double exposure = param.getExposure();
					int speckleMode = param.getStatus().getParamIntValue(speckleModeDeviceId);
					if (MODE_VALUE_UNIFORM == speckleMode) {
						System.out.println("SPECKLE : " + speckleMode + " " + exposure + " " + effectiveUniformImageNb + " " + exposure/effectiveUniformImageNb);
						// Splits the exposure across the frames of that type; for example,
						// exposure 100 with 4 effective speckle frames becomes 25. Status values
						// other than 0 and 1 keep their exposure.
						param.setCamera(camera, exposure/effectiveUniformImageNb);
					} else if (MODE_VALUE_SPECKLE == speckleMode) {
						System.out.println("SPECKLE : " + speckleMode + " " + exposure + " " + effectiveSpeckleImageNb + " " + exposure/effectiveSpeckleImageNb);
						param.setCamera(camera, exposure/effectiveSpeckleImageNb);
					}
				}
				// Resets the companion's nullType index to 0 on every image, so the phase split
				// does not show in the image indices.
				param.getIndex().set(IndexType.nullType, 0);;
				param.addTag(tag);
			}
		});
		return modifiers;
	}

	public int getFastPrecisionSpeckleFrequency() {
		return fastPrecisionSpeckleFrequency;
	}
	public void setFastPrecisionSpeckleFrequency(int fastPrecisionSpeckleFrequency) {
		this.fastPrecisionSpeckleFrequency = fastPrecisionSpeckleFrequency;
	}

	@Override
	public void clearSetSequenceLocalVar() {
		super.clearSetSequenceLocalVar();
		dynamicModeIteIdx = 0;
	}

	/**
	 * Every device-status path and getDeviceIds go through this method. They therefore throw
	 * IllegalStateException when the microscope configuration has no Sparq data.
	 */
	public SparqData getSparqConfig()  {
		SparqData sparqConfig = Resources.getMicroscopeConfig().getSparqData();
		if (sparqConfig == null) {
			throw new IllegalStateException("Sparq configuraiton is null");
		}
		return sparqConfig;
	}

	@Override
	public ExtraDimensionType getDisplayType() {
		return ExtraDimensionType.SparqDimension;
	}

	@Override
	public void setIndexType(IndexType indexType) {
		this.indexType = indexType;
	}

	@Override
	public ExtraDimensionSettings getExtraDimensionSettings() {
		return new ExtraDimensionSettings(null, Collections.emptyList(), getDisplayType(), this.getName());
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		// Keys match the ones read in update. DisplayType is written here but not read back by
		// update.
		json.put("SparqMode", sparqMode);
		json.put("UniformImageNb", uniformImageNb);
		json.put("SpeckleImageNb", speckleImageNb);
		json.put("FastPrecisionSpeckleFrequency", this.fastPrecisionSpeckleFrequency);
		json.put("QuantitativeImaging", this.quantitativeImaging);
		json.put("DisplayType", getDisplayType());
		return json;
	}

	@Override
	public void update(JSONObject json) throws JSONException {
		// A missing SparqMode or UniformImageNb key throws JSONException, and an unknown mode name
		// makes valueOf throw IllegalArgumentException. A missing frequency becomes -1, which
		// means speckle only at time 0, and a missing QuantitativeImaging becomes false.
		super.update(json);
		sparqMode = SparqAcquisitionMode.valueOf(json.getString("SparqMode"));
		uniformImageNb = json.getInt("UniformImageNb");
		speckleImageNb = json.getInt("SpeckleImageNb");
		this.fastPrecisionSpeckleFrequency = json.optInt("FastPrecisionSpeckleFrequency", -1);
		this.quantitativeImaging = json.optBoolean("QuantitativeImaging");
	}
	public SparqAcquisitionMode getSparqMode() {
		return sparqMode;
	}
	public void setSparqMode(SparqAcquisitionMode sparqMode) {
		this.sparqMode = sparqMode;
	}
	public int getUniformImageNb() {
		return uniformImageNb;
	}
	public void setUniformImageNb(int uniformImageNb) {
		this.uniformImageNb = uniformImageNb;
	}
	public int getSpeckleImageNb() {
		return speckleImageNb;
	}
	public void setSpeckleImageNb(int speckleImageNb) {
		this.speckleImageNb = speckleImageNb;
	}



	public boolean isQuantitativeImaging() {
		return quantitativeImaging;
	}
	public void setQuantitativeImaging(boolean quantitativeImaging) {
		this.quantitativeImaging = quantitativeImaging;
	}

	@Override
	public Map<String, Object> getMetadata(int index) {
		Map<String, Object> metadata =  new HashMap<>();
		metadata.put("SparqMode", sparqMode);
		metadata.put("SparqDimension", this.getImageIndex());
		// The virtual companion gets only the mode and dimension entries.
		if (sparqMode != SparqAcquisitionMode.DYNAMIC_PRECISION_MODE_VIRTUAL) {
			int subIndex = 0; 
			String imageType; 
			if (sparqMode == SparqAcquisitionMode.DYNAMIC_PRECISION_MODE) {
				// In precision mode speckle frames come first, then uniform frames; speckle sub-indices
				// wrap modulo speckleImageNb and uniform sub-indices count from zero after the speckle
				// frames. In other modes uniform frames come first and wrap
				// modulo uniformImageNb. Either divisor being zero throws ArithmeticException.
				subIndex = index%speckleImageNb;
				if (index < speckleImageNb) {
					imageType = "Speckle";
				} else {
					subIndex = index - speckleImageNb;
					imageType = "Uniform";
				}
			} else {
				// Example with uniformImageNb 3: index 2 gives sub-index 2 and type Uniform, and
				// index 3 gives sub-index 0 and type Speckle.
				subIndex = index%uniformImageNb;
				if (index < uniformImageNb) {
					imageType = "Uniform";
				} else {
					imageType = "Speckle";
				}
			}

			metadata.put("SparqSubIndex", subIndex);
			metadata.put("SparqImageType", imageType);
		}
		return metadata;
	}

	@Override
	public List<SubDeviceId> getDeviceIds() {
		// The speckle-mode sub-device is the only device this dimension reports.
		return Collections.singletonList(getSparqConfig().getSpeckleModeDeviceId());
	}

}
