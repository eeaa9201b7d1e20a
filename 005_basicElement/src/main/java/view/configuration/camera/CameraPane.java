/*
 * A JavaFX pane that shows one screen at a time by replacing its children: camera configuration
 * with charts placed below or beside it, crop confirmation, white balance, well-plate calibration,
 * or a view supplied by a registered calibration manager. Button actions and check-box changes are
 * passed to the CameraPaneCtrl given through setCtrl, so that call must come before the user can
 * click anything. editDisplay opens a separate stage where the user edits display types per
 * camera, chart parameters and chart alignment, and on confirm passes the result to the
 * controller. calibMap keeps track of the calibration buttons added to the settings tab, and
 * currentCalibration holds the one calibration that has the image displayer attached.
 */
package view.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.CalibrationManager;
import basicElement.fxElement.ConfirmCancelPane;
import basicElement.mda.summary.DataProcessorAndCharts;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscRadioButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.lang.Pair;

import controller.configuration.camera.CameraPaneCtrl;
import controller.configuration.chart.ChartPaneView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import main.application.Resources;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import test.configGenerator.chart.data.ChartGeneratorParameters;

import utils.Utilities;

import view.TabSelecter;
import view.chartConfig.ChartPaneEditor;
import view.configuration.camera.ImageDisplayerCtrl.ImageDisplayerType;
import view.configuration.camera.stage.WellPlateCalibView;

public class CameraPane extends VBox {

	/**
	 * Style class shared by the crop pane, the extra-button bar and the merge check-box bar.
	 */
	private static final String CAMERA_CONF_EXTRA_BTN = "cameraConfExtraBtn";
	
	private InscButton confirmCropBtn = new InscButton(I18N.createStringBinding(173));
	private InscButton whiteBalanceBtn = new InscButton(I18N.createStringBinding(896));
	private InscRadioButton sofwareCropRb = new InscRadioButton(I18N.createStringBinding(722));
	private InscRadioButton hardwareCropRb = new InscRadioButton(I18N.createStringBinding(361));
	
	/**
	 * Its preferred height is bound to this pane's height in the constructor.
	 */
	public CameraConfiguration cameraConfiguration = new CameraConfiguration();
	/**
	 * Container used by switchToCameraConfig and switchToCrop, each of which replaces all of its
	 * children.
	 */
	VBox cameraConfigPane = new VBox();
	
	/**
	 * Sets whether currentCropText is managed, and through that whether it is visible, so the crop
	 * message takes up space only while a crop is active.
	 */
	private SimpleBooleanProperty cropped = new SimpleBooleanProperty();
	private HBox confirmCropPane = new HBox();
	private Text currentCropText;
	private HBox cameraConfExtraBtn = new HBox();
	private WhiteBalanceView whiteBalance;
	private CameraPaneCtrl ctrl;
	private WellPlateCalibView wellPlateCalib;
	
	/**
	 * Holds one check box per display type; setMergedImageViewVisible creates them on demand and
	 * hides them but never removes them.
	 */
	private Map<ImageDisplayerType, CheckBox> visibilityCheckBoxMap = new HashMap<>();
	private HBox mergeVisibilityPane = new HBox();
	private ChartPaneView chartPane = new ChartPaneView();
	/**
	 * Read only by switchToCameraConfig and editDisplay, so a new value takes effect on the next
	 * switch to the configuration screen.
	 */
	private boolean bottomChartsAlignment = true;
	/**
	 * Keyed by manager so that addCalibration registers each manager only once; each pair holds
	 * the manager's view and controller.
	 */
	private Map<CalibrationManager<?>, Pair<CalibrationView<?>, CalibrationCtrl<?>>> calibMap = new HashMap<>();
	private CalibrationCtrl<?> currentCalibration;
	
