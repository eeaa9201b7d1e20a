/*
 * Shows a camera icon followed by the given title in a box styled as an image node, and returns
 * itself as the node to display.
 */
package veltaLio.view.nodes;

import veltaLio.view.VeltaLioCellParamView;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

public class ImageNodeView extends HBox implements VeltaLioCellParamView {
    
    public ImageNodeView(String title) {
        getStyleClass().add("imageNode");
        getChildren().addAll(new FontIcon(Material.PHOTO_CAMERA), new Text(title));
    }

    @Override
    public Node getNode() {
        return this;
    }

}
