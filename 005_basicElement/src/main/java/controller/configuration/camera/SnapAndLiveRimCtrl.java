/*
 * A live controller that reconstructs images through the rimeo wrapper, so processImage always
 * returns null. Each frame is converted to a rimeo Image and pushed on a background executor, and
 * a pull task collects finished reconstructions and sends them to the displayers. Each camera gets
 * its own algorithm, named "Live" plus the camera name, which is set on the wrapper only when the
 * parameters built from settings and image metadata change. Stopping waits up to one second for
 * pushes and pending reconstructions to finish, and closes the processor if they have not.
 */
package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraDriverException;
import basicElement.device.AllDevices;
import basicElement.displaySettings.RimeoAlgoType;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.dataProcessor.RimeoDataProcessor;
import basicElement.mda.postAcquisition.imageData.ByteImageData;
import basicElement.mda.postAcquisition.imageData.DoubleImageData;
import basicElement.mda.postAcquisition.imageData.FloatImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayWarning;
import com.galrolia.utils.logger.Logger;
import com.aldario.rimeo.DagParam;
import com.aldario.rimeo.Image;
import com.aldario.rimeo.RimJavaWrapper;
import com.aldario.rimeo.Shape;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;

import utils.BackgroundExecutor;
import utils.RunThreadOneByOne;

import view.displaySettings.DrimSettings;

public class SnapAndLiveRimCtrl extends SnapAndLiveCtrl {
	/**
	 * Last algorithm set per camera tag. It is cleared in stopCameras so the next live start sets
	 * it again.
	 */
	private Map<String, DagParam> algoMap = new HashMap<>();

	@Override
	protected SnapLiveBliqElem createSnapLiveElem(Camera camera) {
		return new SnapLiveBliqElem(camera);
	}

	@Override
	protected boolean isTriggeredMode() {
		return true;
	}

	private RunThreadOneByOne pullExecutor = new RunThreadOneByOne();
	/**
	 * Counts frames accepted for pushing. imagePushed counts pushes that have finished.
	 * stopCameras waits for the two counts to match.
	 */
	private AtomicInteger imageReceived = new AtomicInteger();
	private AtomicInteger imagePushed = new AtomicInteger();
	/**
	 * Notified after every push and pull so the wait in stopCameras rechecks its condition.
	 */
	private Object lock = new Object();

	private class SnapLiveBliqElem extends SnapAndLiveCtrl.SnapLiveElem {
		/**
		 * Index passed to each push. It is reset when live starts.
		 */
		int imgIdx = 0;
		boolean warningDisplayed = false;

		public SnapLiveBliqElem(Camera camera) {
			super(camera);
		}

		@Override
		public void startLive() {
			imgIdx = 0;
			warningDisplayed = false;
			// The auto-update thread stays paused for the whole live session and is resumed at the
			// end of stopCameras.
			AllDevices.pauseAutoUpdateThread();
			super.startLive();
		}

		@Override
		public boolean canSkipImages() {
			return false;
		}

		@Override
		public MdaImage processImage(TaggedImage taggedImage) {
			MdaImage image = super.processImage(taggedImage);
			// The algorithm is checked before pushing so the wrapper holds parameters matching
			// this frame.
			DagParam param = checkAlgo(image);
			String algoName = getAlgoName(MMTags.getCamera(image.getTags()));
			Shape pendingIds = new Shape();
			RimJavaWrapper.getFutureIdRec(pendingIds, algoName);
			// When more than 10 reconstructions are pending, the frame is dropped. The dialog
			// appears at most once per live start, but the log entry is written for every dropped
			// frame.
			if(pendingIds.size() > 10) {
				Logger.log(ELogLevel.LOG_WARN, "Too many pending processings (" + pendingIds.size() + "). Stopping image push to prevent memory leak. Warning: This can impact image quality.");
				if(!warningDisplayed) {
					warningDisplayed = true;
					DisplayWarning.display(null, "Too many pending processings (" + pendingIds.size() + "). Stopping image push to prevent memory leak. Warning: This can impact image quality.");
				}
				return null;
			}
			// Counted only after the throttle check, so dropped frames never hold up the wait in
			// stopCameras.
			imageReceived.incrementAndGet();
			final int imgIdxFinal = imgIdx;
			BackgroundExecutor.getImageProcessingExecutor().execute(() -> {
				Image img = new Image();
				ImageData data = image.getData();
				// Bytes are widened to short with & 0xFF so that values from 128 to 255 stay
				// positive; byte -1 becomes 255. For other data types, no data is set on img.
				if(data instanceof ByteImageData byteData) {
					byte[] bytes = byteData.getData();
					short[] widened = new short[bytes.length];
					for(int i = 0; i < bytes.length; ++i)
						widened[i] = (short) (bytes[i] & 0xFF);
					img.setData(image.getWidth(), image.getHeight(), widened);
				} else if(data instanceof ShortImageData shortData) {
					img.setData(image.getWidth(), image.getHeight(), shortData.getData());
				} else if(data instanceof FloatImageData floatData) {
					img.setData(image.getWidth(), image.getHeight(), floatData.getData());
				} else if(data instanceof DoubleImageData doubleData) {
					img.setData(image.getWidth(), image.getHeight(), doubleData.getData());
				}
				Logger.log(ELogLevel.LOG_INFO, "Push " + algoName + " " + imgIdxFinal);
				boolean ret = RimJavaWrapper.push(img, algoName, imgIdxFinal);
				Logger.log(ELogLevel.LOG_INFO, "Push " + algoName + " " + imgIdxFinal + " ended " + ret);
				img.clear();
				imagePushed.incrementAndGet();
				synchronized (lock) {
					lock.notifyAll();
				}
			});
			// Incremented after the index is captured, so each queued push gets a distinct index.
			imgIdx++;
			// Pulls every pending id into one reused image buffer. Only the last successful pull
			// is sent to the displayers.
			pullExecutor.add(() -> {
				MdaImage reconstructedImage = null;
				Shape arIdRec = new Shape();
				RimJavaWrapper.getFutureIdRec(arIdRec, algoName);
				Shape recShape = new Shape();
				param.getRecShape(recShape);
				Image recImg = new Image();
				for (Object idRecObj : arIdRec) {
					long idRec = (Long) idRecObj;
					Logger.log(ELogLevel.LOG_INFO, "Recshape : " + recShape);
					recImg.initData(recShape, image.getBitDepth());
					Logger.log(ELogLevel.LOG_INFO, "Pull " + algoName + " " + idRec);
					boolean ret = RimJavaWrapper.pull(recImg, algoName, (int) idRec, true);
					Logger.log(ELogLevel.LOG_INFO, "Pull " + algoName + " " + idRec + " ended " + ret);
					if (ret) {
						reconstructedImage = new MdaImageImpl();
						
						reconstructedImage.setTags(image.getTags());
						// The reconstruction takes its image number from the reconstruction id,
						// not from the source frame.
						MMTags.setImageNumber(reconstructedImage.getTags(), (int) idRec);
						reconstructedImage.setLut(liveSal);
						reconstructedImage.setData(RimeoDataProcessor.convertToImageData(recImg));
					}
				}
				recImg.clear();
				if(reconstructedImage != null) {
					updateDisplayers(reconstructedImage);
				}
				synchronized (lock) {
					lock.notifyAll();
				}
			});
			return null;
		}
	}

