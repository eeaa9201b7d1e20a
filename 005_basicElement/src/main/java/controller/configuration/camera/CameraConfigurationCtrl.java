/*
 * Links the camera configuration view's camera selection to one image displayer controller per
 * camera, and groups the selected cameras by display type so that each type can show a merged
 * multi-channel image. A change to the camera manager's list triggers reload, which rebuilds the
 * per-camera controllers and groups, restores a selection and pushes it to SnapAndLiveCtrl.
 * Selection changes arrive from the view list or from the global camera set and both end in
 * selectedCameraUpdated; the changingCameras flag stops each side from reacting to changes the
 * other side makes. Mouse gestures on the image move the first stage or change focus in
 * hardware-move mode, and a static instance backs the static accessors.
 */
package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.Stage;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.fxElement.ImageViewMouseMode;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.stackImage.postAcquisition.ChannelColor;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImage;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImageImpl;
import basicElement.roi.RoiData;

import com.galrolia.api.GalroliaException;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.BackgroundTask;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.SpinnerDouble;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.math.PointDouble;

import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.DoubleConsumer;

import javafx.collections.ListChangeListener;
import javafx.collections.SetChangeListener;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import main.application.Appli;
import main.application.MainWindow;

import utils.Utilities;

import view.configuration.camera.AdvConfig;
import view.configuration.camera.CameraConfiguration;
import view.configuration.camera.CameraDisplay;
import view.configuration.camera.ImageDisplayerCtrl;
import view.configuration.camera.ImageDisplayerCtrl.ImageDisplayerType;
import view.configuration.camera.ImageDisplayerView;

/**
 * Passes itself as the image displayer to the per-camera controllers, so the mouse and LUT
 * overrides below receive events from every attached camera view.
 */
public class CameraConfigurationCtrl extends ImageDisplayerBaseCtrl  {

	private CameraPaneCtrl cameraPaneCtrl;
    private CameraConfiguration view;
    
    /**
     * Set at the end of construction; the static getters return empty lists while it is null.
     */
    private static CameraConfigurationCtrl instance;
    
    /**
     * One group per display type, created on demand by initDisplay; rebuilds only clear a group's
     * cameras and indexes, so the merged flag and merged controller survive reselection.
     */
    private Map<ImageDisplayerType, ImageDisplayerGroup> displayGroups = new EnumMap<>(ImageDisplayerType.class);
    /**
     * A camera being present here makes initDisplay ignore the requested type and return the
     * existing group; the map is cleared before each regrouping.
     */
    private Map<Camera, ImageDisplayerGroup> displayGroupsPerCamera = new HashMap<>();
    
    // image displayer controller of each camera
    private Map<Camera, ImageDisplayerCtrl> allIvCtrl = new HashMap<>();
    /**
     * Cameras whose controller currently has this object as its displayer; updateActiveIvCtrl
     * diffs the new selection against it.
     */
    private Set<Camera> attachedIvCtrl = new HashSet<>();
    private AdvConfigCtrl advCameraConfigCtrl;
    
    /**
     * A camera gets a white channel color on its first grouping and keeps that same entry across
     * later rebuilds.
     */
    private Map<Camera, ChannelColor> colorRatioMap = new HashMap<>();
    
    /**
     * Set while a selection change is being propagated, so the callbacks fired by the resulting
     * view and SnapAndLiveCtrl updates return at once instead of looping.
     */
    private boolean changingCameras = false;
    
    private FocusMouseScroller focusScroller = new FocusMouseScroller();
        
    private AutoExposureCtrl autoExposure;
    
    // display type chosen for each camera
    private Map<String, ImageDisplayerType> displayTypePerCamera = new HashMap<>();
    
