/*
 * Builds the FRAP-scanner calibration screen: a first pane to pick a camera and a channel, and to
 * choose between reusing another channel's calibration, detecting new points, or skipping
 * calibration; then a confirm pane that shows the detected points over a maximum image. It plugs
 * into CalibrationWithCameraView by supplying a ManualFrapCalibPoint factory, the FRAP device
 * field, extra confirm controls and the status tooltip. User actions go to FrapCalibrationCtrl
 * through getCtrl(), and the controller calls back into displayAutoPoints and
 * chooseCameraAndFirstCalib. Choosing a camera rebuilds the list of channels already calibrated
 * for it, and that list decides whether the "use previous" option is available.
 */
package view.configuration.camera.frap;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.FrapScannerDevice;
import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.frap.FrapCalibration;
import basicElement.device.calibration.frap.FrapCalibrationType;
import basicElement.fxElement.ZoomableImageView;
import basicElement.fxElement.deviceField.FrapHereDeviceField;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.PresetChannel;
import basicElement.roi.RoiData;

import com.galrolia.api.GalroliaException;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscRadioButton;
import com.galrolia.utils.fx.widgets.InscText;

import controller.HeaderCtrl;
import controller.TabSelecterCtrl;
import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.frap.AutoCalibCreator;
import controller.configuration.camera.frap.AutoCalibDetector;
import controller.configuration.camera.frap.AutoCalibDiffDetector;
import controller.configuration.camera.frap.AutoCalibMaxDetector;
import controller.configuration.camera.frap.AutoCalibPoint;
import controller.configuration.camera.frap.FrapCalibrationCtrl;
import controller.configuration.camera.frap.ImageSide;
import controller.configuration.camera.frap.ManualFrapCalibPoint;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ListChangeListener;
import javafx.collections.transformation.FilteredList;
import javafx.css.PseudoClass;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.Resources;

import org.kordamp.ikonli.javafx.FontIcon;

import utils.RectangleInt;
import utils.Utilities;

public class FrapCalibrationView extends CalibrationWithCameraView<FrapCalibration, ManualFrapCalibPoint> {

	/**
	 * Channel being calibrated; it stays in sync both ways with the tab's current settings channel
	 * and offers only FRAP channels.
	 */
	private ComboBox<PresetChannel> channelToCalibrate = new ComboBox<>();
	/**
	 * Channel whose existing calibration is reused to generate points; it lists calibratedChannels
	 * and is disabled unless usePrevCalib is enabled and selected.
	 */
	private ComboBox<PresetChannel> channelToGeneratePoints = new ComboBox<>();

	private InscRadioButton createNewCalib = new InscRadioButton(I18N.createStringBinding(190));
	private InscRadioButton usePrevCalib = new InscRadioButton(I18N.createStringBinding(863));
	
	/**
	 * Has no initializer and is created on the first call to getDetectionAlgoCb, so every access
	 * goes through that getter.
	 */
	private ComboBox<AutoCalibDetector> detectionAlgo;
	
	private ComboBox<Camera> cameraCb = new ComboBox<>();
	private HBox cameraSelectorPane = new HBox();
	
	private FrapHereDeviceField frapField;
	
	private VBox chooseCalibContainer;

	/**
	 * Read by displayAutoPoints to switch off the ROI pane pseudo-class named after this side.
	 */
	private ImageSide lastSide;
	
	/**
	 * Links each ROI drawn by displayAutoPoints to its detected point, so a click on the ROI can
	 * show that point's own image; it is cleared only in chooseCameraAndFirstCalib.
	 */
	private Map<RoiData, AutoCalibPoint> mapAutoCalib = new HashMap<>();
	/**
	 * Image restored when a ROI is released; while null the release handler does nothing.
	 */
	private MdaImage imageMax;

	private VBox titleAndAlgoPane;
	
