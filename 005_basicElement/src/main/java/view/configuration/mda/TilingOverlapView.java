/*
 * Provides the overlap and custom-step controls of the mosaic editor and keeps them in step with a
 * MosaicElem. set copies a tiling into the controls and get writes the controls back to a tiling.
 * Every control change calls the editor's updateMosaicPreview, and update refreshes the
 * computed-overlap text and the step minimums from the editor's current tiling. The global
 * OtherSettings.customTilingStepProperty decides the layout. When it is off, a plain overlap
 * caption is shown with either the percentage spinner or the computed overlap. When it is on, two
 * exclusive radio buttons choose between overlap and a custom X/Y step. addToGridpane places
 * everything in two caller-chosen rows.
 */
package view.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.DeviceUtils;
import basicElement.mda.summary.xyDimension.MosaicElem;

import com.galrolia.devicecontrol.ui.javafx.utils.LengthUnitUtils;
import com.galrolia.devicecontrol.ui.javafx.utils.SpinnerDoubleConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscRadioButton;
import com.galrolia.utils.fx.widgets.InscSpinner;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerDouble;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import com.galrolia.utils.fx.UtilitiesFX;

import view.displaySettings.OtherSettings;

public class TilingOverlapView {

	private static final double OVERLAP_MAX = .5;
	private final MosaicElemEditView editor;
	/**
	 * Works in percent, from 0 to 50 in steps of 1. set multiplies the tiling's fraction by 100
	 * and get divides by 100, so 0.2 is shown as 20.
	 */
	private final InscSpinner<Double> overlap = new SpinnerDouble(0.0, 50.0, 0., 1d);
	private final CheckBox overlapOptimizedCb = new InscCheckBox(I18N.createStringBinding(68));
	private final Text optimalOverlapTxt = new Text();
	private final Text overlapText = new InscText(I18N.createStringBinding(543));
	private final RadioButton overlapUsedCb = new InscRadioButton(I18N.createStringBinding(543));
	private final RadioButton customStepUsedCb = new InscRadioButton(I18N.createStringBinding(199));
	/**
	 * Custom steps use the global distance unit; their minimum is raised in update from the
	 * camera's image size.
	 */
	private final SpinnerDoubleConverter customXStep = new SpinnerDoubleConverter(-Double.MAX_VALUE, Double.MAX_VALUE, 0d, 1, null, OtherSettings.distanceUnitProperty());
	private final SpinnerDoubleConverter customYStep = new SpinnerDoubleConverter(-Double.MAX_VALUE, Double.MAX_VALUE, 0d, 1, null, OtherSettings.distanceUnitProperty());
	/**
	 * External switch: when false, isOptimized is false regardless of the checkbox.
	 */
	private final BooleanProperty optimizedVisible = new SimpleBooleanProperty(true);

	public TilingOverlapView(MosaicElemEditView editor) {
		this.editor = editor;
		// Each of these listeners only asks the editor to refresh its preview.
		overlap.valueProperty().addListener((obs, oldVal, newVal) -> parameterChanged());
		overlapOptimizedCb.selectedProperty().addListener((obs, oldVal, newVal) -> parameterChanged());
		overlapUsedCb.selectedProperty().addListener((obs, oldVal, newVal) -> parameterChanged());
		customStepUsedCb.selectedProperty().addListener((obs, oldVal, newVal) -> parameterChanged());
		customXStep.valueProperty().addListener((obs, oldVal, newVal) -> parameterChanged());
		customYStep.valueProperty().addListener((obs, oldVal, newVal) -> parameterChanged());
		
		// A custom step counts only when the global mode is on and its radio button is chosen.
		BooleanBinding customStepUsed = OtherSettings.customTilingStepProperty().and(customStepUsedCb.selectedProperty());
		// The computed-overlap text replaces the spinner in layout when optimization is both
		// checked and allowed, or when a custom step is in use.
		BooleanBinding autoOverlapVisible = overlapOptimizedCb.selectedProperty().and(optimizedVisible).or(customStepUsed);
		overlap.managedProperty().bind(autoOverlapVisible.not());
		overlap.visibleProperty().bind(autoOverlapVisible.not());
		optimalOverlapTxt.managedProperty().bind(autoOverlapVisible);
		optimalOverlapTxt.visibleProperty().bind(overlapOptimizedCb.selectedProperty().or(customStepUsed));

		
		LengthUnitUtils.bindUnit(OtherSettings.distanceUnitProperty(), I18N.createStringBinding(201), customStepUsedCb.textProperty());

		
		customStepUsedCb.setWrapText(true);
		overlapUsedCb.getStyleClass().add("fieldName");
		optimalOverlapTxt.getStyleClass().add("fieldName");

		// The toggle group makes the two radio buttons exclusive, and overlap starts selected.
		ToggleGroup overLapToggleGroup = new ToggleGroup();
		overlapUsedCb.setToggleGroup(overLapToggleGroup);
		customStepUsedCb.setToggleGroup(overLapToggleGroup);
		
		overlapUsedCb.setSelected(true);
		// The overlap controls are disabled only in global custom-step mode with the step radio
		// chosen; with the mode off they stay enabled.
		overlapOptimizedCb.disableProperty().bind(overlapUsedCb.selectedProperty().not().and(OtherSettings.customTilingStepProperty()));
		overlap.disableProperty().bind(overlapUsedCb.selectedProperty().not().and(OtherSettings.customTilingStepProperty()));
		customXStep.disableProperty().bind(customStepUsed.not());
		customYStep.disableProperty().bind(customStepUsed.not());

		// isOptimized depends on this flag, so the displayed text must be recomputed before the
		// preview refresh.
		optimizedVisible.addListener((obs, oldVal, newVal) -> {
			update();
			parameterChanged();
		});
		
		UtilitiesFX.bindVisible(overlapOptimizedCb, optimizedVisible);
		UtilitiesFX.bindVisible(customStepUsedCb, OtherSettings.customTilingStepProperty());
		UtilitiesFX.bindVisible(customXStep, OtherSettings.customTilingStepProperty());
		UtilitiesFX.bindVisible(customYStep, OtherSettings.customTilingStepProperty());
		UtilitiesFX.bindVisible(overlapUsedCb, OtherSettings.customTilingStepProperty());
		UtilitiesFX.bindVisible(overlapText, OtherSettings.customTilingStepProperty().not());
	}
	