    public CameraConfigurationCtrl(CameraPaneCtrl cameraPaneCtrl, CameraConfiguration cameraConfig) {
    	
    	this.cameraPaneCtrl = cameraPaneCtrl;
        this.view = cameraConfig;
        this.view.setCtrl(this);
                
    	// we register a listener that will unselect cameras when removed from the global camera set
        SnapAndLiveCtrl.getCameras().addListener((SetChangeListener.Change<? extends Camera> change) -> {
        	
        	// Skips set changes that this controller causes itself, for example through
        	// SnapAndLiveCtrl calls made while the flag is set.
        	if (!changingCameras) {
        		changingCameras = true;
        		
        		// we first add the cameras listed in the set to the list of selected cameras of the camerConfigurationView
        		if (change.wasAdded())
        			view.selectCamera(change.getElementAdded());
        		
            	// we remove the cameras in the set from the list of selectedCameras. the selectedCameraUpdated will disconnect each camera
            	// with the appropriate image view
            	if (change.wasRemoved()) 
            		view.unselectedCameras(change.getElementRemoved());
        		
            	// manually update the display state when something has been changed
            	selectedCameraUpdated(new ArrayList<>(change.getSet()));
            	
    	        changingCameras = false;
        	}
        	
        });
        
        // we register a listener that reloads the cameras whenever the camera list of the manager changes
        AllDevices.getCameraManager().addOnCameraListChangeListener( () -> Utilities.runSafeAndWaitEnd(() -> reload()));
        
    		    	
        // expose the instance to the static accessors
        CameraConfigurationCtrl.instance = this;
        
        // Runs after the listeners are registered and instance is assigned, so the first
        // population already goes through the same path as later camera list changes.
        reload();
    }
    
    /**
     * Called on reload and after display types are replaced. Example: previous selection [A, C]
     * with visible [A, B] selects [A]; previous [C] with visible [A, B] selects [A]; no visible
     * cameras selects nothing.
     */
    public void availableCamerasUpdated() {
    	
    	List<Camera> newCameras = AllDevices.getCameraManager().getVisibleCameras();
    	
		// ensure each visible camera has an associated image displayer
		for(Camera camera : newCameras) {
			ImageDisplayerCtrl ivCtrl = getIvCtrl(camera);
			
			// initDisplay only uses the type for a camera it has not grouped yet. A camera that is
			// already grouped keeps its group, and any other camera gets its stored type.
			ImageDisplayerGroup group = initDisplay(camera.getCameraName(), getDisplayType(camera.getCameraName()));
			
			// Uses the group's type rather than the stored one, so the controller of an already
			// grouped camera matches the group it actually sits in.
			ivCtrl.setDisplayType(group.displayType);
		}
		
		// Copied before setCameras so the old selection can be filtered against the new camera
		// list afterwards.
		List<Camera> previousSelectedCameras = new ArrayList<>(view.getSelectedCameras()); // we defensive copy the currently selected camera list
		
		// update the view with the cameras
		view.setCameras(newCameras);
		
		// restore selection
		// either the cameras that were already selected
		// or the first camera in the list of available cameras
		previousSelectedCameras.retainAll(newCameras);
		
		List<Camera> camerasToSelect;
		if (!previousSelectedCameras.isEmpty()) {
			camerasToSelect = previousSelectedCameras;
		} else if (!newCameras.isEmpty()) {
			// if there was no previously selected camera, select the first of the available cameras
			camerasToSelect = newCameras.subList(0, 1); // we get a view of the first camera
		} else {
			camerasToSelect = Collections.emptyList();
		}
		
		// During reload the flag is set, so any selection callback this fires returns early, which
		// is why the display is refreshed explicitly next.
		view.setSelectedCameras(camerasToSelect);
		 
		selectedCameraUpdated(camerasToSelect);

		// keep the global camera set in line with the selection
		SnapAndLiveCtrl.setCameras(camerasToSelect);
		
	}
	
