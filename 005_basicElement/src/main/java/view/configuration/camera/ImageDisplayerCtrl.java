/*
 * Controls an image display area by handing work to one sub-controller for each display mode. The
 * controller for the current mode is held in subCtrl. setDisplayType clears the old sub-controller
 * and asks the view to switch to the matching node. It then builds the new controller around that
 * node and gives it this controller and the camera name. The ClearVolume provider is passed only
 * when that mode's controller is built, so setClearVolumeProvider must be called before switching
 * to ClearVolume.
 */
package view.configuration.camera;

import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.fxElement.flim.StackImageViewCtrl;

import controller.postAcquisition.ImageDisplayerBaseCtrl;

import test.clearvolume.ClearVolumeDataProvider;
import test.clearvolume.ClearVolumeFxCanvasCtrl;

public class ImageDisplayerCtrl extends ImageDisplayerBaseCtrl {

    private ImageDisplayerType currentType;
    private ImageDisplayerBaseCtrl subCtrl;
    private ImageDisplayerView view;
    private ClearVolumeDataProvider clearVolumeProvider;

    public enum ImageDisplayerType {
        ImageView, TweezerGraphe, ClearVolume
    }

    public ImageDisplayerCtrl(ImageDisplayerView view) {
        this.view = view;
    }

    public void setDisplayType(ImageDisplayerType type) {
        // Asking for the mode already shown does nothing, so repeated calls do not rebuild the
        // sub-controller.
        if (currentType == type) return;
        currentType = type;
        if(subCtrl!=null){
            subCtrl.clear();
        }
        switch (type) {
            case TweezerGraphe -> {
                subCtrl = new TweezerChartCtrl(view.switchToTweezerView());
            }
            case ClearVolume -> {
                subCtrl = new ClearVolumeFxCanvasCtrl(clearVolumeProvider, view.switchClearVolumeView());
            }
            // Also covers ImageView, which uses a StackImageViewCtrl.
            default -> {
                subCtrl = new StackImageViewCtrl(view.switchToImageView());
            }
        }
        subCtrl.setImageDisplayer(this);
        subCtrl.setCameraName(getCameraName());
    }

    public void switchToRoiMode() {
        // Only zoomable sub-controllers have an ROI mode; in any other mode this call does
        // nothing.
        if (subCtrl instanceof ZoomableImageViewCtrl zoomableImageViewCtrl) {
            zoomableImageViewCtrl.switchToRoiMode();
        }
    }

    public ImageDisplayerView getView() {
        return view;
    }

    public void setClearVolumeProvider(ClearVolumeDataProvider clearVolumeProvider) {
        this.clearVolumeProvider = clearVolumeProvider;
    }

    @Override
    public void clear() {
        super.clear();
        view.clear();
        if(subCtrl!=null){
            subCtrl.clear();
        }
    }
}
