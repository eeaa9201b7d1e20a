/*
 * Feeds the images of one stack into the RIM wrapper in stack order, whatever order they arrive
 * in, and returns the reconstruction once the whole stack has been pushed. addImage reads the
 * channel and the stack position of each image and hands them to process. process keeps its
 * progress in a RimProcessorTmpData, which must be passed back as imageTmpdata on each later call
 * for the same stack; a fresh object restarts the ordering at position 0. Reconstruction of a
 * channel is serialized across stacks: lock is taken when position 0 is pushed and released by
 * unlock after the final pull.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageProcessorTmpData;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;
import com.aldario.rim.Img;
import com.aldario.rim.RimJavaWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

import org.json.JSONException;

public class RimDataProcessorOnFly extends RimDataProcessor implements StackDataProcessorOnFly {

	/**
	 * Pairs an image built for the wrapper with its stack position, so that an early arrival can
	 * wait in the queue until its turn.
	 */
	private static final class ImgToPush {
		private final Img img;
		/**
		 * Index for the order in the image collection
		 */
		private final int index;

		public ImgToPush(Img img, int index) {
			super();
			this.img = img;
			this.index = index;
		}
	}

	private static final class RimProcessorTmpData implements ImageProcessorTmpData {
		/**
		 * Ordered by position, so peek yields the lowest waiting position; nextIndex is the
		 * position the wrapper expects next, and data is what getImageData returns.
		 */
		private Queue<ImgToPush> queue = new PriorityQueue<>((o1, o2) -> Integer.compare(o1.index, o2.index));
		private int nextIndex = 0;
		private ImageData data;

		@Override
		public ImageData getImageData() {
			return data;
		}
	}

	/**
	 * Map used to lock the reconstruction of each channel
	 */
	private Map<Integer, Object> lockMap = new HashMap<>();

	/**
	 * Lock object to use for the lock map
	 */
	private static final Object LOCK = new Object();

	/**
	 * Constructor
	 * 
	 * @param channels list of parameters for each channel
	 */
	public RimDataProcessorOnFly(List<RimParameter> channels) {
		super(channels);
	}

	@Override
	public ImageProcessorTmpData addImage(MdaImage addedImage, int srcSize, ImageProcessorTmpData imageTmpdata) {
		initializeWrapper();
		int channelId = addedImage.getImageIndex().get(IndexType.channel);
		int srcId = addedImage.getImageIndex().get(getIndexType());
		return process(addedImage, srcId, srcSize, imageTmpdata, channelId);
	}

	private ImageProcessorTmpData process(MdaImage addedImage, int srcIndex, int srcSize, ImageProcessorTmpData imageTmpdata, int channelId) {
		RimProcessorTmpData rimTmpData;
		// Any other tmp data, null included, starts a new stack with an empty queue at position 0.
		if (imageTmpdata instanceof RimProcessorTmpData) {
			rimTmpData = (RimProcessorTmpData) imageTmpdata;
		} else {
			rimTmpData = new RimProcessorTmpData();
		}
		ImageData srcData = addedImage.getData();
		int width = addedImage.getWidth();
		int height = addedImage.getHeight();
		short[] pixels;
		// Non-short data is copied pixel by pixel, and the cast to short keeps only the low 16
		// bits of each value.
		if (srcData instanceof ShortImageData) {
			pixels = ((ShortImageData) srcData).getData();
		} else {
			pixels = new short[width * height];
			for (int n = 0; n < width * height; n++) {
				pixels[n] = (short) srcData.getIntValue(n);
			}
		}
		// Stays 0 when the tags cannot be read as JSON; otherwise micrometres are scaled to
		// nanometres, so 0.065 um gives 65 nm.
		float pixelSizeNm = 0;
		try {
			pixelSizeNm = (float) (MMTags.getPixelSizeUm(addedImage.getTags()) * 1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.log(ELogLevel.LOG_INFO,"Create image");
		Img img = new Img(width, height, pixelSizeNm, pixels);
		Logger.log(ELogLevel.LOG_INFO,"Image created : " + img.getParams().getNx().getVal_() + " " + img.getParams().getNy().getVal_());
		rimTmpData.queue.add(new ImgToPush(img, srcIndex));
		// Drains every queued image that continues the sequence. Example: arrivals at positions 1,
		// 0, 2 push nothing on the first call, positions 0 and 1 on the second and 2 on the third,
		// leaving nextIndex at 3.
		while (!rimTmpData.queue.isEmpty() && rimTmpData.queue.peek().index == rimTmpData.nextIndex) {
			// The first push of a stack blocks until no other stack holds this channel, which
			// keeps the images of two stacks of one channel from being mixed in the wrapper.
			if (rimTmpData.nextIndex == 0) {
				lock(channelId);
			}
			Logger.log(ELogLevel.LOG_INFO,"Push image " + channelId);
			RimJavaWrapper.RIM_push(rimTmpData.queue.poll().img, channelId, getChannelImgIdx(channelId));
			rimTmpData.nextIndex++;
		}
		// Only the call that completes the stack pulls a result; every earlier call returns the
		// source image's own data.
		if (rimTmpData.nextIndex == srcSize) {
			// The output buffer holds Nx times Ny pixels from the channel's output image
			// parameters.
			short[] tmp = new short[params.get(channelId).getImgParamOut().getNx().getVal_() * params.get(channelId).getImgParamOut().getNy().getVal_()];
			Img resImg = new Img(params.get(channelId).getImgParamOut(), tmp);
			Logger.log(ELogLevel.LOG_INFO,"Pull image "+resImg.getParams().getNx().getVal_()+"x"+resImg.getParams().getNy().getVal_()+" "+resImg.getParams().getBitDepth().getVal_());
			// Pulls with index -1, waiting for the reconstruction, once per stack.
			boolean res = RimJavaWrapper.RIM_pull(resImg, channelId, -1, true);
			Logger.log(ELogLevel.LOG_INFO,"Pull "+channelId+" "+-1+" "+res);
			// Frees the channel, so that a stack waiting in lock can start pushing.
			unlock(channelId);
			rimTmpData.data = convertToImageData(resImg);
		} else {
			rimTmpData.data = srcData;
		}
		return rimTmpData;
	}

	/**
	 * Waits on the map's monitor while another stack holds the channel; an interrupt is printed
	 * and the wait resumes, so this returns only once the entry is free and claimed.
	 */
	private void lock(int channelId) {
		synchronized (lockMap) {
			Logger.log(ELogLevel.LOG_INFO, "Lock reconstruction on " + channelId);
			while (lockMap.containsKey(channelId)) {
				try {
					lockMap.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			lockMap.put(channelId, LOCK);
		}
	}

	/**
	 * notifyAll is needed because waiters for every channel share one monitor; each one wakes and
	 * rechecks its own key.
	 */
	private void unlock(int channelId) {
		synchronized (lockMap) {
			Logger.log(ELogLevel.LOG_INFO, "Unlock reconstruction on " + channelId);
			lockMap.remove(channelId);
			lockMap.notifyAll();
		}
	}

}