	public CameraPane() {
		getStyleClass().add("cameraPane");
		cameraConfiguration.prefHeightProperty().bind(heightProperty());		
		confirmCropBtn.getStyleClass().add("button-primary");
		whiteBalanceBtn.getStyleClass().add("button-secondary");
		// ctrl is read when the button is clicked, not at construction, so it may be set after the
		// constructor has run.
		confirmCropBtn.setOnAction(e -> ctrl.confirmCrop(hardwareCropRb.isSelected()));
		whiteBalanceBtn.setOnAction(e -> ctrl.doWhiteBalance());
		
		confirmCropPane.getStyleClass().add(CAMERA_CONF_EXTRA_BTN);
		currentCropText = new Text();
		currentCropText.managedProperty().bind(cropped);
		currentCropText.visibleProperty().bind(currentCropText.managedProperty());
		
		this.cameraConfExtraBtn.setAlignment(Pos.CENTER_RIGHT);
		this.cameraConfExtraBtn.getStyleClass().add(CAMERA_CONF_EXTRA_BTN);
		confirmCropBtn.getStyleClass().add("button-primary");
		
		Text text = new InscText(I18N.createStringBinding(672));
		this.mergeVisibilityPane.getChildren().add(new InscText(I18N.createStringBinding(451)));
		this.mergeVisibilityPane.getStyleClass().add(CAMERA_CONF_EXTRA_BTN);
		cameraConfExtraBtn.getChildren().addAll(this.mergeVisibilityPane);
		// The white balance button goes into the settings tab only when the microscope
		// configuration enables white balance.
		if(Resources.getMicroscopeConfig().isWhiteBalance()) {
			TabSelecter.get().getSettings().addCalibrationBtn(whiteBalanceBtn);
		}
		
		ToggleGroup cropSoftHardGroup = new ToggleGroup();
		this.sofwareCropRb.setToggleGroup(cropSoftHardGroup);
		// Software crop is selected until setHardwareCropAvailable changes it.
		this.sofwareCropRb.setSelected(true);
		hardwareCropRb.setToggleGroup(cropSoftHardGroup);
		confirmCropPane.getChildren().addAll(sofwareCropRb, hardwareCropRb, Utilities.generateHSpacer(), text, confirmCropBtn);
		
		// The pane starts on the configuration screen with the charts below it, because
		// bottomChartsAlignment starts as true.
		switchToCameraConfig();
	}

