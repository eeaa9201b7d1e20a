/*
 * Draws one cell as a vertical box holding a toggle button with the behaviour icon and an optional
 * name label. It registers itself as a view of the cell and redraws on name, device, position and
 * behaviour callbacks. It positions itself from the cell's fractional coordinates and the graph
 * pane size. In edit mode it offers a context menu that removes the cell from the pane's model.
 */
package fenneVio.cells;

import java.io.File;

import javafx.css.PseudoClass;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import fenneVio.prototype.graph.ICell;
import fenneVio.prototype.graph.FenneVioView;

public class MicroscopeCellView extends VBox implements IMicroscopeCellView {

    private static final PseudoClass NO_DEVICE_PSEUDO_CLASS = PseudoClass.getPseudoClass("noDeviceCell");

    private final FenneVioView graphPane;
    private final ICell cell;
    private ToggleButton btn = new ToggleButton();
    private ImageView iconView = new ImageView();
    private Text displayedName = new Text();

    /**
     * Registers with the cell before the initial updates run, so that later changes reach this
     * view.
     */
    public MicroscopeCellView(FenneVioView graphPane, ICell cell) {
        this.graphPane = graphPane;
        this.cell = cell;
        cell.addView(this);
        setUserData(cell);
        getStyleClass().add("cellContainer");
        btn.getStyleClass().add("fenneVioCell");
        btn.setGraphic(iconView);
        btn.setUserData(cell);
        // Repositions the cell whenever the button's bounds change, because the centering offset
        // depends on the button's size.
        btn.boundsInParentProperty().addListener((obs, ov, nv) -> updateCellPosition());
        setOnContextMenuRequested(event -> {
            if (graphPane.isEditMode()) {
                final ContextMenu contextMenu = new ContextMenu();
                final MenuItem item = new MenuItem("Remove Cell");
                contextMenu.getItems().add(item);
                item.setOnAction(actionEvent -> {
                    graphPane.getModel().removeCell(cell);
                    contextMenu.hide();
                });
                contextMenu.show(getScene().getWindow(), event.getScreenX(), event.getScreenY());
                event.consume();
            }
        });
        getChildren().addAll(displayedName, btn);
        updateIcon();
        updateCellPosition();
        onDeviceChanged();
        onNameChanged();
    }

    /**
     * The label is removed first and then re-added at index 0 for TOP or at the end for BOTTOM.
     * HIDDEN leaves it out. The tooltip always shows the name.
     */
    @Override
    public void onNameChanged() {
        getChildren().remove(displayedName);
        if (cell != null) {
            btn.setTooltip(new Tooltip(cell.getName()));
            switch (cell.getNameDisplayed()) {
                case BOTTOM:
                    getChildren().add(displayedName);
                    break;
                case TOP:
                    getChildren().add(0, displayedName);
                    break;
                default:
                    break;
            }
            displayedName.setText(cell.getName());
        }
    }

    /**
     * Sets the noDeviceCell pseudo-class while the cell reports no devices, so CSS can style that
     * case.
     */
    @Override
    public void onDeviceChanged() {
        pseudoClassStateChanged(NO_DEVICE_PSEUDO_CLASS, cell.getDevices().isEmpty());
    }

    @Override
    public void onPositionChanged() {
        updateCellPosition();
        graphPane.onCellPositionChanged(this);
    }

    // Cell positions are fractions of the graph size; the button is centered on that point
    public void updateCellPosition() {
        // For example, with posX 0.25, a pane width of 800, a button width of 40 and minX 0,
        // translateX becomes 200 - 20 - 0 = 180.
        setTranslateX(cell.getPosX() * graphPane.getWidth() - btn.getBoundsInParent().getWidth() / 2.0 - btn.getBoundsInParent().getMinX());
        setTranslateY(cell.getPosY() * graphPane.getHeight() - btn.getBoundsInParent().getHeight() / 2.0 - btn.getBoundsInParent().getMinY());
    }

    public ICell getCell() {
        return cell;
    }

    @Override
    public void onDeviceStateChanged() {
        updateIcon();
    }

    /**
     * Uses the primary channel's behaviour. A null icon clears the image, and any other value is
     * loaded as a file URL from its absolute path.
     */
    private void updateIcon(){
        ICellBehaviour behaviour = cell.getBehaviour(cell.getChannelPrimary());
        String icon = behaviour.getIcon();
        if (icon == null) {
            iconView.setImage(null);
        } else {
            iconView.setImage(new Image("file:///" + new File(icon).getAbsolutePath()));
        }
        iconView.setRotate(behaviour.getIconRotation());
    }

    @Override
    public void onBehaviourChanged() {
        updateIcon();
    }

    public void setToggleGroup(ToggleGroup group) {
        btn.setToggleGroup(group);
    }
}
