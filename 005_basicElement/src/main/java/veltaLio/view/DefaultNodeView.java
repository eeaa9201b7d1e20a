/*
 * Fallback cell view: a StackPane that shows the node type's text, carries the defaultNode style
 * class, and serves as its own graph node.
 */
package veltaLio.view;

import veltaLio.model.node.VeltaLioNodeType;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public class DefaultNodeView extends StackPane implements VeltaLioCellParamView {

    public DefaultNodeView(VeltaLioNodeType type) {
        getChildren().add(new Text(type.toString()));
        getStyleClass().add("defaultNode");
    }

    @Override
    public Node getNode() {
        return this;
    }
}