	public void editDisplay(Iterable<CameraDisplay> cameraDisplays, Collection<ChartGeneratorParameters> charts, boolean splitByTime, boolean splitByPositions, boolean splitByFocus, boolean splitByChannel) {
		VBox root = new VBox();
		// Working copy of the display type per camera name, seeded from cameraDisplays; what is
		// saved on confirm is built from this map.
		Map<String, ImageDisplayerType> displayPerCamera = new HashMap<>();

		for(CameraDisplay display: cameraDisplays) {
			displayPerCamera.put(display.getCamera(), display.getType());
		}

		GridPane cameraDisplayRoot = new GridPane();
		cameraDisplayRoot.getStyleClass().add("paramGrid");
		int rowIndex = 0;
		// Adds one grid row per visible camera.
		for(Camera camera: AllDevices.getCameraManager().getVisibleCameras()) {
			ImageDisplayerType type = displayPerCamera.get(camera.getCameraName());
			ComboBox<ImageDisplayerType> displayTypeCb = new ComboBox<>();
			// The listener is registered before setValue, so the initial or default selection is
			// also written into the map.
			displayTypeCb.valueProperty().addListener((obs, ov, nv) -> {
				displayPerCamera.put(camera.getCameraName(), nv);
			});
			displayTypeCb.getItems().addAll(ImageDisplayerType.values());
			// type is null for a camera missing from cameraDisplays; contains(null) is false, so
			// such a camera gets ImageView.
			if (displayTypeCb.getItems().contains(type)) {
				displayTypeCb.setValue(type);
			} else {
				displayTypeCb.setValue(ImageDisplayerType.ImageView);
			}
			cameraDisplayRoot.add(new Text(camera.getCameraName()), 0, rowIndex);
			cameraDisplayRoot.add(displayTypeCb, 1, rowIndex);
			rowIndex++;
		}

		ChartPaneEditor chartPaneEditor = new ChartPaneEditor();
		// A null chart collection is treated as an empty one.
		if (charts == null) {
			chartPaneEditor.setChartParams(Collections.emptyList());
		} else {
			chartPaneEditor.setChartParams(charts);
		}
		chartPaneEditor.setSplitByTime(splitByTime);
		chartPaneEditor.setSplitByPosition(splitByPositions);
		chartPaneEditor.setSplitByFocus(splitByFocus);
		chartPaneEditor.setSplitByChannel(splitByChannel);
		
		ConfirmCancelPane confirmCancelPane = new ConfirmCancelPane();
		
		Text imageDisplayersTitle = new InscText(I18N.createStringBinding(375));
		Text chartTitle = new InscText(I18N.createStringBinding(153));
		
		imageDisplayersTitle.getStyleClass().add("title");
		chartTitle.getStyleClass().add("title");
		Text alignmentTitle = new InscText(I18N.createStringBinding(47));
		alignmentTitle.getStyleClass().add("title");
		RadioButton bottomAlignmentBtn = new RadioButton();
		Text bottom = new InscText(I18N.createStringBinding(86));
		RadioButton rightAlignmentBtn = new RadioButton();
		Text right = new InscText(I18N.createStringBinding(644));
		ToggleGroup alignmentGroup = new ToggleGroup();
		bottomAlignmentBtn.setToggleGroup(alignmentGroup);
		// The radio buttons start from the pane's current alignment, not from any saved setting.
		bottomAlignmentBtn.setSelected(bottomChartsAlignment);
		rightAlignmentBtn.setSelected(!bottomChartsAlignment);
		rightAlignmentBtn.setToggleGroup(alignmentGroup); 
		
		HBox alignmentBox = new HBox(18);
		alignmentBox.getChildren().addAll(bottom, bottomAlignmentBtn, rightAlignmentBtn, right);
		
		root.getChildren().addAll(imageDisplayersTitle, cameraDisplayRoot, chartTitle, chartPaneEditor,
				alignmentTitle, alignmentBox, confirmCancelPane);
		root.getStyleClass().add("imageDisplayersEdit");
		
		ScrollPane scrollableRoot = new ScrollPane(root);
		scrollableRoot.setFitToWidth(true);
		Stage stage = Utilities.createStage(scrollableRoot, false, false, false, InscStage.ScreenId.CONFIG_SCREEN);
		confirmCancelPane.setConfirmAction(e -> {
			List<CameraDisplay> displays = new ArrayList<>();
			// The map also keeps entries for cameras in cameraDisplays that are not currently
			// visible, so their settings are saved unchanged.
			for(Entry<String, ImageDisplayerType> entry: displayPerCamera.entrySet()) {
				String cameraName = entry.getKey();
				ImageDisplayerType type = entry.getValue();
				displays.add(new CameraDisplay(cameraName, type));
			}
			
			// Only the chart parameters and the four split flags are carried; the other
			// constructor arguments are null or empty.
			DataProcessorAndCharts dataProcessorAndCharts = new DataProcessorAndCharts(null, null, null, Collections.emptyList(), chartPaneEditor.getChartGeneratorsParams());
			dataProcessorAndCharts.setSplitChartByChannel(chartPaneEditor.isSplitByChannel());
			dataProcessorAndCharts.setSplitChartByFocus(chartPaneEditor.isSplitByFocus());
			dataProcessorAndCharts.setSplitChartByPosition(chartPaneEditor.isSplitByPosition());
			dataProcessorAndCharts.setSplitChartByTime(chartPaneEditor.isSplitByTime());
			
			// The chosen alignment goes to the controller here; this pane's own
			// bottomChartsAlignment changes only through setBottomChartsAlignment.
			ctrl.setCameraPaneSettingAndSave(new CameraPaneSettingData(displays, bottomAlignmentBtn.isSelected(), dataProcessorAndCharts));
			stage.close();
		});
		
		confirmCancelPane.setCancelAction(e -> {
			stage.close();
		});
		
		stage.setWidth(925.0);
		stage.setHeight(925.0);
		stage.show();
		
	}

