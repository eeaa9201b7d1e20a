/*
 * Context menu for regions of interest drawn over a zoomable image view, holding the ROI it was
 * opened on as its current data. It exports the displayed view as a PNG built from stacked layer
 * snapshots, and the raw image as TIFF either alone or through a background save service that also
 * takes a summary and the view's ROI data. The other items edit, duplicate, reset or delete the
 * current ROI, or toggle its closed, filled or spiral flags; changes go through the ROI pane
 * controller's changeRoi, addRoi or removeRoi. Visibility and enablement are handed to the base
 * class as predicates on the current ROI. onDataChanged syncs the check items while the
 * initializing flag stops their listeners from writing back.
 */
package view.roiPane;

import basicElement.fxElement.MyContextMenu;
import basicElement.fxElement.ZoomableImageView;
import basicElement.io.ImageLoaderSaver;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.MdaSummary;
import basicElement.roi.RoiData;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscFileChooser;

import de.gsi.chart.utils.WriteFxImage;

import ij.ImagePlus;
import ij.io.FileSaver;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Rectangle2D;
import javafx.scene.Group;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.MenuItem;
import javafx.scene.effect.BlendMode;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import main.application.Appli;
import main.application.MainWindow;

import org.controlsfx.control.action.Action;

import utils.BackgroundExecutor;
import utils.Utilities;

import view.roiPane.roi.Roi;
import view.roiPane.roi.RoiCircle;
import view.roiPane.roi.RoiPolygon;

public class RoiContextMenu extends MyContextMenu<Roi<?>> {

    /**
     * True only while onDataChanged copies ROI state into the check items; listeners and actions
     * check it so that sync does not count as a user edit.
     */
    private boolean initializing = false;

    private MenuItem exportImageRawAndMetadata;
    private MenuItem exportImage;
    private CheckMenuItem fill;
    private CheckMenuItem spiral;
    private CheckMenuItem closedPath;
    private MenuItem edit;
    private MenuItem duplicate;
    private MenuItem reset;
    private MenuItem delete;
    private MenuItem allDelete;

    /**
     * View whose layers are snapshotted for export and whose controllers supply the image, the ROI
     * data and the ROI edits.
     */
    private ZoomableImageView iv;

    public RoiContextMenu(ZoomableImageView iv) {
        // The base class receives a function mapping each ROI to its JavaFX node.
        super(roi -> roi.getNode());
        this.iv = iv;
    }

