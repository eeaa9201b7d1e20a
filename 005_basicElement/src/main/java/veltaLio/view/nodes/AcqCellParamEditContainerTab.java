/*
 * Container variant that shows a header with the node's name and an edit button above a TitledPane
 * holding the editor. The button toggles expansion, and confirming or cancelling collapses the
 * pane. When collapsed, the TitledPane is hidden and leaves layout. Expanding one tab collapses
 * every other tab in the shared allTabs collection, and the root's expanded pseudo-class follows
 * the pane's state for styling.
 */
package veltaLio.view.nodes;

import com.galrolia.graph.Cell;
import com.galrolia.graph.GraphElem;

import veltaLio.model.node.AcqNode;

import java.util.Collection;

import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.Utilities;

public class AcqCellParamEditContainerTab extends AcqCellParamEditContainer {

	private static final PseudoClass EXPANDED_PSEUDO_CLASS = PseudoClass.getPseudoClass("expanded");

	private TitledPane titledPane;
	private Text title;
	private VBox root;

	public AcqCellParamEditContainerTab(Cell<AcqNode, Void> cell, boolean simplified, Collection<AcqCellParamEditContainerTab> allTabs) {
		super(cell, simplified);

		titledPane = new TitledPane();
		title = new Text();

		Button editBtn = new Button(null, new FontIcon(Ionicons.ION_EDIT));
		editBtn.setOnAction(event -> titledPane.setExpanded(!titledPane.isExpanded()));

		// Stored before onDataChanged runs at the end of the constructor, so the first editor
		// built already collapses the pane on confirm or cancel.
		setOnConfirmation(() -> titledPane.setExpanded(false));
		setOnCancellation(() -> titledPane.setExpanded(false));
		titledPane.setExpanded(false);

		// These listeners are added after the collapse above because root is only assigned further
		// down, and this listener uses it.
		titledPane.expandedProperty().addListener(e -> root.pseudoClassStateChanged(EXPANDED_PSEUDO_CLASS, titledPane.isExpanded()));
		// Binding visibility and layout to expansion means only the header row shows while the
		// pane is collapsed.
		titledPane.visibleProperty().bind(titledPane.expandedProperty());
		titledPane.managedProperty().bind(titledPane.expandedProperty());
		// Only one tab may be expanded at a time
		titledPane.expandedProperty().addListener((obs, oldValue, newValue) -> {
			if (newValue) {
				for (AcqCellParamEditContainerTab tab : allTabs) {
					if (tab != this) {
						tab.closePane();
					}
				}
			}
		});

		title.getStyleClass().add("dimensionTitle");
		editBtn.getStyleClass().add("button-edit-elem");

		HBox titledPaneHeader = new HBox(title, Utilities.generateHSpacer(), editBtn);
		titledPaneHeader.getStyleClass().add("titledPaneHeader");

		root = new VBox(titledPaneHeader, titledPane);
		root.getStyleClass().addAll("veltaLioParamEditContainer");

		// Runs last, since setRoot writes to both titledPane and root.
		onDataChanged(cell);
	}

	@Override
	protected void setRoot(Node content) {
		titledPane.setContent(content);
		// With no editor, the whole root, header included, is hidden.
		this.root.setVisible(content != null);
		this.root.setManaged(content != null);
	}

	@Override
	public void onDataChanged(GraphElem<AcqNode> elem) {
		super.onDataChanged(elem);
		AcqNode data = getCell().getData();
		// The title is refreshed on every data change, even when the type is unchanged and the
		// editor is kept.
		this.title.setText(data.getName());
	}

	@Override
	public Node getNode() {
		return root;
	}

	public void openPane() {
		this.titledPane.setExpanded(true);
	}

	public void closePane() {
		this.titledPane.setExpanded(false);
	}

}