	/**
	 * Detaches cameras that are no longer selected before attaching new ones, iterating over a
	 * copy because entries are removed during the loop. Example: attached {A, B} and selection [B,
	 * C] set A's displayer to null, attach C and leave B untouched, since add returns false for
	 * it.
	 */
	private void updateActiveIvCtrl(Iterable<Camera> cameras) {
		
		Set<Camera> newlySelected = new HashSet<>();
		for(Camera camera : cameras) {
			newlySelected.add(camera);
		}
		
		// first delete all not selected anymore
		for(Camera camera : new ArrayList<>(attachedIvCtrl)) {
			if (!newlySelected.contains(camera)) {
				
				ImageDisplayerCtrl ivCtrl = allIvCtrl.get(camera);
				if (ivCtrl != null) {
					ivCtrl.setImageDisplayer(null);
				}
				
				attachedIvCtrl.remove(camera);
			}
		}
		
		// then add all newly selected cameras
		for(Camera camera : newlySelected) {
			if (attachedIvCtrl.add(camera)) {
				ImageDisplayerCtrl ivCtrl = allIvCtrl.get(camera);
				if (ivCtrl != null) {
					ivCtrl.setImageDisplayer(this);
				}
			}
		}
		
	}
			
	/**
	 * The argument is iterated several times, so it must be re-iterable. Groups are rebuilt from
	 * the view's own selection, not from the argument. Example: A and B of ImageView type plus C
	 * of another type make only ImageView's merge option visible, because a count above 1 is
	 * needed.
	 */
	private void selectedCameraUpdated(Iterable<Camera> cameras) {
		// update the active view
		updateActiveIvCtrl(cameras);
		
		updateDisplayerGroup();
		
		// update the displayed views
		this.show(cameras);
		
		// update the visibility option in the UI
		Map<ImageDisplayerType, Integer> countPerType = new EnumMap<>(ImageDisplayerType.class);
		for(Camera camera : cameras) {
			ImageDisplayerGroup display = this.getDisplay(camera.getCameraName());
			if (display != null) {
				countPerType.put(display.displayType, countPerType.getOrDefault(display.displayType, 0) + 1);
			}
		}
		
		for(ImageDisplayerType type : ImageDisplayerType.values()) {
			cameraPaneCtrl.updateMergeImageVisibility(type, countPerType.getOrDefault(type, 0) > 1);
		}

	}

	
	/**
	 * Builds one (view, cameras) pair per distinct view: a merged group contributes its merged
	 * view once with all its cameras, and any other camera contributes its own view. Example: A
	 * and B merged plus C unmerged give [(merged, [A, B]), (C's view, [C])]. Any exception is
	 * shown in an error dialog.
	 */
	private void show(Iterable<Camera> cameras) {
		try {
			
			List<Pair<ImageDisplayerView, List<Camera>>> displayers = new ArrayList<>();
		
			Set<ImageDisplayerView> viewsUsed = new HashSet<>();
			for (Camera camera : cameras) {
				
				ImageDisplayerGroup display = getDisplay(camera.getCameraName());
				
				ImageDisplayerView displayView;
				List<Camera> subCameras; 
				// if is set to merged, then we display a merge otherwise, we display a single camera
				if (display != null && display.merged) {
					displayView = display.mergedIvCtrl.getView();
					subCameras = display.cameras;
				} else {
					displayView = allIvCtrl.get(camera).getView();
					subCameras = Collections.singletonList(camera);
				}
								
				// avoid duplicate displayview
				if (viewsUsed.add(displayView)) {
					displayers.add(new Pair<>(displayView, subCameras));
				}
			}
			
			// display the image view with all the camera
			view.updateImageDisplayer(displayers);;
						
			// then add the new image from various camera
			requestRefresh();

		} catch (Exception e) {
			DisplayError.display(Appli.getStage(), e);
		}
	}

