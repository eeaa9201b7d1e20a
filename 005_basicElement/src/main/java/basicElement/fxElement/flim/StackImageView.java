/*
 * Shows a zoomable main image with a scrollable strip of thumbnails beneath it, split into a
 * "computed" group and a "stack" group, each in its own titled box. updateStackSize rebuilds both
 * groups of mini views, and the controller then fills them by index through setMiniStackImage,
 * setMiniComputedImage and the tooltip properties. It highlights one thumbnail with the "selected"
 * pseudo-class, and clicking a mini calls back into StackImageViewCtrl with its position. Two
 * flags decide which groups are shown; the strip is visible only when at least one group is shown
 * and minisVisible is true, and while visible its height is taken out of the main image area.
 */
package basicElement.fxElement.flim;

import basicElement.fxElement.ZoomableImageView;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class StackImageView extends ZoomableImageView {

    /**
     * Fit width and height of each mini in pixels; with preserveRatio the longer side of a
     * thumbnail ends up at this size.
     */
    private static final int MINI_IMAGE_VIEW_SIZE = 80;
    /**
     * Toggled on a mini's BorderPane container rather than on the ImageView, so CSS styles the
     * frame around the selected thumbnail.
     */
    private static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");

    /**
     * Computed and stack thumbnails by position; clearMinis sets both to null and updateStackSize
     * recreates them, so readers check for null first.
     */
    private ImageView[] miniComputed;
    private ImageView[] miniStack;
    /**
     * Frames around the thumbnails, aligned by index with the ImageView arrays; the selected
     * pseudo-class is set on these.
     */
    private BorderPane[] miniStackContainers;
    private BorderPane[] miniComputedContainers;

    /**
     * Tooltip text per stack position, kept across rebuilds: a tooltip created later at the same
     * position binds to the same property, so text set earlier still shows. Entries are created on
     * demand and never removed.
     */
    Map<Integer, StringProperty> mapStackToolTip = new HashMap<>();

    Map<Integer, StringProperty> mapComputedToolTip = new HashMap<>();

    private HBox minis;
    private FlowPane miniStackPane = new FlowPane();
    private FlowPane miniComputedPane = new FlowPane();
    /**
     * Header of the computed group; StackImageViewCtrl replaces it with the image name or the
     * selected sub-image name.
     */
    Text imageText = new Text("FLIM");
    private ScrollPane minisScrollPane;


    private VBox vBoxMiniFlim;
    private VBox vBoxMiniStack;

    /**
     * Created lazily by their accessors, so the bindings made in the constructor and in
     * getMinisScrollPane share one instance whatever order they run in.
     */
    private SimpleBooleanProperty minisStackShown;
    private SimpleBooleanProperty minisSiblingShown;
    private BooleanProperty minisVisible;

    public StackImageView() {
        this(0, 0);
    }

    /**
     * Builds both thumbnail groups with the given counts and wraps each group with its title in a
     * VBox whose visibility and layout participation follow its shown flag. The scroll pane is
     * then added to this node's children. Both flags end up false here because updateStackSize
     * clears them.
     */
    public StackImageView(int initialComputedSize, int initialStackSize) {
        super();
        getStyleClass().add("flimImageView");


        // The strip width tracks the main image's fit width.
        getMinis().prefWidthProperty().bind(fitWidthProperty());

        updateStackSize(initialComputedSize, initialStackSize);

        Text stackText = new Text("Stack");

        vBoxMiniFlim = new VBox(imageText, miniComputedPane);
        // Binding managed as well as visible means a hidden group takes no space in the HBox.
        vBoxMiniFlim.visibleProperty().bind(minisSiblingShownProperty());
        vBoxMiniFlim.managedProperty().bind(minisSiblingShownProperty());
        vBoxMiniStack = new VBox(stackText, miniStackPane);
        vBoxMiniStack.managedProperty().bind(minisStackShownProperty());
        vBoxMiniStack.visibleProperty().bind(minisStackShownProperty());

        miniComputedPane.getChildren().addListener(new ListChangeListener<Node>() {
            @Override
            public void onChanged(Change<? extends Node> c) {
                layoutMinisBox(vBoxMiniFlim, vBoxMiniStack);
            }
        });
        miniStackPane.getChildren().addListener(new ListChangeListener<Node>() {
            @Override
            public void onChanged(Change<? extends Node> c) {
                layoutMinisBox(vBoxMiniFlim, vBoxMiniStack);
            }
        });
        vBoxMiniFlim.getStyleClass().add("boxMinis");
        vBoxMiniStack.getStyleClass().add("boxMinis");

        getMinis().getChildren().addAll(vBoxMiniFlim, vBoxMiniStack);
        getMinis().getStyleClass().add("flimAndStackMinis");

        getMinis().widthProperty().addListener((ChangeListener<? super Number>) (obs, ov, nv) -> {
            layoutMinisBox(vBoxMiniFlim, vBoxMiniStack);
        });

        // Both groups may grow to fill spare width in the strip.
        HBox.setHgrow(vBoxMiniFlim, Priority.ALWAYS);
        HBox.setHgrow(vBoxMiniStack, Priority.ALWAYS);

        miniStackPane.getStyleClass().add("stackMinis");
        miniComputedPane.getStyleClass().add("stackMinis");

        getChildren().add(getMinisScrollPane());
    }

    /**
     * Created lazily so the constructor and getMinisScrollPane use the same HBox.
     */
    private HBox getMinis() {
        if (minis == null)
            minis = new HBox();
        return minis;
    }

    private ScrollPane getMinisScrollPane() {
        if (minisScrollPane == null) {
            minisScrollPane = new ScrollPane(getMinis());
            minisScrollPane.getStyleClass().add("minisScrollPane");
            VBox.setVgrow(minisScrollPane, Priority.ALWAYS);
            minisScrollPane.prefWidthProperty().bind(fitWidthProperty());
            minisScrollPane.maxWidthProperty().bind(fitWidthProperty());
            // Visible when (sibling shown OR stack shown) AND minisVisible; for example, a shown
            // stack group with minisVisible false still hides the whole strip. Managed follows
            // visible, so a hidden strip leaves no gap.
            minisScrollPane.visibleProperty()
                    .bind(minisSiblingShownProperty().or(minisStackShownProperty())
                            .and(minisVisibleProperty()));
            minisScrollPane.managedProperty()
                    .bind(minisScrollPane.visibleProperty());
            // Stretches the content to the viewport width instead of letting it scroll sideways.
            minisScrollPane.setFitToWidth(true);
        }
        return minisScrollPane;
    }

    private BooleanProperty minisStackShownProperty() {
        if (minisStackShown == null)
            minisStackShown = new SimpleBooleanProperty();
        return minisStackShown;
    }

    private BooleanProperty minisSiblingShownProperty() {
        if (minisSiblingShown == null)
            minisSiblingShown = new SimpleBooleanProperty();
        return minisSiblingShown;
    }

    void setMinisStackShown(boolean shown) {
        minisStackShownProperty().set(shown);
    }

    void setMinisSiblingShown(boolean shown) {
        minisSiblingShownProperty().set(shown);
    }

    boolean isMinisStackShown() {
        return minisStackShownProperty().get();
    }

    boolean isMinisSiblingShown() {
        return minisSiblingShownProperty().get();
    }

    /**
     * Defaults to true; public so other code can hide the strip regardless of the two shown flags.
     */
    public BooleanProperty minisVisibleProperty() {
        if (minisVisible == null)
            minisVisible = new SimpleBooleanProperty(true);
        return minisVisible;
    }

    @Override
    protected DoubleBinding getIvContainerHeight() {
        return super.getIvContainerHeight()
                .subtract(
                        new When(getMinisScrollPane().visibleProperty())
                                .then(getMinisScrollPane().heightProperty())
                                .otherwise(0)
                );
    }

    private void layoutMinisBox(VBox vBoxMiniFlim, VBox vBoxMiniStack) {
    }

    /**
     * Discards existing thumbnails through clearMinis, which also resets both shown flags to
     * false. It then creates stackSize stack minis and computedSize computed minis, each with a
     * bound tooltip and a click handler. A count of zero leaves that group empty with a
     * zero-length array.
     */
    public void updateStackSize(int computedSize, int stackSize) {
        clearMinis();
        miniStack = new ImageView[stackSize];
        miniStackContainers = new BorderPane[stackSize];
        for (int i = 0; i < stackSize; i++) {
            ImageView ivMini = new ImageView();

            ivMini.setPreserveRatio(true);
            ivMini.setFitWidth(MINI_IMAGE_VIEW_SIZE);
            ivMini.setFitHeight(MINI_IMAGE_VIEW_SIZE);

            Tooltip t = new Tooltip();
            t.textProperty().bind(getStackToolTip(i));
            Tooltip.install(ivMini, t);
            // The tooltip is kept in user data so clearMinis can uninstall it later.
            ivMini.setUserData(t);

            // The loop index is copied into an effectively final local for the click lambda;
            // clicks report the position, not the image.
            final int curI = i;
            ivMini.setOnMouseClicked(e -> {
                getCtrl().stackImageViewClicked(curI);
            });

            BorderPane pane = new BorderPane(ivMini);
            pane.getStyleClass().add("miniImageContainer");
            miniStackContainers[i] = pane;
            miniStack[i] = ivMini;
            miniStackPane.getChildren().add(pane);
        }
        miniComputed = new ImageView[computedSize];
        miniComputedContainers = new BorderPane[computedSize];
        for (int i = 0; i < computedSize; i++) {
            ImageView ivMini = new ImageView();

            ivMini.setPreserveRatio(true);
            ivMini.setFitWidth(MINI_IMAGE_VIEW_SIZE);
            ivMini.setFitHeight(MINI_IMAGE_VIEW_SIZE);

            final int curI = i;
            // Computed clicks go to their own callback, which maps the position to a negative
            // sub-image index.
            ivMini.setOnMouseClicked(e -> getCtrl().computedImageViewClicked(curI));

            Tooltip t = new Tooltip();
            t.textProperty().bind(getComputedToolTip(i));
            Tooltip.install(ivMini, t);
            ivMini.setUserData(t);

            BorderPane pane = new BorderPane(ivMini);
            pane.getStyleClass().add("miniImageContainer");
            miniComputedContainers[i] = pane;
            miniComputed[i] = ivMini;
            miniComputedPane.getChildren().add(pane);
        }
    }

    /**
     * Returns the same property for a given position every time, creating it on first use; the
     * controller sets the text and the tooltips bind to it.
     */
    public StringProperty getStackToolTip(int i) {
        if (!mapStackToolTip.containsKey(i)) {
            mapStackToolTip.put(i, new SimpleStringProperty());
        }
        return mapStackToolTip.get(i);
    }

    public StringProperty getComputedToolTip(int i) {
        if (!mapComputedToolTip.containsKey(i)) {
            mapComputedToolTip.put(i, new SimpleStringProperty());
        }
        return mapComputedToolTip.get(i);
    }

    /**
     * Does nothing when no thumbnails exist or the index is past the end.
     */
    public void setMiniStackImage(int index, Image image) {
        if (miniStack != null && index < miniStack.length) {
            miniStack[index].setImage(image);
        }
    }

    public void setMiniComputedImage(int index, Image image) {
        if (miniComputed != null && index < miniComputed.length) {
            miniComputed[index].setImage(image);
        }
    }

    /**
     * Zero while the array is null; the controller compares this with the wanted count to decide
     * whether to rebuild.
     */
    public int getMiniStackSize() {
        return miniStack == null ? 0 : miniStack.length;
    }

    public int getMiniComputedSize() {
        return miniComputed == null ? 0 : miniComputed.length;
    }

    /**
     * Clears each image and uninstalls its tooltip, empties both FlowPanes and nulls the ImageView
     * arrays. It also sets both shown flags to false, which hides both groups and therefore the
     * whole strip.
     */
    public void clearMinis() {
        if (miniComputed != null) {
            for (ImageView iv : miniComputed) {
                iv.setImage(null);
                if (iv.getUserData() instanceof Tooltip) {
                    Tooltip.uninstall(iv, (Tooltip) iv.getUserData());
                }
            }
        }
        if (miniStack != null) {
            for (ImageView iv : miniStack) {
                iv.setImage(null);
                if (iv.getUserData() instanceof Tooltip) {
                    Tooltip.uninstall(iv, (Tooltip) iv.getUserData());
                }
            }
        }
        miniStackPane.getChildren().clear();
        miniComputedPane.getChildren().clear();
        miniComputed = null;
        miniStack = null;
        minisSiblingShownProperty().set(false);
        minisStackShownProperty().set(false);
    }

    /**
     * Narrows the controller type; this holds only when the controller is a StackImageViewCtrl.
     */
    @Override
    public StackImageViewCtrl getCtrl() {
        return (StackImageViewCtrl) super.getCtrl();
    }

    /**
     * Marks or unmarks the computed frame at the index; indices at or past the array length are
     * ignored.
     */
    public void selectComputedIv(int index, boolean selected) {
        if (index < miniComputedContainers.length && miniComputedContainers[index] != null) {
            miniComputedContainers[index].pseudoClassStateChanged(SELECTED, selected);
        }
    }

    public void selectStackIv(int index, boolean selected) {
        if (index < miniStackContainers.length && miniStackContainers[index] != null) {
            miniStackContainers[index].pseudoClassStateChanged(SELECTED, selected);
        }
    }

}
