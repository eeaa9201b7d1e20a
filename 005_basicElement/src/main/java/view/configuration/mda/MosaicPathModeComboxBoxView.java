/*
 * Offers every MosaicPathMode in a combo box and keeps a scaled preview image beside it in step
 * with the selected value. One text provider labels both the drop-down cells and the button cell.
 * One static mode-to-image mapping feeds both the drop-down cells and the side preview. The combo
 * box's value property is the only state, and the getter, setter and property accessor all go
 * through it.
 */
package view.configuration.mda;

import basicElement.fxElement.ImgTextListCell;
import basicElement.mda.summary.xyDimension.MosaicPathMode;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.function.Function;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.ComboBox;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import main.application.ResourcesImagesIIS;

public class MosaicPathModeComboxBoxView extends HBox {

	private static final Image SNAKE_MODE_PREVIEW = ResourcesImagesIIS.getImage("MosaicSnakeMode.png");
	private static final Image READ_MODE_PREVIEW = ResourcesImagesIIS.getImage("MosaicReadMode.png");
	private static final Image SPIRAL_IN_PREVIEW = ResourcesImagesIIS.getImage("MosaicSpiralInMode.png");
	private static final Image SPIRAL_OUT_PREVIEW = ResourcesImagesIIS.getImage("MosaicSpiralOutMode.png");

	private ComboBox<MosaicPathMode> cb = new ComboBox<>();

	public MosaicPathModeComboxBoxView() {
		getStyleClass().add("mosaicMode");

		ImageView modePreview = new ImageView();
		modePreview.setPreserveRatio(true);
		modePreview.setFitWidth(90);

		// Registered before selectFirst below, so the initial selection also fires it and the
		// preview starts filled.
		mosaicModeProperty().addListener((ChangeListener<MosaicPathMode>) (obs, ov, nv) -> {
			modePreview.setImage(getImagePreview(nv));
		});

		cb.getItems().addAll(MosaicPathMode.values());
		cb.getSelectionModel().selectFirst();

		// Shared by the drop-down cells and the button cell so both show the same label. A null
		// item gets null text.
		Function<MosaicPathMode, String> textProvider = item -> {
			if (item == null) {
				return null;
			}
			return switch(item) {
			case READ -> I18N.get(611);
			case SNAKE -> I18N.get(715);
			case SPIRAL_IN -> I18N.get(737);
			case SPIRAL_OUT -> I18N.get(738);
			};
		};

		cb.setCellFactory(listView -> {
			ImgTextListCell<MosaicPathMode> cell = new ImgTextListCell<>();
			cell.setTextProvider(textProvider);
			cell.setImageProvider(item -> getImagePreview(item));
			cell.setImageFitWidth(90);
			cell.setImageFitHeight(90);
			return cell;
		});

		// The button cell gets no image provider, unlike the drop-down cells, because the image is
		// already shown beside the combo box.
		ImgTextListCell<MosaicPathMode> buttonCell = new ImgTextListCell<>();
		buttonCell.setTextProvider(textProvider);
		cb.setButtonCell(buttonCell);
		
		getChildren().addAll(cb, modePreview);
	}

	/**
	 * Maps each mode to its preloaded image. Null yields null, which clears the side preview.
	 */
	private static Image getImagePreview(final MosaicPathMode mode) {
		if(mode == null) 
			return null;
		return switch(mode) {
		case READ -> READ_MODE_PREVIEW;
		case SNAKE -> SNAKE_MODE_PREVIEW;
		case SPIRAL_IN -> SPIRAL_IN_PREVIEW;
		case SPIRAL_OUT -> SPIRAL_OUT_PREVIEW;
		default -> null;
		};
	}

	public MosaicPathMode getMosaicMode() {
		return mosaicModeProperty().get();
	}

	public void setMosaicMode(final MosaicPathMode mode) {
		mosaicModeProperty().set(mode);
	}

	/**
	 * Returns the combo box's own value property, so setting or binding it changes the combo's
	 * selection and fires the preview listener.
	 */
	public ObjectProperty<MosaicPathMode> mosaicModeProperty() {
		return cb.valueProperty();
	}
}
