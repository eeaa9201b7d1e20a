/*
 * Abstract base for calibration screens where points are picked on a camera image, with one manual
 * point editor per ImageSide; subclasses supply the extra controls and the factory that builds
 * each side's point. The view node is built lazily on the first getViewNode call, and the image
 * view on the first getIv call, so ivContainer stays empty until an image is needed. The
 * calibContainer at the bottom is swapped between three panes: the manual point selection pane,
 * the confirmation pane shown after automatic calibration, and the progress pane shown while it
 * runs. Button handlers and displayManualPointSelection call into ctrl, so setCtrl must be called
 * before the user interacts.
 */
package view.configuration.camera.frap;

import basicElement.device.calibration.CalibrationManager;
import basicElement.fxElement.CircularProgressBar;
import basicElement.fxElement.CircularProgressBarBkgd;
import basicElement.fxElement.Cross;
import basicElement.fxElement.ZoomableImageView;
import basicElement.roi.PointInt;
import basicElement.roi.RoiData;

import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscRadioButton;
import com.galrolia.utils.fx.widgets.InscText;

import controller.HeaderCtrl;
import controller.configuration.camera.frap.AutoCalibPoint;
import controller.configuration.camera.frap.CalibrationWithCameraCtrl;
import controller.configuration.camera.frap.ImageSide;
import controller.configuration.camera.frap.ManualCalibPoint;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import utils.Utilities;

import view.configuration.camera.CalibrationView;
import view.configuration.camera.CameraConfiguration;

public abstract class CalibrationWithCameraView<T, P extends ManualCalibPoint> extends CalibrationView<T> {

	/**
	 * Used as both width and height of each cross legend drawn on the select buttons.
	 */
	public static final int IV_SIZE = 512;
	/**
	 * This button goes into the manual selection pane; the progress pane gets a separate one from
	 * createCancelBtn, because one node cannot sit in two parents at once.
	 */
	public Button cancelBtn = createCancelBtn();
	
	
	
	private ZoomableImageView iv;
	private StackPane ivContainer = new StackPane();
	
	protected StackPane calibContainer;
	
	/**
	 * EnumMap, so iteration in setCrossPosition, setBtnDisabled and displayManualPointSelection
	 * follows ImageSide declaration order; entries come from initViewNode or on demand from
	 * getManualPointEditor.
	 */
	private Map<ImageSide, CalibManualPointEditor> map = new EnumMap<>(ImageSide.class);
	
	private CalibrationWithCameraCtrl<T, P> ctrl;
	Node snapLiveBtn;
	
	private HBox selectPointRoot;
	
	/**
	 * Remembers which side's pseudo-class is currently set on the ROI pane, so it can be switched
	 * off when another side is shown.
	 */
	private ImageSide lastSide;
	/**
	 * Consulted by the ROI press handler in createIv; a ROI with no entry here is ignored.
	 */
	private Map<RoiData, AutoCalibPoint> mapAutoCalib = new HashMap<>();
	
	private Function<ImageSide, P> manualPointFactory;
	private Pane confirmAutoCalibPane;
	private HBox autoCalibProgressPane;
	private CircularProgressBar progressBar;
	private VBox viewNode;

	private StackPane exposureFieldContainer;
	private DeviceField<?> exposureField;
	
	public CalibrationWithCameraView(CalibrationManager<T> calibManager, Function<ImageSide, P> manualPointFactory) {
		super(calibManager);
		this.manualPointFactory = manualPointFactory;
	}
	
	@Override
	public Node getViewNode() {
		// Building happens once; later calls return the same VBox with its panes.
		if(viewNode == null) {
			viewNode = new VBox();
			initViewNode(viewNode);
		}
		return viewNode;
	}
	
