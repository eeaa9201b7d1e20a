/*
 * Lets the user choose between two mosaic traversal modes with two radio buttons in one toggle
 * group, and shows a preview image for the chosen mode. A listener on the group swaps the preview
 * on every selection change, including changes made through setSnakeMode. Callers read or observe
 * the choice through the snake button's selection.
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

public class MosaicModeView extends HBox{

	private static final Image SNAKE_MODE_PREVIEW = ResourcesImagesIIS.getImage("MosaicSnakeMode.png"); //$NON-NLS-1$
	private static final Image READ_MODE_PREVIEW = ResourcesImagesIIS.getImage("MosaicReadMode.png"); //$NON-NLS-1$

	private RadioButton readMode = new InscRadioButton(I18N.createStringBinding(612));
	private RadioButton snakeMode = new InscRadioButton(I18N.createStringBinding(717));

	public MosaicModeView() {
		
		getStyleClass().add("mosaicMode"); //$NON-NLS-1$

		ImageView modePreview = new ImageView();

		ToggleGroup toggleGroup = new ToggleGroup();
		readMode.setToggleGroup(toggleGroup);
		snakeMode.setToggleGroup(toggleGroup);

		toggleGroup.selectedToggleProperty().addListener((ChangeListener<Toggle>) (obs, ov, nv) -> {
			if(nv == snakeMode) {
				modePreview.setImage(SNAKE_MODE_PREVIEW);
			}
			else if(nv == readMode) {
				modePreview.setImage(READ_MODE_PREVIEW);
			}
			else {
				modePreview.setImage(null);
			}
		});

		// Both calls fire the listener, so the preview briefly shows the snake image. The group
		// keeps only the last selection, so read mode is selected with its preview when the view
		// first appears.
		snakeMode.setSelected(true);

		readMode.setSelected(true);
		modePreview.setPreserveRatio(true);
		modePreview.setFitWidth(90);

		getChildren().addAll(new VBox(readMode, snakeMode), modePreview);
	}

	/**
	 * Return whether the snake mode is selected
	 * @return <code>true</code> if the snake mode is selected, <code>false</code> otherwise
	 */
	public boolean isSnakeMode(){
		return snakeMode.isSelected();
	}

	public BooleanProperty snakeModeProperty(){
		return snakeMode.selectedProperty();
	}

	/**
	 * The order matters to the listener. With false, unselecting snake first empties the group and
	 * clears the preview, then selecting read restores it. With true, selecting snake already
	 * deselects read, so the second call changes nothing.
	 */
	public void setSnakeMode(boolean isSnakeMode){
		snakeMode.setSelected(isSnakeMode);
		readMode.setSelected(!isSnakeMode);
	}


}
