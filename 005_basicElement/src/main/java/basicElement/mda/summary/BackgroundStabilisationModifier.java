/*
 * Measures how far each stabilisation image has drifted from a reference image, and turns that
 * drift into corrected X/Y stage positions for the rest of the acquisition sequence. The first
 * image that reaches addImage becomes the reference unless one was supplied. Each later image goes
 * through getOffset, which picks one of three pixel-offset methods, maps the result through the
 * mosaic calibration and scales it by the pixel size. The corrected positions are then pushed
 * through modifySequence. generateStatusImpl builds the single acquisition that produces these
 * images. reset, update and toJson manage the reference image and the settings across runs.
 */
package basicElement.mda.summary;

import basicElement.device.AllDevices;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.io.ImageJsonEncoder;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.roi.PointInt;
import basicElement.stitching.CorrelationStitching;
import basicElement.stitching.ImageToStitch;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.math.PointDouble;

import controller.postAcquisition.mda.AcquisitionServiceContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundStabilisationModifier extends AcquisitionModifier {

	/**
	 * JSON keys read by update and written by toJson; the two methods must agree on these names.
	 */
	private	   static final String CUSTOM_IMG_AS_REFERENCE = "CustomImgAsReference";
	private	   static final String THRESHOLD_RATIO = "ThresholdRatio";
	private	   static final String NUMBER_OF_PEAK  = "NumberOfPeak";
	private	   static final String ALGO_TYPE       = "AlgoType";
	private	   static final String CHANNEL         = "Channel";
	private	   static final String REFERENCE_IMAGE = "ReferenceImage";
	
	/**
	 * Every offset is measured against this image; when it is null, the next image received takes
	 * its place.
	 */
	private MdaImage referenceImage;
	/**
	 * Set when the reference was supplied from outside (constructor or JSON) rather than captured;
	 * reset keeps such a reference.
	 */
	private boolean  customImgAsReference;
	public enum StabilisationAlgo{
		CORRELATION("Correlation"),
		STITCHING("Stitching"),
		BRIGHT_BARYCENTER("Barycenter");
		
		String name;
		private StabilisationAlgo(String name) {
			this.name = name;
		}
		
		public String getName() {
			return this.name;
		}
	}
	
	/**
	 * addImage signals done on this object after each image, and reset resets its run count.
	 */
	private ManualSynchroDevice synchro = getSynchroInst();

	private ChannelObjSummary channel;
	private StabilisationAlgo algoType = StabilisationAlgo.CORRELATION;
	/**
	 * These defaults are the same fallbacks update applies when the JSON lacks the keys.
	 */
	private int numberOfPeak = 20;
	private double thresholdRatio = 0.3;
	
	/**
	 * Copies the settings but shares the same channel and reference image objects with the source.
	 */
	public BackgroundStabilisationModifier(BackgroundStabilisationModifier modifier){
		super(modifier);
		channel = modifier.channel;
		referenceImage = modifier.referenceImage;
		customImgAsReference = modifier.customImgAsReference;
		algoType = modifier.algoType;
		numberOfPeak = modifier.numberOfPeak;
		thresholdRatio = modifier.thresholdRatio;
	}
	public BackgroundStabilisationModifier(){}
	
	public BackgroundStabilisationModifier(List<ChangePredicate> occurencePredicates, ChannelObjSummary channel, MdaImage referenceImage, StabilisationAlgo algoType, int numberOfPeek, double thresholdRatio) {
		super(occurencePredicates);
		this.channel = channel;
		this.referenceImage = referenceImage;
		// Passing a reference image marks it as custom, so reset will not discard it.
		this.customImgAsReference = referenceImage != null;
		this.algoType = algoType;
		this.numberOfPeak = numberOfPeek;
		this.thresholdRatio = thresholdRatio;
	}

	/**
	 * Returns the drift in nanometres as reference minus current, so subtracting it from the
	 * current stage position moves back toward the reference; referenceImage must be set before
	 * the call.
	 */
	public PointDouble getOffset(MdaImage image){
		PointInt relativeOffset;
		switch(algoType) {
		case CORRELATION:
			relativeOffset = CorrelationStitching.getOffsetByCorrelation(referenceImage.getData(), image.getData());
			break;
		case STITCHING:
			relativeOffset = getOffsetByStitching(referenceImage.getData(), image.getData(), numberOfPeak);
			break;
		case BRIGHT_BARYCENTER: 
			relativeOffset = getOffsetByBrightBarycenter(referenceImage.getData(), image.getData(), thresholdRatio);
			break;
		default:
			relativeOffset = new PointInt(0, 0);
		}

		// Without a mosaic calibration in the tags, the offset stays in camera pixel axes.
		MosaicCalibration calibration = MMTags.getMosaicCalibration(image.getTags());
		double xOffsetPix = relativeOffset.getX();
		double yOffsetPix = relativeOffset.getY();
		if(calibration != null) {
			//offset is converted into mosaic referential
			PointDouble convert = calibration.convert(xOffsetPix, yOffsetPix);
			xOffsetPix = convert.getX();
			yOffsetPix = convert.getY();
		}
		// If the pixel size cannot be read, this stays 0 and the returned offset is (0, 0).
		double pixelSizeNm = 0;
		try {
			pixelSizeNm  = MMTags.getPixelSizeUm(image.getTags()) * 1000;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Example: an offset of (4, -2) px with a pixel size of 0.65 µm (650 nm) gives (2600,
		// -1300) nm.
		double xOffset = pixelSizeNm * xOffsetPix;
		double yOffset = pixelSizeNm * yOffsetPix;
		return new PointDouble(xOffset, yOffset);
	}
	
	@Override
	public void addImage(AcquisitionServiceContext context, SimpleImageParameters params, ImageStreamStep imageStream, MdaImage image) {

		// The first image after construction or reset only sets the reference; no correction is
		// applied to it.
		if(referenceImage == null) {
			referenceImage = image;
		//otherwise reuse the same reference
		}
		else {

			try {
				//update x and y
				AxisEditorParams axis = MMTags.getAxis(image.getTags());

				SubDeviceId xAxis = axis.getxAxis();
				SubDeviceId yAxis = axis.getyAxis();
				Status status = new Status();
				
				double curX = params.getStatus().getParamDoubleValue(xAxis);
				double curY = params.getStatus().getParamDoubleValue(yAxis);
				
				PointDouble offset = getOffset(image);
				double xOffset = offset.getX();
				double yOffset = offset.getY();
				
				//truncate the corrected position to a multiple of 100
				double newX = curX - xOffset - (curX - xOffset)%100;
				double newY = curY - yOffset - (curY - yOffset)%100;
				status.addParam(xAxis, newX);
				status.addParam(yAxis, newY);

				// Each axis is mapped to itself, so later sequence entries on these axes take the
				// corrected values.
				modifySequence(status, params, Arrays.asList(new Pair<>(xAxis, xAxis), new Pair<>(yAxis, yAxis)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs whether the image became the reference, was corrected, or failed with an exception.
		if (synchro != null)
			synchro.done();
	}
	
	
	
	/**
	 * Both barycentres use the same ratio; the result is the reference's centre minus the current
	 * one's, in whole pixels.
	 */
	public static PointInt getOffsetByBrightBarycenter(ImageData img1, ImageData img2, double thresholdRatio) {
		
		PointInt b1 = brightBarycenter(img1, thresholdRatio);
		PointInt b2 = brightBarycenter(img2, thresholdRatio);
		return new PointInt(b1.getX() - b2.getX(), b1.getY() - b2.getY());
	}

	/**
	 * Wraps both raw images so the stitching code can find the offset, considering numberOfPeek
	 * correlation peaks.
	 */
	public static PointInt getOffsetByStitching(ImageData img1, ImageData img2, int numberOfPeek) {
		
		ImageToStitch imageToStitch = new ImageToStitch(new MdaImageImpl(img1), new MdaImageImpl(img2));
		imageToStitch.setNumberOfPeak(numberOfPeek);
		return imageToStitch.getRelativeOffset();
	}

	
	/**
	 * Returns the plain centroid of the brightest pixels, truncated to integers, or the image
	 * centre when no pixel passes the threshold.
	 */
	public static PointInt brightBarycenter(ImageData img, double thresholdRatio ) {

		//compute the mask
		ImageData mask = img.createCompatibleImageData();
		// A first pass finds the maximum intensity, which the threshold is scaled from.
		int max = 0;
		for(int y = 0; y < img.getHeight(); y++) {
			for(int x = 0; x < img.getWidth(); x++) {
				if(img.getIntValue(x, y) > max)
					max = img.getIntValue(x, y);
			}
		}
		
		long xNumerator = 0; // = SUM x_i*w_i
		long xDemoninator = 0; // = SUM w_i
		long yNumerator = 0; // = SUM y_i*w_i
		long yDemoninator = 0; // = SUM w_i

		// Example: max 1000 with ratio 0.3 gives a threshold of 700, so only pixels above 700
		// count.
		double threshold = max - max*thresholdRatio;

		for(int y = 0; y < img.getHeight(); y++) {
			for(int x = 0; x < img.getWidth(); x++) {
				int val = img.getIntValue(x, y);
				// The comparison is strict, so an all-zero image selects no pixel and falls back
				// to the centre.
				if(val>threshold) {
					mask.setIntValue(x, y, val);
					// Every selected pixel has weight 1, so intensity does not bias the centre
					// beyond passing the threshold.
					int weight = 1;
					xNumerator += x*weight;
					yNumerator += y*weight;
					xDemoninator += weight;
					yDemoninator += weight;
				}
			}
		}
		
		int xBarycenter;
		int yBarycenter;
		
		if(xDemoninator == 0) {
			xBarycenter = img.getWidth()/2;
		}
		else {
			// Integer division truncates; e.g. x sum 15 over 4 pixels gives 3.
			xBarycenter = (int) (xNumerator/xDemoninator);
		}
		if(yDemoninator == 0) {
			yBarycenter = img.getHeight()/2;
		}
		else {
			yBarycenter = (int) (yNumerator/yDemoninator);
		}

		PointInt barycenter = new PointInt(xBarycenter, yBarycenter);
		System.out.println("Barycenter : " + barycenter);

		return barycenter;
	}
	
	
	@Override
	public void update(JSONObject json) throws JSONException {
		super.update(json);
		// This key is required; a missing value throws JSONException before any other field is
		// read.
		customImgAsReference = json.getBoolean(CUSTOM_IMG_AS_REFERENCE);
		if(json.has(REFERENCE_IMAGE))
			referenceImage = ImageJsonEncoder.fromJson(json.getJSONObject(REFERENCE_IMAGE));
		if(json.has(CHANNEL))
			channel = new ChannelObjSummary(json.getJSONObject(CHANNEL));
		if(json.has(ALGO_TYPE))
			algoType = StabilisationAlgo.valueOf(json.getString(ALGO_TYPE));
		else algoType = StabilisationAlgo.CORRELATION;
		numberOfPeak = json.optInt(NUMBER_OF_PEAK, 20);
		thresholdRatio = json.optDouble(THRESHOLD_RATIO, 0.3);
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put(CUSTOM_IMG_AS_REFERENCE, customImgAsReference);
		if(referenceImage != null)
			json.put(REFERENCE_IMAGE, ImageJsonEncoder.toJson(referenceImage));
		if(channel != null) {
			json.put(CHANNEL, channel.toJson());
		}
		// The enum is stored as is, for update to read back through valueOf.
		json.put(ALGO_TYPE, algoType);
		json.put(NUMBER_OF_PEAK, numberOfPeak);
		json.put(THRESHOLD_RATIO, thresholdRatio);
		return json;
	}

	public ManualSynchroDevice getSynchro() {
		return synchro;
	}

	
	/**
	 * A captured reference is dropped so the next run takes a fresh one, while a custom reference
	 * survives.
	 */
	public void reset() {
		if(!customImgAsReference)
			this.referenceImage = null;
		if(synchro != null)
			synchro.resetRunCount();
	}
	
	public boolean isCustomImgAsReference() {
		return customImgAsReference;
	}

	@Override
	protected List<SimpleImageParameters> generateStatusImpl(SimpleImageParameters nextImageParam, int sequenceIdx)
			throws GalroliaException {
		
		// Starts from a copy of the next image's status, then lays the channel's settings over it.
		Status paramMap = new Status(nextImageParam.getStatus());
		paramMap.setStatus(channel.getStatus());
		// Sets the synchro sub-device to 1 in this image's status.
		paramMap.addParam(getSynchroInst().getSubDeviceId(), 1);
		SubDeviceId xAxis = getAxis().getxAxis();
		SubDeviceId yAxis = getAxis().getyAxis();
		Device xDevice = AllDevices.getDevice(xAxis);
		Device yDevice = AllDevices.getDevice(yAxis);
		// Both axes are set from the stage devices' present values, tied to the next image's
		// index.
		paramMap.addParam(createStatusParam(xAxis, nextImageParam.getIndex(), xDevice.getValue()));
		paramMap.addParam(createStatusParam(yAxis, nextImageParam.getIndex(), yDevice.getValue()));
		SimpleImageParameters imageParam = new SimpleImageParameters(ImageType.BACKGROUND_STABILIZATION, nextImageParam.getIndex(), sequenceIdx, paramMap);
		imageParam.setImageProcessType(ImageProcessType.BACKGROUND_STABILIZATION);
		imageParam.addTag(AcquisitionModifier.class.getSimpleName());
		//td : add camera selection condition ?
		imageParam.setCamera(channel.getCameraName(), channel.getExposure());
		// This modifier always inserts exactly one stabilisation image.
		return Collections.singletonList(imageParam);
	}

	@Override
	protected Collection<? extends String> getCameraList() {
		return channel.getCameraList();
	}
	
	public MdaImage getRefImage() {
		return referenceImage;
	}

	@Override
	public BackgroundStabilisationModifier clone() {
		return new BackgroundStabilisationModifier(this);
	}

	public ChannelObjSummary getChannel() {
		return channel;
	}

	public StabilisationAlgo getAlgoType() {
		return algoType;
	}

	public int getNumberOfPeak() {
		return numberOfPeak;
	}

	public double getThresholdRatio() {
		return thresholdRatio;
	}
}
