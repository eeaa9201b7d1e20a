/*
 * Shows a button that opens a popup listing acquisition results, one row per
 * AcquisitionResultsCtrl, and tracks which result is current. allResCtrl drives everything: its
 * list listener builds a row through addResAcq when controllers are added, and when they are
 * removed it tears the row down through removeResAcq, drops it from mapRes, clears the controller
 * and picks a new current one. Clicking a row sets curResCtrl. The row's remove button and the
 * clear button only remove from allResCtrl after a confirmation dialog, and the listener does the
 * rest. An optional factory can add an extra node to each row.
 */
package view;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.i18n.I18NFormat;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscTooltip;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import controller.postAcquisition.AcquisitionResultsCtrl;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Popup;

import main.application.MainWindow;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.Utilities;

public class AcquisitionResultSelector extends Group {
    /**
     * Row node for each controller, filled and emptied only by the allResCtrl listener so that
     * removal can find the row to take down.
     */
    private Map<AcquisitionResultsCtrl, Node> mapRes = new HashMap<>();
    private ObjectProperty<AcquisitionResultsCtrl> curResCtrl = new SimpleObjectProperty<>();
    private ObservableList<AcquisitionResultsCtrl> allResCtrl = FXCollections.observableArrayList();
    private VBox previousAcqBox = new VBox();
    private Popup previousAcqPopup = new Popup();
    private InscButton clearPreviousAcqBtn = new InscButton(I18N.createStringBinding(157));
    /**
     * May be null, which gives rows no extra node. Otherwise it is called once per row with this
     * selector and the row's result.
     */
    private BiFunction<AcquisitionResultSelector, AcquisitionResultsCtrl, Node> extraNodedFactory;

    public AcquisitionResultSelector(
            BiFunction<AcquisitionResultSelector, AcquisitionResultsCtrl, Node> extraNodedFactory
    ) {
        this.extraNodedFactory = extraNodedFactory;
        clearPreviousAcqBtn.setTooltip(new InscTooltip(I18N.createStringBinding(532)));
        // The mouse press that auto-hides the popup is passed on to the node under it instead of
        // being swallowed.
        previousAcqPopup.setConsumeAutoHidingEvents(false);
        previousAcqPopup.setHideOnEscape(true);
        previousAcqPopup.setAutoHide(true);

        ScrollPane scrollPane = new ScrollPane(previousAcqBox);
        previousAcqPopup.getContent().add(scrollPane);
        scrollPane.getStyleClass().add("previousResultsRoot");
        previousAcqBox.getStyleClass().add("previousResultsContainer");
        clearPreviousAcqBtn.getStyleClass().add("button-secondary");

        InscButton choosePreviousResBtn = new InscButton();
        choosePreviousResBtn.setOnAction((e) -> {
            if (previousAcqPopup.isShowing()) {
                previousAcqPopup.hide();
            } else {
                // Anchors the popup at the button's bottom-left corner in screen coordinates, so
                // it opens just below the button.
                Point2D screenPos = choosePreviousResBtn.localToScreen(0, choosePreviousResBtn.getHeight());
                previousAcqPopup.show(choosePreviousResBtn, screenPos.getX(), screenPos.getY());
            }
            e.consume();
        });
        choosePreviousResBtn.getStyleClass().addAll("button-secondary", "choosePreviousResBtn");
        Region region = new Region();
        region.getStyleClass().add("arrow");
        choosePreviousResBtn.setGraphic(region);

        // The clear button is added first, and addResAcq inserts each row at size - 1, so the
        // clear button always stays last. With only the button present, the first row goes in at
        // index 0.
        previousAcqBox.getChildren().add(clearPreviousAcqBtn);
        clearPreviousAcqBtn.setOnAction(event -> YesNoCancelWindowCtrl.showAndWait(
                MainWindow.getStage(),
                I18N.get(50),
                () -> {
                    // Clearing the list fires one removal change, so the listener takes down every
                    // row, clears each controller and sets the current result to null.
                    allResCtrl.clear();
                    previousAcqPopup.hide();
                },
                null,
                null
        ));

        // Listeners on allResCtrl are the only place rows are created and destroyed. Calling
        // addResAcq or removeResAcq directly would leave mapRes out of step.
        allResCtrl.addListener((ListChangeListener<AcquisitionResultsCtrl>) c -> {
            while (c.next()) {
                if (c.wasAdded()) {
                    for (AcquisitionResultsCtrl res : c.getAddedSubList()) {
                        mapRes.put(res, addResAcq(res));
                    }
                }

                if (c.wasRemoved()) {
                    boolean curRemoved = false;

                    for (AcquisitionResultsCtrl res : c.getRemoved()) {
                        removeResAcq(mapRes.remove(res));
                        res.clear();
                        // Compares by identity, so it is true only when the removed instance is
                        // the current one.
                        curRemoved |= res == curResCtrl.get();
                    }

                    // If the list is empty, nothing is current. If the current result was removed,
                    // the one now at the removal index becomes current, clamped to the list's
                    // range. For example, removing B from [A, B, C] at index 1 selects C, and
                    // removing C from [A, B, C] at index 2 leaves [A, B] and selects B at index 1.
                    if (allResCtrl.isEmpty()) {
                        curResCtrl.set(null);
                    } else if (curRemoved) {
                        curResCtrl.set(allResCtrl.get(NumberClamp.clamp(c.getFrom(), 0, allResCtrl.size() - 1)));
                    }
                    // Asks the JVM for a collection once the removed results have been cleared.
                    System.gc();
                }
            }
        });

        getChildren().add(choosePreviousResBtn);
    }