	/**
	 * Live filtered view of the channel manager's channels, so channels added or removed later
	 * show up here.
	 */
	private FilteredList<PresetChannel> frapChannels = Resources.getChannelsManager().getElemsReadOnly()
			.filtered(FrapScannerDevice.frapChannelPredicate);

	/**
	 * Second filter over frapChannels; its predicate is replaced by refreshCalibCamera whenever
	 * the camera changes.
	 */
	private FilteredList<PresetChannel> calibratedChannels;

	private ComboBox<FrapCalibrationType> calibTypeCb;
	
	public FrapCalibrationView(CalibrationManager<FrapCalibration> manager) {
		// The lambda gives the superclass a way to build a manual calibration point for a given
		// image side.
		super(manager, side -> new ManualFrapCalibPoint(side));
		
		// get available camera
		cameraCb.getItems().setAll(AllDevices.getCameraManager().getVisibleCameras());
		// Keeps the camera choices matching the visible cameras when the camera list changes; the
		// update runs through Utilities.runSafe.
		AllDevices.getCameraManager().addOnCameraListChangeListener(() -> 
				Utilities.runSafe(() -> cameraCb.getItems().setAll(AllDevices.getCameraManager().getVisibleCameras())));
		
		frapField = AllDevices.getFrap().getFrapHereDevice().createDeviceField(false, true, true);
		
		this.getDetectionAlgoCb().getItems().add(new AutoCalibMaxDetector());
		this.getDetectionAlgoCb().getItems().add(new AutoCalibDiffDetector());
		
		// The max detector, added first, becomes the default algorithm.
		this.getDetectionAlgoCb().getSelectionModel().selectFirst();
		
		ToggleGroup newPrevCalibGroup = new ToggleGroup();
		createNewCalib.setToggleGroup(newPrevCalibGroup);
		usePrevCalib.setToggleGroup(newPrevCalibGroup); 
		// Third option, local to the constructor; its visibility is tied to expert mode.
		InscRadioButton noCalib = new InscRadioButton(I18N.createStringBinding(492));
		HeaderCtrl.bindExpertMode(noCalib);
		noCalib.setToggleGroup(newPrevCalibGroup);
		
		GridPane createManualCalibPane = new GridPane();
		createManualCalibPane.add(new InscText(I18N.createStringBinding(98)),0, 0);
		createManualCalibPane.add(cameraCb, 1, 0);
		createManualCalibPane.add(new InscText(I18N.createStringBinding(137)), 2, 0);
		createManualCalibPane.add(channelToCalibrate, 3, 0);
		
		createManualCalibPane.add(new InscText(I18N.createStringBinding(439)), 0, 1);
		createManualCalibPane.add(usePrevCalib, 1, 1);
		createManualCalibPane.add(channelToGeneratePoints, 2, 1, 2, 1);
		createManualCalibPane.add(createNewCalib, 1, 2);
		createManualCalibPane.add(noCalib, 1, 3);
		
		// A null camera, for example after the item list is reset, is ignored; otherwise the
		// calibrated-channel list is rebuilt before the controller hears the new camera name.
		cameraCb.valueProperty().addListener((obs, ov, nv) -> {
			if (nv == null) {
				return;
			}
			refreshCalibCamera();
			getCtrl().cameraChanged(nv.getCameraName());
		});
		
		// Rejects every channel, so the list is empty until refreshCalibCamera installs a
		// camera-specific predicate.
		calibratedChannels = frapChannels.filtered(chan -> false);
		channelToGeneratePoints.setItems(calibratedChannels);
		// When a camera has no calibrated channel the list empties: "use previous" is disabled and
		// "create new" is selected instead, so confirming does not try to reuse a missing
		// calibration.
		channelToGeneratePoints.getItems().addListener(new ListChangeListener<PresetChannel>() {
			@Override
			public void onChanged(Change<? extends PresetChannel> c) {
				usePrevCalib.setDisable(c.getList().isEmpty());
				if (usePrevCalib.isDisabled()) {
					createNewCalib.setSelected(true);
				}
			}
		});
		channelToGeneratePoints.disableProperty().bind(
				usePrevCalib.disableProperty().or(usePrevCalib.selectedProperty().not()));
		// Runs while the list is still empty, but the listener fires only on changes, so this
		// option stays enabled until the first refresh empties or fills the list.
		usePrevCalib.setSelected(true);
		
		cameraSelectorPane.getStyleClass().add("cameraCalibSelector");
		Button confirmOldNewCalibBtn = new InscButton(I18N.createStringBinding(170));
		confirmOldNewCalibBtn.getStyleClass().add("button-primary");
		VBox cameraConfirmPane = new VBox(confirmOldNewCalibBtn, createCancelBtn());
		cameraConfirmPane.getStyleClass().add("confirmCancelPane");
		cameraSelectorPane.getChildren().addAll(createManualCalibPane, Utilities.generateHSpacer(), cameraConfirmPane);
		
		// Sends exactly one controller action matching the selected radio; if none is selected the
		// button does nothing.
		confirmOldNewCalibBtn.setOnAction(e -> {
			if (noCalib.isSelected()) {
				getCtrl().noCalib();
			} else if (usePrevCalib.isSelected()) {
				getCtrl().prepareAutoCalib();
			} else if (createNewCalib.isSelected()) {
				getCtrl().selectPointsForAutoCalib();
			}
		});

		channelToCalibrate.valueProperty().bindBidirectional(TabSelecterCtrl.currentSettingsChannelProperty());
		channelToCalibrate.setItems(frapChannels);

		chooseCalibContainer = new VBox();
		chooseCalibContainer.getStyleClass().add("chooseCalibTypeContainer");
		cancelBtn.getStyleClass().add("button-secondary");
		
		calibTypeCb = new ComboBox<>();
		calibTypeCb.getItems().addAll(FrapCalibrationType.values());
		// LINEAR_GLOBAL is the preselected calibration type.
		calibTypeCb.setValue(FrapCalibrationType.LINEAR_GLOBAL);
	}

