/*
 * Draws an MDA loop cell as a two-by-two grid of dimension icons followed by the node's name.
 * Column 0 holds channel over focus, and column 1 holds position over time.
 */
package veltaLio.view.nodes;

import veltaLio.model.node.AcqNode;
import veltaLio.view.VeltaLioCellParamView;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

public class MdaNodeView extends HBox implements VeltaLioCellParamView {

    public static final Material CHANNEL_ICON = Material.WB_SUNNY;
    public static final Material FOCUS_ICON = Material.CLEAR_ALL;
    public static final Material POSITION_ICON = Material.GRID_ON;
    public static final Material TIME_ICON = Material.ACCESS_TIME;
    public static final Material FRAP_ICON = Material.GPS_FIXED;

    public MdaNodeView(AcqNode data) {
        getStyleClass().add("mdaNode");

        GridPane iconGridPane = new GridPane();
        iconGridPane.add(new FontIcon(CHANNEL_ICON), 0, 0);
        iconGridPane.add(new FontIcon(FOCUS_ICON), 0, 1);
        iconGridPane.add(new FontIcon(POSITION_ICON), 1, 0);
        iconGridPane.add(new FontIcon(TIME_ICON), 1, 1);

        // The name is read once from the data when the view is built, so a later rename of the
        // node is not shown by this view.
        getChildren().addAll(iconGridPane, new Text(data.getName()));
    }

    @Override
    public Node getNode() {
        return this;
    }

}
