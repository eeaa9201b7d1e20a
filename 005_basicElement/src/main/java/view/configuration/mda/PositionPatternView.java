/*
 * A JavaFX panel for editing a well-plate position pattern: the user picks a grid or random type,
 * sets its parameters in spinners, and sees a preview on a square canvas. The panel can also pick
 * one of the manager's saved patterns or save the current one. Every parameter or canvas-size
 * change goes through onParameterChanged, which asks the controller to refresh the preview and
 * reselects whichever saved pattern equals the current fields. The updating flag silences that
 * path while setCurrentPattern copies a pattern into the fields. setCtrl must be called before any
 * button is pressed or a pattern is loaded.
 */
package view.configuration.mda;

import basicElement.mda.stagePoint.HcsFlim.PatternAreaType;
import basicElement.mda.stagePoint.HcsFlim.WellPlateGridPattern;
import basicElement.mda.stagePoint.HcsFlim.WellPlatePattern;
import basicElement.mda.stagePoint.HcsFlim.WellPlatePatternPointFactory;
import basicElement.mda.stagePoint.HcsFlim.WellPlatePatternType;
import basicElement.mda.stagePoint.HcsFlim.WellPlateRandomPattern;

import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.ui.javafx.utils.LengthUnitUtils;
import com.galrolia.devicecontrol.ui.javafx.utils.SpinnerDoubleConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import controller.configuration.mda.PositionPatternCtrl;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

import main.application.Resources;

import utils.RectangleDouble;
import utils.Utilities;

import view.displaySettings.OtherSettings;

public class PositionPatternView extends VBox{
	private Canvas previewCanvas;
	private ComboBox<WellPlatePattern> existingPatterns;
	private ComboBox<WellPlatePatternType> patternType;
	private GridPane parameterGrid;
	
	/**
	 * Kept as fields because updateFields re-adds these same unit-bound labels on every rebuild,
	 * while the plain labels are created anew.
	 */
	private Text gapText, offsetXText, offsetYText, minDistanceText;
	// Grid parameters
	private SpinnerInteger horizontalNbField, verticalNbField;
	private SpinnerDoubleConverter gapField, xOffsetField, yOffsetField;
	// Random parameters
	private SpinnerInteger randPosNbField;
	private SpinnerDoubleConverter minDistField;
	