	/**
	 * Runs from getViewNode after the viewNode field has been assigned, which the body relies on
	 * because it styles and fills that field.
	 */
	protected void initViewNode(VBox rootNode) {
		viewNode.getStyleClass().add("frapCalibration");
		
		ToggleGroup newPrevCalibGroup = new ToggleGroup();
		InscRadioButton noCalib = new InscRadioButton(I18N.createStringBinding(492));
		HeaderCtrl.bindExpertMode(noCalib);
		noCalib.setToggleGroup(newPrevCalibGroup);
		
		this.selectPointRoot = new HBox();
		selectPointRoot.getStyleClass().add("selectCalibPointRoot");
		cancelBtn.getStyleClass().add("button-secondary");
		snapLiveBtn = CameraConfiguration.createSnapLivePane(false);
		
		calibContainer = new StackPane();
		calibContainer.getStyleClass().add("calibContainer");
		this.exposureFieldContainer = new StackPane();
		VBox.setVgrow(ivContainer, Priority.ALWAYS);
		viewNode.getChildren().addAll(new HBox(exposureFieldContainer, snapLiveBtn), ivContainer, calibContainer);
		
		// One editor per side is created up front, so setCrossPosition and setBtnDisabled reach
		// every side before any side has been displayed; each constructor calls manualPointFactory
		// once.
		for(ImageSide side :ImageSide.values()) {
			CalibManualPointEditor calibEdit= new CalibManualPointEditor(side);
			
			map.put(side, calibEdit);
		}
		
		confirmAutoCalibPane = new HBox();
		confirmAutoCalibPane.getStyleClass().add("confirmAutoCalibPane");
		VBox confirmCancelCalibBtn = createConfirmCancelPane();
		confirmAutoCalibPane.getChildren().addAll(getConfirmCalibExtraPane(), Utilities.generateHSpacer(), confirmCancelCalibBtn);
		
		autoCalibProgressPane = new HBox();
		autoCalibProgressPane.getStyleClass().add("autoCalibProgressPane");
		progressBar = new CircularProgressBarBkgd(50, 40);
		// The progress pane is built now but only placed in calibContainer by updateProgress.
		autoCalibProgressPane.getChildren().addAll(new InscText(I18N.createStringBinding(162)), progressBar, Utilities.generateHSpacer(), createCancelBtn());
	}
	
	public void showConfirmCalibPane() {
		calibContainer.getChildren().setAll(confirmAutoCalibPane);
	}

	protected abstract Node getConfirmCalibExtraPane();

	/**
	 * The null check under synchronized ensures a single image view is created, and the first call
	 * also places it in ivContainer.
	 */
	public final synchronized ZoomableImageView getIv() {
		if(iv == null) {
			iv = createIv();
			ivContainer.getChildren().setAll(iv);
		}
		return iv;
	}

	protected ZoomableImageView createIv() {
		ZoomableImageView ivLocal = new ZoomableImageView();
		ivLocal.getSizeCaption().visibleProperty().unbind();
		ivLocal.getSizeCaption().setVisible(false);
		ivLocal.setManipImageVisible(false);
		ivLocal.getRoiPane().setAutoStyle(false);
		ivLocal.getRoiPane().enableRoiAddClick(false);
		// A primary-button press on a ROI tied to an automatic point swaps in that point's image
		// and leaves only that ROI shown; other buttons or unknown ROIs do nothing.
		ivLocal.getRoiPane().addRoiClickedEvents(MouseEvent.MOUSE_PRESSED, (event, roi) -> {
			AutoCalibPoint autoCalibPoint = mapAutoCalib.get(roi);
			if (autoCalibPoint != null && event.getButton() == MouseButton.PRIMARY) {
				ivLocal.setImage(autoCalibPoint.getImage());
				ivLocal.getRoiPane().showOnly(roi);
			}
		});
		return ivLocal;
	}

	/**
	 * The old field is cleared before being replaced; passing null clears it but leaves the
	 * container's content untouched.
	 */
	public void setExposureField(DeviceField<?> exposureField) {
		if(this.exposureField != null)
			this.exposureField.clear();
		this.exposureField = exposureField;
		if(exposureField != null) {
			exposureField.synchronizeWithDevice();
			exposureFieldContainer.getChildren().setAll(exposureField.getLabelAndFieldNode());
		}
	}
	
