/*
 * Pairs a speckle image with a uniform image from a multi-dimensional acquisition and runs the
 * native SparqJavaWrapper routine on them to produce one processed image. getSrcIndex sorts each
 * incoming image into slot 0 or 1 from its speckle-mode device tag. processIndex maps a source
 * index to the stack indices it completes, according to the acquisition mode. processSrcImage
 * hands both slots to the static process method, which configures the native library through
 * cached setters so that init, parameters and shot-noise values are resent only when they change.
 * Computed eta values are cached per optical setup, and because all this cache state is static,
 * process is synchronized on the class.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.imageData.ByteImageData;
import basicElement.mda.postAcquisition.imageData.DoubleImageData;
import basicElement.mda.postAcquisition.imageData.FloatImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ImageDataVisitor;
import basicElement.mda.postAcquisition.imageData.MultiChannelImageData;
import basicElement.mda.postAcquisition.imageData.MultiImageData;
import basicElement.mda.postAcquisition.imageData.NoData;
import basicElement.mda.postAcquisition.imageData.RGBImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageAllInOne;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.SparqAcquisitionMode;
import basicElement.mda.summary.SparqDimensionSummary;

import com.bliq.Img;
import com.bliq.SparqJavaWrapper;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.number.parser.NumberParser;
import com.jgoodies.common.base.Objects;

import it.unimi.dsi.fastutil.objects.Object2FloatOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the parameter object belongs to an instance; every native configuration cache below is
 * static and shared by all instances.
 */
public class SparqDataProcessor2 implements StackDataProcessorAllInOne {

	/**
	 * Slot of the speckle image in the source array given to processSrcImage; fast dynamic mode
	 * also writes this value into the Sparq dimension.
	 */
	public static final int SPECKLE_INDEX = 0;
	public static final int UNIFORM_INDEX = 1;
	/**
	 * Number of source slots, returned by getSrcSize for every index, so each output needs one
	 * speckle and one uniform image.
	 */
	private static final int INDEX_MAX = 2;
	private SparqDataProcessorParameter param;
	
	public SparqDataProcessor2(SparqDataProcessorParameter param) {
		this.param = param;
	}
	
