/*
 * Shows an image node and a raw-processing box side by side and exposes both as output connection
 * points of one cell. The true-condition output is anchored on the camera-and-title box, and the
 * false-condition output on the empty styled stack pane.
 */
package veltaLio.view.nodes;

import com.galrolia.graph.CellInOutId;
import com.galrolia.utils.lang.Pair;

import veltaLio.view.VeltaLioCellManager;
import veltaLio.view.VeltaLioCellParamView;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

public class ImageNodeAndRawProcView extends HBox implements VeltaLioCellParamView {

    private HBox imageNode = new HBox();
    private StackPane rawProcNode;

    public ImageNodeAndRawProcView(String title) {
        imageNode.getStyleClass().add("imageNode");
        imageNode.getChildren().addAll(new FontIcon(Material.PHOTO_CAMERA), new Text(title));

        rawProcNode = new StackPane();
        rawProcNode.getStyleClass().add("dataProc");

        getChildren().addAll(imageNode, rawProcNode);
    }

    @Override
    public ObservableList<Pair<CellInOutId, Node>> getOutputNodes() {
        // A new list is built on each call; the pair ids decide which child each outgoing link
        // attaches to.
        ObservableList<Pair<CellInOutId, Node>> list = FXCollections.observableArrayList();
        list.add(new Pair(VeltaLioCellManager.CONDITION_OUT_TRUE_CONNECTION.getId(), imageNode));
        list.add(new Pair(VeltaLioCellManager.CONDITION_OUT_FALSE_CONNECTION.getId(), rawProcNode));
        return list;
    }

    @Override
    public Node getNode() {
        return this;
    }

}
