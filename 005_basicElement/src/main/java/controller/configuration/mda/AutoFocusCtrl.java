/*
 * Controls the autofocus step of a multi-dimensional acquisition: it reads the settings from its
 * view into an AutoFocusSummary, checks them, and can run a test autofocus on demand. The test
 * stops any live view and waits for devices to be ready. On a background thread it starts the
 * camera, runs the "Autofocus" sequence and takes one image per planned position, showing
 * progress. It then moves the destination device by the best image's focus offset and, back on the
 * JavaFX thread, restarts live or shows the best image. Listeners added in the constructor are
 * removed in clear(), which must run before the controller is dropped.
 */
package controller.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.summary.AutoFocusSummary;
import basicElement.mda.summary.ImageParameters;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.AcquisitionMode;
import basicElement.newReceipe.ReceipeUtils;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.ModifiableStatusParam;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;

import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;

import main.application.Appli;

import utils.Utilities;

import view.configuration.mda.AutoFocusView;

/**
 * Keeps the view, the channel sub-controller and the focus axis; the two listener fields are kept
 * so that clear() can remove the same instances it registered.
 */
public class AutoFocusCtrl extends AcquisitionModifierCtrl<AutoFocusSummary> {
	
	static final String DEFAULT_NAME = I18N.get(721);
	private AutoFocusView view;
	private ChannelObjCtrl channelObjCtrl; 
    /**
     * When the camera list shrinks or grows to exactly one entry, that camera is checked
     * automatically, so validation does not report "No camera selected" on a single-camera setup.
     */
    private final Runnable cameraListener = () -> {
    	if (view.channel.cameras.getItems().size() == 1)
    		view.channel.cameras.getCheckModel().check(0);
    };

    /**
     * Replaces the view's device list with every available sub-device; it is run once directly so
     * the list is filled before any init or close event arrives.
     */
    private final Runnable deviceListChangedListener = () -> view.setDeviceList(AllDevices.getAllAvailableSubDeviceIds());
	private AxisEditorParams axis;

	public AutoFocusCtrl(AutoFocusView autoFocusView, List<MdaPaneCtrl<?>> allPaneCtrl, MdaGlobalCtrl mdaGlobalCtrl, boolean orderable) {
		super(AutoFocusSummary.class, autoFocusView, allPaneCtrl, orderable);
		this.view = autoFocusView;
		// An autofocus step contributes one image to the acquisition count.
		imageNbProperty().set(1);
		channelObjCtrl = new ChannelAutoFocusCtrl(autoFocusView.channel);
		
		AllDevices.getCameraManager().addOnCameraListChangeListener(cameraListener);
		
		deviceListChangedListener.run();
		AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener(deviceListChangedListener);
		AllDevices.getEventDeviceDispatcher().addAnyDeviceCloseListener(deviceListChangedListener);
		
        // The test-autofocus button first validates; on errors it shows them and touches no
        // device.
        autoFocusView.doAutoFocus.setOnAction((e) -> {
         	String error = getErrorMessage();

         	if (error != null) {
         		DisplayError.display(Appli.getStage(), error);
         	}
         	else {
	            try {
	            	autoFocusView.doAutoFocus.setDisable(true);
	            	autoFocusView.progressBar.setVisible(true);
	            	autoFocusView.progressBar.setProgress(0);
	            	// Live state is captured before stopping all lives so that the end of the run
	            	// can restart the same live controller.
	            	final boolean liveRunning = SnapAndLiveCtrl.isLiveRunning();
	            	final SnapAndLiveCtrl snapLive = SnapAndLiveCtrl.getCurrent();
	            	SnapAndLiveCtrl.stopAllLives();
	            	// Blocks until the device manager reports ready, so positions read next are
	            	// not taken mid-move.
	            	AllDevices.getGalroliaDeviceManager().waitReady();
	            	
	            	// Summary is built as used and not for project saving; the effective source
	            	// and destination come from it and may be the same device.
	            	AutoFocusSummary autoFocusSummary = getSummary(true, false);
	            	SubDeviceId srcId = autoFocusSummary.getEffectiveFocusSource();
	            	SubDeviceId destId = autoFocusSummary.getEffectiveFocusDestination();
	            	Device srcDevice = AllDevices.getDevice(srcId);
	            	Device destDevice = AllDevices.getDevice(destId);

	    			// Both devices are passed with a callback that runs the test; a failure inside
	    			// the callback resets the button and progress bar the same way as the outer
	    			// catch.
	    			DeviceManager.combinedUpdateLocalValue(Arrays.asList(srcDevice, destDevice), 
	    					() -> {
								try {
									testAutofocus(liveRunning, snapLive, autoFocusSummary, srcDevice, destDevice);
								} catch (Exception ex) {
					            	autoFocusView.doAutoFocus.setDisable(false);
					            	autoFocusView.progressBar.setVisible(false);
					            	autoFocusView.progressBar.setProgress(0);
									DisplayError.display(Appli.getStage(), ex);
								}
							});

	            } catch (Exception ex) {
	            	autoFocusView.doAutoFocus.setDisable(false);
	            	autoFocusView.progressBar.setVisible(false);
	            	autoFocusView.progressBar.setProgress(0);
					DisplayError.display(Appli.getStage(), ex);
	            }
         	}
        });
        
        autoFocusView.setCtrl(this);
	}