	/**
	 * Returns true when no camera has any pending reconstruction id. An empty collection also
	 * gives true.
	 */
	private static final boolean areAllImagesProcessed(Collection<Camera> cameras) {
		for(Camera camera : cameras) {
			Shape arIdRec = new Shape();
			RimJavaWrapper.getFutureIdRec(arIdRec, getAlgoName(camera.getCameraName()));
			if(! arIdRec.isEmpty()) {
				return false;
			}
		}
		return true;
	}
	@Override
	protected boolean startCameras(List<Camera> allStartedCameras, Collection<Camera> cameras) throws GalroliaException {
		// Counters are reset before the cameras start so the drain check in stopCameras counts
		// only this session.
		imagePushed.set(0);
		imageReceived.set(0);
		RimeoDataProcessor.initializeWrapper();
		return super.startCameras(allStartedCameras, cameras);
	}

	/**
	 * Builds a fresh copy of the live parameters named for the camera and completed from image
	 * metadata. The wrapper is updated only when this copy is not equal to the cached one, or when
	 * no copy is cached yet.
	 */
	public DagParam checkAlgo(MdaImage image) {
		String camera = MMTags.getCamera(image.getTags());
		DagParam algo = algoMap.get(camera);
		DagParam newAlgo = DrimSettings.getLiveparam().copy();
		newAlgo.setName_(getAlgoName(camera));
		RimeoDataProcessor.completeAlgoParamWithMetadata(newAlgo, image);
		System.out.println("Current DRIM algo : " + (algo == null ? null : algo.toJson()));
		System.out.println("New DRIM algo     : " + newAlgo.toJson());
		if(algo != null && newAlgo.equals(algo)) {
			return algo;
		}
		System.out.println("Set new DRIM algo : " + newAlgo.toJson());
		algoMap.put(camera, newAlgo);
		RimJavaWrapper.setAlgo(newAlgo);
		return newAlgo;
	}
	@Override
	protected void stopCameras(Collection<Camera> cameras) throws GalroliaException, CameraDriverException {
		super.stopCameras(cameras);
		long startTime = System.currentTimeMillis();
		long globalTimeout = 1000;
		synchronized (lock) {
			// Waits on the lock until the pushes catch up and no reconstruction is pending, within
			// one second overall. For example, after 300 ms the next wait lasts at most 700 ms.
			while (imagePushed.get() < imageReceived.get() || !areAllImagesProcessed(cameras)) {
				long remaining = globalTimeout - (System.currentTimeMillis() - startTime);
				if (remaining <= 0) {
					break;
				}
				try {
					lock.wait(remaining);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		// Checked again after the loop, because it can end through timeout or interruption with
		// work still outstanding.
		if (imagePushed.get() < imageReceived.get() || !areAllImagesProcessed(cameras)) {
			Logger.log(ELogLevel.LOG_WARN, "DRIM processing too long, resetting...");
			RimeoDataProcessor.close();
		}
		algoMap.clear(); // Force setting live algos again on next start
		AllDevices.resumeAutoUpdateThread();
	}

	/**
	 * A camera named X gives the algorithm name LiveX. checkAlgo, processImage and
	 * areAllImagesProcessed all use this name.
	 */
	private static String getAlgoName(String camera) {
		return "Live" + camera;
	}

	@Override
	public ObservableValue<String> getDisplayedName() {
		// Recomputed whenever the algorithm type or the locale changes. When no type is selected,
		// label 251 is shown.
		return Bindings.createStringBinding(()-> {
			RimeoAlgoType algoType = DrimSettings.getEditView().getAlgoType();
			if(algoType != null) {
				switch (algoType) {
					case FASTRIM:
						return I18N.get(941);
					case WIDEFIELD:
						return I18N.get(944);
					case WIENER:
						return I18N.get(945);
					default:
						return algoType.getUserName();
				}
			} else {
				return I18N.get(251);
			}
		}, DrimSettings.getEditView().algoTypeProperty(),
				I18N.localeProperty());
	}

	@Override
	public String getId() {
		return "DRIM";
	}
}
