/*
 * Builds a focus map inside one well and applies it to other wells of the same plate. Clicking a
 * well moves the stage to its centre and frames the map view on the well. It also loads that
 * well's stored relative focus points, shifted to absolute stage coordinates. After
 * confirmFocusMap, the grid switches to choosing target wells, and confirmFocusMapApplication
 * stores each channel's relative points and interpolator in every selected well. The
 * wellFirstSelection flag separates these two phases for mouse handling.
 */
package controller.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.device.calibration.stage.StageCalibration;
import basicElement.device.calibration.stage.WellPlateCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.stagePoint.HcsFlim.PatternAreaType;
import basicElement.mda.stagePoint.HcsFlim.WellPlate;
import basicElement.mda.stagePoint.HcsFlim.WellPlatePattern;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.xyDimension.FocusMap;
import basicElement.mda.summary.xyDimension.FocusMapGroup;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.PointInt;

import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.utils.math.PointDouble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.RectangleDouble;

import view.configuration.mda.WellPlateCtrl;
import view.configuration.mda.WellPlateDimensionView;
import view.configuration.mda.WellPlateFocusMap;

public class WellPlateFocusMapCtrl extends FocusMapCtrl implements WellPlateCtrl {
   private WellPlateDimensionView wellPlateView;
   private WellPlateFocusMap view;
   private WellPlateDimensionCtrl<?, ?> wellPlateCtrl;
   private int xWellIdx;
   private int yWellIdx;
   /**
    * True while the user must pick the reference well, false once the map is confirmed and target
    * wells are being chosen.
    */
   private boolean wellFirstSelection;
   
   public WellPlateFocusMapCtrl(WellPlateDimensionCtrl<?, ?> wellPlateCtrl, WellPlateDimensionView wellPlateView) {
      super(wellPlateCtrl.getXyDimCtrl(), wellPlateView.getFocusMapView().getFocusMapCreator());
      this.wellPlateView = wellPlateView;
      this.view = wellPlateView.getFocusMapView();
      this.wellPlateCtrl = wellPlateCtrl;
   }
   /**
    * Stores the clicked well so getPoints and confirmFocusMap use it later. Uses the plate's own
    * origin and the stage's stored calibration, unlike gotoWell, which reads the view.
    */
   public void startCalibration(int xWellIdx, int yWellIdx) {
      WellPlate wellPlate = view.getPlate();
      if (wellPlate != null) {
         double xOrigin = wellPlate.getxOrigin();
         double yOrigin = wellPlate.getyOrigin();
   
         PointDouble origin = new PointDouble(xOrigin, yOrigin);
         AxisEditorParams axis = wellPlateCtrl.getAxis();
         WellPlateCalibration wellPlateCalib = axis.getStage().getWellPlateCalib();
         PointDouble centerPoint = wellPlate.generatePoint(xWellIdx, yWellIdx, origin, wellPlateCalib);

         this.xWellIdx = xWellIdx;
         this.yWellIdx = yWellIdx;

         Device xDevice = AllDevices.getDevice(axis.getxAxis());
         Device yDevice = AllDevices.getDevice(axis.getyAxis());
         if (xDevice != null) {
            xDevice.setValue(centerPoint.getX(),false);
         }
         if (yDevice != null) {
            yDevice.setValue(centerPoint.getY(),false);
         }
         // Axes are set locally above and committed together here.
         DeviceManager.combinedCommitLocalValue(Arrays.asList(xDevice,yDevice));

         // Map view spans half a well either side of the centre, e.g. centre x 10000 with width
         // 6000 gives 7000 to 13000.
         double xMin = centerPoint.getX() - wellPlate.getWellFactory().getWellWidth() / 2;
         double xMax = centerPoint.getX() + wellPlate.getWellFactory().getWellWidth() / 2;
         double yMin = centerPoint.getY() - wellPlate.getWellFactory().getWellHeight() / 2;
         double yMax = centerPoint.getY() + wellPlate.getWellFactory().getWellHeight() / 2;
         setFocusMapView(xMin, xMax, yMin, yMax);
         
         // Shift the well's relative focus points to the well center
         Map<PresetChannel,List<PositionObj>> pointsMap=new HashMap<>();
         for(Map.Entry<PresetChannel, FocusMap> entry:wellPlate.getRelativeFocusMap(xWellIdx, yWellIdx).getAllFocusMaps().entrySet()) {
            List<PositionObj> points=new ArrayList<>();
            pointsMap.put(entry.getKey(), points);
            // Each stored point is copied and only its x and y are offset by the well centre;
            // other axis values are kept from the copy.
            for(PositionObj relativePoint:entry.getValue().getPositions()) {
               PointDouble pointXY = relativePoint.getPointXY(wellPlateCtrl.getAxis());
               PositionObj position = new PositionObj(relativePoint);
               position.put(wellPlateCtrl.getAxis().getxAxis(), pointXY.getX()+centerPoint.getX());
               position.put(wellPlateCtrl.getAxis().getyAxis(), pointXY.getY()+centerPoint.getY());
               points.add(position);
            }
         }
         
         // Interpolator comes from the group's default map rather than per channel.
         view.getFocusMapCreator().setInterpolator(wellPlate.getRelativeFocusMap(xWellIdx, yWellIdx).getFocusMap().getInterpolator());
         setPointsMap(pointsMap);
         refreshFocusMap();
         view.switchToFocusMap();
      }

   }
   /**
    * Resets to the reference-well phase; the grid is only prepared when a plate is present.
    */
   public void initFocusMapCreation() {
      initListeners();
      WellPlate wellPlate = view.getPlate();
      wellFirstSelection=true;
      if(wellPlate!=null) {
         view.getGrid().updateWellFocusMapPresence();
         view.getGrid().enableAllWells();
         view.getGrid().setSelectedWell(false);
      }
   }
   