	@Override
	public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
		boolean speckleModeVal = isSpeckleActive(imageAdded.getTags());
		return speckleModeVal ? SPECKLE_INDEX : UNIFORM_INDEX;
	}
	
	@Override
	public void processTags(MdaImage addedImage, JSONObject tags) throws JSONException {
		// Every output gets the same type value, whatever the input tags hold.
		tags.put("SparqImageType", "Sparq");
	}
	
	// Speckle mode is active when the speckle mode device value is 0
	public static boolean isSpeckleActive(JSONObject tags) {
		// The device id is looked up in the global microscope configuration on every call.
		SubDeviceId speckleModeDeviceId = Resources.getMicroscopeConfig().getSparqData().getSpeckleModeDeviceId();

		boolean speckleModeVal;
		try {
			Object val = MMTags.getDeviceValue(tags, speckleModeDeviceId);
			// A null value stays 0; a Boolean maps true to 1 and false to 0, a Number is truncated
			// by intValue, and any other object is parsed from its text.
			int valInt = 0;
			if(val instanceof Boolean valBoolObj) {
				valInt = valBoolObj.booleanValue()  ? 1 : 0;
			} else if(val instanceof Number valNumberObj) {
				valInt = valNumberObj.intValue();
			} else if(val != null) {
				valInt = NumberParser.parseInt(val.toString());
			}
			speckleModeVal = valInt == SparqDimensionSummary.MODE_VALUE_SPECKLE;
		} catch (JSONException e) {
			// An unreadable tag counts as not speckle, so the image goes to the uniform slot.
			speckleModeVal = false;
			e.printStackTrace();
		}
		return speckleModeVal;
	}

	static SparqAcquisitionMode getAcquisitionMode(JSONObject tag) {
		// The tag may hold the enum itself or its name as text; valueOf throws for a name that is
		// not one of its constants.
		Object modeObj = tag.opt("SparqMode");
		if(modeObj instanceof SparqAcquisitionMode mode) {
			return mode;
		}
		return SparqAcquisitionMode.valueOf(modeObj.toString());
	}
	
	/**
	 * Returns the first Sparq dimension among the summary's dimensions, or null when there is
	 * none.
	 */
	static SparqDimensionSummary getSparqDimension(MdaSummary summary) {
		for(DimensionSummary dim : summary.getMinMaxDims()) {
			if(dim instanceof SparqDimensionSummary sparqDim) {
				return sparqDim;
			}
		}
		return null;
	}

	@Override
	public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex stackImageIndex) {
		return INDEX_MAX;
	}

	@Override
	public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
		// Works on a clone so the source summary keeps its original processing step; only the
		// copy's Sparq dimensions are marked as processed.
		MdaSummary clone = summary.clone();
		for(DimensionSummary dim : clone.getMinMaxDims()) {
			if(dim instanceof SparqDimensionSummary sparqDim) {
				sparqDim.setSparqProcessedMode(SparqDimensionSummary.SparqProcessStep.SPARQ);
			}
		}
		return clone;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		// Expects the source summary to contain a Sparq dimension, since its mode and counts drive
		// every branch below.
		SparqDimensionSummary sparqSummary = getSparqDimension(srcSummary);
		SparqAcquisitionMode mode = sparqSummary.getSparqMode();
		List<ImageIndex> res;
		switch(mode) {
		// Fast mode yields one output per source index, with the Sparq coordinate forced to 0.
		case DYNAMIC_FAST_MODE:
			ImageIndex index = srcIndex.clone();
			index.set(sparqSummary.getImageIndex(), SPECKLE_INDEX);
			res = Collections.singletonList(index);
			break;
		case STRUCTURAL_IMAGING_MODE:
			int sparqIdx = srcIndex.get(sparqSummary.getImageIndex());
			// Only the image whose Sparq index equals the uniform count triggers a fan-out: with 3
			// uniform images, index 3 yields indices 0, 1 and 2; any other index maps to itself.
			if(sparqIdx == sparqSummary.getUniformImageNb()) {
				res = new ArrayList<>();
				for(int i= 0; i < sparqSummary.getUniformImageNb(); i++) {
					index = srcIndex.clone();
					index.set(sparqSummary.getImageIndex(), i);
					res.add(index);
				}
				
			} else {
				index = srcIndex.clone();
				index.set(sparqSummary.getImageIndex(), sparqIdx);
				res = Collections.singletonList(index);

			}
			break;
		case DYNAMIC_PRECISION_MODE:
			sparqIdx = srcIndex.get(sparqSummary.getImageIndex());
			res = new ArrayList<>();

			int frequency;
			// A frequency of 0 or less means the speckle block spans all time points, since only
			// time 0 is then a multiple of it.
			if(sparqSummary.getFastPrecisionSpeckleFrequency() > 0) {
				frequency = sparqSummary.getFastPrecisionSpeckleFrequency();
			} else {
				frequency = Integer.MAX_VALUE;
			}
			// A speckle image completes one output per uniform image for every time point in its
			// block; for example, with 2 speckle and 3 uniform images, frequency 2, time 4 of 5
			// time points and Sparq index 1, it yields time 4 with indices 1, 3 and 5.
			if(sparqIdx < sparqSummary.getSpeckleImageNb()) {
				int speckleIdx = sparqIdx;
				if(srcIndex.get(IndexType.time) % frequency == 0) {
					int timeMin = srcIndex.get(IndexType.time);
					// Clamped to the number of time points so the last block can be shorter than
					// the frequency.
					int timeMax = Math.min(timeMin + frequency, srcSummary.getTime().getImageNumber());
					for(int timeIndex=timeMin;timeIndex < timeMax;timeIndex++) {
						for(int uniformIdx=0;uniformIdx < sparqSummary.getUniformImageNb();uniformIdx++) {
							index = srcIndex.clone();
							index.set(IndexType.time, timeIndex);
							// Output Sparq indices are laid out uniform-major: uniformIdx *
							// speckleCount + speckleIdx.
							index.set(sparqSummary.getImageIndex(), uniformIdx * sparqSummary.getSpeckleImageNb() + speckleIdx);
							res.add(index);
						}
					}

				} else {
					// A speckle image is expected only at time points that are multiples of the
					// frequency; any other time throws.
					throw new RuntimeException("Should not be here");
				}
			} else {
				// Indices at or past the speckle count are uniform images: with 2 speckle images,
				// index 3 is uniform 1 and yields outputs 2 and 3 at the same time point.
				int uniformIdx = sparqIdx - sparqSummary.getSpeckleImageNb();
				for(int speckleIdx=0;speckleIdx < sparqSummary.getSpeckleImageNb();speckleIdx++) {
					index = srcIndex.clone();
					index.set(sparqSummary.getImageIndex(), uniformIdx * sparqSummary.getSpeckleImageNb() + speckleIdx);
					res.add(index);
				}
			}


			break;
		default:
			// Other modes produce no output indices.
			res = Collections.emptyList();
		}
		Logger.log(ELogLevel.LOG_INFO, "Index " + srcIndex+ " " + res);
		return res;
	}

	@Override
	public synchronized ImageData processSrcImage(GenericStackImageAllInOne image, ImageIndex index, MdaImage[] srcImage) {
		// Metadata for thickness and optics is read from the speckle image's tags only.
		JSONObject tags = srcImage[SPECKLE_INDEX].getTags();
		ImageData uniformData = srcImage[UNIFORM_INDEX].getData();
		ImageData speckleData = srcImage[SPECKLE_INDEX].getData();
		srcImage[UNIFORM_INDEX].setName("Uniform");
		srcImage[SPECKLE_INDEX].setName("Speckle");

		image.setName("Sparq");

		return process(param, tags, uniformData, speckleData);
	}
	
	public synchronized static ImageData process(SparqDataProcessorParameter param, JSONObject tags, ImageData uniformData, ImageData speckleData) { 
		long start = System.currentTimeMillis();

		int nWidth = uniformData.getWidth();
		int nHeight = uniformData.getHeight();

		int nGuardband = param.getnGuardband();
		float waveletGaussiansRatio = param.getWaveletGaussiansRatio();
		float targetThickness = param.getTargetThickness();

		int nCorrect = param.getnCorrect();
		float cameraGain = param.getCameraGain();
		float readoutNoise = param.getReadoutNoise();
		float fScaleFactor = param.getfScaleFactor();

		try {
			SubDeviceId targetThicknessDeviceId = Resources.getMicroscopeConfig().getSparqData().getTargetThicknessDeviceId();
			Logger.log(ELogLevel.LOG_DEBUG, "TargetThickness " + targetThicknessDeviceId + " default : " + targetThickness);

			// The thickness recorded in the image metadata overrides the parameter value, which is
			// kept as the fallback when the device value is absent or unreadable.
			targetThickness = (float) MMTags.getDeviceDoubleValue(tags, targetThicknessDeviceId, targetThickness);

			Logger.log(ELogLevel.LOG_DEBUG, "TargetThickness " + targetThicknessDeviceId + " metadata : " + targetThickness);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Logger.log(ELogLevel.LOG_DEBUG, "sparqProcessIni " + nWidth + " " + nHeight + " " + nGuardband);
		// Init must run before the two setters, because a changed size or guard band clears their
		// caches and forces them to resend.
		sparqProcessInit(nWidth, nHeight, nGuardband, 0);

		Logger.log(ELogLevel.LOG_DEBUG, "sparqProcessSetParameters " + targetThickness + " " + waveletGaussiansRatio);
		sparqProcessSetParameters(targetThickness, waveletGaussiansRatio);

		Logger.log(ELogLevel.LOG_DEBUG, "sparqProcessSetShotNoise " + nCorrect + " " + cameraGain+ " " + readoutNoise);

		sparqProcessSetShotNoise(nCorrect, cameraGain, readoutNoise);

		// Convert to SparqImage
		Img uniformImg = convertToSparqImage(uniformData);
		Img speckleImg = convertToSparqImage(speckleData);
		Img resImg = new Img(nWidth, nHeight, 2);

		// Run Processing
		try {

			// The aperture is read straight from the tags, with 1.0 when absent.
			double na = tags.optDouble("NumericAperture", 1.0);
			double magnification = MMTags.getMagnification(tags);
			// The tag pixel size is multiplied by the magnification before it is passed to the eta
			// computation.
			double pixelSize = MMTags.getPixelSizeUm(tags) * magnification;
			double illuWave = MMTags.getExcitationWavelength(tags);
			double detectWave = MMTags.getEmissionWavelength(tags);
			// Wavelengths that are missing or not finite fall back to 405 and 445.
			if(! Double.isFinite(illuWave))
				illuWave = 405;

			if(! Double.isFinite(detectWave))
				detectWave = 445;

			Logger.log(ELogLevel.LOG_DEBUG, "sparqProcessCalcEta " + (float) na + " "+ (float) illuWave+ " "+ (float) na+ " "+ (float) detectWave+ " "+ (float) magnification+ " "+ (float) pixelSize+ " "+ targetThickness+ " "+ waveletGaussiansRatio);
			// The same aperture is passed as both the illumination and the detection value.
			float eta = sparqProcessCalcEta((float) na, (float) illuWave, (float) na, (float) detectWave, (float) magnification, (float) pixelSize, targetThickness, waveletGaussiansRatio);
			Logger.log(ELogLevel.LOG_DEBUG, "sparqProcessRun " + eta + " "+ fScaleFactor);
			SparqJavaWrapper.sparqProcessRun(uniformImg, speckleImg, resImg, eta, fScaleFactor);
			Logger.log(ELogLevel.LOG_DEBUG, "Sparq perf : " + (System.currentTimeMillis() - start) + "ms");
		}catch (Exception  e) {
			e.printStackTrace();
		}
		return convertToImageData(resImg);
	}
	

	
	/**
	 * Last size and guard band sent to the native init, or null before the first call.
	 */
	private static SparqInit lastInit = null;
	private static void sparqProcessInit(int nWidth, int nHeight, int nGuardband, int nVerbose) {
		SparqInit newInit = new SparqInit(nWidth, nHeight, nGuardband);
		if(! Objects.equals(newInit, lastInit)) {
			// Reinitialising drops the parameter and noise caches so the next setter calls reach
			// the native library again.
			lastParameter = null;
			lastNoise = null;
			lastInit = newInit;
			SparqJavaWrapper.sparqProcessInit(nWidth, nHeight, nGuardband, nVerbose);
		}
	}
	
	
	/**
	 * Last thickness and ratio sent to the native library; cleared whenever init is resent.
	 */
	private static SparqParameters lastParameter = null;
	private static void sparqProcessSetParameters(float targetThickness, float waveletGaussiansRatio) {
		SparqParameters newParameter = new SparqParameters(targetThickness, waveletGaussiansRatio);
		if(! Objects.equals(newParameter, lastParameter)) {
			lastParameter = newParameter;
			SparqJavaWrapper.sparqProcessSetParameters(targetThickness, waveletGaussiansRatio);
		}
	}
	
	/**
	 * Last shot-noise settings sent to the native library; cleared whenever init is resent.
	 */
	private static SparqNoise lastNoise = null;
	private static void sparqProcessSetShotNoise(int nCorrect, float cameraGain, float readoutNoise) {
		SparqNoise newNoise = new SparqNoise(nCorrect, cameraGain, readoutNoise);
		if(! Objects.equals(newNoise, lastNoise)) {
			lastNoise = newNoise;
			SparqJavaWrapper.sparqProcessSetShotNoise(nCorrect, cameraGain, readoutNoise);
		}
	}

	/**
	 * Cache key holding all eight inputs of the native eta computation.
	 */
	private static class SparqEta {
		final float illumNA;
		final float illumWave;
		final float detectNA;
		final float detectWave;
		final float magnification;
		final float pixelSize;
		final float targetThickness;
		final float waveletGaussiansRatio;
		public SparqEta(float illumNA, float illumWave, float detectNA, float detectWave,
				float magnification, float pixelSize, float targetThickness, float waveletGaussiansRatio) {
			super();
			this.illumNA = illumNA;
			this.illumWave = illumWave;
			this.detectNA = detectNA;
			this.detectWave = detectWave;
			this.magnification = magnification;
			this.pixelSize = pixelSize;
			this.targetThickness = targetThickness;
			this.waveletGaussiansRatio = waveletGaussiansRatio;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Float.floatToIntBits(detectNA);
			result = prime * result + Float.floatToIntBits(detectWave);
			result = prime * result + Float.floatToIntBits(illumNA);
			result = prime * result + Float.floatToIntBits(illumWave);
			result = prime * result + Float.floatToIntBits(magnification);
			result = prime * result + Float.floatToIntBits(pixelSize);
			result = prime * result + Float.floatToIntBits(targetThickness);
			result = prime * result + Float.floatToIntBits(waveletGaussiansRatio);
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SparqEta other = (SparqEta) obj;
			// Comparing float bits makes NaN equal to NaN and keeps 0.0 apart from -0.0, matching
			// hashCode.
			if (Float.floatToIntBits(detectNA) != Float.floatToIntBits(other.detectNA))
				return false;
			if (Float.floatToIntBits(detectWave) != Float.floatToIntBits(other.detectWave))
				return false;
			if (Float.floatToIntBits(illumNA) != Float.floatToIntBits(other.illumNA))
				return false;
			if (Float.floatToIntBits(illumWave) != Float.floatToIntBits(other.illumWave))
				return false;
			if (Float.floatToIntBits(magnification) != Float.floatToIntBits(other.magnification))
				return false;
			if (Float.floatToIntBits(pixelSize) != Float.floatToIntBits(other.pixelSize))
				return false;
			if (Float.floatToIntBits(targetThickness) != Float.floatToIntBits(other.targetThickness))
				return false;
			if (Float.floatToIntBits(waveletGaussiansRatio) != Float.floatToIntBits(other.waveletGaussiansRatio))
				return false;
			return true;
		}		
	}
	/**
	 * Holds one eta per distinct optical setup; entries are only added, never removed, in this
	 * class.
	 */
	private static Object2FloatOpenHashMap<SparqEta> etaMap = new Object2FloatOpenHashMap<>();
	private static float sparqProcessCalcEta(float illumNA, float illumWave, float detectNA, float detectWave, float magnification, float pixelSize,
			float targetThickness, float waveletGaussiansRatio) {
		SparqEta etaParam = new SparqEta(illumNA, illumWave, detectNA, detectWave, magnification, pixelSize, targetThickness, waveletGaussiansRatio);
		// The native computation runs only the first time a given setup is seen; later calls with
		// equal inputs reuse the stored value.
		return etaMap.computeFloatIfAbsent(etaParam, (k) -> SparqJavaWrapper.sparqProcessCalcEta(k.illumNA, k.illumWave, k.detectNA, k.detectWave, k.magnification, k.pixelSize, k.targetThickness, k.waveletGaussiansRatio));
	}

	// Wraps short and float data; other data types give an empty image
	private static Img convertToSparqImage(ImageData data) {
		return data.visit(new ImageDataVisitor<Img>() {
			// Returns a blank image of the source size, so the native run still receives
			// dimensions even when the data type is not wrapped.
			private Img emptyImg(ImageData imageData) {
				return new Img(imageData.getWidth(), imageData.getHeight(), imageData.getPixelSize());
			}

			@Override
			public Img visit(NoData imageData) {
				return emptyImg(imageData);
			}

			@Override
			public Img visit(ByteImageData imageData) {
				return emptyImg(imageData);
			}

			@Override
			public Img visit(ShortImageData imageData) {
				return new Img(data.getWidth(), data.getHeight(), imageData.getData());
			}

			@Override
			public Img visit(FloatImageData imageData) {
				return new Img(data.getWidth(), data.getHeight(), imageData.getData());
			}

			@Override
			public Img visit(DoubleImageData imageData) {
				return emptyImg(imageData);
			}

			@Override
			public Img visit(RGBImageData imageData) {
				return emptyImg(imageData);
			}

			@Override
			public Img visit(MultiImageData imageData) {
				return emptyImg(imageData);
			}

			@Override
			public Img visit(MultiChannelImageData imageData) {
				return emptyImg(imageData);
			}
		});
	}
	
	/**
	 * Picks the ImageData type from the runtime array type of the native result, with bit depth 8,
	 * 16 or 32 for byte, short and float.
	 */
	private static ImageData convertToImageData(Img resImg) {
		int width = resImg.getWidth();
		int height = resImg.getHeight();
		Object data = resImg.getData();
		resImg.getData();
		if(data instanceof byte[]) {
			byte[] dataByte = (byte[])data;
			return new ByteImageData(width, height, 8, dataByte);
		} else if(data instanceof short[]) {
			short[] dataShort = (short[])data;
			return new ShortImageData(width, height, 16, dataShort);
		} else if(data instanceof float[]) {
			float[] dataFloat = (float[])data;
			return new FloatImageData(width, height, 32, dataFloat);
		} else if(data instanceof double[]) {
			double[] dataDouble = (double[])data;
			return new DoubleImageData(width, height, dataDouble);
		}
		
		// An array of any other type gives null.
		return null;
	}
}