	public final void displayManualPointSelection(ImageSide side) {
		
		// getIv is called so the image view exists before ROIs are added to its pane.
		CalibManualPointEditor calibPointEditor = getManualPointEditor(side);
		ZoomableImageView ivLocal = getIv();
		
		// The previous side's pseudo-class is removed first, so the CSS styling follows only the
		// side now shown.
		if(lastSide != null)
			ivLocal.getRoiPane().pseudoClassStateChanged(PseudoClass.getPseudoClass(lastSide.toString()), false);
		
		if(calibPointEditor != null) {
			// All ROIs are removed through the controller, then only the matching side's target
			// ROI is added and its pseudo-class set.
			ctrl.getIvCtrl().removeAllRois();
			for(CalibManualPointEditor calib : map.values()) {
				if(calib.getSide() == side) {
					ivLocal.getRoiPane()
					.addRoi(calib.calibPoint.getPixelTargetRoi());
					lastSide = calib.getSide();
					ivLocal.getRoiPane().pseudoClassStateChanged(PseudoClass.getPseudoClass(lastSide.toString()), true);
				}
			}
			
			VBox selectCancelPane = new VBox(calibPointEditor.selectPoint, cancelBtn);
			selectCancelPane.getStyleClass().add("confirmCancelPane");
			selectPointRoot.getChildren().setAll(getManualCalibControl(), Utilities.generateHSpacer(), selectCancelPane);
			calibContainer.getChildren().setAll(selectPointRoot);
			
		}
	}

	/**
	 * Creates the editor on demand when initViewNode has not filled the map yet, so
	 * getManualCalibPoint works before the view is built.
	 */
	private CalibManualPointEditor getManualPointEditor(ImageSide side) {
		if(!map.containsKey(side)) {
			map.put(side, new CalibManualPointEditor(side));
		}
			
		return map.get(side);
	}

	protected abstract Node getManualCalibControl();

	
	private class CalibManualPointEditor {
		
			Cross crossLegend = new Cross(IV_SIZE, IV_SIZE);
			Button selectPoint = new InscButton(I18N.createStringBinding(670), crossLegend);
			P calibPoint;
			
			
			public CalibManualPointEditor(ImageSide side) {
				calibPoint = manualPointFactory.apply(side);
				crossLegend.getStyleClass().addAll("crossCalib", side.toString());
				selectPoint.getStyleClass().add("button-secondary");
				selectPoint.setContentDisplay(ContentDisplay.RIGHT);
				// Exceptions from the controller are shown in an error dialog owned by the view's
				// window, which requires the view node to be in a scene at that point.
				selectPoint.setOnAction(event -> {
					try {
						ctrl.selectManualPoint(calibPoint);
					} catch (Exception ex) {
						DisplayError.display(getViewNode().getScene().getWindow(), ex);
					}
				});
			}
			
			public ImageSide getSide() {
				return calibPoint.getSide();
			}
			
			public void setPixelPosition(PointInt topLeftDisplay, PointInt bottomRightDisplay) {
				calibPoint.setPixelPosition(topLeftDisplay, bottomRightDisplay);
			}
			
			@Override
			public String toString() {
				return calibPoint.toString();
			}
	}
	
	public void setCtrl(CalibrationWithCameraCtrl<T, P> ctrl) {
		this.ctrl = ctrl;
	}
	
	/**
	 * The same display rectangle is applied to every side's point.
	 */
	public void setCrossPosition(PointInt topLeftDisplay, PointInt bottomRightDisplay) {
		for(CalibManualPointEditor pointEditor : map.values()) {
			pointEditor.setPixelPosition(topLeftDisplay, bottomRightDisplay);
		}
	}
	

	/**
	 * Disables or enables the select button of every side together.
	 */
	public void setBtnDisabled(boolean b) {
		for(CalibManualPointEditor pointEditor : map.values()) {
			pointEditor.selectPoint.setDisable(b);
		}
	}
	
	
	
	public P getManualCalibPoint(ImageSide side) {
		return getManualPointEditor(side).calibPoint;
	}

	@Override
	public CalibrationWithCameraCtrl<T, P> getCtrl() {
		return ctrl;
	}
	
	/**
	 * The progress pane is swapped in only when not already shown, so repeated updates just move
	 * the bar; calling this before the view is built fails, since calibContainer is still null.
	 */
	public void updateProgress(double d) {
		if(!calibContainer.getChildren().contains(autoCalibProgressPane))
			calibContainer.getChildren().setAll(autoCalibProgressPane);
		progressBar.setProgress(d);
	}

}