    /**
     * Builds one popup row with a thumbnail, the name and description, the optional extra node, a
     * spacer and a remove button, and inserts it above the clear button. It returns the row so the
     * listener can store it in mapRes. It does not change curResCtrl.
     */
    public Node addResAcq(AcquisitionResultsCtrl res) {
        ImageView imageView = new ImageView();
        // The thumbnail is the auto-scaled image at a default ImageIndex in the first collection
        // of the first non-temporary stream. Any exception along that chain leaves the image view
        // empty instead of failing the row.
        try {
            List<ImageStreamStep> streams = res.getDatashaperNavCtrl().getImageStream().getAllImageStreams();
            streams.removeIf(x -> x.isTempStep());
            if (!streams.isEmpty()) {
                Image autoScaledFx = streams.get(0).getAllImageCollection().get(0).get(new ImageIndex()).getAutoScaledFx();
                imageView.setImage(autoScaledFx);
            }
        } catch (Exception e) {
        }
        imageView.setFitHeight(30);
        imageView.setFitWidth(30);
        imageView.setPreserveRatio(true);
        Button removeBtn = new InscButton();

        MultiMdaSummary summary = res.getSummary();
        String name = null;
        if (summary != null) {
            name = summary.getEffectiveName();
        }

        Text acqNameText = new Text(name);
        acqNameText.getStyleClass().add("acqName");
        Text acqDescriptionText = new Text(getAcquisitionDescription(summary));
        acqDescriptionText.getStyleClass().add("acqDescription");
        VBox acqNameAndDesc = new VBox(acqNameText, acqDescriptionText);
        acqNameAndDesc.getStyleClass().add("acqNameAndDesc");

        Node extraNode = null;
        if (extraNodedFactory != null) {
            extraNode = extraNodedFactory.apply(this, res);
        }

        HBox hBox = new HBox();
        hBox.getChildren().addAll(imageView, acqNameAndDesc);
        if (extraNode != null)
            hBox.getChildren().add(extraNode);
        hBox.getChildren().addAll(Utilities.generateHSpacer(), removeBtn);
        removeBtn.setGraphic(new FontIcon(Ionicons.ION_IOS_CLOSE_OUTLINE));
        removeBtn.getStyleClass().add("removeBtn");
        // Consuming the event stops the click from also reaching the row's own click handler,
        // which would select the result being removed.
        removeBtn.setOnAction(event -> {
            event.consume();
            YesNoCancelWindowCtrl.showAndWait(
                    MainWindow.getStage(),
                    I18N.get(170),
                    () -> allResCtrl.remove(res),
                    null,
                    null);
        });
        hBox.getStyleClass().add("previousResultItem");
        PseudoClass pseudoClass = PseudoClass.getPseudoClass("selected");

        // The new row is shown as selected and every other row loses that state, but only the
        // visual state changes. The current result stays as it was until a row is clicked or
        // setCurrentResultCtrl is called.
        for (Node node : previousAcqBox.getChildren()) {
            node.pseudoClassStateChanged(pseudoClass, false);
        }
        hBox.pseudoClassStateChanged(pseudoClass, true);
        hBox.setOnMouseClicked(e -> {
            for (Node node : previousAcqBox.getChildren()) {
                node.pseudoClassStateChanged(pseudoClass, false);
            }
            hBox.pseudoClassStateChanged(pseudoClass, true);
            curResCtrl.set(res);
            previousAcqPopup.hide();
        });
        previousAcqBox.getChildren().add(previousAcqBox.getChildren().size() - 1, hBox);
        return hBox;
    }

    /**
     * Reports the result's size and, if it was aborted, appends a marker. A result saved to disk
     * is measured as the file at its save path under its effective name. Otherwise the sizes of
     * the images in memory are summed as pixel count times pixel size, so 1,000,000 pixels of size
     * 2 add 2,000,000. A null summary gives an empty string.
     */
    protected String getAcquisitionDescription(MultiMdaSummary summary) {
        String description = "";
        if (summary != null) {
            long fileSize = 0;
            if (summary.getSave() != null && summary.getSave().saveOnDisk) {
                fileSize = FileUtils.getFileSize(new File(summary.getSave().path, summary.getEffectiveName()));
            } else {
                for (MdaImageCollection col : summary.getImageStream().getImageCollections()) {
                    for (MdaImage image : col) {
                        if (image != null) {
                            fileSize += (long) (image.getPixelCount() * image.getPixelSize());
                        }
                    }
                }
            }
            description += I18NFormat.formatFileSize(fileSize);

            if (summary.isAborded()) {
                description += " " + I18N.get(0);
            }
        }
        return description;
    }

    public void hidePopup() {
        previousAcqPopup.hide();
    }

    /**
     * Expects a row built by addResAcq, since it looks up the .removeBtn inside it. Clearing both
     * handlers drops the lambdas that capture the result controller before the row leaves the
     * popup.
     */
    public void removeResAcq(Node node) {
        node.setOnMouseClicked(null);
        ((ButtonBase) node.lookup(".removeBtn")).setOnAction(null);
        previousAcqBox.getChildren().remove(node);
    }

    public void setCurrentResultCtrl(AcquisitionResultsCtrl ctrl) {
        curResCtrl.set(ctrl);
    }

    public AcquisitionResultsCtrl getCurrentResultCtrl() {
        return curResCtrl.get();
    }

    public ObjectProperty<AcquisitionResultsCtrl> currentResultCtrlProperty() {
        return curResCtrl;
    }

    /**
     * Returns the current controller's view, or null when no result is current.
     */
    public TabSelecterElement getCurrentResultView() {
        if (curResCtrl.get() != null) {
            return curResCtrl.get().getView();
        }
        return null;
    }

    public ObservableList<AcquisitionResultsCtrl> getResultCtrlList() {
        return allResCtrl;
    }

}
