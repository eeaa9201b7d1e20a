/*
 * Shows two radio groups, one choosing read or snake traversal and one choosing horizontal or
 * vertical direction, plus a preview image that is refreshed whenever either group changes.
 * Callers read the combined choice back as a GridIteration, or observe and set the snake choice
 * directly.
 */
package view.configuration.mda;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscRadioButton;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import main.application.ResourcesImagesIIS;

import utils.GridIteration;
import utils.GridIteration.Direction;
import utils.GridIteration.IterationKind;
import utils.GridIteration.StartingPoint;

public class GridIterationModeView extends HBox {

	private static final Image SNAKE_MODE_PREVIEW = ResourcesImagesIIS.getImage("MosaicSnakeMode.png");
	private static final Image READ_MODE_PREVIEW = ResourcesImagesIIS.getImage("MosaicReadMode.png");
	
	private RadioButton horizontalMode = new InscRadioButton(I18N.createStringBinding(365));
	private RadioButton verticalMode = new InscRadioButton(I18N.createStringBinding(871));
	private RadioButton readMode = new InscRadioButton(I18N.createStringBinding(612));
	private RadioButton snakeMode = new InscRadioButton(I18N.createStringBinding(717));
	private ImageView modePreview = new ImageView();
	
	public GridIterationModeView() {
		this.getStyleClass().add("mosaicMode");
	
		ToggleGroup iterationGroup = new ToggleGroup();
		this.readMode.setToggleGroup(iterationGroup);
		this.snakeMode.setToggleGroup(iterationGroup);
		// The listeners are attached before the default selections below, so selecting those
		// defaults already runs updateView and the preview is filled at construction.
		iterationGroup.selectedToggleProperty().addListener((ChangeListener<Toggle>) (observable, oldValue, newValue) -> this.updateView());
		
		
		ToggleGroup directionGroup = new ToggleGroup();
		this.horizontalMode.setToggleGroup(directionGroup);
		this.verticalMode.setToggleGroup(directionGroup);
		directionGroup.selectedToggleProperty().addListener((ChangeListener<Toggle>) (observable, oldValue, newValue) -> this.updateView());
		
		
		// Defaults are snake traversal and horizontal direction.
		this.snakeMode.setSelected(true);
		this.horizontalMode.setSelected(true);
		
		this.modePreview.setPreserveRatio(true);
		this.modePreview.setFitWidth(90.0);
		
		this.getChildren().addAll(new VBox(this.readMode, this.snakeMode), new VBox(this.horizontalMode, this.verticalMode), this.modePreview);
	}
	
	/**
	 * Takes the picture from the traversal group and the orientation from the direction group.
	 * Vertical reuses the same picture, turned a quarter turn and mirrored on Y. If no direction
	 * button is selected, the previous transform stays in place.
	 */
	private void updateView() {
		if (this.snakeMode.isSelected()) {
			this.modePreview.setImage(SNAKE_MODE_PREVIEW);
		} else if (this.readMode.isSelected()) {
			this.modePreview.setImage(READ_MODE_PREVIEW);
		} else {
			// Reached only when neither traversal button is selected, which leaves the preview
			// empty.
			this.modePreview.setImage(null);
		}
		
		
		if (this.verticalMode.isSelected()) {
			this.modePreview.setRotate(90.0);
			this.modePreview.setScaleX(1.0);
			this.modePreview.setScaleY(-1.0);
		} else if (this.horizontalMode.isSelected()) {
			this.modePreview.setRotate(0.0);
			this.modePreview.setScaleX(1.0);
			this.modePreview.setScaleY(1.0);
		}
	}
	
	public boolean isSnakeMode() {
		return this.snakeMode.isSelected();
	}
	
	public BooleanProperty snakeModeProperty() {
		return snakeMode.selectedProperty();
	}
	
	/**
	 * Both buttons are set because deselecting the snake button alone would leave its group with
	 * no selection, so passing false selects read mode.
	 */
	public void setSnakeMode(boolean isSnakeMode) {
		this.snakeMode.setSelected(isSnakeMode);
		this.readMode.setSelected(!isSnakeMode);
	}
	
	/**
	 * The starting point is fixed to top-left. Any state other than horizontal maps to vertical,
	 * and any state other than snake maps to read.
	 */
	public GridIteration getGridIterationMode() {
		return new GridIteration(this.horizontalMode.isSelected() ? Direction.HORIZONTAL : Direction.VERTICAL, 
				StartingPoint.TOP_LEFT,
				this.snakeMode.isSelected() ? IterationKind.SNAKE_MODE : IterationKind.READ_MODE);
	}
	
}