	/**
	 * Prepares the image parameter list on the calling thread and then does all camera and device
	 * work on a thread named "Autofocus".
	 */
	private void testAutofocus(boolean liveRunning, SnapAndLiveCtrl live, AutoFocusSummary autoFocusSummary, Device srcDevice, Device destDevice) throws GalroliaException {
		SubDeviceId srcId = srcDevice.getIdentifier();
		// Both device values must be Numbers, or the cast throws before any acquisition starts.
		double oldValueSrc = ((Number)srcDevice.getValue()).doubleValue();
		double oldValueDest = ((Number)destDevice.getValue()).doubleValue();
		
		autoFocusSummary.setSequenceModificationActive(false);
		// The origin parameter carries the current source position; the autofocus positions in the
		// list are generated around it.
		ModifiableStatusParam focusOriginParam = new ModifiableStatusParam(srcId, 0L);
		focusOriginParam.setValue(oldValueSrc);
		
		List<SimpleImageParameters> autofocusImageParamList = autoFocusSummary.getAutofocusImageParamList(focusOriginParam, srcId, new ImageIndex(), 0, AllDevices.getLocalDevicesStatus());
		String cameraName = autoFocusSummary.getChannel().getCameraName();
		CameraDevice camera = AllDevices.getCamera(cameraName);
		Camera subCamera = AllDevices.getCameraManager().getCamera(cameraName);
		CameraAcquisitionMode acquisitionMode = camera.getAcquisitionMode(false);
		Status cameraStatus = ReceipeUtils.getCameraStatus(camera);
		
		for (SimpleImageParameters imageParam : autofocusImageParamList) {
            imageParam.addTag(camera.getDeviceName());
            imageParam.addTag(camera.getDeviceName());
			imageParam.addTag(acquisitionMode.toString());
			imageParam.getStatus().setStatus(cameraStatus);
		}
		
		// Sequence boundary tags go on the first and last entries; with a single image, that one
		// entry gets all four tags.
		if (!autofocusImageParamList.isEmpty()) {
			autofocusImageParamList.get(0).addTag("SequenceStart");
			autofocusImageParamList.get(0).addTag("imageFirst");
			autofocusImageParamList.get(autofocusImageParamList.size() - 1).addTag("SequenceEnd");
			autofocusImageParamList.get(autofocusImageParamList.size() - 1).addTag("imageLast");
		}
		
		new Thread(() -> {
			try {
				ReceipeUtils.startCamera(camera, acquisitionMode, AcquisitionMode.ACQUISITIION);
				ReceipeUtils.doReceipe("Autofocus", autofocusImageParamList, false, null);
				
				// Reuses the live view's scale and LUT for this camera when one exists, otherwise
				// a default one.
				ScaleAndLut lut = live == null ? null : live.getLut().get(camera);
				
				if (lut == null)
					lut = new ScaleAndLut();
				
				int idx = 0;
				for (SimpleImageParameters imageParam : autofocusImageParamList) {
					// Images are popped in order, one per parameter entry, so each image is paired
					// with the parameters at the same position; the call blocks until the camera
					// delivers one.
					TaggedImage taggedImage = subCamera.popNextTaggedImageBlocking(0);
					taggedImage.metadata.put(getDefaultName(), liveRunning);
					MMTags.setCamera(taggedImage.metadata, cameraName);
						
					MdaImage image = new MdaImageImpl(taggedImage);
					
					image.setLut(lut);
					autoFocusSummary.addImage(null, imageParam, null, image);
					// idx changes every pass, so a final copy is captured for the UI lambda.
					int curIdx = idx;
					Utilities.runSafe(() -> {
						setImage(image);
						// Example: with 5 autofocus images, after the first image idx is 0 and
						// progress is 1 / 5 = 0.2; after the last it is 1.0.
						view.setProgress((curIdx + 1) /((double) autoFocusSummary.getAutoFocusImageNumber()));
					});
					
					++idx;
				}
				
				// The best image is only requested after the whole sequence has finished.
				ReceipeUtils.waitUntilSequenceFinished("Autofocus");
                
                ImageParameters bestImageParameters = autoFocusSummary.getBestImageParameters();
                
                double newValueSrc = bestImageParameters.getStatus().getParamDoubleValue(srcId);
                // Example: source read as 100 before, best image at 103, so offset is 3 in source
                // device values.
                double offset = newValueSrc - oldValueSrc;
                
                // The offset goes through the source converter to display units and then through
                // the destination converter to firmware units; a null converter leaves that step
                // out.
                UnitConverter unitSource = srcDevice.getUnit();
                if (unitSource != null)
                    offset = unitSource.toDisplayValue(offset);

                UnitConverter unitDest = destDevice.getUnit();
                if (unitDest != null)
                    offset = unitDest.toFirmwareValue(offset);

				// Compared by reference; when source and destination differ, the source is moved
				// back and only the destination keeps the correction.
				if (srcDevice != destDevice)
                	srcDevice.setValue(oldValueSrc); // Restore prior movement
                
                // Example: destination at 50 with an offset of 3 and identical units ends at 53.
                destDevice.setValue(oldValueDest + offset);
                
                DeviceUtils.setPresetDevice(autoFocusSummary.getChannel().getEffectivePresetChannel());
			} catch(Exception ex) {
				DisplayError.display(Appli.getStage(), ex);
				ex.printStackTrace();
			} 
			
			// Runs whether or not the acquisition succeeded, so the camera is stopped after errors
			// too.
			try {
				ReceipeUtils.stopAcquisition(camera);
			} catch (GalroliaException e) {
				e.printStackTrace();
			}
				
			// UI reset runs on the JavaFX thread; the best image is shown only when live is not
			// being restarted.
			Platform.runLater(() -> {
            	view.doAutoFocus.setDisable(false);
            	view.progressBar.setVisible(false);
				if (liveRunning && live != null)
					live.startLive();
				else
					setImage(autoFocusSummary.getBestImage());
			});
		}, "Autofocus").start();
	}
	