	/**
	 * Makes the selected camera the current one for camera configuration and recomputes which FRAP
	 * channels already have a calibration for it; with no camera it returns and leaves the
	 * previous filter in place.
	 */
	public void refreshCalibCamera() {
		Camera camera = cameraCb.getValue();
		if (camera == null) {
			return;
		}
		CameraConfigurationCtrl.setCurrentCamera(Arrays.asList(camera));
		// Resetting the predicate to null before setting it again makes the filtered list re-test
		// every channel, so only channels calibrated for the new camera are kept.
		calibratedChannels.setPredicate(null);
		calibratedChannels.setPredicate(chan -> {
			try {
				// A channel counts as calibrated when the manager returns a calibration for this
				// camera and the channel's generated status; a lookup error is printed and the
				// channel is left out.
				return getCalibManager().getCalibration(camera, chan.generateStatus()) != null;
			} catch (GalroliaException e) {
				e.printStackTrace();
				return false;
			}
		});
		
	}

	@Override
	protected ZoomableImageView createIv() {
		ZoomableImageView ivLocal = super.createIv();
		// Primary press on a detected-point ROI shows that point's own image and hides the other
		// ROIs; ROIs without a mapping and other buttons are ignored.
		ivLocal.getRoiPane().addRoiClickedEvents(MouseEvent.MOUSE_PRESSED, (event, roi) -> {
			AutoCalibPoint autoCalibPoint = mapAutoCalib.get(roi);
			if (autoCalibPoint != null) {
				if (event.getButton() == MouseButton.PRIMARY) {
					ivLocal.getCtrl().setImage(autoCalibPoint.getImage());
					ivLocal.getRoiPane().showOnly(roi);
				}
			}
		});
		
		// Any primary release restores the max image and every ROI, undoing the press view above.
		ivLocal.getRoiPane().addRoiClickedEvents(MouseEvent.MOUSE_RELEASED, (event, roi) -> {
			if (imageMax != null && event.getButton() == MouseButton.PRIMARY) {
					ivLocal.getCtrl().setImage(imageMax);
					ivLocal.getRoiPane().showAllRois();
			}
		});
		return ivLocal;
	}