	/**
	 * Each group's channel order follows the order in which its cameras were added. Example:
	 * cameras [A, B] give A channel 0 and B channel 1 with two color entries; a group left without
	 * cameras gets a zero-channel image.
	 */
	private void updateDisplayerGroup() {
		
		// clean the imagedisplayergroup
		for(ImageDisplayerGroup group : displayGroups.values()) {
			group.cameraIndexes.clear();
			group.cameras.clear();
		}
		
		displayGroupsPerCamera.clear();
		
		// init new display group based on the current camera and the selected camera
		for(Camera camera : view.getSelectedCameras()) {
			
			ImageDisplayerType displayType = getDisplayType(camera.getCameraName());
			
			// Every camera is ungrouped at this point, so each one lands in the group of its
			// stored type.
			initDisplay(camera.getCameraName(), displayType);
		}
		
		// rebuild the channel indexes and the multi channel image of each displaygroup
		for(ImageDisplayerGroup group : displayGroups.values()) {
			int cameraIdx = 0;
			
			ChannelColor[] colorRatios = new ChannelColor[group.cameras.size()];
			
			for(Camera camera : group.cameras) {
				
				// init colorratio of each camera if not defined yet
				colorRatios[cameraIdx] = colorRatioMap.computeIfAbsent(camera, k -> new ChannelColor(k.getCameraName(), Color.WHITE, true));
				
				group.cameraIndexes.put(camera.getCameraName(), cameraIdx);
				
				cameraIdx++;
			}
			
			// A fresh composite replaces the old one on every rebuild and is then seeded with each
			// camera's current image.
			group.multiChannelImage = new MultiChannelImageImpl(cameraIdx, new ImageIndex(), colorRatios);
			
			// populate the imageindex;
			for(Camera camera : group.cameras) {
				
				ImageDisplayerBaseCtrl ivCtrl = allIvCtrl.get(camera);
				if (ivCtrl != null) {
					Integer index = group.cameraIndexes.get(camera.getCameraName());
					group.multiChannelImage.setSrc(ivCtrl.getImage(), index);
				}
			}
		}
	}
	

	/**
	 * Scrolling changes focus only in hardware-move mode; the method returns true in either mode.
	 */
	@Override
	protected boolean onMouseScrolledOnImage(double x, double y, double delta) {
		if (view.getIvMouseMode() == ImageViewMouseMode.HARDWARE_MOVE) {
			this.focusScroller.updateFocus(delta);
		}
		
		return true;
	}
	
	@Override
	protected boolean onMousePressedOnImage(double x, double y) {
		
		// The press position is recorded in every mode and becomes the origin of the first drag
		// increment.
		stageDraggedX = x;
		stageDraggedY = y;
		
		// only the first stage is handled
		Collection<Stage> stages = AllDevices.getStages();		
		if (!stages.isEmpty() && view.getIvMouseMode() == ImageViewMouseMode.HARDWARE_MOVE) {
			Stage stage = stages.iterator().next();
			
			NumberDevice xAxis = stage.getXAxis();
			NumberDevice yAxis = stage.getYAxis();
			if (xAxis != null && yAxis != null) {
				// Updates and waits on the first stage's two axes, so drag offsets are added to
				// current local values.
				DeviceManager.combinedUpdateLocalValueAndWait(List.of(xAxis, yAxis));
			}
		}

		return true;
	}
		
	/**
	 * Last pointer position in image pixels; every handled drag replaces it, so each drag moves
	 * the stage by the increment since the previous event.
	 */
	private double stageDraggedX;
	private double stageDraggedY;
		
	/**
	 * Moves the first stage by the pointer increment, converted to axis offsets through the
	 * calibration of the camera named in the image tags (identity calibration as fallback).
	 * Example: previous (100, 50), current (110, 50) passes (-10, 0); if convert returns (-10, 0)
	 * and the pixel size is 0.5 µm, x changes by -10 × 500 = -5000. A calibration failure is
	 * printed and the stored position is left unchanged.
	 */
	@Override
	protected boolean onMouseDraggedOnImage(double x, double y) {
		
		Collection<Stage> stages = AllDevices.getStages();

		if (!stages.isEmpty() && view.getIvMouseMode() == ImageViewMouseMode.HARDWARE_MOVE) {
			Stage stage = stages.iterator().next();
			
			try {
	
				MdaImage image = getImage();
				MosaicCalibration calib = stage.getCalibManager().getCalibration(
						AllDevices.getCamera(MMTags.getCamera(image.getTags())), 
						AllDevices.getLocalDevicesStatus(),
						MosaicCalibration.IDENTITY_CALIBRATION);
				
				// Scales micrometres by 1000, i.e. to nanometres, before the pixel offsets are
				// multiplied by it.
				double pixelSize = MMTags.getPixelSizeUm(image.getTags())*1000;

				// convert the pixel displacement since the last event into stage axes
				PointDouble offsetPix = calib.convert(stageDraggedX- x, stageDraggedY-y);
				
				stageDraggedX = x;
				stageDraggedY = y;
				
				
				NumberDevice xAxis = stage.getXAxis();
				NumberDevice yAxis = stage.getYAxis();
				
				if (xAxis != null && yAxis != null) {
					// Both axes are set locally with false and then committed in one combined
					// call, so they move together.
					xAxis.setValue(xAxis.getValue() + offsetPix.x * pixelSize, false);
					yAxis.setValue(yAxis.getValue() + offsetPix.y * pixelSize, false);
					
					DeviceManager.combinedCommitLocalValue(List.of(xAxis, yAxis));
				}
				
			} catch (GalroliaException e) {
				e.printStackTrace();
			}

		}

		return true;
	}
	
