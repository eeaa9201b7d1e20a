/*
 * Runs a focus-map scan on a background thread: for each XY point it acquires a Z stack around a
 * center height, scores each image's sharpness and appends the sharpest point's x, y and z to a
 * caller-supplied list. Callers set the scan values with setParameter and the optional callbacks
 * with the setters, then call start. The worker starts the camera once and calls doAutofocusMap
 * for each (center, points, positions) triple. That method submits the whole list of image
 * parameters as an asynchronous recipe, then pops the resulting images from the camera in the same
 * order. The runningAutoFocusMap flag is shared between the caller and the worker;
 * stopAutoFocusMap clears it so both loops end at the next image boundary.
 */
package controller.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraDriverException;
import basicElement.device.AllDevices;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.imageTreatment.ImageStatistic;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.summary.AutofocusProcess;
import basicElement.mda.summary.ImageParameters;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.newReceipe.AcquisitionMode;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.receipe.ReceipeException;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.Predicate;

import main.application.MainWindow;

import org.json.JSONException;

import utils.IntDoubleConsumer;
import com.galrolia.utils.lang.Triple;
import utils.Utilities;

import view.displaySettings.OtherSettings;

public class AutoFocusMapAcquisition {

	/**
	 * Cleared by stopAutoFocusMap and checked by the worker between images; its value when the
	 * worker leaves its loops is what onEnded receives.
	 */
	private boolean runningAutoFocusMap;
	private Thread autofocusMapThread;

	private Predicate<AutofocusProcess> filter;
	private double step;
	private double stackSize;
	private PresetChannel channel;
	private Consumer<Boolean> onEnded;
	private Runnable positionAddUpdater;
	private DoubleConsumer progressUpdater;
	private IntDoubleConsumer subProgressUpdater;
	private AxisProvider axisProvider;
	private ImageDisplayerBaseCtrl displayer;

	public AutoFocusMapAcquisition(ImageDisplayerBaseCtrl displayer, AxisProvider axisProvider) {
		super();
		this.displayer = displayer;
		this.axisProvider = axisProvider;	
	}
	

	/**
	 * True only while the worker thread from the latest start call is alive, and false before any
	 * start.
	 */
	public boolean isRunning() {
		return autofocusMapThread != null && autofocusMapThread.isAlive();
	}

	private Thread stopper = null;
	/**
	 * Clears the flag first, so a worker not blocked on the camera stops at the next image; the
	 * stopper only covers a worker still stuck after the delay, and the worker's finally
	 * interrupts the stopper when it ends sooner.
	 */
	public void stopAutoFocusMap() {
		runningAutoFocusMap = false;
		if(autofocusMapThread != null && autofocusMapThread.isAlive()) {
			// Interrupts the acquisition thread if it has not stopped by itself after 5 seconds
			stopper = new Thread(() -> {
				try {
					Thread.sleep(5000);
					if(autofocusMapThread != null && autofocusMapThread.isAlive())
						autofocusMapThread.interrupt();
				} catch (InterruptedException e) {
					// Reached on the normal path when the worker finishes before the delay and
					// interrupts this stopper thread.
					Thread.currentThread().interrupt();
					e.printStackTrace();
				}
			}, "AutoFocusMapStopper");
			stopper.start();
		}
	}

	/**
	 * Read by every later doAutofocusMap call, so it must be called before start: step is the Z
	 * spacing, stackSize the images per point, and a null filter accepts every stack.
	 */
	public void setParameter(double step, double stackSize, PresetChannel channel, Predicate<AutofocusProcess> filter) {
		this.step = step;
		this.stackSize = stackSize;
		this.channel = channel;
		this.filter = filter;
	}

	public void start(double center, List<PointDouble> points, List<PositionObj> positions) {
		// Wraps one map as a one-element collection, so its sub-progress index is 0.
		start(Collections.singletonList(new Triple<>(center, points, positions)));
	}
	