	@Override
	protected void updateImpl(AutoFocusSummary summary) {
		super.updateImpl(summary);
		view.setNumberOfStep(summary.getAutoFocusImageNumber());
		view.setStep(summary.getStep());
		channelObjCtrl.update(summary.getChannel());
		view.setAutofocusProcessType(summary.getAutofocusProcessType());
		view.setAdvanceSrcDestIds(summary.isAdvancedSrcDestUsed(), summary.getAdvancedSrcId(), summary.getAdvancedDestId());
	}
	
	@Override
	public String getDefaultName() {
		return DEFAULT_NAME;
	}
	
	public ChannelObjCtrl getChannelObjCtrl() {
		return channelObjCtrl;
	}

	@Override
	public String getErrorMessage() {
		// Checks run only when the dimension is used and a focus device exists; otherwise no error
		// is reported and the run may start.
		if (dimensionUsed.get() && AllDevices.getFocus() != null) {
			StringBuilder message = new StringBuilder();
			double[] zCenter = new double[0];
			double focusMin = AllDevices.getFocus().getMin();
			double focusMax = AllDevices.getFocus().getMax();
			
			for (double z : zCenter) {
				if (z < focusMin || z > focusMax) {
					message.append("Autofocus : Out of Range\n");
					break;
				}
			}
			
			if (view.channel.getPresetChannelCb().getValue() == null) {
				message.append("Autofocus : No channel selected\n");
			}	
			
			if (view.channel.cameras.getCheckModel().getCheckedItems().isEmpty()) {
				message.append("Autofocus : No camera selected\n");
			}	
			
			if (view.channel.exposureField.getValue() <= 0) {
				message.append("Autofocus : Exposure must be greater than 0\n");
			}	
			
			if (view.isAdvanceSrcDestUsed() && view.getAdvanceSrcId() == null) {
				message.append("Autofocus : Advanced source not selected\n");
			}	
			
			if (view.isAdvanceSrcDestUsed() && view.getAdvanceDestId() == null) {
				message.append("Autofocus : Advanced destination not selected\n");
			}	
			
			
			// All problems found are joined, one per line; null means no error.
			return message.length() == 0 ? null : message.toString();
		} else {
			return null;
		}
	}

