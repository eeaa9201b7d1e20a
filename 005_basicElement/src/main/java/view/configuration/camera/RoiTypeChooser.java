/*
 * Builds a toolbar of buttons for picking a region-of-interest shape and for switching between
 * editing and removing regions, and keeps it in step with any number of attached zoomable image
 * views. The shared state is three properties: mouse mode, ROI type and delete mode. Each attached
 * view's matching properties are bound both ways to them, so a click here reaches every view, and
 * a change in any view reaches this bar and the other views. Listeners on the three properties
 * recompute the "selected" pseudo-class, so the active button is highlighted only while the mouse
 * mode is ROI.
 */
package view.configuration.camera;

import basicElement.fxElement.ImageViewMouseMode;
import basicElement.fxElement.ZoomableImageView;
import basicElement.roi.RoiType;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import controller.HeaderCtrl;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import main.application.ResourcesImagesIIS;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

public class RoiTypeChooser extends StackPane {

    /**
     * Views added through addIv; the button handlers loop over this list, so a view removed with
     * removeIv is no longer switched to ROI mode.
     */
    private List<ZoomableImageView> ivs = new ArrayList<>();
    private FlowPane roiBtnsPane = new FlowPane();
    /**
     * Every shape button, each carrying its RoiType as user data so updateRoiType can match it
     * against the current type.
     */
    private List<Button> roiBtns = new ArrayList<>();
    private Button btnEditRoi;
    private Button btnRemoveRoi;
    private HBox editRemovePane;
    private Orientation orientation;

    private ObjectProperty<ImageViewMouseMode> mouseMode = new SimpleObjectProperty<>();
    /**
     * Starts at RECTANGLE_FULL, and each view bound in addIv takes this value on binding.
     */
    private ObjectProperty<RoiType> roiType = new SimpleObjectProperty<>(RoiType.RECTANGLE_FULL);
    private BooleanProperty deleteMode = new SimpleBooleanProperty(false);

    private static final PseudoClass HORIZONTAL = PseudoClass.getPseudoClass("horizontal");
    private static final PseudoClass VERTICAL = PseudoClass.getPseudoClass("vertical");
    private static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");

    /**
     * Creates a bar with no views; views are attached later through addIv.
     */
    public RoiTypeChooser(Orientation orientation) {
        this(null, orientation);
    }

    public RoiTypeChooser(List<ZoomableImageView> ivs, Orientation orientation) {
        getStyleClass().add("roiBtnContainer");
        //Roi edit btn
        btnEditRoi = new Button("", new FontIcon(Ionicons.ION_EDIT));
        btnRemoveRoi = new Button("", new FontIcon(Material.CONTENT_CUT));
        // The flag passed here is the delete-mode value the button sets on click: false for edit,
        // true for remove.
        createEditRemoveRoiBtn(btnEditRoi, false);
        createEditRemoveRoiBtn(btnRemoveRoi, true);

        //Roi buttons
        createRoiBtn(null, "Line.png", RoiType.LINE);
        // Buttons are appended to the flow pane in call order, so this sequence is their on-screen
        // order.
        createRoiBtn(null,"FreeHand.png", RoiType.FREE_HAND);

        createRoiBtn(null,"RectangleEmpty.png", RoiType.RECTANGLE_EMPTY);

        createRoiBtn(null,"RectangleFull.png", RoiType.RECTANGLE_FULL);
        createRoiBtn(null,"CircleEmpty.png", RoiType.CIRCLE_EMPTY);
        createRoiBtn(null,"CircleFull.png", RoiType.CIRCLE_FULL);

        createRoiBtn(null,"FreeHandClosed.png", RoiType.FREE_HAND_CLOSED);
        createRoiBtn(null,"FreeHandFull.png", RoiType.FREE_HAND_FULL);

        // The text argument is shown only when the image cannot be loaded; both of these buttons
        // are also passed to HeaderCtrl.bindExpertMode.
        Button mireBtn = createRoiBtn("Mire", "Mire.png", RoiType.MIRE);
        HeaderCtrl.bindExpertMode(mireBtn);
        Button galroliaLogoBtn = createRoiBtn("GalroliaLogo", "logo_icon_white.png", RoiType.GALROLIA_LOGO);
        HeaderCtrl.bindExpertMode(galroliaLogoBtn);

        // Views given at construction are bound the same way as later ones; null means starting
        // with none.
        if (ivs != null) {
            for (ZoomableImageView iv : ivs) {
                addIv(iv);
            }
        }

        editRemovePane = new HBox( );
        editRemovePane.getChildren().addAll(
                btnEditRoi,
                btnRemoveRoi
        );
        editRemovePane.getStyleClass().add("roiEditRemoveBtns");

        VBox.setVgrow(roiBtnsPane, Priority.ALWAYS);
        HBox.setHgrow(roiBtnsPane, Priority.ALWAYS);
        roiBtnsPane.getStyleClass().add("roiBtnPane");

        // Must run after editRemovePane and roiBtnsPane exist, since setOrientation places both
        // into a new root pane.
        setOrientation(orientation);

        // A mouse-mode change refreshes both button groups, because both highlights depend on
        // whether the mode is ROI.
        roiType.addListener((obs, ov, nv) -> updateRoiType());
        deleteMode.addListener((obs, ov, nv) -> updateDeleteMode());
        mouseMode.addListener((obs, ov, nv) -> {
            updateRoiType();
            updateDeleteMode();
        });

        // The whole bar is disabled while the shared mouse mode is FRAP, including when a bound
        // view switches to FRAP.
        disableProperty().bind(mouseMode.isEqualTo(ImageViewMouseMode.FRAP));

        // Initial highlight pass, so the buttons match the starting values before any listener has
        // fired.
        updateDeleteMode();
        updateRoiType();
    }

