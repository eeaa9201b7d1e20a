/*
 * A live-imaging controller that pairs frames. After each imaging request, the first processed
 * frame is kept as the speckle reference and not returned; each later frame is combined with that
 * reference by SparqDataProcessor2 into the returned image. Cameras start and stop through the
 * "StartSparqLive" and "StopSparqLive" recipes, and the speckle-mode device is read-only for the
 * user while live runs. When a configured discriminant sub-device changes, a daemon thread waits
 * until no new change has arrived for a set delay, then pauses and restarts live.
 */
package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraDriverException;
import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.dataProcessor.SparqDataProcessor2;
import basicElement.mda.postAcquisition.dataProcessor.SparqDataProcessorParameter;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.AcquisitionMode;
import basicElement.newReceipe.ReceipeUtils;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.SparqData;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.config.iis.display.DeviceToUpdate;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.EventDeviceDispatcher;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.logger.Logger;

import java.util.Collection;
import java.util.List;

import javafx.beans.value.ObservableValue;

import main.application.Resources;

import org.json.JSONObject;

import view.displaySettings.SparqSettings;

public class SnapAndLiveBliqCtrl extends SnapAndLiveCtrl {
	/**
	 * Debounces restart requests. A burst of device changes gives a single pause/start once the
	 * delay has passed since the latest request.
	 */
	private final class LiveRestarterThread extends Thread {
		private final long restartLiveDelayMs;
		/**
		 * This field, restartRequested and restarterRunning are read and written only while
		 * holding restarterLock.
		 */
		private long lastRestartRequestTimestamp;
		private boolean restartRequested = false;
		private final Object restarterLock = new Object();
		private boolean restarterRunning = true;

		public LiveRestarterThread(long restartLiveDelayMs) {
			super("Sparq Live Restarter");
			this.restartLiveDelayMs = restartLiveDelayMs;
			this.setDaemon(true);
		}