	private void parameterChanged() {
		// Without an editor, control changes trigger nothing.
		if (editor != null) {
			editor.updateMosaicPreview();
		}
	}

	public void update() {
		MosaicElem tiling = null;
		
		if (editor != null) {
			tiling = editor.getMosaicElem();
		}
		
		if (isOptimized() && tiling != null) {
			// Overlap fractions are shown as percentages with one decimal. For example, 0.125 and
			// 0.1 give "X : 12.5%" and "Y : 10.0%" on two lines.
			optimalOverlapTxt.setText(String.format("X : %.1f%%%nY : %.1f%%",
					100d * tiling.getOverlapX(), 100d * tiling.getOverlapY()));

		} else {
			optimalOverlapTxt.setText(null);
		}
		
		if (tiling != null) {
			Camera camera = tiling.getCamera();
			// Converts micrometres per pixel to nanometres by multiplying by 1e3.
			double pixelNm = DeviceUtils.computeUnitPerPixelUm(camera)*1e3; //nm per pixel
			
			int imageWidth;
			int imageHeight;
			if (camera != null) {
				imageWidth = camera.getImageWidth();
				imageHeight = camera.getImageHeight();
			} else { imageWidth = 0; imageHeight = 0; }
			
			// The minimum step is half the image extent. For example, 2000 px at 100 nm per pixel
			// gives a minimum of 100000 nm; with no camera the minimum is 0.
			customXStep.setMin(imageWidth * .5 * pixelNm);
			customYStep.setMin(imageHeight * .5 * pixelNm);
			
			// Without a custom step, the step fields mirror the tiling's computed offsets. With
			// one, the user's steps are kept and the overlap they produce is shown instead.
			if (!customStepUsedCb.isSelected()) {
				customXStep.setValue(tiling.getOffsetX());
				customYStep.setValue(tiling.getOffsetY());
			} else {
				optimalOverlapTxt.setText(String.format("X : %.1f%%%nY : %.1f%%",
						100d * tiling.getOverlapX(), 100d * tiling.getOverlapY()));
			}
		}
	}
	
	public BooleanProperty optimizedVisibleProperty() {
		return optimizedVisible;
	}
	
	public void setAutoVisible(boolean visible) {
	}

	private boolean isOptimized() {
		return optimizedVisible.get() && overlapOptimizedCb.isSelected();
	}
	
	public void set(MosaicElem tiling) {
		if (tiling != null) {
			// The tiling stores overlap as a fraction, so it is scaled to the spinner's percent. A
			// null tiling leaves all controls unchanged.
			overlap.setValue(100 * tiling.getOverlapBase());
			overlapOptimizedCb.setSelected(tiling.isOverlapOptimized());

			customStepUsedCb.setSelected(tiling.isUserOffsetUsed());
			customXStep.setValue(tiling.getxUserOffset());
			customYStep.setValue(tiling.getyUserOffset());
		}
	}
	
	/**
	 * Modify the different values and settings of the {@code tiling} according to the value in this View
	 * @param tiling 
	 */
	public void get(MosaicElem tiling) {
		if (tiling != null) {
			Double overlapVal = overlap.getValue();
			// An empty spinner is saved as zero overlap.
			tiling.setOverlapBase(overlapVal == null ? 0d : overlapVal / 100d);
			tiling.setOverlapOptimized(isOptimized());
			
			// The custom step is recorded as used only while its radio button is shown and
			// selected; the X and Y steps are written either way.
			tiling.setUserOffsetUsed(customStepUsedCb.isVisible() && customStepUsedCb.isSelected()); 
			tiling.setxUserOffset(customXStep.getValue());
			tiling.setyUserOffset(customYStep.getValue());
		}
	}

	public void addToGridpane(GridPane grid, int overlapLine, int customStepLine) {
		VBox overlapHeader = new VBox(overlapText, overlapUsedCb, overlapOptimizedCb);
		overlapHeader.getStyleClass().add("overlapHeader");
		GridPane.setConstraints(overlapHeader, 0, overlapLine);
		// The spinner and the computed text share one cell; their managed bindings are opposite,
		// so only one takes part in layout.
		GridPane.setConstraints(overlap, 1, overlapLine);
		GridPane.setConstraints(optimalOverlapTxt, 1, overlapLine);
		GridPane.setConstraints(customStepUsedCb, 0, customStepLine);
		GridPane.setConstraints(customXStep, 1, customStepLine);
		GridPane.setConstraints(customYStep, 2, customStepLine);
		grid.getChildren().addAll(overlapHeader, overlap, optimalOverlapTxt, 
				customStepUsedCb, customXStep, customYStep);
	}
}