   @Override
   public boolean onMousePressed(int xWellIdx, int yWellIdx) {
      return wellFirstSelection;
   }
   @Override
   public boolean onMouseReleased(int xWellIdx, int yWellIdx) {
      if(wellFirstSelection) {
         startCalibration(xWellIdx,yWellIdx);
      }
      return wellFirstSelection;
      
   }
   @Override
   protected List<PointDouble> getPoints(double cameraWidth, double cameraHeight, WellPlatePattern pattern) {
      WellPlate wellPlate = view.getPlate();
      double xOrigin = wellPlate.getxOrigin();
      double yOrigin = wellPlate.getyOrigin();

      PointDouble origin = new PointDouble(xOrigin, yOrigin);
      WellPlateCalibration wellPlateCalib = getAxis().getStage().getWellPlateCalib();
      StageCalibration tilingCalib=DeviceUtils.getMosaicCalibration();
      return wellPlate.generatePatternPoints(xWellIdx, yWellIdx, pattern, origin, cameraWidth, cameraHeight, wellPlateCalib,tilingCalib);
   }
   @Override
   public void confirmFocusMap() {
      wellFirstSelection=false;
      view.switchToMapWellApplication();
      view.getGrid().enableAllWells();
      view.getGrid().setDisableWell(xWellIdx, yWellIdx);
      view.getGrid().setSelectedWell(xWellIdx, yWellIdx,true);
   }

   @Override
   public void cancelFocusMap() {
      super.cancelFocusMap();
      wellPlateCtrl.switchToWellPlateSelection();
   }
   /**
    * For each selected well and each channel, it overwrites the channel map with the current
    * relative points and interpolator and writes the group back. The plate is then registered, and
    * the points and listeners are cleared.
    */
   public void confirmFocusMapApplication() {
      WellPlate plate = view.getPlate();
      Collection<PointInt> selectedWells = view.getGrid().getSelectedWells();
      for(PointInt wellIdx:selectedWells) {
         FocusMapGroup relativeFocusMap = plate.getRelativeFocusMap(wellIdx.getX(),  wellIdx.getY());
         for(PresetChannel channel:getChannels()) {
            FocusMap focusMap = relativeFocusMap.getFocusMap(channel);
            focusMap.setInterpolator(view.getFocusMapCreator().getInterpolator());
            focusMap.setPositions(getRelativePoints(channel));
            relativeFocusMap.setFocusMap(channel,focusMap);
         }
         plate.setRelativeFocusMap(wellIdx.getX(),  wellIdx.getY(), relativeFocusMap);
      }
      wellPlateCtrl.switchToWellPlateSelection();
      WellPlate.addWellPlate(plate);
      removeAllPoints();
      removeListeners();
   }
   
   public void startWellPlatePatternEdition() {
      wellPlateCtrl.startWellPlatePatternEdition("Switch to FocusMap", ()->{
         wellPlateView.switchToWellFocusMap();
      });
   }
   @Override
   public RectangleDouble getSupportDimension() {
      double height = view.getPlate().getWellFactory().getWellHeight();
      double width = view.getPlate().getWellFactory().getWellWidth();
      // Apply the plate calibration to the well dimensions
      WellPlateCalibration wellPlateCalib = getAxis().getStage().getWellPlateCalib();
      if(wellPlateCalib!=null) {
         PointDouble convert = wellPlateCalib.convert(width, height);
         width=Math.abs(convert.getX());
         height=Math.abs(convert.getY());
      }
      
      double wellDimensionMax=Math.max(width,height);
      //Center
      double xOffset=(0.5-(width/wellDimensionMax/2));
      double yOffset=(0.5-(height/wellDimensionMax/2));
      
      return new RectangleDouble(xOffset,yOffset,(width/wellDimensionMax),(height/wellDimensionMax));
   }
   @Override
   public boolean isSupportCircular() {
      return view.getPlate().getWellFactory().getWellType()==PatternAreaType.CIRCLE;
   }
}
