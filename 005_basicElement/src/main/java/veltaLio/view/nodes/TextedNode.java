/*
 * Shows a single text label with the given name in a stack pane and serves itself as the node to
 * display.
 */
package veltaLio.view.nodes;

import veltaLio.view.VeltaLioCellParamView;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public abstract class TextedNode extends StackPane implements VeltaLioCellParamView{
    
    public TextedNode(String name) {
        getChildren().addAll(new Text(name));
    }

    @Override
    public Node getNode() {
        return this;
    }

}
