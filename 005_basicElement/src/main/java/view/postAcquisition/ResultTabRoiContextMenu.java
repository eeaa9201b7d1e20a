/*
 * Context menu for ROIs on the results image. It adds a "See in Live" entry and, when the image
 * stream has several LUTs, a "Lock LUT" check item, then appends the base class items. Each action
 * goes through the owning AcquisitionResults to reach its controller.
 */
package view.postAcquisition;

import basicElement.fxElement.ZoomableImageView;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.ImageStreamStep;

import com.galrolia.utils.math.PointDouble;

import controller.postAcquisition.AcquisitionResultsCtrl;

import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.MenuItem;
import javafx.scene.input.ContextMenuEvent;

import utils.RectangleInt;

import view.roiPane.RoiContextMenu;
import view.roiPane.roi.Roi;

public class ResultTabRoiContextMenu extends RoiContextMenu{
    private AcquisitionResults acq;
    
    public ResultTabRoiContextMenu(ZoomableImageView iv, AcquisitionResults acq) {
        super(iv);
        this.acq = acq;
    }

    @Override
    protected void initializeItems() {
        MenuItem goToLive = new MenuItem("See in Live");
        goToLive.setOnAction(e -> {
            PointDouble realPoint;
            // With an ROI under the menu, the centre of its rectangle is sent; otherwise the
            // clicked position is converted to image coordinates.
            if(getData() != null) {
                RectangleInt rectangle = ((Roi)getData()).getRoiData().getRectangle();
                realPoint = new PointDouble(rectangle.getX() + rectangle.getWidth() / 2, rectangle.getY() + rectangle.getHeight() / 2);
            }
            else realPoint = getRealPoint();
            
            acq.getCtrl().seeCurrentImageInLive(realPoint);
        });
        addItem(goToLive);
        addSeparator();
        
        AcquisitionResultsCtrl ctrl = acq.getCtrl();
        // Evaluated when the items are built: the lock item exists only if a controller is already
        // set and the stream has multiple LUTs.
        if(ctrl != null && ctrl.getDatashaperNavCtrl().getImageStream().hasMultipleLuts()) {
            //lock the current image's LUT on the whole image stream
            CheckMenuItem lockLut = new CheckMenuItem("Lock LUT");
            lockLut.selectedProperty().addListener((obs, ov, nv) -> {
                ImageStreamStep imageStream = acq.getCtrl().getDatashaperNavCtrl().getImageStream();
                if(imageStream != null && nv != null) {
                    // Locking applies the displayed image's current LUT to the whole stream;
                    // unchecking releases it. Either way the controller then refreshes the LUT.
                    if(nv) {
                        ScaleAndLut currentLut = acq.getCtrl().getImage().getLut();
                        imageStream.lockLut(currentLut);
                        
                    }
                    else imageStream.unlockLut();
                    acq.getCtrl().updateLut();
                }
            });
            addItem(lockLut);
            addSeparator();
        }
        
        // The base items are added after these, so the result-specific entries come first.
        super.initializeItems();
    }
    
    /**
     * Converts the triggering event's local coordinates through the image view's controller.
     */
    private PointDouble getRealPoint() {
        ContextMenuEvent event = getEvent();
        ZoomableImageViewCtrl roiPaneCtrl = getIv().getCtrl();
        return roiPaneCtrl.computeRealPoint(event.getX(), event.getY());
    }
}
