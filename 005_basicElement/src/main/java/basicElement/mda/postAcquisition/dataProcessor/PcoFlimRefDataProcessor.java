/*
 * Turns each group of source images into five outputs named normalized intensity, two reference
 * images and two lifetime images. processSummary and processIndex expand one source channel and
 * one source index into five output channels 0 to 4, createImage names images by that channel, and
 * processSrcImage returns the data array for them. The calibration is looked up through the
 * bracketing manager from the first source image's metadata. doFlimRefProcess then runs
 * referencing, bracketing correction, invalid-pixel exclusion, median filtering and lifetime
 * extraction. Output tags always declare 64-bit float pixels.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.device.AllDevices;
import basicElement.device.calibration.pcoflim.PcoFlimReferencingCalibration;
import basicElement.device.calibration.pcoflim.PcoFlimReferencingCalibrationManager;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.NoData;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;

import com.galrolia.api.Status;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.BackgroundExecutor;
import utils.RectangleInt;
import utils.StatusUtils;

public class PcoFlimRefDataProcessor implements StackDataProcessorMultiAllInOne {

	private  String pcoFlimCamera = null;
	
	
	public PcoFlimRefDataProcessor() {
	

	}
	
	/**
	 * A source image's slot within its group is its own channel index, so source channels 0, 1 and
	 * 2 fill the three slots given by getSrcSize.
	 */
	@Override
	public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
		return imageAdded.getImageIndex().get(IndexType.channel);
	}
	/**
	 * The group size is fixed at three, whatever the summary or indices.
	 */
	@Override
	public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex stackImageIndex) {
		return 3;
	}

	/**
	 * Names follow the output channel set by processIndex, 0 to 4; any other channel keeps the
	 * name given by the default createImage.
	 */
	@Override
	public MdaImage createImage(
			MdaSummary srcSummary, 
			MdaImage imageAdded, 
			ImageIndex newImageIndex, 
			MdaSummary curSummary, 
			boolean tempData) {
		MdaImage image = StackDataProcessorMultiAllInOne.super.createImage(srcSummary, imageAdded, newImageIndex, curSummary, tempData);
		switch(newImageIndex.get(IndexType.channel)) {
		case 0:
			image.setName("Intensity Normalized");
			break;
		case 1:
			image.setName("Modulation Ref. Image");
			break;
		case 2:
			image.setName("Phase Ref. Image");
			break;	
		case 3:
			image.setName("Modulation LifeTime Image");
			break;
		case 4:
			image.setName("Phase LifeTime Image");
			break;
		}
		return image;
	}
	
	/**
	 * Clones the summary and replaces its channels with five single-channel groups copied from
	 * source channel 0, one per output index of processIndex, each with its camera list set from
	 * pcoFlimCamera. With no channel 0, the clone gets no channel groups at all.
	 */
	@Override
	public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
		MdaSummary newSummary = summary.clone();
		// Create channels
		ChannelObjSummary channelObj = summary.getChannels().getChannelObj(0);
		if(channelObj != null) {
			ChannelObjSummary chanIntensity = new ChannelObjSummary(channelObj);
			chanIntensity.setCameraList(Arrays.asList(pcoFlimCamera), 0);
			ChannelObjSummary chanRefMod = new ChannelObjSummary(channelObj);
			chanRefMod.setCameraList(Arrays.asList(pcoFlimCamera), 0);
			ChannelObjSummary chanRefPhase = new ChannelObjSummary(channelObj);
			chanRefPhase.setCameraList(Arrays.asList(pcoFlimCamera), 0);
			ChannelObjSummary chanLifeTimeMod = new ChannelObjSummary(channelObj);
			chanLifeTimeMod.setCameraList(Arrays.asList(pcoFlimCamera), 0);
			ChannelObjSummary chanLifeTimePhase = new ChannelObjSummary(channelObj);
			chanLifeTimePhase.setCameraList(Arrays.asList(pcoFlimCamera), 0);
			newSummary.getChannels().setChannelGroups(Arrays.asList(
					Arrays.asList(chanIntensity),
					Arrays.asList(chanRefMod),
					Arrays.asList(chanRefPhase),
					Arrays.asList(chanLifeTimeMod),
					Arrays.asList(chanLifeTimePhase)));
		} else {
			newSummary.getChannels().setChannelGroups(Collections.emptyList());
		}
		return newSummary;
	}

	/**
	 * Each source index yields five outputs that are identical except for the channel, 0 to 4;
	 * e.g. a source index at position 2, time 5 gives five indices at position 2, time 5 with
	 * channels 0 through 4.
	 */
	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		ImageIndex indexIntensity = srcIndex.clone();
		indexIntensity.set(IndexType.channel, 0);
		ImageIndex indexRefMod = srcIndex.clone();
		indexRefMod.set(IndexType.channel, 1);
		ImageIndex indexRefPhase = srcIndex.clone();
		indexRefPhase.set(IndexType.channel, 2);
		ImageIndex indexLifeTimeMod = srcIndex.clone();
		indexLifeTimeMod.set(IndexType.channel, 3);
		ImageIndex indexLifeTimePhase = srcIndex.clone();
		indexLifeTimePhase.set(IndexType.channel, 4);
		return Arrays.asList(
				indexIntensity,
				indexRefMod,
				indexRefPhase, 
				indexLifeTimeMod,
				indexLifeTimePhase);
	}

	@Override
	public ImageData[] processSrcImage(int sequenceNum, ImageIndex index, List<MdaImage> srcImages) {
		
		// Only the first source image supplies the ROI, the modulation frequency and the metadata
		// for the calibration lookup; the others contribute pixel data only.
		MdaImage image = srcImages.get(0);
		
		RectangleInt roi;
		try {
			roi = MMTags.getRoi(image.getTags());
		} catch (JSONException e1) {
			// A missing or malformed ROI tag falls back to the full frame of the first image.
			roi = new RectangleInt(0, 0, image.getWidth(), image.getHeight());
			e1.printStackTrace();
		}
		double frequency = MMTags.getPcoFlimFrequency(image.getTags());
		
		// Pixel data keeps the source list order, and the FLIM functions receive it in that order.
		ImageData[] images = new ImageData[srcImages.size()];
		int i = 0;
		for(MdaImage srcImage : srcImages) {
			images[i] = srcImage.getData();
			i++;
		}
		PcoFlimReferencingCalibration calibration = null;
		PcoFlimReferencingCalibrationManager bracketingManager = AllDevices.getBracketingManager();
		// With no bracketing manager, or if the status or calibration lookup throws, calibration
		// stays null.
		if(bracketingManager != null) {
			try {
			Status status = StatusUtils.getStatusFromMetadata(image.getTags(), bracketingManager.getCalibDiscriminantDevices());
			calibration = bracketingManager.getCalibration(AllDevices.getCamera(MMTags.getCamera(image.getTags())), status);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// Without a calibration, five empty placeholders sized like the first image are returned,
		// matching the five output indices; all five entries share one NoData object.
		if(calibration == null) {
			NoData noData = new NoData(image.getWidth(), image.getHeight(), image.getBitDepth(), image.getPixelSize(), image.getPixelSize());
			return new ImageData[] {noData, noData, noData, noData, noData};
		} else {
			return doFlimRefProcess(frequency, images, roi, calibration);
		}
	}

	@Override
	public boolean isSiblingImage() {
		return true;
	}
	
	/**
	 * Being static, it needs no processor instance, only the gathered images and the calibration.
	 * Each stage runs on the shared image-processing executor. The bracketing correction and the
	 * invalid-pixel exclusion are called on phasor without using a result. Each median-filtered
	 * image (filter parameter 1) replaces its own entry before getFlimLifetime turns the phasor
	 * images into the returned outputs.
	 */
	public static final ImageData[] doFlimRefProcess(double frequency, ImageData[] images, RectangleInt roi, PcoFlimReferencingCalibration calibration) {
		ImageData[] phasor = PcoFlimFunctions.flimReferencing(
				calibration.getReferenceImage(),
				calibration.getRoi(),
				images,
				roi,
				calibration.getLifetime(),
				frequency,
				BackgroundExecutor.getImageProcessingExecutor());
		PcoFlimFunctions.applyBracketingCalibration(
				calibration.getBracketingCoeff(),
				calibration.getRoi(),
				phasor,
				roi,
				BackgroundExecutor.getImageProcessingExecutor());
		PcoFlimFunctions.excludeInvalidPixels(phasor);
		for(int idx = 0; idx < phasor.length; idx++) {
			phasor[idx] = PcoFlimFunctions.applyMedianFilter(
					phasor[idx],
					1,
					BackgroundExecutor.getImageProcessingExecutor());
		}
		return PcoFlimFunctions.getFlimLifetime(
				phasor,
				frequency,
				BackgroundExecutor.getImageProcessingExecutor());
	}

	/**
	 * Every output image is tagged GRAY64Float with bit depth 64, regardless of the source pixel
	 * type.
	 */
	@Override
	public void processTags(MdaImage addedImage, JSONObject tags) throws JSONException {
		MMTags.setPixelType(tags, "GRAY64Float");
		MMTags.setBitDepth(tags, 64);
	}
}