	/**
	 * When visible is true, the check box for the type is created on first use, added to the merge
	 * bar and wired to ctrl.setImageMerged. When visible is false, an existing check box is only
	 * hidden, and a missing one is ignored. Example: with check boxes for A and B shown, hiding A
	 * keeps the bar visible; hiding B as well hides the bar and stops it taking space.
	 */
	public void setMergedImageViewVisible(ImageDisplayerType type, boolean visible) {
		CheckBox checkbox;
		if(visible) {
			checkbox = visibilityCheckBoxMap.computeIfAbsent(type, key -> {
				CheckBox cb = new CheckBox(key.name());
				cb.selectedProperty().addListener((obs, ov, nv) -> ctrl.setImageMerged(type, nv));
				mergeVisibilityPane.getChildren().add(cb);
				return cb;
			});
		} else {
			checkbox = visibilityCheckBoxMap.get(type);
		}
		if(checkbox != null) {
			checkbox.setVisible(visible);
		}
		
		// The pane is shown as long as at least one check box is visible
		boolean paneVisible = false;
		for(CheckBox cb: visibilityCheckBoxMap.values()) {
			paneVisible |= cb.isVisible();
		}
		mergeVisibilityPane.setVisible(paneVisible);
		mergeVisibilityPane.setManaged(paneVisible);
	}

	/**
	 * Returns false for types that never had a check box. A hidden check box keeps its selection,
	 * so a hidden type can still report true.
	 */
	public boolean isMerged(ImageDisplayerType displayType) {
		CheckBox checkBox = visibilityCheckBoxMap.get(displayType);
		if(checkBox != null) {
			return checkBox.isSelected();
		}
		return false;
	}
	
	public void switchToWellPlateCalib() {
		// The well-plate view is created the first time it is needed and replaces all of the
		// pane's content.
		getChildren().setAll(getWellPlateCalib());
	}
	
	public void switchToWhiteBalance() {
		getChildren().setAll(getWhiteBalance());
	}
	
	/**
	 * Has no effect on the screen until switchToCameraConfig is called.
	 */
	public void setBottomChartsAlignment(boolean bottomChartsAlignment) {
		this.bottomChartsAlignment = bottomChartsAlignment;
	}
	
	public void switchToCameraConfig() {
		// When the charts are below, chartPane is a direct child placed after the crop message,
		// and the configuration's chart box is emptied. Otherwise chartPane goes into that chart
		// box, which takes layout space only while chartPane has children and ignores the mouse
		// while it has none.
		if(bottomChartsAlignment) {
			cameraConfigPane.getChildren().setAll(cameraConfiguration, currentCropText, chartPane, cameraConfExtraBtn);
			cameraConfiguration.getChartPaneBox().getChildren().clear();
		} else {
			cameraConfigPane.getChildren().setAll(cameraConfiguration, currentCropText, cameraConfExtraBtn);
			cameraConfiguration.getChartPaneBox().managedProperty().bind(Bindings.isNotEmpty(chartPane.getChildren()));
			cameraConfiguration.getChartPaneBox().mouseTransparentProperty().bind(Bindings.isEmpty(chartPane.getChildren()));
			cameraConfiguration.getChartPaneBox().getChildren().setAll(chartPane);
			HBox.setHgrow(chartPane, Priority.ALWAYS);
		}
		getChildren().setAll(cameraConfigPane);
	}

	public void switchToCrop() {
		// The crop screen shows only the configuration and the crop controls, without charts or
		// the extra-button bar.
		cameraConfigPane.getChildren().setAll(cameraConfiguration, confirmCropPane);
		getChildren().setAll(cameraConfigPane);
	}

	/**
	 * The message appears only while cropped is true.
	 */
	public void setCropped(boolean cropped, String message) {
		this.cropped.set(cropped);
		this.currentCropText.setText(message);
	}

	/**
	 * Creates the view on the first call and returns the same instance afterwards; the lock keeps
	 * two callers from both creating it.
	 */
	public synchronized WhiteBalanceView getWhiteBalance() {
		if(whiteBalance == null) {
			whiteBalance = new WhiteBalanceView();
			VBox.setVgrow(whiteBalance, Priority.ALWAYS);
		}
		return whiteBalance;
	}
	
	public synchronized WellPlateCalibView getWellPlateCalib() {
		if(wellPlateCalib == null) {
			wellPlateCalib = new WellPlateCalibView();
			VBox.setVgrow(wellPlateCalib, Priority.ALWAYS);
		}
		return wellPlateCalib;
	}

