/*
 * Shows a combo box of mode values beside a preview image of the selected mode. Subclasses supply
 * the image for each value. Its value property is the combo box's own, and a listener on it
 * refreshes the side preview on every change. List cells show each item's image and a label made
 * from toString, with underscores replaced by spaces and the result passed through
 * Utilities.capitalize; the button cell is given only that text provider.
 */
package view.configuration.mda;

import basicElement.fxElement.ImgTextListCell;

import java.util.function.Function;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import utils.Utilities;

public abstract class MosaicModeComboxBoxView<T> extends HBox{

    private ComboBox<T> cb = new ComboBox<>();

    public MosaicModeComboxBoxView() {
        getStyleClass().add("mosaicMode");
        ImageView modePreview = new ImageView();
        modePreview.setPreserveRatio(true);
        // Preserving the ratio at a width of 90 lets the height follow the image's shape.
        modePreview.setFitWidth(90);

        // Runs only on changes, so the preview stays empty until a first value is set.
        valueProperty().addListener((obs,ov,nv)-> modePreview.setImage(getImagePreview(nv)));

        Function<T, String> textProvider = item -> { 
            if(item != null)
                return Utilities.capitalize(item.toString().replace('_', ' ')); 
            // A null item, such as an empty selection, gives null text rather than failing on
            // toString.
            return null; };
        cb.setCellFactory(listView -> {
            ImgTextListCell<T> cell = new ImgTextListCell<>();
            cell.setTextProvider(textProvider);
            cell.setImageProvider(item -> getImagePreview(item));
            cell.setImageFitWidth(90);
            cell.setImageFitHeight(90);
            return cell;
        });
        ImgTextListCell<T> buttonCell = new ImgTextListCell<>();
        buttonCell.setTextProvider(textProvider);
        cb.setButtonCell(buttonCell);
        getChildren().addAll(cb, modePreview);
    }

    public ObservableList<T> getItems(){
        return cb.getItems();
    }

    /**
     * Called for every list cell and on each value change, where the new value can be null.
     */
    protected abstract Image getImagePreview(T item);

    public T getValue() {
        return valueProperty().get();
    }

    public void setValue(T value) {
        valueProperty().set(value);
    }

    public ObjectProperty<T> valueProperty(){
        return cb.valueProperty();
    }

}