	@Override
	protected Node getManualCalibControl() {
		return frapField.getLabelAndFieldNode();
	}

	public void setFrapPreviewImageRectangle(RectangleInt rectangle) {
		frapField.setPreviewImageRectangle(rectangle);
	}

	/**
	 * Swaps the view into review mode: snap/live is disabled, old ROIs are removed, each extra
	 * point's target ROI is drawn and mapped, and the max image is shown before the confirm pane
	 * appears.
	 */
	public void displayAutoPoints(AutoCalibCreator autoCalibCreator) {
		ZoomableImageView iv = getIv();
		if (lastSide != null) {
			iv.getRoiPane().pseudoClassStateChanged(PseudoClass.getPseudoClass(lastSide.toString()), false);
		}
		imageMax = autoCalibCreator.getImageMax();
		snapLiveBtn.setDisable(true);
		
		getCtrl().removeAllRois();
		for (AutoCalibPoint calib : autoCalibCreator.getExtraPoints()) {
			iv.getRoiPane().addRoi(calib.getPixelTargetRoi());
			mapAutoCalib.put(calib.getPixelTargetRoi(), calib);
		}
		iv.switchToRoiMode();
		iv.getCtrl().setImage(autoCalibCreator.getImageMax());
		
		showConfirmCalibPane();
	}

	public Camera getCamera() {
		return cameraCb.getValue();
	}

	/**
	 * Resets to the camera-selection pane, clearing detection state and re-enabling snap/live.
	 * Selecting the camera fires the value listener only when the value really changes, so the
	 * explicit refreshCalibCamera at the end still rebuilds the channel filter when the same
	 * camera is chosen again; in that case cameraChanged is not called.
	 */
	public void chooseCameraAndFirstCalib(String cameraName) {
		imageMax = null;
		mapAutoCalib.clear();
		snapLiveBtn.setDisable(false);
		Camera camera = AllDevices.getCameraManager().getCamera(cameraName);
		if (cameraCb.getItems().contains(camera)) {
			cameraCb.setValue(camera);
		} else {
			// Falls back to the first visible camera when the named one is not in the list; with
			// an empty list the value stays null.
			cameraCb.getSelectionModel().selectFirst();
		}
		calibContainer.getChildren().setAll(cameraSelectorPane);
		getCtrl().removeAllRois();
		getIv().switchToMoveMode();
		getIv().setManipImageVisible(false);
		
		refreshCalibCamera();
	}

	public AutoCalibDetector getDetectionAlgo() {
		return getDetectionAlgoCb().getValue();
	}

	public ComboBox<AutoCalibDetector> getDetectionAlgoCb() {
		if (detectionAlgo == null) {
			detectionAlgo = new ComboBox<>();
		}
		return detectionAlgo;
	}
	
	@Override
	public FrapCalibrationCtrl getCtrl() {
		return (FrapCalibrationCtrl) super.getCtrl();
	}

