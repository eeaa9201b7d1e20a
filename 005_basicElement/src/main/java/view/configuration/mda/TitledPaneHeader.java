/*
 * Builds one horizontal header row for a named dimension: a check icon, a rank-and-title box, a
 * slot for extra nodes, an info text, a spacer, the activate control, an image-number text, an
 * edit button and a move icon, in that left-to-right order. The constructor wires all of it, and
 * callers fill the public texts and the `movable` flag afterwards. The move icon is enabled only
 * while `movable` is true. A right-click opens a one-item menu whose action goes to the controller
 * given through `setCtrl`, so that controller must be set before the item is chosen.
 */
package view.configuration.mda;

import basicElement.fxElement.ActivateDimension;

import com.galrolia.utils.fx.widgets.InscButton;

import controller.configuration.mda.TitledPaneHeaderCtrl;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.text.Text;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

public class TitledPaneHeader extends HBox {
	/**
	 * Style-class names applied below to the row and its parts, so a stylesheet can target each
	 * part separately.
	 */
	public static final String TITLED_PANE_HEADER = "titledPaneHeader";

	public static final String DIMENSION_INFO = "dimensionInfo";
	public static final String RANK = "rank";

	public static final String DIMENSION_TITLE = "dimensionTitle";
	public static final String DIMENSION_TITLE_CONTAINER = "dimensionTitleContainer";
	public static final String IMAGE_NUMBER = "imageNumber";
	public static final String ADDITIONAL_ELEM_BOX = "additionalElemBox";
	public static final String BUTTON_EDIT_ELEM = "button-edit-elem";

	public InscButton edit = new InscButton();
	public Text info = new Text();
	public ActivateDimension activate = new ActivateDimension();
	public Text imageNumber = new Text();
	public Text title = new Text();
	public Text rank = new Text();
	public FontIcon validateIcon = new FontIcon(Ionicons.ION_IOS_CHECKMARK_OUTLINE);
	/**
	 * Created in the constructor rather than here, so its disabled state can be bound to `movable`
	 * right away.
	 */
	public FontIcon moveIcon;
	/**
	 * Holds caller-supplied nodes between the title box and the info text; the add, remove and
	 * clear methods below change only this box.
	 */
	private HBox additionalElements = new HBox();
	private TitledPaneHeaderCtrl ctrl;

	/**
	 * Drives the move icon: false (the default) leaves the icon disabled.
	 */
	public BooleanProperty movable = new SimpleBooleanProperty();

	public TitledPaneHeader(String dimName) {
		edit.setGraphic(new FontIcon(Ionicons.ION_EDIT));
		// The edit button gets a name built from the dimension, for example "editZ" for dimName
		// "Z", while the activate control takes the bare dimension name.
		edit.setName("edit" + dimName);
		activate.setName(dimName);
		edit.getStyleClass().add(BUTTON_EDIT_ELEM);
		additionalElements.getStyleClass().add(ADDITIONAL_ELEM_BOX);
		imageNumber.getStyleClass().add(IMAGE_NUMBER);
		// The rank is placed before the title, and both share the title style class so they render
		// alike.
		HBox dimensionInfo = new HBox(rank, title);
		dimensionInfo.getStyleClass().add(DIMENSION_TITLE_CONTAINER);
		title.getStyleClass().add(DIMENSION_TITLE);
		rank.getStyleClass().add(DIMENSION_TITLE);
		rank.getStyleClass().add(RANK);
		info.getStyleClass().add(DIMENSION_INFO);
		Pane spacer = new Pane();
		// The spacer takes all spare width, which pushes the activate control, image number, edit
		// button and move icon to the right end.
		HBox.setHgrow(spacer, Priority.ALWAYS);
		moveIcon = new FontIcon(Ionicons.ION_ARROW_MOVE);
		// The binding keeps the icon's disabled state the inverse of `movable` without further
		// code.
		moveIcon.disableProperty().bind(movable.not());
		moveIcon.getStyleClass().add("dimension-movable-icon");
		getStyleClass().add(TITLED_PANE_HEADER);
		// Context menu handling
		setOnContextMenuRequested(event -> {
			// A new menu is built on every request, so its label shows the title text as it is at
			// that moment.
			ContextMenu contextMenu = new ContextMenu();

			// Create a MenuItem that disables every dimension except this one
			MenuItem disableAllButThisItem = new MenuItem("Disable all but " + title.getText());
			// `ctrl` is read only when the item is clicked, so `setCtrl` may come after
			// construction but before any click.
			disableAllButThisItem.setOnAction(e -> ctrl.disableAllButThis());

			// Add the MenuItem to the context menu
			contextMenu.getItems().add(disableAllButThisItem);

			// Show the context menu at the event's position
			contextMenu.show(this, event.getScreenX(), event.getScreenY());
		});
		// The order of this list is the on-screen order from left to right.
		getChildren().addAll(validateIcon, dimensionInfo, additionalElements, info, spacer, activate, imageNumber, edit, moveIcon);
	}

	public void addAdditionalElement(Node node) { additionalElements.getChildren().add(node); }

	public void removeAdditionalElement(Node node) { additionalElements.getChildren().remove(node); }

	public void clearAdditionalElement() { additionalElements.getChildren().clear(); }

	public void setCtrl(TitledPaneHeaderCtrl ctrl) { this.ctrl = ctrl; }
}
