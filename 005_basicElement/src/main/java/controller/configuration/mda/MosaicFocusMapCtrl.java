/*
 * Edits the focus maps of one mosaic element. startCalibration frames the map view around the area
 * covered by the element's tiles, and loads each channel's focus points with absolute X and Y
 * values for the current axis. confirmFocusMap rebuilds a FocusMapGroup from the edited points,
 * stores it on the element and passes the element to the owning controller. startCalibration must
 * run first, because getPoints, confirmFocusMap and getSupportDimension all read the element it
 * stores.
 */
package controller.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.DeviceUtils;
import basicElement.focusMap.FocusMapCreatorView;
import basicElement.mda.stagePoint.HcsFlim.WellPlatePattern;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.xyDimension.FocusMap;
import basicElement.mda.summary.xyDimension.FocusMapGroup;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.CameraConfigurationCtrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.RectangleDouble;

public class MosaicFocusMapCtrl extends FocusMapCtrl {
    private MosaicDimensionCtrlI ctrl;
    private FocusMapCreatorView view;
    private MosaicElem mosaicElem;

    public MosaicFocusMapCtrl(MosaicDimensionCtrlI ctrl, FocusMapCreatorView view) {
        super(ctrl, view);
        this.ctrl = ctrl;
        this.view = view;
    }

    public void startCalibration(MosaicElem mosaicElem) {
        // A null element does nothing, and any element stored earlier stays in place.
        if(mosaicElem != null) {
            initListeners();
            this.mosaicElem = mosaicElem;
            // Compute camera width and height
            double cameraWidth = 0.0d, cameraHeight = 0.0d;
            List<Camera> cameras = CameraConfigurationCtrl.getCurrentCamera();
            if (!cameras.isEmpty()) {
                Camera camera = cameras.get(0);
                int imageWidthPix = camera.getImageWidth();
                int imageHeightPix = camera.getImageHeight();

                double sizeNm = DeviceUtils.computeUnitPerPixelUm(camera)*1000;
                cameraWidth = imageWidthPix * sizeNm;
                cameraHeight = imageHeightPix * sizeNm;
            }

            // The bounds start inverted, and each tile centre widens them by half the footprint on
            // each side.
            double xMin = Double.MAX_VALUE;
            double xMax = - Double.MAX_VALUE;
            double yMin = Double.MAX_VALUE;
            double yMax = - Double.MAX_VALUE;
            for (PositionObj pos : mosaicElem.getPositionList()) {
                PointDouble pointXY = pos.getPointXY(getAxis());
                xMin = Math.min(xMin, pointXY.getX() - cameraWidth / 2);
                xMax = Math.max(xMax, pointXY.getX() + cameraWidth / 2);
                yMin = Math.min(yMin, pointXY.getY() - cameraHeight / 2);
                yMax = Math.max(yMax, pointXY.getY() + cameraHeight / 2);
            }
            // Show the area covered by all tiles
            setFocusMapView(xMin, xMax, yMin, yMax);

            Map<PresetChannel, List<PositionObj>> pointsMap = new HashMap<>();
            // For every channel, each point becomes a new PositionObj whose x and y axis entries
            // are set from getPointXY for the current axis.
            for(Map.Entry<PresetChannel, FocusMap> entry : mosaicElem.getFocusMapGroup().getAllFocusMaps().entrySet()) {
                List<PositionObj> points = new ArrayList<>();
                pointsMap.put(entry.getKey(), points);
                for (PositionObj relativePoint : entry.getValue().getPositions()) {
                    PointDouble pointXY = relativePoint.getPointXY(getAxis());
                    PositionObj position = new PositionObj(relativePoint);
                    position.put(getAxis().getxAxis(), pointXY.getX());
                    position.put(getAxis().getyAxis(), pointXY.getY());
                    points.add(position);
                }
            }

            // The view's interpolator comes from the group's main focus map, and the same
            // interpolator is applied to every channel on confirm.
            view.setInterpolator(mosaicElem.getFocusMapGroup().getFocusMap().getInterpolator());
            setPointsMap(pointsMap);
            refreshFocusMap();
        }
    }

    @Override
    protected List<PointDouble> getPoints(double cameraWidth, double cameraHeight, WellPlatePattern pattern) {
        // Pattern positions are generated over the stored element, using the element's own mosaic
        // calibration.
        return pattern.generatePositions(mosaicElem, cameraWidth, cameraHeight, mosaicElem.getMosaicCalib());
    }

    @Override
    public void cancelFocusMap() {
        super.cancelFocusMap();
        ctrl.cancelFocusMapEdition();
    }

    @Override
    public void confirmFocusMap() {
        // Each channel gets one FocusMap built from its absolute points and the view's current
        // interpolator. The points and listeners are cleared before the owner is notified.
        FocusMapGroup focusMapGroup = new FocusMapGroup();
        for (PresetChannel chan : getChannels()) {
            List<PositionObj> positions = getAbsolutePoints(chan);
            focusMapGroup.setFocusMap(chan, new FocusMap(view.getInterpolator(), positions));
        }
        mosaicElem.setFocusMapGroup(focusMapGroup);
        removeAllPoints();

        removeListeners();
        ctrl.confirmFocusMap(mosaicElem);
    }

    @Override
    public RectangleDouble getSupportDimension() {

        // Returns a normalised rectangle whose longer side is 1, centred in the unit square. For
        // example, width 200 and height 100 give offsets 0 and 0.25 with size 1 by 0.5.
        double width = mosaicElem.getWidth();
        double height = mosaicElem.getHeight();

        double wellDimensionMax = Math.max(width, height);
        double xOffset = 0.5d - (width/wellDimensionMax)/2;
        double yOffset = 0.5d - (height/wellDimensionMax)/2;
        return new RectangleDouble(xOffset, yOffset, width/wellDimensionMax, height/wellDimensionMax);
    }

    @Override
    public boolean isSupportCircular() {
        return false;
    }
}