	/**
	 * A double click in hardware-move mode shifts the first stage by the offset from the image
	 * center. Example: a 512×512 image clicked at (300, 200) passes (44, -56) to the calibration;
	 * single clicks do nothing.
	 */
	@Override
	protected boolean onMouseClickedOnImage(double x, double y, int clickCount) {
		Collection<Stage> stages = AllDevices.getStages();

		if (!stages.isEmpty() && view.getIvMouseMode() == ImageViewMouseMode.HARDWARE_MOVE) {
			Stage stage = stages.iterator().next();
			
			if (clickCount == 2) {
				try {
	
					// get the distance in pixel from the middle of the screen
					MdaImage image = getImage();
					MosaicCalibration calib = stage.getCalibManager().getCalibration(
							AllDevices.getCamera(MMTags.getCamera(image.getTags())), 
							AllDevices.getLocalDevicesStatus(),
							MosaicCalibration.IDENTITY_CALIBRATION);
					
					double pixelSize = MMTags.getPixelSizeUm(image.getTags())*1000;
	
					// convert the pixel offset into stage axes
					PointDouble offsetPix = calib.convert(x - image.getWidth()/2, y - image.getHeight()/2);
					
					NumberDevice xAxis = stage.getXAxis();
					NumberDevice yAxis = stage.getYAxis();
					
					if (xAxis != null && yAxis != null) {
						xAxis.setValue(xAxis.getValue() + offsetPix.x * pixelSize, false);
						yAxis.setValue(yAxis.getValue() + offsetPix.y * pixelSize, false);
						
						DeviceManager.combinedCommitLocalValue(List.of(xAxis, yAxis));
					}
				} catch (GalroliaException e) {
					e.printStackTrace();
				}
			}
		}
		
		return true;
	}
	
	@Override
	protected void onLutChanged() {
		// After the base handling, the auto-contrast toggle is synced with the new LUT; it is left
		// alone when there is no LUT.
		super.onLutChanged();
		
		ScaleAndLut lut = getLut();
		
		if (lut != null) {
			view.getImageManipBtnsPane().setAutoContrast(lut.isAutoContrast());
		}
		
	}
	
	/**
	 * Creates and caches one controller per camera on first request, binding it to the view's
	 * displayer for that camera and attaching it to this controller at once. The four ROI mouse
	 * events are registered only at creation and forward the camera to the pane controller.
	 */
	public ImageDisplayerCtrl getIvCtrl(Camera camera) {
		
		if (!allIvCtrl.containsKey(camera)) {
			ImageDisplayerView iv = view.getIv(camera);
			
			ImageDisplayerCtrl ivCtrl = new ImageDisplayerCtrl(iv);
			ivCtrl.setCameraName(camera.getCameraName());
			ivCtrl.setImageDisplayer(this);
						
	        allIvCtrl.put(camera, ivCtrl);
	        
	        // register events to imageviewpane
	        iv.addRoiClickedEvents(MouseEvent.MOUSE_CLICKED, (event, roi) -> cameraPaneCtrl.onRoiClickedEvent(camera, event, roi));
	        iv.addRoiClickedEvents(MouseEvent.MOUSE_DRAGGED, (event, roi) -> cameraPaneCtrl.onRoiDraggedEvent(camera, event, roi));
	        iv.addRoiClickedEvents(MouseEvent.MOUSE_RELEASED, (event, roi) -> cameraPaneCtrl.onRoiReleasedEvent(camera, event, roi));
	        iv.addRoiClickedEvents(MouseEvent.MOUSE_PRESSED, (event, roi) -> cameraPaneCtrl.onRoiPressedEvent(camera, event, roi));

		}
		
		return allIvCtrl.get(camera);
	}
	