	@Override
	public AutoFocusSummary getSummary(boolean isUsed, boolean saveProject) {
		// After clear() the channel controller is null, so the summary then carries a null
		// channel.
		AutoFocusSummary autoFocusSummary = new AutoFocusSummary(null, getNumberOfStep(), getStep(), channelObjCtrl == null ? null : channelObjCtrl.getSummary(0), view.getAutofocusProcessType(), isUsed, view.getOccurencePredicates());
		
		autoFocusSummary.setAdvancedSrcDestUsed(view.isAdvanceSrcDestUsed());
		autoFocusSummary.setAdvancedSrcId(view.getAdvanceSrcId());
		autoFocusSummary.setAdvancedDestId(view.getAdvanceDestId());
		
		return autoFocusSummary;
	}
	
	@Override
	public void reset() {
		view.reset();
	}
	
	public double getStep() {
		return view.getStep();
	}
	
	public int getNumberOfStep() {
		return view.getNumberOfStep();
	}
	
	@Override
	public void clear() {
	    // Handler and listeners are detached first so that no event reaches the controller while
	    // it is being cleared.
	    view.doAutoFocus.setOnAction(null);
	    
	    AllDevices.getCameraManager().removeOnCameraListChangeListener(cameraListener);
	    AllDevices.getEventDeviceDispatcher().removeAnyDeviceInitListener(deviceListChangedListener);
	    AllDevices.getEventDeviceDispatcher().removeAnyDeviceCloseListener(deviceListChangedListener);
	    
	    super.clear();
	    
	    if (channelObjCtrl != null)
	    	channelObjCtrl.clear();

	    // Nulled after clearing so later calls take the null-channel branch instead of using a
	    // cleared controller.
	    channelObjCtrl = null;
	}

	@Override
	public void checkDimension() {
		
	}

	/**
	 * The advanced source takes priority over the axis focus; the view's unit follows that
	 * device's unit property, or is unbound and set to null when no device is found.
	 */
	public void axisUpdated() {
		ObjectProperty<UnitConverter>  unit = null;
		
		SubDeviceId id;
		if (view.isAdvanceSrcDestUsed()) 
			id = view.getAdvanceSrcId();
		else if (axis != null)
			id = axis.getFocusAxis();
		else
			id = null;
	
		if (id != null) {			
			Device device = AllDevices.getDevice(id);
			
			if (device != null)
				unit = device.getUnitProperty();
		}
		
		if (unit != null) {
			view.unitProperty().bind(unit);
		}
		else {
			view.unitProperty().unbind();
			view.setUnit(null);
		}
	}

	/**
	 * Stores the axis and refreshes the unit binding at once, since the focus axis may have
	 * changed.
	 */
	public void setAxis(AxisEditorParams axis) {
		this.axis = axis;
		
		axisUpdated();
	}
}
