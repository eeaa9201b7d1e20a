/*
 * A list cell that shows each non-empty item as text from a replaceable text function and,
 * optionally, an image from an image function, scaled to bindable fit width and height with its
 * aspect ratio kept. A listener on each function property calls updateItem again with the current
 * item, so replacing a function redraws the cell at once. The default text function turns null
 * into "" and anything else into its toString().
 */
package basicElement.fxElement;

import java.util.function.Function;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ImgTextListCell<T> extends ListCell<T> {
    private ObjectProperty<Function<T, String>> textProvider
            = new SimpleObjectProperty<>(getDefaultTextProvider());
    /**
     * Starts empty, so cells show no graphic until an image function is set.
     */
    private ObjectProperty<Function<T, Image>> imageProvider
            = new SimpleObjectProperty<>();
    /**
     * Both start at 0, and ImageView treats a fit size of 0 or less as "use the image's own size"
     * on that axis.
     */
    private DoubleProperty fitHeight = new SimpleDoubleProperty();
    private DoubleProperty fitWidth = new SimpleDoubleProperty();
    
    /**
     * Generic static helper so the field initializer gets a function typed for this cell's T.
     */
    private static final <U> Function<U, String> getDefaultTextProvider() {
        return u -> u == null ? "" : u.toString();
    }
    
    public ImgTextListCell() {
        // ObjectProperty fires only when the function actually changes, so setting the same
        // function again does not redraw.
        imageProvider.addListener((obs, ov, nv) -> updateItem(getItem(), isEmpty()));
        textProvider.addListener((obs, ov, nv) -> updateItem(getItem(), isEmpty()));

    }
    
    @Override
    protected void updateItem(T item, boolean empty) {
        // Must run first so getItem() and isEmpty() below reflect the new item and state.
        super.updateItem(item, empty);

        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            final Function<T, String> textProviderFct = getTextProvider();
            if (textProviderFct != null && !empty) {
                setText(textProviderFct.apply(item));
            } else {
                setText(null);
            }
            final Function<T, Image> imgProviderFct = getImageProvider();
            if (imgProviderFct != null && !isEmpty()) {

                // A new ImageView is built on every update; the next line keeps the image's
                // proportions within the fit box.
                final Image img = imgProviderFct.apply(getItem());
                final ImageView iv = new ImageView(img);
                iv.setPreserveRatio(true);
                // Bound rather than copied, so later changes to the cell's fit sizes resize the
                // image already shown.
                iv.fitWidthProperty().bind(imageFitWidthProperty());
                iv.fitHeightProperty().bind(imageFitHeightProperty());

                setGraphic(iv);
            } else {
                setGraphic(null);
            }
        }
    }

    public void setImageFitWidth(double fitWidth) {
        imageFitWidthProperty().set(fitWidth);
    }

    public double getImageFitWidth() {
        return imageFitWidthProperty().get();
    }

    /**
     * Shared by every ImageView this cell creates through the bindings in updateItem.
     */
    public DoubleProperty imageFitWidthProperty() {
        return fitWidth;
    }

    public void setImageFitHeight(double fitHeight) {
        imageFitHeightProperty().set(fitHeight);
    }

    public double getImageFitHeight() {
        return imageFitHeightProperty().get();
    }

    public DoubleProperty imageFitHeightProperty() {
        return fitHeight;
    }

    /**************************************************************************
     * 
     * Properties
     * 
     **************************************************************************/
    
    
    public void setImageProvider(Function<T, Image> imageProvider) {
        // Goes through the property, so the listener from the constructor redraws the current
        // item.
        imageProviderProperty().set(imageProvider);
    }
    
    public Function<T, Image> getImageProvider() {
        return imageProviderProperty().get();
    }

    public ObjectProperty<Function<T, Image>> imageProviderProperty() {
        return imageProvider;
    }
    
    
    public void setTextProvider(Function<T, String> textProvider) {
        textProviderProperty().set(textProvider);
    }

    public Function<T, String> getTextProvider() {
        return textProviderProperty().get();
    }

    public ObjectProperty<Function<T, String>> textProviderProperty() {
        return textProvider;
    }
}