	/**
	 * The flag stays set for the whole rebuild so selection callbacks are ignored; the controller
	 * caches are cleared so displayers are recreated, while the group maps are kept, which lets
	 * availableCamerasUpdated keep existing group assignments.
	 */
	private void reload() {
		
		changingCameras = true;
		
		allIvCtrl.clear();
		attachedIvCtrl.clear();
		
		view.clearCameras();
		try {
			availableCamerasUpdated();
		} catch (Exception e) {
			DisplayError.display(Appli.getStage(), e);
		}

		MainWindow.refreshCssLater();
		
		changingCameras = false;
	}

	/**
	 * Names follow the view's selection order; the list is empty when no controller exists.
	 */
	public static List<String> getCurrentCameraName() {
		
		List<String> res = new ArrayList<>();
		for(Camera camera : getCurrentCamera()) {
			res.add(camera.getCameraName());
		}
		return res;
	}
	
	public static List<Camera> getCurrentCamera() {
		
		if (instance == null)
			return Collections.emptyList();
		
		return instance.view.getSelectedCameras();
	}
	
	public static List<CameraDisplay> getCurrentCameraDisplay() {
		
		if (instance == null)
			return Collections.emptyList();

		return instance.getCameraDisplay();
	}
	
	/**
	 * Unlike the getters, this requires a constructed controller.
	 */
	public static void setCurrentCamera(List<Camera> cameras) {
		instance.view.setSelectedCameras(cameras);
	}

	/**
	 * Writes the new image into the camera's channel of its group's composite, using channel 0
	 * when no index is stored, and refreshes the merged displayer when merging is on; cameras in
	 * no group are ignored.
	 */
	@Override
	protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
		super.onImageChanged(camera, oldImage, newImage);
		