	public void setCtrl(CameraPaneCtrl ctrl) {
		this.ctrl = ctrl;
		// The image manipulation buttons inside the configuration get the same controller.
		this.cameraConfiguration.getImageManipBtnsPane().setCameraPaneCtrl(ctrl);
	}

	public ChartPaneView getChartPane() {
		return this.chartPane;
	}

	/**
	 * The crop-mode radio buttons are shown only when hardware crop is available, and the
	 * selection follows availability: hardware when available, software otherwise. confirmCrop
	 * receives hardwareCropRb.isSelected().
	 */
	public void setHardwareCropAvailable(boolean hardwareCrop) {
		this.sofwareCropRb.setVisible(hardwareCrop);
		this.hardwareCropRb.setVisible(hardwareCrop);
		this.sofwareCropRb.setManaged(hardwareCrop);
		this.hardwareCropRb.setManaged(hardwareCrop);
		if(!hardwareCrop) {
			this.sofwareCropRb.setSelected(true);
		} else {
			this.hardwareCropRb.setSelected(true);
		}
	}

	public void clearCalibrationManager() {
		// Stops the active calibration before its buttons are removed from the settings tab.
		setCurrentCalibration(null);
		for(Pair<CalibrationView<?>, CalibrationCtrl<?>> pair: this.calibMap.values()) {
			TabSelecter.get().getSettings().removeCalibrationBtn(pair.getFirst().getStartCalibPane());
		}
		// Emptying the map lets a later addCalibration register the same managers again.
		this.calibMap.clear();
	}
	
	public <T> void addCalibration(CalibrationManager<T> calibManager) {
		// A manager that is already registered is ignored.
		if(!this.calibMap.containsKey(calibManager)) {
			Pair<CalibrationView<T>, CalibrationCtrl<T>> viewAndCtrl = calibManager.createViewAndCtrl();
			CalibrationView<T> calibView = viewAndCtrl.getFirst();
			CalibrationCtrl<T> calibCtrl = viewAndCtrl.getSecond();
			
			// The controller is created disabled.
			calibCtrl.setDisable(true);
			calibCtrl.setCameraPane(this);
			
			Button calibBtn = calibView.getCalibBtn();
			calibBtn.setOnAction(e -> {
				List<Camera> cameras = cameraConfiguration.getSelectedCameras();
				// Does nothing when no camera is selected; otherwise it shows the calibration view
				// and calibrates only the first selected camera.
				if(!cameras.isEmpty()) {
					calibCtrl.setImageDisplayer(ctrl);
					VBox.setVgrow(calibView.getViewNode(), Priority.ALWAYS);
					this.getChildren().setAll(calibView.getViewNode());
					
					setCurrentCalibration(calibCtrl);
					calibCtrl.startCalibration(cameras.get(0).getCameraName());
				}
			});
			
			HBox pane = new HBox(calibBtn);
			// The delete button is added only when the view supports deleting a calibration.
			if(calibView.isCalibDeletionSupported()) {
				Button removeCalibBtn = new Button();
				removeCalibBtn.setGraphic(new FontIcon(Ionicons.ION_CLOSE_ROUND));
				removeCalibBtn.getStyleClass().addAll("button-secondary", "removeBtn");
				removeCalibBtn.setOnAction(e -> {
					calibView.startCalibDeletion();
				});
				pane.getChildren().add(removeCalibBtn);
			}
			calibView.setStartCalibPane(pane);
			TabSelecter.get().getSettings().addCalibrationBtn(pane);
			
			this.calibMap.put(calibManager, new Pair<>(calibView, calibCtrl));
		}
	}

	/**
	 * Stops the previous calibration and detaches its image displayer before attaching the
	 * controller to the new one; passing null just stops the current calibration.
	 */
	private <T> void setCurrentCalibration(CalibrationCtrl<T> calibCtrl) {
		if(this.currentCalibration != null) {
			this.currentCalibration.stopCalibration();
			this.currentCalibration.setImageDisplayer(null);
		}
		this.currentCalibration = calibCtrl;
		if(this.currentCalibration != null) {
			this.currentCalibration.setImageDisplayer(ctrl);
		}
	}
}
