/*
 * Turns a series of acquired images along the extraIndex0 dimension into reconstructed images
 * through the native RimJavaWrapper, with one algorithm instance per sequence and per combination
 * of the other indices. processSummary and processIndex use each channel's nImg window size and
 * nStep stride to work out how many reconstructions exist and which ones each input image feeds.
 * createImage makes the empty targets. processImage then pushes each input to its algorithm and
 * pulls the reconstructions the wrapper reports as ready into the matching targets. Algorithms are
 * tracked in a shared map, opened on first use and closed once their expected count of pulls has
 * succeeded.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ByteImageData;
import basicElement.mda.postAcquisition.imageData.DoubleImageData;
import basicElement.mda.postAcquisition.imageData.FloatImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.RepetitionDimensionSummary;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;
import com.aldario.rimeo.DagParam;
import com.aldario.rimeo.FastRimParam;
import com.aldario.rimeo.Image;
import com.aldario.rimeo.ImgParam;
import com.aldario.rimeo.PSF;
import com.aldario.rimeo.RimJavaWrapper;
import com.aldario.rimeo.Shape;
import com.aldario.rimeo.WidefieldParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import view.displaySettings.DrimSettings;
import view.postAcquisition.dataProcessor.RimeoDataProcessorParameter.RimeoParameterElem;

public class RimeoDataProcessor implements DataProcessor {

	/**
	 * Constructing a FastRimParam is the probe: any Throwable, Errors included, is logged and
	 * reported as unavailable.
	 */
	public static boolean isRimeoAvailable() {
		try {
			new FastRimParam();
			return true;
		} catch (Throwable e) {
			Logger.log(ELogLevel.LOG_ERROR, e.getMessage());
			return false;
		}
	}

	/**
	 * Bookkeeping for one open algorithm: the parameter object given to the wrapper, which later
	 * supplies the reconstruction shape, and the count of successful pulls still expected before
	 * the algorithm is closed.
	 */
	private static final class PendingReconstruction {
		private String name;
		private final DagParam param;
		private int remainingReconstruction;

		public PendingReconstruction(String name, DagParam param, int remainingReconstruction) {
			this.name = name;
			this.param = param;
			this.remainingReconstruction = remainingReconstruction;
		}

	}

	/**
	 * Shared by all instances; guarded by the class lock in initializeWrapper and reset by close.
	 */
	private static boolean wrapperInitialized = false;

	protected List<List<RimeoParameterElem>> params;
	/**
	 * Keyed by algorithm name; entries are added in initializeAlgo and removed when their count
	 * reaches zero, both under this object's lock.
	 */
	private Map<String, PendingReconstruction> initializedAlgos = new HashMap<>();

	public RimeoDataProcessor(List<List<RimeoParameterElem>> params) {
		this.params = params;
	}

	/**
	 * Picks the wrapper type from the runtime class of the pixel array; double data carries no bit
	 * depth, and any other array type is printed and yields null.
	 */
	public static ImageData convertToImageData(Image resImg) {
		int width = (int) resImg.getWidth();
		int height = (int) resImg.getHeight();
		int bitDepth = (int) resImg.getParams_().getBitDepth_();
		Object data = resImg.getData_();
		if (data instanceof byte[] dataByte)
			return new ByteImageData(width, height, bitDepth, dataByte);
		if (data instanceof short[] dataShort)
			return new ShortImageData(width, height, bitDepth, dataShort);
		if (data instanceof float[] dataFloat)
			return new FloatImageData(width, height, bitDepth, dataFloat);
		if (data instanceof double[] dataDouble)
			return new DoubleImageData(width, height, dataDouble);
		System.out.println("Failed to convert image : " + width + " " + height + " " + bitDepth + " " + data);
		return null;
	}

	@Override
	public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
		MdaSummary clone = summary.clone();
		DimensionSummary dimension = clone.getDimension(getDimIndex());
		// Only a repetition dimension receives per-channel counts; otherwise the clone is returned
		// unchanged. Counts come from the source summary's dimension size, so with nImg 4, nStep 2
		// and 10 source images a used channel gets 4.
		if (dimension instanceof RepetitionDimensionSummary repetitionDim) {
			int channelNb = summary.getChannels().getImageNumber();
			int[] repetitionPerChannel = new int[channelNb];
			for (int chanIdx = 0; chanIdx < channelNb; ++chanIdx) {
				RimeoParameterElem algoParam = getAlgoParam(summary.getSummaryNum(), chanIdx);
				int rimDimensionSize = summary.getDimension(getDimIndex()).getImageNumber();
				int imageNumber = getImageNumber(algoParam, rimDimensionSize);
				repetitionPerChannel[chanIdx] = imageNumber;
			}
			repetitionDim.setRepetitionPerChannel(repetitionPerChannel);
		}
		return clone;
	}

	/**
	 * Sequences or channels beyond the configured lists fall back to a used FastRimParam with
	 * default values, so reconstruction happens even without configuration.
	 */
	private RimeoParameterElem getAlgoParam(int seqIdx, int chanIdx) {
		if (seqIdx < params.size() && chanIdx < params.get(seqIdx).size())
			return params.get(seqIdx).get(chanIdx);
		return new RimeoParameterElem(true, getDefaultAlgoParam());
	}

	public static final DagParam getDefaultAlgoParam() {
		return new FastRimParam();
	}

	@Override
	public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary,
			boolean tempImage) {
		MdaImageImpl image = new MdaImageImpl();

		// Tags are duplicated through a JSON string round trip, so edits to the new image's tags
		// do not touch the source's; pixel data is left unset here and filled later by
		// processImage.
		JSONObject srcTags = imageAdded.getTags();
		image.setTags(srcTags != null ? new JSONObject(srcTags.toString()) : null);
		image.setIndex(newImageIndex);
		return image;
	}

	@Override
	public void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> imagesToUpdate,
			boolean newDataSet, Executor executor, DataProcessProgression onProgress) {
		// The channel index of the incoming image selects the parameters; unused parameters pass
		// the data through.
		RimeoParameterElem rimParam = getAlgoParam(srcSummary.getSummaryNum(), imageAdded.getImageIndex().get(IndexType.channel));
		if (rimParam.isUsed()) {
			processDrimImage(imageAdded, curSummary, rimParam.getParam(), imagesToUpdate);
		} else {
			processRawImage(imageAdded, imagesToUpdate);
		}
	}

	private void processDrimImage(MdaImage imageAdded, MdaSummary curSummary, DagParam rimParam, List<MdaImage> imagesToUpdate) {
		// The wrapper must be initialized before setAlgo, push or pull are called.
		initializeWrapper();
		Image img = new Image();
		ImageData data = imageAdded.getData();

		Shape shape = new Shape(List.of((long) imageAdded.getWidth(), (long) imageAdded.getHeight()));
		// Byte data is widened to unsigned short values before the push.
		if (data instanceof ByteImageData byteData) {
			byte[] bytes = byteData.getData();
			short[] widened = new short[bytes.length];
			for (int i = 0; i < bytes.length; ++i)
				widened[i] = (short) (bytes[i] & 0xFF);
			img.setData(shape, widened);
		} else if (data instanceof ShortImageData shortData) {
			img.setData(shape, shortData.getData());
		} else if (data instanceof FloatImageData floatData) {
			img.setData(shape, floatData.getData());
		} else if (data instanceof DoubleImageData doubleData) {
			img.setData(shape, doubleData.getData());
		}
		// Images that differ only in their extraIndex0 value get the same name and so feed the
		// same algorithm instance.
		String algoName = getAlgoName(imageAdded.getSequenceNum(), imageAdded.getImageIndex());
		PendingReconstruction reconstruction = initializeAlgo(curSummary, algoName, rimParam, imageAdded);

		Shape arIdRec = new Shape();

		// The position along extraIndex0 is the input id the wrapper receives, and the
		// reconstruction ids it returns are compared against that same index on the targets.
		int id = imageAdded.getImageIndex().get(getDimIndex());
		Logger.log(ELogLevel.LOG_INFO, "Push " + algoName + " " + id + " " + img.getWidth() + "x" + img.getHeight());
		boolean ret = RimJavaWrapper.push(img, algoName, id);
		Logger.log(ELogLevel.LOG_INFO, "Push " + algoName + " " + id + " ended : " + ret);
		// Fills arIdRec with the ids of the reconstructions the wrapper reports for this algorithm
		// after the push.
		RimJavaWrapper.getFutureIdRec(arIdRec, algoName);
		Logger.log(ELogLevel.LOG_INFO, "Future id : " + algoName + " " + arIdRec);
		// The input buffer is released right after the push, before any pull.
		img.clear();
		for (long idRec : arIdRec) {
			for (MdaImage imageToUpdate : imagesToUpdate) {
				// Only targets in imagesToUpdate whose extraIndex0 equals a reported id are
				// filled; ids with no matching target are not pulled.
				if (imageToUpdate.getImageIndex().get(getDimIndex()) == idRec) {
					Shape recShape = new Shape();
					reconstruction.param.getRecShape(recShape);
					Image recImg = new Image();
					// The output buffer is sized from the reconstruction shape held by the
					// algorithm's parameters and uses the input's bit depth.
					recImg.initData(recShape, imageAdded.getBitDepth());
					Logger.log(ELogLevel.LOG_INFO, "Pull " + algoName + " " + idRec);
					ret = RimJavaWrapper.pull(recImg, algoName, (int) idRec, true);
					Logger.log(ELogLevel.LOG_INFO, "Pull " + algoName + " " + idRec + " ended : " + ret);
					if (ret) {
						imageToUpdate.setData(convertToImageData(recImg));
						// Only successful pulls count. When the count reaches zero, the native
						// algorithm is closed and its entry removed, so a later image with the
						// same name would open a new algorithm.
						reconstruction.remainingReconstruction--;
						if (reconstruction.remainingReconstruction == 0) {
							RimJavaWrapper.closeAlgo(reconstruction.name);
							synchronized (this) {
								initializedAlgos.remove(reconstruction.name);
							}
							Logger.log(ELogLevel.LOG_INFO, "Close " + reconstruction.name);
						}
					}
					recImg.clear();
				}
			}
		}

	}

	/**
	 * Pass-through for channels with reconstruction disabled: each target receives the incoming
	 * image's data object.
	 */
	private static void processRawImage(MdaImage imageAdded, List<MdaImage> imagesToUpdate) {
		for (MdaImage image : imagesToUpdate)
			image.setData(imageAdded.getData());
	}

	@Override
	public boolean isImageLockNeeded() {
		return false;
	}

	/**
	 * The dimension along which images are combined, shared by naming, indexing and counting.
	 */
	private static IndexType getDimIndex() {
		return IndexType.extraIndex0;
	}

	/**
	 * Builds "Algo_" plus the sequence number, then "_" and each index value in IndexType
	 * declaration order, skipping extraIndex0.
	 */
	private String getAlgoName(int seqIdx, ImageIndex idx) {
		StringBuilder builder = new StringBuilder("Algo_");
		builder.append(seqIdx);
		for (IndexType type : IndexType.values()) {
			if (type != getDimIndex()) {
				builder.append("_");
				builder.append(idx.get(type));
			}
		}
		return builder.toString();
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		RimeoParameterElem algoParam = getAlgoParam(srcSummary.getSummaryNum(), srcIndex.get(IndexType.channel));
		if (algoParam.isUsed()) {

			int nStep = (int) algoParam.getParam().getNstep_();
			int nImg = (int) algoParam.getParam().getNimg_();
			int srcIdx = srcIndex.get(getDimIndex());
			int rimDimensionSize = srcSummary.getDimension(getDimIndex()).getImageNumber();
			// Range of reconstructions whose input window contains the source image
			int numerator = srcIdx - nImg + 1;
			// Reconstruction r reads inputs r*nStep to r*nStep+nImg-1. So firstRec is the ceiling
			// of (srcIdx-nImg+1)/nStep clamped to 0, and lastRec is the floor of srcIdx/nStep
			// capped by the last full window. With nImg 4, nStep 2 and 10 images, source 5 gives
			// firstRec 1 and lastRec 2.
			int firstRec = numerator <= 0 ? 0 : (numerator + nStep - 1) / nStep;
			int lastRec = Math.min(srcIdx / nStep, Math.floorDiv(rimDimensionSize - nImg, nStep));

			// When the dimension is smaller than nImg the cap is negative, the loop does not run
			// and the list is empty; max keeps the capacity non-negative.
			List<ImageIndex> indexes = new ArrayList<>(Math.max(0, lastRec - firstRec + 1));
			for (int r = firstRec; r <= lastRec; ++r) {
				ImageIndex index = srcIndex.clone();
				index.set(getDimIndex(), r);
				indexes.add(index);
			}

			Logger.log(ELogLevel.LOG_INFO, "Process index : " + srcIndex + " -> " + indexes);
			return indexes;
		}
		return List.of(srcIndex.clone());
	}

	/**
	 * Counts full windows: with 10 images, nImg 4 and nStep 2 that is 1 + 6/2 = 4. Fewer images
	 * than nImg gives 0, and an unused parameter keeps the size unchanged.
	 */
	public static final int getImageNumber(RimeoParameterElem algoParam, int rimDimensionSize) {
		if (algoParam.isUsed()) {
			int nStep = (int) algoParam.getParam().getNstep_();
			int nImg = (int) algoParam.getParam().getNimg_();
			if (rimDimensionSize >= nImg)
				return 1 + (rimDimensionSize - nImg) / nStep;
			return 0;
		}
		return rimDimensionSize;
	}

	/**
	 * Synchronized with the removal in processDrimImage, so each name is set up with the wrapper
	 * once while its entry exists. The stored parameters are a copy named after the algorithm and
	 * completed from the first image's tags. The expected pull count is the current summary's
	 * extraIndex0 image number.
	 */
	private synchronized PendingReconstruction initializeAlgo(MdaSummary curSummary, String algoName, DagParam param,
			MdaImage image) {
		return initializedAlgos.computeIfAbsent(algoName, k -> {
			DagParam copy = param.copy();
			copy.setName_(algoName);
			completeAlgoParamWithMetadata(copy, image);
			Logger.log(ELogLevel.LOG_INFO, "Set algo     : " + copy.toJson());
			RimJavaWrapper.setAlgo(copy);
			return new PendingReconstruction(algoName, copy, curSummary.getDimension(getDimIndex()).getImageNumber());
		});
	}

	public static final void completeAlgoParamWithMetadata(DagParam algo, MdaImage image) {
		// A missing NumericAperture tag defaults to 1.0, and NA is always written, whereas
		// wavelengths and refractive index are applied only when finite.
		double na = image.getTags().optDouble("NumericAperture", 1.0);
		double pixelSize = MMTags.getPixelSizeUm(image.getTags()) * 1_000; // In um, but we want nm
		double lambdaDetect = MMTags.getEmissionWavelength(image.getTags());
		double lambdaIllu = MMTags.getExcitationWavelength(image.getTags());
		// When the tag is missing, the refractive index already in the parameters is kept.
		double objectiveRI = image.getTags().optDouble("RefractiveIndex", Double.NaN);

		PSF psfParam = algo.getPsf_();
		if (psfParam != null) {
			if (Double.isFinite(lambdaDetect)) {
				psfParam.setLambda_((float) lambdaDetect);
			}
			psfParam.setNA_((float) na);
			if (Double.isFinite(objectiveRI)) {
				psfParam.setN_((float) objectiveRI);
			}
		}
		// For FastRimParam the illumination settings get the same NA and refractive index plus the
		// excitation wavelength; both fastrim and widefield switch automatic pixel size on.
		if (algo instanceof FastRimParam fastrim) {
			if (Double.isFinite(lambdaIllu)) {
				fastrim.getIllu_().setLambda_((float) lambdaIllu);
			}
			if (Double.isFinite(objectiveRI)) {
				fastrim.getIllu_().setN_((float) objectiveRI);
			}
			fastrim.getIllu_().setNA_((float) na);
			fastrim.setIsAutoPixSize_(true);
		}
		if (algo instanceof WidefieldParam widefieldParam) {
			widefieldParam.setIsAutoPixSize_(true);
		}
		ImgParam cameraParam = algo.getCamera_();
		// Camera settings take the pixel size in nm, so 0.1 um becomes 100, along with the image's
		// width, height and bit depth.
		if (cameraParam != null) {
			cameraParam.setPixSize_((float) pixelSize);
			Shape shape = new Shape(List.of((long) image.getWidth(), (long) image.getHeight()));
			cameraParam.setShape_(shape);
			cameraParam.setBitDepth_(image.getBitDepth());
		}
	}

	/**
	 * Initializes the native wrapper once, passing the log directory path ending in a slash and
	 * the configured thread count; later calls do nothing until close resets the flag.
	 */
	public static synchronized void initializeWrapper() {
		if (!wrapperInitialized) {
			Logger.log(ELogLevel.LOG_INFO, "Call init");
			int threadNumber = DrimSettings.getThreadNumber();
			RimJavaWrapper.init(Logger.LOG_DIR + "/", threadNumber);
			Logger.log(ELogLevel.LOG_INFO, "Init done");
			wrapperInitialized = true;
		}
	}

	/**
	 * After close, the next reconstruction triggers initialization again.
	 */
	public static void close() {
		if (wrapperInitialized) {
			RimJavaWrapper.close();
			wrapperInitialized = false;
		}
	}

}