		ImageDisplayerGroup display = getDisplay(camera);
		if (display != null) {
			
			Integer cameraIdx = display.cameraIndexes.getOrDefault(camera, 0);
			display.multiChannelImage.setSrc(newImage, cameraIdx);
						
			// if merge is on, then update the view with the new image
			if (display.merged && display.mergedIvCtrl != null) {
				display.mergedIvCtrl.setImage(display.multiChannelImage);
			}
		}
	}
	
	/**
	 * Collects additions and removals across all sub-changes before forwarding them to
	 * SnapAndLiveCtrl, then refreshes the display from the full list with null entries filtered
	 * out.
	 */
	public void selectedCamerasUpdated(ListChangeListener.Change<? extends Camera> c) {
		
		if (!changingCameras) {
			changingCameras = true;
			
			List<Camera> added = new ArrayList<>();
	        List<Camera> removed = new ArrayList<>();
	        while (c.next()) {
	            if (c.wasAdded()) {
	                added.addAll(c.getAddedSubList());
	            }
	            if (c.wasRemoved()) {
	                removed.addAll(c.getRemoved());
	            }
	        }
			
	        // we update the global selected camera list from here
	        SnapAndLiveCtrl.update(added, removed);
	        
	        List<Camera> checkedCameras = c.getList().stream().filter(Objects::nonNull).map(Camera.class::cast).toList();
	        selectedCameraUpdated(checkedCameras);
			
	        changingCameras = false;
		}
	}
	
	public void openAdvCameraConfig() {
		
		// Created once and reused for every later opening.
		if (advCameraConfigCtrl == null) {
			advCameraConfigCtrl = new AdvConfigCtrl(new AdvConfig());
		}
		
		advCameraConfigCtrl.openInWindow();
	}
	
    /**
     * Requires a group for this type, which only exists once some camera has been grouped with it;
     * the merged controller is created once and reused.
     */
    public ImageDisplayerCtrl getMergedIvCtrl(ImageDisplayerType type) {
    	
    	ImageDisplayerGroup group = displayGroups.get(type);
    	
    	if (group.mergedIvCtrl == null) {
    		group.mergedIvCtrl = new ImageDisplayerCtrl(view.getMergedIv(type));
    	}
    	
    	return group.mergedIvCtrl;
    }
    
    /**
     * Cameras sharing one display type. cameraIndexes maps a camera name to its channel in
     * multiChannelImage, and merged selects whether show uses the single merged view.
     */
    private class ImageDisplayerGroup {
		
    	List<Camera> cameras = new ArrayList<>();
    	ImageDisplayerType displayType;
    	
	    boolean merged = false;
	    ImageDisplayerCtrl mergedIvCtrl;
	    Map<String, Integer> cameraIndexes = new HashMap<>();
	    
	    MultiChannelImage multiChannelImage;
	    
    	public ImageDisplayerGroup(ImageDisplayerType displayType) {
    		this.displayType = displayType;
    	}
    	
	}

	/**
	 * Requires an existing group for the type. Enabling creates the merged controller on first use
	 * and hands it the current composite; disabling only clears the flag and keeps the controller.
	 * Re-showing the selection then switches between the merged view and the individual views.
	 */
	public void setImageMerged(ImageDisplayerType type, boolean visible) {
		

		ImageDisplayerGroup group = displayGroups.get(type);

		group.merged = visible;
		
		// init image to be displayed
		if (visible) {
			
			// create the merged displayer if needed and give it the current multi channel image
	    	if (group.mergedIvCtrl == null) {
	    		group.mergedIvCtrl = new ImageDisplayerCtrl(view.getMergedIv(type));
	    		group.mergedIvCtrl.setDisplayType(type);
	    	}
	    	
	    	group.mergedIvCtrl.setImage(group.multiChannelImage);
			
		} 
		
		this.show(getCurrentCamera());
		
	}

	/**
	 * Opens a dialog for a target intensity in percent. Confirm closes it and runs the auto
	 * exposure in a background task with a Stop button that interrupts the run; run errors are
	 * shown in an error dialog and the loading graphic is cleared when the task ends.
	 */
	public void doAutoExposure(String cameraName, RoiData roi) {

    	SpinnerDouble targetIntensityPercentField = new SpinnerDouble(0.01, 100, 50);
    	
    	Text title = new Text(I18N.get(69));
		title.getStyleClass().add("subtitle");
    	
 		HBox paramPane = new HBox(new Text("Target Intensity (%)"), targetIntensityPercentField);
 		
 		Button confirmBtn = new Button("Confirm");
 		Button cancelBtn = new Button("Cancel");
 		HBox confirmCancelPane = new HBox(confirmBtn, cancelBtn);
 		
        VBox paramRoot = new VBox(title, paramPane, Utilities.generateVSpacer(), confirmCancelPane);
        javafx.stage.Stage stage = Utilities.createStage(paramRoot, false, true, true, InscStage.ScreenId.CONFIG_SCREEN);
 		
        paramRoot.getStyleClass().add("autoExposureRoot");
        paramPane.getStyleClass().add("autoExposureParamPane");
        confirmCancelPane.getStyleClass().add("confirmCancelPane");
        
 		// button css
 		confirmBtn.getStyleClass().add("button-primary");
 		cancelBtn.getStyleClass().add("button-secondary");
 		
 		confirmBtn.setOnAction(event -> {
 			stage.close();
 			
 			// Percent becomes a fraction: 50 becomes 0.5.
 			double targetIntensity = targetIntensityPercentField.getValue() / 100;
 			
 			AutoExposure autoExposure = new AutoExposure();
 			
 			// prepare a interrupt button for the autoexposure
 	 		Button stopAutoExposureBtn = new Button("Stop");
 	 		stopAutoExposureBtn.setOnAction(ev -> autoExposure.interrupt());
 	 		stopAutoExposureBtn.getStyleClass().add("button-secondary");
 	 		
 	        BackgroundTask.setLoadingGraphic(stopAutoExposureBtn);

 	    	BackgroundTask.doInBackground(() -> {

 	    		 try {
 	    		 	autoExposure.doAutoExposure(this, AllDevices.getCamera(cameraName), roi, targetIntensity);
		        } catch(Exception ex) {
		        	DisplayError.display(Appli.getStage(), ex);
		        }
 	    	}, () -> {
 	    		BackgroundTask.setLoadingGraphic(null);
 	    	}, I18N.get(69), true);
 			
 			
 		});
 		
 		cancelBtn.setOnAction(event -> {
 			stage.close();
 		});
 		
 		stage.setWidth(500);
 		stage.setHeight(300);
 		
 		stage.show();
 		
	}
	
	public void requestAutoExposure(Camera camera) {
		requestAutoExposure(camera, null);
	}
	
	public void requestAutoExposure(Camera camera, DoubleConsumer onExposureFound) {
		
		// Created and bound to this controller once; later requests reuse it.
		if (autoExposure == null) {
			autoExposure = new AutoExposureCtrl();
			autoExposure.setImageDisplayer(this);
		}
		
		// Offers all visible cameras with the given one preselected; the callback may be null, as
		// in the one-argument overload.
		autoExposure.selectCamera(AllDevices.getCameraManager().getVisibleCameras(), camera);
		autoExposure.show(onExposureFound);
	}

	/**
	 * One entry per stored display type; order follows the HashMap and is unspecified.
	 */
	public List<CameraDisplay> getCameraDisplay() {
		
		List<CameraDisplay> res = new ArrayList<>();
		
		for(Map.Entry<String, ImageDisplayerType> entry : displayTypePerCamera.entrySet()) {
			res.add(new CameraDisplay(entry.getKey(), entry.getValue()));
		}
		
		return res;
	}

	/**
	 * Cameras with no stored type use ImageView.
	 */
	public ImageDisplayerType getDisplayType(String camera) {
		return displayTypePerCamera.getOrDefault(camera, ImageDisplayerType.ImageView);
	}

	/**
	 * The displays are iterated twice and must be re-iterable. Listed cameras that the manager
	 * knows are grouped with their new types even if they are not selected, before
	 * availableCamerasUpdated refreshes the view and the selection.
	 */
	public void setImageDisplayer(Iterable<CameraDisplay> displays) {
		
		displayTypePerCamera.clear();
		
		for(CameraDisplay display : displays) {
			displayTypePerCamera.put(display.getCamera(), display.getType());
		}
		
		// prepare display group
		for(ImageDisplayerGroup group : displayGroups.values()) {
			group.cameraIndexes.clear();
			group.cameras.clear();
		}
		displayGroupsPerCamera.clear();
				
		for(CameraDisplay display : displays) {
			Camera camera = AllDevices.getCameraManager().getCamera(display.getCamera());
			if (camera != null) {
				initDisplay(camera.getCameraName(), display.getType());
			}
		}
		
		this.availableCamerasUpdated();
	}

	/**
	 * The type is used only when the camera has no group yet. Example: a camera already in the
	 * ImageView group, called with another type, still gets the ImageView group back. A new camera
	 * is appended to its type's group, which is created if needed.
	 */
	private ImageDisplayerGroup initDisplay(String cameraName, ImageDisplayerType type) {
		
		return displayGroupsPerCamera.computeIfAbsent(AllDevices.getCameraManager().getCamera(cameraName),
				cameraKey -> {
					ImageDisplayerGroup group = displayGroups.computeIfAbsent(type, typeKey -> new ImageDisplayerGroup(typeKey));
					
					group.cameras.add(cameraKey);
					
					return group;
				});
	}
	
	/**
	 * Returns null for a camera that is in no group.
	 */
	private ImageDisplayerGroup getDisplay(String cameraName) {
		
		return displayGroupsPerCamera.get(AllDevices.getCameraManager().getCamera(cameraName));
	}

	public ImageViewMouseMode getIvMouseMode() {
		return view.getIvMouseMode();
	}
}
