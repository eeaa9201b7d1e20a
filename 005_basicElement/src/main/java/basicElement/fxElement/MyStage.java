/*
 * A transparent, undecorated stage owned by the main window, wrapping the given root in an
 * UndecoratorRoot and sized to its minimum size. Its scene takes the current theme stylesheet plus
 * all shared CSS files, and a listener swaps the theme sheet when the theme changes. It either
 * hides when the main window regains focus, or is application-modal. clear() closes it and removes
 * both listeners from the shared theme property and the main stage.
 */
package basicElement.fxElement;

import com.galrolia.utils.fx.images.ResourcesImages;
import com.galrolia.utils.fx.undecorator2.UndecoratorRoot;

import javafx.beans.value.ChangeListener;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import main.application.CssFiles;
import main.application.MainWindow;

public class MyStage extends Stage {

    ChangeListener<? super String> cssListener;
    /**
     * Registered only when closeIfClickedOut is true.
     */
    ChangeListener<? super Boolean> focusListener = (obs, ov, nv) -> {
        if (nv) {
            hide();
        }
    };
    
    public MyStage(Region root, boolean closeIfClickedOut) {
        // define stage icon
        getIcons().add(ResourcesImages.LOGO);
        // define decoration of stage
        initStyle(StageStyle.TRANSPARENT);
        final UndecoratorRoot undecorator = new UndecoratorRoot(root);

        // Scene using root
        final Scene scene = new Scene(undecorator);
        scene.setFill(Color.TRANSPARENT);
        setScene(scene);
        
        // Starts at the undecorator's minimum size.
        setWidth(undecorator.getMinWidth());
        setHeight(undecorator.getMinHeight());
        
        scene.getStylesheets().add(CssFiles.getThemeProperty().get());
        scene.getStylesheets().addAll(CssFiles.ALL_FILES);
        // Swaps the old theme sheet for the new one and leaves the other files in place.
        cssListener = (obs, ov, nv) -> {
            scene.getStylesheets().remove(ov);
            scene.getStylesheets().add(nv);
        };
        CssFiles.getThemeProperty().addListener(cssListener);
        
        // Owner, style and modality must be set before the stage is first shown.
        initOwner(MainWindow.getStage());
        if (closeIfClickedOut) {
            MainWindow.getStage().focusedProperty().addListener(focusListener);
            undecorator.showWindowBtn(false);
        } else
            initModality(Modality.APPLICATION_MODAL);
    }
    
    public void clear() {
        close();
        if (cssListener != null) {
            CssFiles.getThemeProperty().removeListener(cssListener);
        }
        // Removing a listener that was never added does nothing, so this holds for both modes.
        if (focusListener != null) {
            MainWindow.getStage().focusedProperty().removeListener(focusListener);
        }
    }
}
