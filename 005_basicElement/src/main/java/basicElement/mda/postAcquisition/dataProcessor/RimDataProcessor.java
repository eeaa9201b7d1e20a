/*
 * Base for processors that feed images taken along the extraIndex0 dimension to the RIM library
 * through RimJavaWrapper. params holds one RimParameter per channel. processSummary pads that list
 * to the channel count and fills each entry's input image and microscope settings from the camera,
 * the objective and the summary. initializeWrapper then hands those channels to the library once
 * per instance, so channel settings changed after its first call are not passed on. Subclasses
 * push images per channel, taking a running index from getChannelImgIdx, and turn pulled results
 * into ImageData with convertToImageData.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.DeviceUtils;
import basicElement.displaySettings.ObjectiveMetadatas;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.imageData.ByteImageData;
import basicElement.mda.postAcquisition.imageData.DoubleImageData;
import basicElement.mda.postAcquisition.imageData.FloatImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MdaSummary;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;
import com.aldario.rim.AlgoParam;
import com.aldario.rim.Channel;
import com.aldario.rim.Img;
import com.aldario.rim.ImgParam;
import com.aldario.rim.Microscope;
import com.aldario.rim.RimJavaWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RimDataProcessor implements DimensionDataProcessor {

	/**
	 * One entry per channel, indexed like the summary's channel list. It is a private copy, so the
	 * padding done in processSummary leaves the caller's list untouched.
	 */
	protected List<RimParameter> params;
	/**
	 * Next push index per channel id; it starts from 0 and is never reset within this instance.
	 */
	private Map<Integer, Integer> imgIdxMap = new HashMap<>();

	/**
	 * Synchronized so concurrent callers on one channel never get the same index; e.g. three calls
	 * for channel 2 return 0, 1 and 2, while channel 0 still starts at 0.
	 */
	protected synchronized int getChannelImgIdx(int chanIdx) {
		int imgIdx = imgIdxMap.getOrDefault(chanIdx, 0);
		imgIdxMap.put(chanIdx, imgIdx + 1);
		return imgIdx;
	}

	public RimDataProcessor(List<RimParameter> channels) {
		super();
		this.params = new ArrayList<>(channels);
	}

	/**
	 * Illuminations are read along extraIndex0, and processSummary counts them from this same
	 * dimension.
	 */
	@Override
	public IndexType getIndexType() {
		return IndexType.extraIndex0;
	}

	@Override
	public void processTags(MdaImage addedImage, JSONObject tags) throws JSONException {
		DimensionDataProcessor.super.processTags(addedImage, tags);
	}

	@Override
	public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
		MdaSummary newSummary = DimensionDataProcessor.super.processSummary(summary, srcImgCollection);
		ObjectiveMetadatas.ObjectiveMetadata objectiveMetadata = DeviceUtils.getObjectiveMetadata();
		// NA falls back to 1.0 when no objective metadata is available or its aperture is NaN or
		// infinite.
		double na = 1.0;
		if (objectiveMetadata != null && Double.isFinite(objectiveMetadata.getNumericalAperture())) {
			na = objectiveMetadata.getNumericalAperture();
		}
		
		List<ChannelObjSummary> channelList = newSummary.getChannels().getChannelList();
		// Pads with default parameters until there is one entry per output channel; entries beyond
		// the channel count are kept.
		while(channelList.size() > params.size()) {
			params.add(new RimParameter());
		}
		int channelIdx = 0;
		for (ChannelObjSummary chan : channelList) {
			CameraDevice camera = AllDevices.getCamera(chan.getCameraName());
			double pixelSizeUm = DeviceUtils.computeUnitPerPixelUm(camera, chan.getBasePresetChannel(), null);
			ImgParam imgParam = new ImgParam();
			// Pixel size is converted from micrometres to nanometres and stored as a float, e.g.
			// 0.065 µm becomes 65 nm.
			imgParam.getPixSizeNm().setVal_((float) (pixelSizeUm * 1000));
			imgParam.getNx().setVal_(camera.getImageWidth());
			imgParam.getNy().setVal_(camera.getImageHeight());
			imgParam.getBitDepth().setVal_(camera.getImageBitDepth());
				
			params.get(channelIdx).setImgParamIn(imgParam);
			Microscope microscope = params.get(channelIdx).getMicroscope();
			microscope.getNA().setVal_(na);
			// The illumination count is the image count of extraIndex0 in the source summary, not
			// in the processed one; when that dimension is absent, one illumination is assumed.
			DimensionSummary dimension = summary.getDimension(getIndexType());
			int nIllu;
			if(dimension != null) {
				nIllu = dimension.getImageNumber();
			} else {
				nIllu = 1;
			}
			microscope.getNillu().setVal_(nIllu);
			channelIdx++;
		}
		return newSummary;
	}
	
	/**
	 * Guarded by the initializeWrapper monitor and set only after every channel has been added.
	 */
	private boolean wrapperInitialized = false;
	
	/**
	 * Formatting helpers for log output of channel, parameter, microscope and image settings.
	 */
	protected static String toString(Channel chan) {
		return "Channel : " + toString(chan.getMicro()) + "\n" + toString(chan.getParams());
	}
	
	protected static String toString(AlgoParam params) {
		return params.toStr();
	}
	
	protected static String toString(Microscope micro) {
		return "Microscope\n\tLambdaCol " + micro.getLambdaCol().getVal_() + "\n\tLambdaEx " + micro.getLambdaEx().getVal_() + "\n\tNA " + micro.getNA().getVal_() + "\n\tNillu " + micro.getNillu().getVal_() + "\n\tNx " + micro.getImgParam().getNx().getVal_() + "\n\tNy " + micro.getImgParam().getNy().getVal_() + "\n\tPixelSizeNm " + micro.getImgParam().getPixSizeNm().getVal_();
	}
	
	protected static String toString(Img img) {
		return String.valueOf(img.getParams().getNx()) + "x" + String.valueOf(img.getParams().getNy()) + " " + String.valueOf(img.getParams().getPixSizeNm()) + "nm Stride " + String.valueOf(img.getData());
	}
	
	/**
	 * Runs once per instance. It initializes the library with the channel count, then registers
	 * each params entry under its list position, so channel ids used in push and pull must match
	 * that position. Synchronized so that concurrent first calls do not initialize twice.
	 */
	protected synchronized void initializeWrapper() {
		if(!wrapperInitialized) {
			Logger.log(ELogLevel.LOG_INFO, "Call init : " + params.size());
			RimJavaWrapper.RIM_init(params.size(), 0, 10);
			Logger.log(ELogLevel.LOG_INFO, "Init done");
			int idChannel = 0;
			for(RimParameter param : params) {
				Logger.log(ELogLevel.LOG_INFO, "Add channel " + idChannel + " " + param.getChannel().toStr());
				RimJavaWrapper.RIM_addChannel(param.getChannel(), idChannel);
				Logger.log(ELogLevel.LOG_INFO, "Channel added");
				idChannel++;
			}
			wrapperInitialized = true;
		}
	}

	/**
	 * Chooses the ImageData type from the runtime array type of the result. Width, height and bit
	 * depth come from the image parameters, except that the double variant takes no bit depth. Any
	 * other data type is printed and yields null, which process passes on to its caller.
	 */
	protected static ImageData convertToImageData(Img resImg) {
		int width = resImg.getParams().getNx().getVal_();
		int height = resImg.getParams().getNy().getVal_();
		int bitDepth = resImg.getParams().getBitDepth().getVal_();
		Object data = resImg.getData();
		if(data instanceof byte[]) {
			return new ByteImageData(width, height, bitDepth, (byte[]) data);
		} else if (data instanceof short[]) {
			return new ShortImageData(width, height, bitDepth, (short[]) data);
		} else if (data instanceof float[]) {
			return new FloatImageData(width, height, bitDepth, (float[]) data);
		} else if (data instanceof double[]) {
			return new DoubleImageData(width, height, (double[]) data);
		} else {
			System.out.println("Failed to convert image : " + data);
			return null;
		}
	}

}