		@Override
		public void run() {
			// Each pass handles one restart cycle: wait for a request, wait out the debounce
			// delay, then restart.
			while(restarterRunning) {
				try {
					synchronized(restarterLock) {
						// The loop guards against spurious wakeups. The thread sleeps until
						// requestLiveRestart sets the flag.
						while(restarterRunning && !restartRequested) {
							restarterLock.wait();
						}
						Logger.log(ELogLevel.LOG_DEBUG, "Process request");
						// Debounce loop. With a 1000 ms delay, a request at t=0 and another at
						// t=600 keep the thread waiting until t=1600. Each new request moves
						// lastRestartRequestTimestamp forward, and its notifyAll wakes the wait
						// early so the remaining time is recomputed.
						for(long curTimestamp = System.currentTimeMillis();
								restarterRunning && curTimestamp - lastRestartRequestTimestamp < restartLiveDelayMs;
								curTimestamp = System.currentTimeMillis()) {
							Logger.log(ELogLevel.LOG_DEBUG, "Request to early, waiting " + (restartLiveDelayMs - (curTimestamp - lastRestartRequestTimestamp)) + "ms");
							restarterLock.wait(restartLiveDelayMs - (curTimestamp - lastRestartRequestTimestamp));
						}
						// The flag is cleared while still holding the lock, so a request arriving
						// after this point starts another cycle.
						restartRequested = false;
					}
					Logger.log(ELogLevel.LOG_DEBUG, "Process restart");
					// Locks the thread object, the same monitor that requestLiveRestart takes, so
					// a request cannot be accepted or rejected midway through a restart.
					synchronized (this) {
						// Conditions are checked again because live may have stopped, or another
						// controller may have become current, during the wait.
						if(restarterRunning && SnapAndLiveCtrl.isLiveRunning() && SnapAndLiveCtrl.getCurrent() == SnapAndLiveBliqCtrl.this) {
							pauseLive();
							// Pending device set commands are allowed to finish before live starts
							// again.
							AllDevices.getGalroliaDeviceManager().waitSendSetCmdEnded();
							startLive();
						}
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (Exception e) {
					// Ignore exception
				}
			}
		}

		/**
		 * Requests are ignored unless live is running and this controller is the current one.
		 */
		public void requestLiveRestart() {
			synchronized (this) {
				if(SnapAndLiveCtrl.isLiveRunning() && SnapAndLiveCtrl.getCurrent() == SnapAndLiveBliqCtrl.this) {
					synchronized(restarterLock) {
						lastRestartRequestTimestamp = System.currentTimeMillis();
						restartRequested = true;
						System.out.println("Restart requested " + lastRestartRequestTimestamp);
						restarterLock.notifyAll();
					}
				}
			}
		}
	}

	/**
	 * The restarter thread and its listeners exist only when the microscope config has Sparq data.
	 * The delay is at least 1000 ms and is raised to twice the update delay of any DeviceToUpdate
	 * entry whose id matches a discriminant id. For example, an update delay of 700 ms gives 1400
	 * ms.
	 */
	public SnapAndLiveBliqCtrl() {
		EventDeviceDispatcher eventDeviceDispatcher = AllDevices.getEventDeviceDispatcher();
		SparqData sparqConfig = Resources.getMicroscopeConfig().getSparqData();
		if(sparqConfig != null) {
			long restartLiveDelayMs = 1000;
			for(SubDeviceId id : sparqConfig.getLiveDiscriminantDeviceIds()) {
				for(DeviceToUpdate dtu : Resources.getMicroscopeConfig().getDeviceToUpdate()) {
					if(dtu.getSubDeviceId().equals(id)) {
						restartLiveDelayMs = Math.max(restartLiveDelayMs, dtu.getDeviceUpdateDelay() * 2L);
					}
				}
			}
			LiveRestarterThread restarterThread = new LiveRestarterThread(restartLiveDelayMs);
			restarterThread.start();
			Runnable triggerLiveListener = restarterThread::requestLiveRestart;
			for(SubDeviceId id : sparqConfig.getLiveDiscriminantDeviceIds()) {
				eventDeviceDispatcher.addSubDeviceListener(id, triggerLiveListener);
			}
		}
	}

	@Override
	protected SnapLiveBliqElem createSnapLiveElem(Camera camera) {
		return new SnapLiveBliqElem(camera);
	}

	@Override
	protected void onImagingRequested() {
		// Dropping the reference makes the next processed frame the new speckle image.
		super.onImagingRequested();
		speckleImage = null;
	}
	@Override
	protected boolean isTriggeredMode() {
		// Sparq live always prepares cameras in internal acquisition mode.
		return false;
	}
	/**
	 * Shared between onImagingRequested, which resets it, and processImage, which fills and reads
	 * it.
	 */
	private MdaImage speckleImage;
	private class SnapLiveBliqElem extends SnapAndLiveCtrl.SnapLiveElem {
		public SnapLiveBliqElem(Camera camera) {
			super(camera);
		}

		@Override
		public MdaImage processImage(TaggedImage taggedImage) {
			MdaImage image = super.processImage(taggedImage);
			// The reference frame is stored and null is returned for it, so it produces no image
			// of its own.
			if(speckleImage == null) {
				speckleImage = image;
				image = null;
			} else {
				ImageData uniformData = image.getData();
				ImageData speckleData = speckleImage.getData();
				// Parameters come from the current SparqSettings. The target thickness from the
				// configured device overrides them only when that device exists and has a non-null
				// value.
				SparqDataProcessorParameter param = new SparqDataProcessorParameter(SparqSettings.getParameter());
				Device targetThicknessDevice = AllDevices.getDevice(Resources.getMicroscopeConfig().getSparqData().getTargetThicknessDeviceId());
				if(targetThicknessDevice != null) {
					Number targetThickness = targetThicknessDevice.getNumberValue();
					if(targetThickness != null) {
						param.setTargetThickness(targetThickness.floatValue());
					}
				}
				JSONObject tags = image.getTags();
				ImageData sparqData = SparqDataProcessor2.process(param, tags, uniformData, speckleData);
				image = new MdaImageImpl(sparqData);
				// The result keeps the uniform frame's tags and uses the live LUT.
				image.setTags(tags);
				image.setLut(liveSal);
			}
			return image;
		}
	}

	@Override
	protected boolean startCameras(List<Camera> allStartedCameras, Collection<Camera> cameras) throws GalroliaException {
		Status status = new Status();
		for (Camera camera : allStartedCameras) {
			ReceipeUtils.prepareCameraAcquisition(camera, status, isTriggeredMode() ? CameraAcquisitionMode.EXTERNAL_NO_PARAM : CameraAcquisitionMode.INTERNAL, AcquisitionMode.LIVE);
		}
		SimpleImageParameters imgParam = new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), 0, status);
		ReceipeUtils.doReceipe("StartSparqLive", imgParam, true, null);
		return true;
	}

	@Override
	public synchronized boolean startLive(Collection<Camera> cameras) {
		SparqData sparqConfig = Resources.getMicroscopeConfig().getSparqData();
		if(sparqConfig != null) {
			Device speckleModeDevice = AllDevices.getDevice(sparqConfig.getSpeckleModeDeviceId());
			if(speckleModeDevice != null) {
				speckleModeDevice.setReadOnlyUser(true);
			}
		}
		return super.startLive(cameras);
	}

	@Override
	public synchronized void stopLive() {
		SparqData sparqConfig = Resources.getMicroscopeConfig().getSparqData();
		if(sparqConfig != null) {
			Device speckleModeDevice = AllDevices.getDevice(sparqConfig.getSpeckleModeDeviceId());
			if(speckleModeDevice != null) {
				speckleModeDevice.setReadOnlyUser(false);
			}
		}
		super.stopLive();
	}

	@Override
	protected void stopCameras(Collection<Camera> cameras) throws GalroliaException, CameraDriverException {
		// With no cameras the stop recipe is skipped. Otherwise each camera's buffers are cleared
		// and its device name is tagged on the recipe parameters.
		if(!cameras.isEmpty()) {
			Status status = new Status();
			SimpleImageParameters imgParam = new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), 0, status);
			for (Camera camera : cameras) {
				camera.clearBuffers();
				imgParam.addTag(camera.getDeviceName());
			}
			ReceipeUtils.doReceipe("StopSparqLive", imgParam, true, null);
		}


	}

	@Override
	public ObservableValue<String> getDisplayedName() {
		return I18N.createStringBinding(727);
	}

	@Override
	public String getId() {
		return "Sparq";
	}
}