	public void start(Collection<Triple<Double, List<PointDouble>, List<PositionObj>>> inOut) {
		// Resets runs on the caller's thread before the worker exists, with one sub-progress reset
		// per map index from 0 to size-1.
		if (progressUpdater != null)
			progressUpdater.accept(0);
		if (subProgressUpdater != null) {
			for (int i = 0; i < inOut.size(); ++i) {
				subProgressUpdater.accept(i, 0.0);
			}
		}
		runningAutoFocusMap = true;
		autofocusMapThread = new Thread(() -> {
			List<Camera> cameras = CameraConfigurationCtrl.getCurrentCamera();
			// With no camera it shows a localized error and ends the worker without starting any
			// acquisition.
			if (cameras.isEmpty()) {
				DisplayError.display(MainWindow.getStage(), I18N.get(496));
				return;
			}
			Camera camera = cameras.get(0);
			try {
				// Live views are stopped, devices awaited and buffers cleared before the camera is
				// started in acquisition mode.
				SnapAndLiveCtrl.stopAllLives();
				AllDevices.getGalroliaDeviceManager().waitReady();
				camera.clearBuffers();
				// Total images over all maps, the denominator of overall progress; two maps of 3
				// points with stackSize 5 give 30.
				int imageNumber = 0;
				for (Triple<Double, List<PointDouble>, List<PositionObj>> trp : inOut) {
					imageNumber += trp.getSecond().size() * stackSize;
				}
				ReceipeUtils.startCamera(camera, camera.getAcquisitionMode(false), AcquisitionMode.ACQUISITIION);
				// Resumed in the finally block through Utilities.runSafe.
				AllDevices.pauseAutoUpdateThread();
				int focusMapIdx = 0;
				// Counts the images of the earlier maps; in the example above the second map
				// starts at 15.
				int posOffset = 0;
				for (Triple<Double, List<PointDouble>, List<PositionObj>> trp : inOut) {
					doAutofocusMap(camera, trp.getFirst(), trp.getSecond(), trp.getThird(), focusMapIdx, posOffset, imageNumber);
					posOffset += trp.getSecond().size() * stackSize;
					++focusMapIdx;
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				DisplayError.display(MainWindow.getStage(), e);
			} finally {
				// Captures the flag before clearing it, so onEnded gets false after
				// stopAutoFocusMap and the flag's value otherwise.
				boolean fullRun = runningAutoFocusMap;
				runningAutoFocusMap = false;
				if (stopper != null)
					stopper.interrupt();
				// Sent through Utilities.runSafe, the same route the display and progress updates
				// use.
				Utilities.runSafe(() -> {
					AllDevices.resumeAutoUpdateThread();
					if (onEnded != null)
						onEnded.accept(fullRun);
				});
				try {
					// The camera acquisition is stopped last, and a failure here is only printed.
					ReceipeUtils.stopAcquisition(camera);
				} catch (GalroliaException e) {
					e.printStackTrace();
				}
			}
		}, "AutoFocusMap");
		autofocusMapThread.start();
	}

	/**
	 * Builds one stack per point, submits them as the "Autofocus" recipe, then consumes the images
	 * and keeps the best one per point. posOffset and positionTotalNumber place this map's images
	 * in overall progress.
	 */
	private void doAutofocusMap(Camera camera, double zCenter, List<PointDouble> points, List<PositionObj> positions, int focusMapIdx, int posOffset, int positionTotalNumber) throws ReceipeException, JSONException, InterruptedException, CameraDriverException, GalroliaException {
		// With step 2 and stackSize 5, amplitude is 8; a zCenter of 100 scans 96 to 104 at 96, 98,
		// 100, 102 and 104.
		double amplitude = step * (stackSize - 1);
		AxisEditorParams axis = axisProvider.getAxis();
		SubDeviceId focusAxis = axis.getFocusAxis();
		Device focusDevice = AllDevices.getDevice(focusAxis);
		double scanMin = zCenter - amplitude / 2;
		double scanMax = zCenter + amplitude / 2;
		// The range check only runs when the focus device is a NumberDevice, and it reports both
		// intervals in the display distance unit.
		if (focusDevice instanceof NumberDevice) {
			double min = ((NumberDevice) focusDevice).getMin();
			double max = ((NumberDevice) focusDevice).getMax();
			if (scanMax > max || scanMin < min) {
				UnitConverter zunit = OtherSettings.getDistanceUnit();
				throw new ReceipeException(String.format("[FocusMap] z value outside range :%n\tScan interval : [%.2f, %.2f] %s%n\tValid interval : [%.2f, %.2f] %s",
						zunit.toDisplayValue(scanMin), zunit.toDisplayValue(scanMax), zunit,
						zunit.toDisplayValue(min), zunit.toDisplayValue(max), zunit));
			}
		}

		// A base status with the channel applied; each image copies it and then overrides x, y and
		// focus.
		Status originalStatus = AllDevices.getLocalDevicesStatus();
		originalStatus.setStatus(channel.generateStatus());
		List<SimpleImageParameters> images = new ArrayList<>();
		CameraAcquisitionMode acqMode = camera.getAcquisitionMode(false);
		int posIdx = 0;
		// Images are ordered point-major, all stackSize images of point 0 and then point 1, and
		// the consuming loop below relies on this order through imageIterator.
		for (PointDouble point : points) {
			for (int stepIdx = 0; stepIdx < stackSize; ++stepIdx) {
				Status params = new Status(originalStatus, true);
				params.addParam(axis.getxAxis(), point.getX());
				params.addParam(axis.getyAxis(), point.getY());
				params.addParam(focusAxis, scanMin + step * stepIdx);
				ImageIndex index = new ImageIndex();
				index.set(IndexType.position, posIdx);
				index.set(IndexType.focus, stepIdx);
				SimpleImageParameters imageParam = new SimpleImageParameters(ImageType.AUTOFOCUS, index, stepIdx, params);
				imageParam.setCamera(camera.getCameraName(), camera.getExposure());
				imageParam.addTag(acqMode.name());
				images.add(imageParam);
			}
			++posIdx;
		}
		// Marks the bounds of the sequence; with no points the list stays empty and nothing is
		// tagged.
		if(!images.isEmpty()) {
			images.get(0).addTag("imageFirst");
			images.get(0).addTag("SequenceStart");
			images.get(images.size()-1).addTag("imageLast");
			images.get(images.size()-1).addTag("SequenceEnd");
		}

		try {
			ReceipeUtils.doReceipe("Autofocus", images, false, null);
		} catch (GalroliaException e) {
			e.printStackTrace();
			throw e;
		}
		// Stays false if the loop was stopped or threw, so endAsyncReceipe is then passed true.
		boolean sequenceCompleted = false;
		try {
			// Scores each image by the sharpness of its data; reset before each point so that the
			// best image is chosen within one stack.
			AutofocusProcess autofocusProcess = new AutofocusProcess(image -> ImageStatistic.sharpNessp(image.getData()));
			Iterator<SimpleImageParameters> imageIterator = images.iterator();
			int imageNumber = images.size();
			int imageIdx = 0;
			posIdx = 0;
			int positionNumber = points.size();
			ScaleAndLut lut = new ScaleAndLut();
			while(posIdx < positionNumber && runningAutoFocusMap) {
				autofocusProcess.reset();
				int stepIdx = 0;
				while (stepIdx < stackSize && runningAutoFocusMap) {
					// Blocks until the camera delivers the next image; the stopper's interrupt is
					// what breaks this wait.
					TaggedImage taggedImage = camera.popNextTaggedImageBlocking(0);
					// Counts images across the whole map starting at 1; used as the image number
					// and as the sub-progress numerator.
					++imageIdx;
					SimpleImageParameters next = imageIterator.next();
					MdaImage image = new MdaImageImpl(taggedImage);
					image.setLut(lut);
					image.setNum(imageIdx);
					image.setIndex(next.getIndex());
					PointDouble position = points.get(posIdx);
					AllDevices.getDevice(axis.getxAxis()).setValue(position.getX(), false);
					AllDevices.getDevice(axis.getyAxis()).setValue(position.getY(), false);
					autofocusProcess.processImage(next, image);
					// Copied to an effectively final local so the lambda can use it.
					int imageIdxLoc = imageIdx;
					Utilities.runSafe(() -> {
						displayer.setImage(image);
						// Fourth image of the second map in the 30-image example: (4 + 15) / 30,
						// about 0.63.
						if (progressUpdater != null)
							progressUpdater.accept((double) (imageIdxLoc+posOffset) / positionTotalNumber);
						if (subProgressUpdater != null)
							subProgressUpdater.accept(focusMapIdx, (double) imageIdxLoc / imageNumber);
					});
					++stepIdx;
				}
				// A stack is kept only if no stop was requested and the filter accepts it. The
				// best image's status gives the new x, y and z, which are added to the caller's
				// list on this worker thread.
				if (runningAutoFocusMap && (filter == null || filter.test(autofocusProcess))) {
					ImageParameters bestParams = autofocusProcess.getBestImageParameters();
					double x = bestParams.getStatus().getParamDoubleValue(axis.getxAxis());
					double y = bestParams.getStatus().getParamDoubleValue(axis.getyAxis());
					double focusValue = bestParams.getStatus().getParamDoubleValue(axis.getFocusAxis());
					PositionObj position = new PositionObj();
					position.put(axis.getxAxis(), x);
					position.put(axis.getyAxis(), y);
					position.put(axis.getFocusAxis(), focusValue);
					positions.add(position);
					if (positionAddUpdater != null)
						positionAddUpdater.run();
				} else {
					System.out.println("Stack ignored");
				}
				++posIdx;
			}
			sequenceCompleted = runningAutoFocusMap;
		} finally {
			// Always ends the recipe, even when a pop or a callback throws.
			ReceipeUtils.endAsyncReceipe("Autofocus", ! sequenceCompleted);
		}
	}
	
	
	/**
	 * @param onEnded the onEnded to set
	 */
	public void setOnEnded(Consumer<Boolean> onEnded) {
		// Receives the fullRun value captured in start's finally block.
		this.onEnded = onEnded;
	}
	
	/**
	 * @param positionAddUpdater the positionAddUpdater to set
	 */
	public void setPositionAddUpdater(Runnable positionAddUpdater) {
		// Runs on the worker thread after each position is added.
		this.positionAddUpdater = positionAddUpdater;
	}
	
	/**
	 * @param progressUpdater the progressUpdater to set
	 */
	public void setProgressUpdater(DoubleConsumer progressUpdater) {
		// Receives the fraction of all images over every map, from 0 to 1.
		this.progressUpdater = progressUpdater;
	}
	
	/**
	 * @param subProgressUpdater the subProgressUpdater to set
	 */
	public void setSubProgressUpdater(IntDoubleConsumer subProgressUpdater) {
		// Receives the map index and the fraction of that map's own images.
		this.subProgressUpdater = subProgressUpdater;
	}

}