    private void updateDeleteMode() {
        // Edit is marked when not deleting and remove when deleting, but neither is marked outside
        // ROI mode; e.g. deleteMode true with mode ROI highlights only remove.
        btnEditRoi.pseudoClassStateChanged(SELECTED, !deleteMode.get() && mouseMode.get() == ImageViewMouseMode.ROI);
        btnRemoveRoi.pseudoClassStateChanged(SELECTED, deleteMode.get() && mouseMode.get() == ImageViewMouseMode.ROI);
    }

    private void updateRoiType() {
        for (Button btn : roiBtns) {
            // Identity comparison is enough here because user data and the current type are both
            // enum constants.
            btn.pseudoClassStateChanged(SELECTED, (btn.getUserData() == roiType.get()) && mouseMode.get() == ImageViewMouseMode.ROI);
        }
    }

    public Orientation getOrientation() {
        return orientation;
    }

    /**
     * Horizontal gives an HBox with a vertical separator; vertical gives a VBox with a horizontal
     * separator. The pseudo-class lets the stylesheet tell the two layouts apart.
     */
    private void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        roiBtnsPane.setOrientation(orientation);

        Pane pane = null;
        Separator separator = null;
        switch (orientation) {
            case HORIZONTAL: {
                pane = new HBox();
                pane.pseudoClassStateChanged(HORIZONTAL, true);
                separator = new Separator(Orientation.VERTICAL);
                break;
            }
            case VERTICAL: {
                pane = new VBox();
                pane.pseudoClassStateChanged(VERTICAL, true);
                separator = new Separator(Orientation.HORIZONTAL);
                break;
            }
        }
        if (pane != null) {
            pane.getChildren().add(editRemovePane);
            pane.getChildren().add(separator);
            pane.getChildren().addAll(
                    roiBtnsPane
            );
            pane.getStyleClass().add("roiBtnRoot");
            // setAll replaces any earlier root, so a new call does not stack layouts.
            this.getChildren().setAll(pane);
        }
    }

    /**
     * Each view property first takes this bar's current value and then stays in step with it both
     * ways.
     */
    public void addIv(ZoomableImageView iv) {
        ivs.add(iv);
        iv.mouseModeProperty().bindBidirectional(this.mouseMode);
        iv.getRoiPane().roiTypeProperty().bindBidirectional(this.roiType);
        iv.getRoiPane().deleteModeProperty().bindBidirectional(this.deleteMode);
    }

    /**
     * The view keeps its last values but no longer follows this bar.
     */
    public void removeIv(ZoomableImageView iv) {
        ivs.remove(iv);
        iv.mouseModeProperty().unbindBidirectional(this.mouseMode);
        iv.getRoiPane().roiTypeProperty().unbindBidirectional(this.roiType);
        iv.getRoiPane().deleteModeProperty().unbindBidirectional(this.deleteMode);
    }

    /**
     * The image is scaled to fit a 30 by 30 box with its ratio kept. If loading throws, the error
     * is logged and the button shows the text instead, which is null for the plain shape buttons.
     */
    private Button createRoiBtn(String text, String image, RoiType roiType) {
        ImageView imageView = null;
        if (image != null) {
            try {
                imageView = new ImageView(ResourcesImagesIIS.getImage(image));
                imageView.setFitWidth(30);
                imageView.setFitHeight(30);
                imageView.setPreserveRatio(true);
            } catch (Exception e) {
                Logger.log(ELogLevel.LOG_ERROR, "Cannot load " + image);
            }
        }
        Button btn = new Button(imageView == null ? text : null, imageView);
        btn.setUserData(roiType);
        btn.getStyleClass().add("button-secondary");
        // Each attached view is asked to switch to ROI mode before the shape is set, so one click
        // both enters ROI mode and picks the shape.
        btn.setOnAction(e -> {
            for (ZoomableImageView iv : ivs) {
                iv.switchToRoiMode();
            }
            this.roiType.set(roiType);
        });
        roiBtnsPane.getChildren().add(btn);
        roiBtns.add(btn);
        return btn;
    }

    /**
     * Wires the edit or remove button: a click switches every attached view to ROI mode, then sets
     * delete mode to the given flag.
     */
    private void createEditRemoveRoiBtn(Button btn, boolean b) {
        btn.getStyleClass().add("button-secondary");
        btn.setOnAction(e -> {
            for (ZoomableImageView iv : ivs) {
                iv.switchToRoiMode();
            }
            this.deleteMode.set(b);
        });
    }

    /**
     * Setting the value it already holds fires no listener, so the highlight is not recomputed.
     */
    public void setRoiType(RoiType roiType) {
        this.roiType.set(roiType);
    }
}
