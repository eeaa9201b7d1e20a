/*
 * Toggle selector offering every MosaicDefModeView value as a 60-pixel icon with a tooltip,
 * instead of as text. Each item's graphic comes from getImagePreview, which maps the mode to one
 * of three images loaded once per class. The string converter returns null in both directions.
 */
package view.configuration.mda;

import com.galrolia.utils.fx.widgets.ToggleButtonSelector;

import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.StringConverter;

import main.application.ResourcesImagesIIS;

import utils.Utilities;

/**
 * This class define the toggle button used to set the different preview mode 
 *
 */
public class MosaicDefModeToggleButton extends ToggleButtonSelector<MosaicDefModeView>{
	private static final Image CONTROL_MODE = ResourcesImagesIIS.getImage("MosaicControlMode.png");
	private static final Image CENTER_MODE = ResourcesImagesIIS.getImage("MosaicCenterMode.png");
	private static final Image PREVIEW_MODE = ResourcesImagesIIS.getImage("MosaicPreviewMode.png");
	
	
	
	public MosaicDefModeToggleButton() {
		getStyleClass().add("mosaic-param-mode");
		getItems().addAll(MosaicDefModeView.values());		
		setGraphicProvider(this::getImagePreview);
		
		setStringConverter(new StringConverter<MosaicDefModeView>() {
			@Override
			public String toString(MosaicDefModeView object) {
				return null;
			}
			
			@Override
			public MosaicDefModeView fromString(String string) {
				return null;
			}
		});
	}
		
	/**
	 * @return the image corresponding to each preview mode
	 */
	protected ImageView getImagePreview(MosaicDefModeView value) {
		// A null value yields no graphic at all.
		if(value == null) {
			return null; 
		}
		
		ImageView iv = new ImageView();
		// With preserveRatio set, the image is scaled to fit inside a 60 by 60 box while keeping
		// its aspect ratio.
		iv.setFitWidth(60);
		iv.setFitHeight(60);
		
		iv.setPreserveRatio(true);
		Image img;
		switch (value) {
		case EDGES: img=CONTROL_MODE;break;
		case CENTER: img=CENTER_MODE;break;
		case PREVIEW: img=PREVIEW_MODE;break;
		// A value without its own icon gets an empty image view but still receives a tooltip.
		default: img=null;break;
		}
		// Tooltip text is the enum constant's name passed through Utilities.capitalize.
		Tooltip.install(iv, new Tooltip(Utilities.capitalize(value.name())));
		iv.setImage(img);
		return iv;
	}
}