    @Override
    protected void initializeItems() {
        exportImage = new MenuItem("Save Displayed Image");
        exportImage.setOnAction(event -> {
            // All three layers are snapshotted with the same viewport, sized to the image's fit
            // size, and a transparent fill so they can be stacked without hiding each other.
            SnapshotParameters params = new SnapshotParameters();
            params.setViewport(new Rectangle2D(0, 0, iv.getIv().getFitWidth(), iv.getIv().getFitHeight()));
            params.setFill(Color.TRANSPARENT);

            WritableImage image = iv.getIv().getIvRoot().snapshot(params, null);
            WritableImage caption = iv.getSizeCaption().snapshot(params, null);
            WritableImage rois = iv.getRoiPane().snapshot(params, null);

            CheckBox roiIncluded = new CheckBox("Rois");
            roiIncluded.setSelected(true);
            CheckBox measureBarIncluded = new CheckBox("Measurement Bar");
            measureBarIncluded.setSelected(true);
            Group preview = new Group();

            // A null layer is left out of the preview, so unticking a checkbox removes that layer;
            // each toggle rebuilds the whole preview.
            ChangeListener<? super Boolean> listener = (observable, oldValue, newValue) -> updatePreview(preview, image, measureBarIncluded.isSelected() ? caption : null, roiIncluded.isSelected() ? rois : null);
            roiIncluded.selectedProperty().addListener(listener);
            measureBarIncluded.selectedProperty().addListener(listener);
            // Change listeners fire only on later changes, so the preview is built once here for
            // the starting state with both layers on.
            updatePreview(preview, image, measureBarIncluded.isSelected() ? caption : null, roiIncluded.isSelected() ? rois : null);

            Button confirmBtn = new InscButton(I18N.createStringBinding(170));
            confirmBtn.getStyleClass().add("button-primary");
            HBox root = new HBox(
                new VBox(roiIncluded, measureBarIncluded, Utilities.generateVSpacer(), confirmBtn),
                preview
            );

            Stage stage = Utilities.createStage(root, false, false, true, InscStage.ScreenId.SECONDARY_SCREEN);
            stage.initOwner(iv.getScene().getWindow());
            stage.centerOnScreen();
            // The option dialog closes before the save dialog opens; a cancelled save dialog
            // returns null and nothing is written.
            confirmBtn.setOnAction(confirmEvent -> {
                stage.close();
                InscFileChooser fileChooser = new InscFileChooser();
                fileChooser.addExtensionFilter("png", "*.png", "*.PNG");
                File file = fileChooser.showSaveDialog(iv.getScene().getWindow());
                if (file != null) {
                    try {
                    	// The preview Group is snapshotted, so the PNG holds exactly the layers
                    	// the user left checked, stacked as shown.
                    	WritableImage snapshot = preview.snapshot(null, null);
                        WriteFxImage.savePng(snapshot, file);
                        
                        // After saving, a pop-up offers an action that opens the new file with the
                        // desktop's default program.
                        MainWindow.displayPopUp
                        (I18N.get(378),
    					new Action[] {
        					new Action(I18N.get(701), actionEvent -> {
    							try {
    								Desktop.getDesktop().open(file);
    							} catch (IOException ex) {
    								ex.printStackTrace();
    							}
    						})
    					});
                    } catch (IOException e1) {
                        // A failed write is reported to the user in an error dialog instead of the
                        // pop-up.
                        DisplayError.display(Appli.getStage(), e1);
                    }
                }
            });
            stage.show();
            // The window is sized to the content's preferred size plus a 30-pixel margin each way.
            stage.setWidth(root.prefWidth(-1) + 30);
            stage.setHeight(root.prefHeight(-1) + 30);
        });
        exportImageRawAndMetadata = new MenuItem("Save Raw Image & Metadata");
        exportImageRawAndMetadata.setOnAction(event -> {
            // The image is read from the view's controller when the item is clicked.
            MdaImage image = iv.getCtrl().getImage();
            try {
                InscFileChooser fileChooser = new InscFileChooser();
                File file = fileChooser.showSaveDialog(iv.getScene().getWindow());

                if(file!=null) {
	                // The summary marks time as used with a single image, matching the one-element
	                // image list saved below.
	                MdaSummary summary = new MdaSummary(true);
	                summary.getTime().setUsed(true);
	                summary.getTime().setImageNumber(1);
	                summary.refreshSortedList();
	
	                // rois stays null when the view or its controller is missing, and is passed on
	                // that way.
	                List<RoiData> rois = null;
	                if (iv != null && iv.getCtrl() != null) {
	                    rois = iv.getCtrl().getRoisData();
	                }
	
	                // The save runs on the background executor, so this handler returns before the
	                // file is written.
	                BackgroundExecutor.execute(ImageLoaderSaver.generateTiffStackSaveService(Arrays.asList(image), file.getAbsolutePath(), summary, rois));
                }
            } catch (Exception e1) {
                // Failures here are only printed, unlike the raw-only export which shows an error
                // dialog.
                e1.printStackTrace();
            }
        });
        MenuItem exportImageRawOnly = new MenuItem("Save Raw Image Only");
        exportImageRawOnly.setOnAction(event -> {
            MdaImage image = iv.getCtrl().getImage();
            try {
                InscFileChooser fileChooser = new InscFileChooser();
                fileChooser.addExtensionFilter("TIFF", "*.tiff");
                File file = fileChooser.showSaveDialog(iv.getScene().getWindow());
                if (file != null) {
                    // Only the pixel data is written, through an ImageJ processor wrapped in an
                    // unnamed image; no summary or ROI data goes with it.
                    new FileSaver(new ImagePlus("", image.getData().getImageProcessor())).saveAsTiff(file.getAbsolutePath());
                    // Two actions follow the save: open the containing folder, or open the image
                    // file itself.
                    MainWindow.displayPopUp
                    (I18N.get(379),
					new Action[] {
        					new Action(I18N.get(233), actionEvent -> {
							try {
								Desktop.getDesktop().open(file.getParentFile());
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}),
        					new Action("Image", actionEvent -> {
        						try {
									Desktop.getDesktop().open(file);
								} catch (IOException e1) {
									e1.printStackTrace();
								}
        					})
					});
                }
            } catch (Exception e1) {
                DisplayError.display(MainWindow.getStage(), e1);
            }
        });
        closedPath = new CheckMenuItem("Close");
        // Only polygons carry a path-closed flag, so other ROI types are ignored; the changed data
        // is pushed to the ROI pane controller so it is applied.
        closedPath.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            Roi<?> roi = getData();
            if(roi != null && !initializing) {
                if (roi instanceof RoiPolygon) {
                    ((RoiPolygon)roi).getRoiData().setPathClosed(newValue);
                    iv.getRoiPane().getCtrl().changeRoi(roi.getRoiData());
                }
            }
        });
        fill = new CheckMenuItem("Filled");
        // Applies to any ROI type, written straight into its data and pushed through changeRoi.
        fill.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            Roi<?> roi = getData();
            if(roi != null && !initializing) {
                roi.getRoiData().setFilled(newValue);
                iv.getRoiPane().getCtrl().changeRoi(roi.getRoiData());
            }
        });
        spiral = new CheckMenuItem("Spiral");
        // Only circles carry the spiral flag; the cast is guarded by the instanceof check.
        spiral.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            Roi<?> roi = getData();
            if(roi != null && !initializing) {
                if(roi instanceof RoiCircle) {
                    RoiCircle roiCircle = (RoiCircle) roi;
                    roiCircle.getRoiData().setSpiral(newValue);
                    iv.getRoiPane().getCtrl().changeRoi(roi.getRoiData());
                }
            }
        });
        edit = new MenuItem("Edit");
        edit.setOnAction(event -> {
            Roi<?> roi = getData();
            if(roi != null && !initializing) {
                roi.edit();
            }
        });
        duplicate = new MenuItem("Duplicate");
        duplicate.setOnAction(event -> {
            Roi<?> roi = getData();
            if(roi != null && !initializing) {
                // The copy is offset by 10 in x and y so it does not sit exactly over the
                // original, and is added as a new ROI.
                RoiData clone = roi.getRoiData().clone();
                clone.translate(10, 10);
                iv.getRoiPane().getCtrl().addRoi(clone);
            }
        });
        reset = new MenuItem("Reset");
        reset.setOnAction(event -> {
            Roi<?> roi = getData();
            if(roi != null && !initializing) {
                // Reset works on the ROI's data and then pushes it through changeRoi like the
                // other edits.
                roi.getRoiData().resetRoi();
                iv.getRoiPane().getCtrl().changeRoi(roi.getRoiData());
            }
        });
        delete = new MenuItem("Delete");
        delete.setOnAction(event -> {
            Roi<?> curRoi = getData();
            // Removes the current ROI's data through the ROI pane controller.
            iv.getRoiPane().getCtrl().removeRoi(curRoi.getRoiData());
        });
        allDelete = new MenuItem("Delete All");
        allDelete.setOnAction(event -> {
            // Clears every ROI from the pane regardless of which one the menu was opened on.
            iv.getRoiPane().getCtrl().removeAllRois();
        });

        // Items appear in the order added; the predicates passed below, such as the one for reset
        // which depends on whether the ROI was modified, are evaluated by the base class against
        // the current ROI.
        addItem(exportImage);
        addItem(exportImageRawAndMetadata);
        addItem(exportImageRawOnly);
        addSeparator();
        addItemDisable(reset, roi -> roi != null && roi.getRoiData().isModifiedRoi());
        addItemVisible(closedPath, roi -> roi instanceof RoiPolygon);
        addItemVisible(spiral, roi -> roi instanceof RoiCircle);
        addItemDisable(fill, checkNullPredicate);
        addItemDisable(duplicate, checkNullPredicate);
        addItemDisable(edit, roi -> roi != null && roi.isEditable());
        addSeparator();
        addItemDisable(delete, checkNullPredicate);
        addItem(allDelete);
    }

    /**
     * Clears the group and re-adds the non-null images in argument order, so later images
     * (caption, then ROIs) are drawn over the base image with normal source-over blending.
     */
    private void updatePreview(Group group, WritableImage ... images) {
        group.getChildren().clear();
        group.setBlendMode(BlendMode.SRC_OVER);
        for (Image image : images) {
            if (image != null) {
                group.getChildren().add(new ImageView(image));
            }
        }
    }

    @Override
    protected void onDataChanged() {
        // When there is no current ROI the check items keep their last state.
        super.onDataChanged();
        if(getData() != null) {
            // setSelected fires the listeners, and the flag makes them skip, so opening the menu
            // does not call changeRoi or mark the ROI as changed.
            initializing = true;
            fill.setSelected(getData().getRoiData().isFilled());
            closedPath.setSelected(getData() instanceof RoiPolygon && ((RoiPolygon)getData()).isPathClosed());
            spiral.setSelected(getData() instanceof RoiCircle && ((RoiCircle)getData()).getRoiData().isSpiral());
            initializing = false;
        }
    }

    public ZoomableImageView getIv() {
        return iv;
    }

}
