/*
 * Adds a "White Balance" item at the top of the white balance view's ROI context menu. The item
 * runs auto-balance on the clicked ROI's data, or on the whole image when the menu carries no ROI
 * data.
 */
package controller.configuration.camera;

import basicElement.fxElement.ZoomableImageView;

import javafx.scene.control.MenuItem;

import view.roiPane.RoiContextMenu;
import view.roiPane.roi.Roi;

public class WhiteBalanceRoiContextMenu extends RoiContextMenu {

    private WhiteBalanceCtrl ctrl;
    public WhiteBalanceRoiContextMenu(ZoomableImageView iv, WhiteBalanceCtrl ctrl) {
        super(iv);
        this.ctrl = ctrl;
    }
	
    @Override
    protected void initializeItems() {
        MenuItem doWhiteBalance = new MenuItem("White Balance");
        doWhiteBalance.setOnAction(e->ctrl.doAutoBalance(getData()==null?null:((Roi) getData()).getRoiData()));
        addItem(doWhiteBalance);
        addSeparator();
        super.initializeItems();
    }
}