	@Override
	protected Node getConfirmCalibExtraPane() {
		// Built once on first request and then reused, so the same nodes and combo boxes are shown
		// each time.
		if (titleAndAlgoPane == null) {
			HBox algoPane = new HBox();
			algoPane.getChildren().add(new InscText(I18N.createStringBinding(223)));
			algoPane.getChildren().add(this.getDetectionAlgoCb());
			algoPane.getStyleClass().add("algoPane");
			Button reProcessDetectionBtn = new InscButton(I18N.createStringBinding(593));
			reProcessDetectionBtn.getStyleClass().add("button-secondary");
			// Reruns detection with whichever algorithm is selected when the button is pressed.
			reProcessDetectionBtn.setOnAction(e -> getCtrl().reprocessDetection(this.getDetectionAlgoCb().getValue()));
			algoPane.getChildren().add(reProcessDetectionBtn);

			HBox calibTypePane = new HBox(new InscText(I18N.createStringBinding(91)), calibTypeCb);
			calibTypePane.getStyleClass().add("paramHbox");
			
			titleAndAlgoPane = new VBox(new InscText(I18N.createStringBinding(40)), algoPane, calibTypePane);
			titleAndAlgoPane.getStyleClass().add("titleAndAlgoPane");
		}

		return titleAndAlgoPane;
	}

	public PresetChannel getChannelToCalibrate() {
		return channelToCalibrate.getValue();
	}
	
	/**
	 * With "use previous" selected this returns the chosen source channel, which may be null;
	 * otherwise points come from the channel being calibrated.
	 */
	public PresetChannel getChannelToGeneratePoints() {
		if (usePrevCalib.isSelected()) {
			return channelToGeneratePoints.getValue();
		}
		return getChannelToCalibrate();
	}

	@Override
	public Collection<Camera> getCameras() {
		Camera camera = cameraCb.getValue();
		return camera == null ? Collections.emptySet() : Collections.singleton(camera);
	}

	@Override
	public void updateTooltipBtn() {
		GridPane grid = getTooltipRoot();
		grid.getChildren().clear();
		ColumnConstraints col1 = new ColumnConstraints();
		col1.setHalignment(HPos.RIGHT);
		ColumnConstraints col2 = new ColumnConstraints();
		col2.setHalignment(HPos.CENTER);
		grid.getColumnConstraints().add(col1);
		grid.getColumnConstraints().add(col2);
		grid.getStyleClass().add("macroSpimCalibStatus");
		List<Camera> cameras = AllDevices.getCameraManager().getVisibleCameras();
		List<PresetChannel> frapChannel = Resources.getChannelsManager().getElemsReadOnly()
				.filtered(FrapScannerDevice.frapChannelPredicate);
		int camIndex = 1;
		int chanIndex;
		for (Camera camera : cameras) {
			grid.add(new Text(camera.getCameraName()), camIndex++, 0);
		}

		chanIndex = 1;
		for (PresetChannel chan : frapChannel) {
			grid.add(new Text(chan.getName()), 0, chanIndex++);
		}

		camIndex = 1;
		for (Camera camera : cameras) {
			chanIndex = 1;
			for(PresetChannel chan : frapChannel) {
				FrapCalibration calib = null;
				try {
					calib = getCalibManager().getCalibration(camera, chan.generateStatus());
				} catch (GalroliaException e) {
					// A failed lookup leaves calib null, so that cell shows as not calibrated.
					e.printStackTrace();
				}
				FontIcon status = getCalibStatusIcon(calib != null);
				grid.add(status, camIndex, chanIndex++);
			}
			camIndex++;
		}

		// The button state uses the first visible camera and the local device status; with no
		// cameras it asks the manager for a null camera.
		Camera curCamera = null;
		if (!cameras.isEmpty()) {
			curCamera = cameras.iterator().next();
		}
		Button calibBtn = getCalibBtn();
		Object curCalib = null;
		try {
			curCalib = getCalibManager().getCalibration(curCamera, AllDevices.getLocalDevicesStatus());
		} catch (GalroliaException e) {
			e.printStackTrace();
		}
		// Both pseudo-classes are set together so exactly one of them is active.
		calibBtn.pseudoClassStateChanged(NOT_CALIBRATED, curCalib == null);
		calibBtn.pseudoClassStateChanged(CALIBRATED, curCalib != null);
	}

	public FrapCalibrationType getCalibrationType() {
		return calibTypeCb.getValue();
	}
	
}