	/**
	 * True only while setCurrentPattern is writing fields; it stops onParameterChanged and nested
	 * setCurrentPattern calls from reacting to those writes.
	 */
	private boolean updating;
	/**
	 * Null until setCtrl; the button handlers and setCurrentPattern use it without a null check,
	 * whereas onParameterChanged and updateFields check it.
	 */
	private PositionPatternCtrl ctrl;
	private Button backBtn;
	public PositionPatternView() {
		previewCanvas = new Canvas(500,500);
		updating = false;
		
		Text title = new InscText(I18N.createStringBinding(894));
		title.getStyleClass().add("subtitle");
		
		getStyleClass().add("wellPlatePattern");
		
		HBox root = new HBox();
		root.getStyleClass().add("wellPlatePatternContent");
		
		existingPatterns = new ComboBox<>(Resources.getWellPlatePatternManager().getElemsReadOnly());
		
		Button addBtn = new InscButton(I18N.createStringBinding(30));
		addBtn.getStyleClass().add("button-secondary");
		addBtn.setOnAction((e) -> ctrl.saveCurrentPattern());
		
		HBox existingPattern = new HBox(
				new InscText(I18N.createStringBinding(282)),
				existingPatterns,
				addBtn
				);
		
		patternType = new ComboBox<>();
		
		// Parameters grid
		parameterGrid = new GridPane();
		// Preview
		{
			gapText = new InscText(I18N.createStringBinding(347));
			offsetXText = new InscText(I18N.createStringBinding(524));
			offsetYText = new InscText(I18N.createStringBinding(525));
			minDistanceText = new InscText(I18N.createStringBinding(463));
			horizontalNbField = new SpinnerInteger(1, Integer.MAX_VALUE, 1);
			verticalNbField = new SpinnerInteger(1, Integer.MAX_VALUE, 1);
			gapField = new SpinnerDoubleConverter(0, Double.MAX_VALUE, 1, 1, null, OtherSettings.distanceUnitProperty());
			xOffsetField = new SpinnerDoubleConverter(-Double.MAX_VALUE, Double.MAX_VALUE, 0, 1, null, OtherSettings.distanceUnitProperty());
			yOffsetField = new SpinnerDoubleConverter(-Double.MAX_VALUE, Double.MAX_VALUE, 0, 1, null, OtherSettings.distanceUnitProperty());
			
			randPosNbField = new SpinnerInteger(1, Integer.MAX_VALUE, 1);
			minDistField = new SpinnerDoubleConverter(0, Integer.MAX_VALUE, 1, 1, null, OtherSettings.distanceUnitProperty());
			
			// Shows the enum name capitalized and maps text back by upper-casing it, so "Grid"
			// becomes GRID; text matching no constant makes valueOf throw
			// IllegalArgumentException.
			patternType.setConverter(new StringConverter<>() {
				@Override public String toString(WellPlatePatternType object) { return Utilities.capitalize(object.toString()); }
				@Override public WellPlatePatternType fromString(String string) { return WellPlatePatternType.valueOf(string.toUpperCase()); }
			});
			patternType.getItems().addAll(WellPlatePatternType.values());
			// Registered before selectFirst so the first selection already builds the parameter
			// rows; ctrl is still null then, so updateFields skips the refresh.
			patternType.valueProperty().addListener((InvalidationListener) (obs) -> updateFields());
			patternType.getSelectionModel().selectFirst();
			
			Pane canvasContainer = new Pane(previewCanvas);
			HBox.setHgrow(canvasContainer, Priority.ALWAYS);
			// Keeps the canvas square, with its side equal to the smaller container dimension; a
			// container of 800x500 gives a 500x500 canvas, and the listener added below redraws
			// when that side changes.
			DoubleBinding canvasDimension = Bindings.createDoubleBinding(() -> Math.min(canvasContainer.getLayoutBounds().getWidth(), canvasContainer.getLayoutBounds().getHeight()), canvasContainer.layoutBoundsProperty());
			previewCanvas.widthProperty().bind(canvasDimension);
			previewCanvas.heightProperty().bind(canvasDimension);
			
			VBox paramAndPreview = new VBox(
					title,
					existingPattern,
					parameterGrid
				);
			existingPattern.getStyleClass().add("existingPattern");
			paramAndPreview.getStyleClass().add("patternEdition");
			parameterGrid.getStyleClass().add("patternParameters");
			
			
			root.getChildren().addAll(
				paramAndPreview,
				canvasContainer
			);
			// Listeners
			existingPatterns.valueProperty().addListener((ChangeListener<WellPlatePattern>) (obs, oldValue, newValue) -> setCurrentPattern(newValue));
			ObjectProperty<UnitConverter> xyUnitProperty = OtherSettings.distanceUnitProperty();
			// Each label shows its translated text together with the current distance unit and
			// follows changes of that unit.
			LengthUnitUtils.bindUnit(xyUnitProperty, I18N.createStringBinding(347), gapText.textProperty());
			LengthUnitUtils.bindUnit(xyUnitProperty, I18N.createStringBinding(524), offsetXText.textProperty());
			LengthUnitUtils.bindUnit(xyUnitProperty, I18N.createStringBinding(525), offsetYText.textProperty());
			LengthUnitUtils.bindUnit(xyUnitProperty, I18N.createStringBinding(463), minDistanceText.textProperty());
			
			// One listener serves every parameter spinner and the canvas size, so any of them
			// leads to the same refresh and matching step.
			InvalidationListener refreshListesner = (obs) -> onParameterChanged();
			canvasDimension.addListener(refreshListesner);
			horizontalNbField.valueProperty().addListener(refreshListesner);
			verticalNbField.valueProperty().addListener(refreshListesner);
			gapField.valueProperty().addListener(refreshListesner);
			xOffsetField.valueProperty().addListener(refreshListesner);
			yOffsetField.valueProperty().addListener(refreshListesner);
			randPosNbField.valueProperty().addListener(refreshListesner);
			minDistField.valueProperty().addListener(refreshListesner);
		}
		
		backBtn = new InscButton(I18N.createStringBinding(778));
		backBtn.getStyleClass().add("button-secondary");
		backBtn.setOnAction((e) -> ctrl.exit());
		
		VBox.setVgrow(root, Priority.ALWAYS);
		getChildren().addAll(root, backBtn);
	}
	/**
	 * Builds a fresh factory from the fields and compares it by equals with each saved pattern's
	 * factory; the first match is selected, and otherwise the selection is cleared. Selecting a
	 * match re-enters setCurrentPattern through the combo listener, which writes the same values
	 * back and refreshes the preview once more.
	 */
	private void onParameterChanged() {
		if(!updating) {
			if(ctrl != null) ctrl.refreshPreview();
			
			WellPlatePatternPointFactory currentPointFactory = getCurrentPointFactory();
			boolean found = false;
			for(WellPlatePattern pattern : existingPatterns.getItems()) {
				if(pattern.getPointFactory().equals(currentPointFactory)) {
					existingPatterns.setValue(pattern);
					found = true;
					break;
				}
			}
			if(!found) existingPatterns.setValue(null);
		}
	}	
	/**
	 * Rebuilds the parameter rows for the chosen type. Every grid child except the type combo is
	 * removed, and the combo is added only when it is not already there, so it stays at row 0,
	 * column 1. GRID then fills rows 1 to 5 and RANDOM fills rows 1 and 2. The spinners are
	 * reused, so their values survive a switch between types.
	 */
	private void updateFields() {
		int rowIndex = 0;
		int textColumnIndex = 0;
		int fieldColumnIndex = 1;
		
		parameterGrid.getChildren().removeIf((node) -> node != patternType);
		
		parameterGrid.add(new InscText(I18N.createStringBinding(849)), textColumnIndex, rowIndex);
		if(!parameterGrid.getChildren().contains(patternType))
			parameterGrid.add(patternType, fieldColumnIndex, rowIndex);
		
		if(patternType.getValue() == WellPlatePatternType.GRID) {
			++rowIndex;
			parameterGrid.add(new InscText(I18N.createStringBinding(366)), textColumnIndex, rowIndex);
			parameterGrid.add(horizontalNbField, fieldColumnIndex, rowIndex);
			++rowIndex;
			parameterGrid.add(new InscText(I18N.createStringBinding(872)), textColumnIndex, rowIndex);
			parameterGrid.add(verticalNbField, fieldColumnIndex, rowIndex);
			++rowIndex;
			parameterGrid.add(gapText, textColumnIndex, rowIndex);
			parameterGrid.add(gapField, fieldColumnIndex, rowIndex);
			++rowIndex;
			parameterGrid.add(offsetXText, textColumnIndex, rowIndex);
			parameterGrid.add(xOffsetField, fieldColumnIndex, rowIndex);
			++rowIndex;
			parameterGrid.add(offsetYText, textColumnIndex, rowIndex);
			parameterGrid.add(yOffsetField, fieldColumnIndex, rowIndex);
		}else if(patternType.getValue() == WellPlatePatternType.RANDOM) {
			++rowIndex;
			parameterGrid.add(new InscText(I18N.createStringBinding(581)), textColumnIndex, rowIndex);
			parameterGrid.add(randPosNbField, fieldColumnIndex, rowIndex);
			++rowIndex;
			parameterGrid.add(minDistanceText, textColumnIndex, rowIndex);
			parameterGrid.add(minDistField, fieldColumnIndex, rowIndex);
		}
		
		if(ctrl != null) ctrl.refreshPreview();
	}
	/**
	 * Every coordinate is a fraction of the canvas, so a pixel position is that fraction times the
	 * canvas width or height. The well outline is inset by the 2-pixel line width on each side: on
	 * a 500-pixel canvas, a support of (0,0,1,1) is stroked at (2,2) with size 496x496. Positions
	 * are drawn 1 pixel wide without an inset.
	 */
	public void updatePreview(PatternAreaType wellType, RectangleDouble support, List<RectangleDouble> posCoord) {
		// Clearing first erases the previous drawing, since strokes only add to the canvas.
		clearPreview();
		
		GraphicsContext gc = previewCanvas.getGraphicsContext2D();
		
		gc.setStroke(Color.WHITE);
		int lineWidth = 2;
		gc.setLineWidth(lineWidth);
		
		if(wellType == PatternAreaType.CIRCLE) {
			gc.strokeOval(
					lineWidth + support.getX() * previewCanvas.getWidth(),
					lineWidth + support.getY() * previewCanvas.getHeight(),
					support.getWidth() * previewCanvas.getWidth() - 2 * lineWidth,
					support.getHeight() * previewCanvas.getHeight()- 2 * lineWidth
			);
		}else if(wellType == PatternAreaType.RECTANGLE) {
			gc.strokeRect(
					lineWidth + support.getX() * previewCanvas.getWidth(),
					lineWidth + support.getY() * previewCanvas.getHeight(),
					support.getWidth() * previewCanvas.getWidth() - 2 * lineWidth,
					support.getHeight() * previewCanvas.getHeight()- 2 * lineWidth
				);
		}
		
		gc.setStroke(Color.web("#00AEC7"));
		gc.setLineWidth(1);
		for(RectangleDouble rect : posCoord) {
			double x = rect.getX() * previewCanvas.getWidth(), y = rect.getY() * previewCanvas.getHeight(), w = rect.getWidth() * previewCanvas.getWidth(), h = rect.getHeight() * previewCanvas.getHeight();
			gc.strokeRect(
					x,
					y,
					w,
					h
					);
		}
		
	}
	public void setCtrl(PositionPatternCtrl ctrl) {
		this.ctrl = ctrl;
	}
	/**
	 * Loads a pattern into the fields. Null input and calls made while already updating are
	 * ignored. The type is set first, so its listener lays out the matching rows before the
	 * type-specific spinners are filled. Spinner changes during this return early in
	 * onParameterChanged, and the preview is refreshed once at the end.
	 */
	public void setCurrentPattern(WellPlatePattern pattern) {
		if(!updating) {
			if(pattern != null) {
				updating = true;
				
				// Only a pattern that is in the saved list is selected, so loading an unsaved
				// pattern leaves the combo as it is; the selection listener this fires returns at
				// once because updating is true.
				if(existingPatterns.getItems().contains(pattern)) {
					existingPatterns.setValue(pattern);
				}
				
				WellPlatePatternPointFactory pointFactory = pattern.getPointFactory();
				patternType.setValue(pointFactory.getType());
				if(pointFactory instanceof WellPlateGridPattern) {
					horizontalNbField.setValue(((WellPlateGridPattern) pointFactory).getXSize());
					verticalNbField.setValue(((WellPlateGridPattern) pointFactory).getYSize());
					gapField.setValue(((WellPlateGridPattern) pointFactory).getGap());
					xOffsetField.setValue(((WellPlateGridPattern) pointFactory).getXOffset());
					yOffsetField.setValue(((WellPlateGridPattern) pointFactory).getYOffset());
				}else if(pointFactory instanceof WellPlateRandomPattern) {
					randPosNbField.setValue(((WellPlateRandomPattern) pointFactory).getPointNb());
					minDistField.setValue(((WellPlateRandomPattern) pointFactory).getDistMin());
				}
				
				ctrl.refreshPreview();
				updating = false;
			}
		}
	}
	/**
	 * Creates a new factory from the current spinner values on each call, reading the same fields
	 * that setCurrentPattern writes. It returns null when the selected type is neither GRID nor
	 * RANDOM, for example when nothing is selected.
	 */
	public WellPlatePatternPointFactory getCurrentPointFactory() {
		if(patternType.getValue() == WellPlatePatternType.GRID) {
			double gap = gapField.getValue();
			int xSize = horizontalNbField.getValue();
			int ySize = verticalNbField.getValue();
			double xOffset = xOffsetField.getValue();
			double yOffset = yOffsetField.getValue();
			
			return new WellPlateGridPattern(xSize, ySize, gap, xOffset, yOffset);
		}else if(patternType.getValue() == WellPlatePatternType.RANDOM) {
			return new WellPlateRandomPattern(randPosNbField.getValue(), minDistField.getValue());
		}
		return null;
	}
	
	/**
	 * Clears the whole canvas at its current bound size.
	 */
	public void clearPreview() {
		previewCanvas.getGraphicsContext2D().clearRect(0, 0, previewCanvas.getWidth(), previewCanvas.getHeight());
	}
	/**
	 * The property is unbound first because calling set on a bound property throws; this also
	 * drops any earlier binding before the new one is made.
	 */
	public void setBackBtnName(int backBtnNameId) {
		backBtn.textProperty().unbind();
		backBtn.textProperty().bind(I18N.createStringBinding(backBtnNameId));
	}
	/**
	 * A fixed text does not follow language changes, unlike the id-based overload.
	 */
	public void setBackBtnName(String backBtnName) {
		backBtn.textProperty().unbind();
		backBtn.setText(backBtnName);
	}
}
