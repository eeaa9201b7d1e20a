/*
 * Performs sliding-window RIM reconstruction during acquisition: along extraIndex0, each stack
 * yields one result from its first nImg images and one more from every further nStep images.
 * processSummary shrinks that dimension to the number of results and fills each channel's input
 * image and microscope parameters from the camera and the objective. processIndex and processImage
 * then share one RimChannel per stack. getRimChannel creates that RimChannel on first use and also
 * registers a wrapper channel for it. processImage pushes each source image and pulls whichever
 * reconstructions are ready into the images it is given, waiting for all remaining ones after the
 * last push.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.DeviceUtils;
import basicElement.displaySettings.ObjectiveMetadatas;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;
import basicElement.mda.summary.AbstractTimeSummary;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MdaSummary;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;
import com.aldario.rim.Img;
import com.aldario.rim.ImgParam;
import com.aldario.rim.Microscope;
import com.aldario.rim.RimJavaWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class RimDataProcessorOnFly2 implements DataProcessor {

	/**
	 * Counter that hands out wrapper channel ids in creation order, one per stack key.
	 */
	private int rimChannelIdMax = 0;
	private PriorityQueue<Integer> availableRimChannelId = new PriorityQueue<>();

	/**
	 * Per-stack bookkeeping: pushToProcess counts pushed images not yet consumed by a pull, and
	 * each pull consumes nImg images for the first reconstruction and nStep for each later one.
	 */
	private static final class RimChannel {
		final int rimIdChannel;

		/**
		 * Size of reconstruction stack
		 */
		int nImg;
		int nStep;
		/**
		 * pushTotalCount counts every push and is compared with rimStackSize to detect the last
		 * image of the stack.
		 */
		int pushTotalCount;
		int pushToProcess;
		/**
		 * Index of next pull to perform
		 */
		int nextReconstIdx;
		/**
		 * Total number of reconstructions the stack yields, from getImageNumber.
		 */
		int reconstNumber;

		int rimStackSize;

		/**
		 * Output buffer left over from a pull that returned false; the next attempt reuses it
		 * instead of allocating a new one.
		 */
		Img nextImgBuffer;


		public RimChannel(int rimIdChannel, int nImg, int nStep, int rimStackSize, int reconstNumber) {
			super();
			this.rimIdChannel = rimIdChannel;
			this.nImg = nImg;
			this.nStep = nStep;
			this.rimStackSize = rimStackSize;
			this.reconstNumber = reconstNumber;
		}

		@Override
		public String toString() {
			return "RimChannel [rimIdChannel=" + rimIdChannel + ", nImg=" + nImg + ", nStep=" + nStep + ", pushTotalCount=" + pushTotalCount + ", pushToProcess="
					+ pushToProcess + ", nextReconstIdx=" + nextReconstIdx + ", reconstNumber=" + reconstNumber + ", rimStackSize=" + rimStackSize + "]";
		}

		/**
		 * The first reconstruction needs nImg unconsumed images, and each later one needs nStep.
		 */
		public boolean isPullReady() {
			if (nextReconstIdx == 0) {
				return pushToProcess >= nImg;
			}
			return pushToProcess >= nStep;
		}

		/**
		 * Counts the reconstructions the unconsumed pushes could cover. Example with nImg 4 and
		 * nStep 2: before the first pull, 7 pushes give 1 + 3 / 2 = 2; after it, 5 pushes give 5 /
		 * 2 = 2.
		 */
		public int getPullAvailableNumber() {
			if (nextReconstIdx == 0) {
				if (pushToProcess > nImg) {
					return 1 + (pushToProcess - nImg) / nStep;
				}
				return 0;
			}
			return pushToProcess / nStep;
		}

		public boolean areAllImagesPulled() {
			return nextReconstIdx == reconstNumber;
		}

		public boolean areAllImagesPushed() {
			return pushTotalCount == rimStackSize;
		}

		/**
		 * Called only after a successful pull, because it subtracts the consumed window and moves
		 * on to the next reconstruction.
		 */
		public void onImagePulled() {
			if (nextReconstIdx == 0) {
				pushToProcess -= nImg;
			} else {
				pushToProcess -= nStep;
			}
			nextReconstIdx++;
		}

		public void onImagePushed() {
			pushTotalCount++;
			pushToProcess++;
		}

	}

	/**
	 * True when wrapper is initialized
	 */
	private boolean wrapperInitialized = false;

	/**
	 * List of parameter for each channel
	 */
	private List<RimParameter> params;

	private Map<ImageIndex, RimChannel> rimChannelMap = new HashMap<>();

	/**
	 * Constructor
	 * 
	 * @param channels list of parameters for each channel
	 */
	public RimDataProcessorOnFly2(List<RimParameter> channels) {
		this.params = channels;
	}

	/**
	 * Initialize the RIM wrapper
	 */
	protected synchronized void initializeWrapper() {
		// The flag, together with the synchronized method, makes the wrapper init run once per
		// instance, even when several stacks are created at the same time.
		if (!wrapperInitialized) {
			Logger.log(ELogLevel.LOG_INFO, "Call init : " + params.size());
			RimJavaWrapper.RIM_init(10, 0, 10);
			Logger.log(ELogLevel.LOG_INFO, "Init done");
			wrapperInitialized = true;
		}
	}

	@Override
	public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
		MdaSummary newSummary = summary.clone();
		DimensionSummary dimension = newSummary.getDimension(getIndexType());
		// Only a time dimension is resized, to the largest result count over all channels; 10
		// images with nImg 4 and nStep 2 gives 4.
		if (dimension instanceof AbstractTimeSummary) {
			int newImageNumber = 0;
			for (int chanIdx = 0; chanIdx < summary.getChannels().getImageNumber(); chanIdx++) {
				int rimDimSize = dimension.getImageNumber();
				int nImg = getNImg(summary, chanIdx);
				int nStep = getNStep(summary, chanIdx);
				newImageNumber = Math.max(newImageNumber, getImageNumber(rimDimSize, nImg, nStep));
			}
			((AbstractTimeSummary) dimension).setImageNumber(newImageNumber);
		}
		ObjectiveMetadatas.ObjectiveMetadata objectiveMetadata = DeviceUtils.getObjectiveMetadata();
		// The numerical aperture defaults to 1 when no objective is known or its value is not
		// finite.
		double na = 1.;
		if (objectiveMetadata != null && Double.isFinite(objectiveMetadata.getNumericalAperture())) {
			na = objectiveMetadata.getNumericalAperture();
		}
		List<ChannelObjSummary> channelList = newSummary.getChannels().getChannelList();
		// Adds default parameters so that every channel of the summary has an entry to receive its
		// input image parameters below.
		while (channelList.size() > params.size()) {
			params.add(new RimParameter());
		}
		int channelIdx = 0;
		for (ChannelObjSummary chan : channelList) {
			// The input pixel size (converted to nanometres), image size and bit depth come from
			// the channel's camera, not from the images.
			CameraDevice camera = AllDevices.getCamera(chan.getCameraName());
			double pixelSizeUm = DeviceUtils.computeUnitPerPixelUm(camera, chan.getBasePresetChannel(), null);
			ImgParam imgParam = new ImgParam();
			imgParam.getPixSizeNm().setVal_((float) (pixelSizeUm * 1000));
			imgParam.getNx().setVal_(camera.getImageWidth());
			imgParam.getNy().setVal_(camera.getImageHeight());
			imgParam.getBitDepth().setVal_(camera.getImageBitDepth());
			params.get(channelIdx).setImgParamIn(imgParam);
			Microscope microscope = params.get(channelIdx).getMicroscope();
			microscope.getNA().setVal_(na);
			channelIdx++;
		}
		return newSummary;
	}

	private IndexType getIndexType() {
		return IndexType.extraIndex0;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		int chanIdx = srcIndex.get(IndexType.channel);
		int size = getImageNumber(srcSummary.getDimension(getIndexType()).getImageNumber(), getNImg(srcSummary, chanIdx), getNStep(srcSummary, chanIdx));
		List<ImageIndex> indexes = new ArrayList<>(size);

		RimChannel rimChannel = getRimChannel(srcSummary, srcIndex);
		// Returns the reconstruction positions the next pulls will fill, starting at the first one
		// not yet pulled, and always at least one even when none is ready. Example: nextReconstIdx
		// 2 with nothing available gives position 2 only.
		for (int i = rimChannel.nextReconstIdx; i < rimChannel.nextReconstIdx + Math.max(1, rimChannel.getPullAvailableNumber()); i++) {
			ImageIndex index = srcIndex.clone();
			index.set(getIndexType(), i);
			indexes.add(index);
		}
		Logger.log(ELogLevel.LOG_INFO, srcIndex + " " + indexes);
		return indexes;
	}

	/**
	 * Counts the results of a window of nImg images sliding by nStep over rimDimSize images; the
	 * count is 0 when the stack is shorter than one window. Example: 10, 4, 2 gives 1 + 6 / 2 = 4.
	 */
	private static final int getImageNumber(int rimDimSize, int nImg, int nStep) {
		if (rimDimSize >= nImg) {
			return 1 + (rimDimSize - nImg) / nStep;
		}
		return 0;
	}

	/**
	 * Falls back to the full stack size when the channel has no algorithm parameters; getNImg does
	 * the same, so both equal the stack size and the stack yields one reconstruction.
	 */
	private int getNStep(MdaSummary srcSummary, int chanIdx) {
		return (params != null && chanIdx < params.size() && params.get(chanIdx).getAlgoParam() != null) ? params.get(chanIdx).getAlgoParam().getNstep().getVal_()
				: srcSummary.getDimension(getIndexType()).getImageNumber();
	}

	private int getNImg(MdaSummary srcSummary, int chanIdx) {
		return (params != null && chanIdx < params.size() && params.get(chanIdx).getAlgoParam() != null) ? params.get(chanIdx).getAlgoParam().getNimg().getVal_()
				: srcSummary.getDimension(getIndexType()).getImageNumber();
	}

	@Override
	public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempImage) {
		// The tags are copied by reparsing their text, so the new image gets its own JSON object;
		// on a parse error the tags stay unset.
		MdaImageImpl image = new MdaImageImpl(newImageIndex);
		try {
			image.setTags(new JSONObject(imageAdded.getTags().toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return image;
	}

	@Override
	public boolean isImageLockNeeded() {
		return false;
	}

	@Override
	public void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> imagesToUpdate, boolean newDataSet, Executor executor,
			DataProcessProgression onProgress) {
		ImageIndex index = imageAdded.getImageIndex();
		int imgIdx = index.get(getIndexType());
		RimChannel rimChan = getRimChannel(srcSummary, index);
		ImageData data = imageAdded.getData();
		int width = imageAdded.getWidth();
		int height = imageAdded.getHeight();
		short[] pixels;
		if (data instanceof ShortImageData) {
			pixels = ((ShortImageData) data).getData();
		} else {
			pixels = new short[width * height];
			for (int n = 0; n < width * height; n++) {
				pixels[n] = (short) data.getIntValue(n);
			}
		}
		// Truncated to whole nanometres, and stays 0 when the tags cannot be read.
		long pixSizeNm = 0;
		try {
			pixSizeNm = (long) (MMTags.getPixelSizeUm(imageAdded.getTags()) * 1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Img img = new Img(width, height, pixSizeNm, pixels);
		Logger.log(ELogLevel.LOG_INFO, "Push " + rimChan.rimIdChannel + " " + imgIdx);
		// The push runs outside the channel's monitor and carries the image's own stack position;
		// only the counters below are updated under the monitor.
		boolean res = RimJavaWrapper.RIM_push(img, rimChan.rimIdChannel, imgIdx);
		Logger.log(ELogLevel.LOG_INFO, "Pushed " + rimChan.rimIdChannel + " " + imgIdx + " " + res);
		synchronized (rimChan) {
			rimChan.onImagePushed();
			// The channel index of the image selects its entry in params, so it must stay below the
			// number of channels.
			if (params != null && index.get(IndexType.channel) < params.size()) {
				// The output image parameters come from the algorithm parameters of the image's
				// channel.
				ImgParam imgParamOut = params.get(index.get(IndexType.channel)).getAlgoParam().getImgParam();
				Iterator<MdaImage> imageIte = imagesToUpdate.iterator();
				// After the last push, every remaining reconstruction is pulled with waiting, one
				// per element of imagesToUpdate, so that list must hold at least that many images.
				if (rimChan.areAllImagesPushed()) {
					while (!rimChan.areAllImagesPulled()) {
						extractImage(imgParamOut, rimChan, imageIte.next(), true);
					}
				} else {
					// Otherwise pulls without waiting, and stops at the first pull that is not
					// ready, when too few unconsumed images remain, or when imagesToUpdate runs
					// out.
					boolean pulled = true;
					while (pulled && rimChan.isPullReady() && imageIte.hasNext()) {
						pulled = extractImage(imgParamOut, rimChan, imageIte.next(), false);
					}
				}
			}
		}
	}

	private RimChannel getRimChannel(MdaSummary srcSummary, ImageIndex index) {
		final int channelId = index.get(IndexType.channel);
		int rimStackSize = srcSummary.getDimension(getIndexType()).getImageNumber();
		// Zeroing the stack position makes all images of one stack map to the same key and so
		// share one RimChannel.
		ImageIndex key = index.clone();
		key.set(getIndexType(), 0);
		RimChannel channel;
		synchronized (rimChannelMap) {
			// Built once under the map lock: it takes the next wrapper id, makes sure the wrapper
			// is initialized, registers the channel configuration and sizes the counters from the
			// summary.
			channel = rimChannelMap.computeIfAbsent(key, k -> {
				int nStep = getNStep(srcSummary, channelId);
				int nImg = getNImg(srcSummary, channelId);
				Integer rimIdChannel = rimChannelIdMax;
				rimChannelIdMax++;
				initializeWrapper();
				Logger.log(ELogLevel.LOG_INFO, "Add Channel " + rimIdChannel + " " + key + " " + params.get(channelId).getChannel().toStr());
				boolean added = RimJavaWrapper.RIM_addChannel(params.get(channelId).getChannel(), rimIdChannel);
				Logger.log(ELogLevel.LOG_INFO, "Channel added " + rimIdChannel + " " + added + " " + key);
				RimChannel rimChannel = new RimChannel(rimIdChannel, nImg, nStep, rimStackSize, getImageNumber(rimStackSize, nImg, nStep));
				Logger.log(ELogLevel.LOG_INFO, "RimChannel " + rimChannel + " " + key);
				return rimChannel;
			});
		}
		return channel;
	}

	/**
	 * Pulls reconstruction nextReconstIdx into a buffer of the output size. On success the image
	 * receives the converted data and the counters advance; otherwise the buffer is kept for the
	 * next attempt. Returns whether the pull succeeded.
	 */
	private static boolean extractImage(ImgParam imgParamOut, RimChannel subChannel, MdaImage imageToUpdate, boolean wait) {
		Img resImg;
		if (subChannel.nextImgBuffer == null) {
			short[] tmp = new short[imgParamOut.getNx().getVal_() * imgParamOut.getNy().getVal_()];
			resImg = new Img(imgParamOut, tmp);
		} else {
			resImg = subChannel.nextImgBuffer;
			subChannel.nextImgBuffer = null;
		}
		Logger.log(ELogLevel.LOG_INFO, "Pull " + subChannel.rimIdChannel + " " + subChannel.nextReconstIdx + " " + wait);
		boolean pulled = RimJavaWrapper.RIM_pull(resImg, subChannel.rimIdChannel, subChannel.nextReconstIdx, wait);
		Logger.log(ELogLevel.LOG_INFO, "Pulled " + subChannel.rimIdChannel + " " + subChannel.nextReconstIdx + " " + wait + " " + pulled);
		if (pulled) {
			imageToUpdate.setData(RimDataProcessor.convertToImageData(resImg));
			subChannel.onImagePulled();
		} else {
			subChannel.nextImgBuffer = resImg;
		}
		return pulled;
	}

}
