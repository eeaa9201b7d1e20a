/*
 * Builds the box for a dimension-style node from a DimensionNodeViewParam: a header row of icons
 * and name, then an optional info line, each tagged with CSS style classes.
 */
package veltaLio.view.nodes;

import veltaLio.view.VeltaLioCellParamView;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;

public class DimensionNodeView extends VBox implements VeltaLioCellParamView{

	public DimensionNodeView(DimensionNodeViewParam<?> param) {
		Text title = new Text(param.getName());
		title.getStyleClass().add("title");

		// A StackPane layers all the icons on top of one another in one spot instead of lining
		// them up.
		StackPane iconPane = new StackPane();
		for(Ikon icon : param.getIcons()) {
			iconPane.getChildren().add(new FontIcon(icon));
		}

		HBox dimensionTitlePane = new HBox(iconPane, title);
		dimensionTitlePane.getStyleClass().add("dimensionTitlePane");

		getChildren().addAll(dimensionTitlePane);

		String info = param.getInfo();
		if(info != null) {
			Text nodeInfo = new Text(info);
			nodeInfo.getStyleClass().add("nodeInfo");
			getChildren().add(nodeInfo);
		}
		getStyleClass().add("dimensionNode");
	}


	@Override
	public Node getNode() {
		return this;
	}

}
