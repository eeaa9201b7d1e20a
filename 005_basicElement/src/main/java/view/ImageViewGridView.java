/*
 * Lays out camera image views in a grid of at most three columns, each view in its own cell with
 * an optional name label above it. addImageView builds the cell, forwards clicks on ROIs to the
 * loading acquisition controller, ties the view's mouse mode to the shared chooser and records the
 * cell with its visibility flag in nameIvVisibleList. updateGrid rebuilds cell positions and
 * percentage sizes from that list after each addition and whenever a visibility flag changes. The
 * miniVisible binding, shared by every view, is true while the grid holds three children or fewer.
 */
package view;

import basicElement.fxElement.flim.StackImageView;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

import com.galrolia.utils.lang.Triple;

import view.configuration.camera.IvMouseModeChooser;
import view.configuration.camera.RoiTypeChooser;
import view.roiPane.RoiPane;

public class ImageViewGridView extends GridPane {

    private LoadingAcquisition loadAcqView;
    private RoiTypeChooser roiChooser;
    private IvMouseModeChooser ivMouseModePane;

    // Condition pour savoir quel affichage mettre
    private final BooleanBinding miniVisible;
    /**
     * One entry per added view, in the order added: name (may be null or empty), its container and
     * its visibility flag; the order sets each cell's grid position.
     */
    private ObservableList<Triple<String, Pane, BooleanProperty>> nameIvVisibleList = FXCollections.observableArrayList();

    /**
     * miniVisible counts every child of the grid, hidden containers included, because hiding a
     * cell does not remove it from the children.
     */
    public ImageViewGridView(RoiTypeChooser roiChooser, IvMouseModeChooser ivMouseModePane, LoadingAcquisition loadAcqView) {
        // args init
        this.miniVisible = Bindings.size(getChildren()).lessThanOrEqualTo(3);
        this.loadAcqView = loadAcqView;
        this.roiChooser = roiChooser;
        this.ivMouseModePane = ivMouseModePane;

        getStyleClass().add("loadingAcqImageContainer");
    }

    public StackImageView addImageView(final String camera, String name) {
        StackImageView iv = new StackImageView();
        // Every view is bound to the same binding, so adding a fourth view turns the mini display
        // off on all of them at once.
        iv.minisVisibleProperty().bind(miniVisible);
        VBox.setVgrow(iv, Priority.ALWAYS);

        // Mettre un nom de camera sur l'image
        VBox container = new VBox();
        HBox.setHgrow(container, Priority.ALWAYS);
        GridPane.setFillHeight(container, true);
        GridPane.setFillWidth(container, true);
        GridPane.setHgrow(container , Priority.ALWAYS);
        GridPane.setVgrow(container, Priority.ALWAYS);


        // The label's preferred width follows the image's fit width so the name spans exactly the
        // image.
        if (name != null && !name.isEmpty()) {
            Label text = new Label(name);
            text.prefWidthProperty().bind(iv.fitWidthProperty());
            text.getStyleClass().add("cameraName");
            container.getChildren().add(text);
        }

        container.getChildren().add(iv);
        container.getStyleClass().add("loadingAcqImagePane");



        RoiPane roiPane = iv.getRoiPane();
        // Only a primary-button release with the fire-on-click box selected reaches the
        // controller, which gets this view's camera and the clicked ROI; the event is then marked
        // consumed.
        roiPane.addRoiClickedEvents(MouseEvent.MOUSE_RELEASED, (event, roi) -> {
            if (loadAcqView.getFireOnClickCb().isSelected() &&
                event.getButton() == MouseButton.PRIMARY) {
                loadAcqView.getCtrl().mouseClickedOnImage(camera, roi);

				Logger.log(ELogLevel.LOG_INFO, "Fire : " + roi);

                event.consume();
            }
        });
        roiPane.addRoiClickedEvents(MouseEvent.MOUSE_DRAGGED, (event, roi) -> {
            if (loadAcqView.getFireOnClickCb().isSelected() &&
                event.getButton() == MouseButton.PRIMARY) {
            }
        });
        roiPane.addRoiClickedEvents(MouseEvent.MOUSE_RELEASED, (event, roi) -> {
            if (loadAcqView.getFireOnClickCb().isSelected() &&
                event.getButton() == MouseButton.PRIMARY) {
            }
        });
        roiPane.addRoiClickedEvents(MouseEvent.MOUSE_PRESSED, (event, roi) -> {
            if (loadAcqView.getFireOnClickCb().isSelected() &&
                event.getButton() == MouseButton.PRIMARY) {
            }
        });

        // The flag drives both visible and managed, so a hidden cell takes no layout space, and
        // the listener re-runs updateGrid so the visible cells close the gap.
        SimpleBooleanProperty visibility = new SimpleBooleanProperty(true);
        container.visibleProperty().bind(visibility);
        container.managedProperty().bind(visibility);
        visibility.addListener((obs, oldValue, newValue) -> {
            updateGrid();
        });

        nameIvVisibleList.add(new Triple<>(name, container, visibility));
        this.roiChooser.addIv(iv);
        // Bidirectional binding to one shared property: changing the mode on any view changes the
        // chooser and so every other view.
        iv.mouseModeProperty().bindBidirectional(ivMouseModePane.mouseModeProperty());
        getChildren().add(container);
        updateGrid();
        return iv;
    }

    /**
     * Visible entries get row-major positions; with 5 visible, the cells go to (0,0), (1,0),
     * (2,0), (0,1), (1,1), giving 3 columns and (5-1)/3+1 = 2 rows. Hidden entries keep their old
     * constraints but, being unmanaged, take no space.
     */
    private void updateGrid() {
        int colNbMax = 3;
        int index = 0;
        // On réassigne les positions au gridPane
        for (Triple<String, Pane, BooleanProperty> triple : nameIvVisibleList) {
            if (triple.getThird().get()) {
                GridPane.setConstraints(triple.getSecond(), index % colNbMax, index / colNbMax);
                ++index;
            }
        }
        int colNbEff = Math.min(colNbMax, index);
        // With no visible entry, (0-1)/3 truncates to 0 in Java, so one row of 100% is made and no
        // column constraints.
        int lineNbEff = (index - 1) / colNbMax + 1;

        getRowConstraints().clear();
        getColumnConstraints().clear();

        // On redonne une taille de colonne en %
        for (int i = 0; i < colNbEff; i++) {
            ColumnConstraints constraint = new ColumnConstraints();
            // Integer division: three columns each get 33%, summing to 99%.
            constraint.setPercentWidth(100/colNbEff);
            getColumnConstraints().add(constraint);
        }

        // On redonne une taille de ligne en %
        for (int i = 0; i < lineNbEff; i++) {
            RowConstraints constraint = new RowConstraints();
            constraint.setPercentHeight(100/lineNbEff);
            getRowConstraints().add(constraint);
        }
    }

    /**
     * Returns the live list; setting a triple's flag re-lays the grid, but adding a triple here
     * does not add a child to the grid.
     */
    public ObservableList<Triple<String, Pane, BooleanProperty>> getNameIvVisibleList() {
        return nameIvVisibleList;
    }
}
