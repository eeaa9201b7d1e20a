/*
 * Links a well-plate grid view to the stage, converting well indices to x/y axis positions and
 * back, and filling the XY position list with points from a subclass's generatePoints. The mode
 * field decides how grid clicks are handled: go to a well, pick a well for centre finding, or pick
 * a well for the focus map. Centre-finder, calibration, focus-map and pattern controllers are each
 * created on first use and bound to their view. A single value listener on the primary axes
 * re-highlights the well under the stage whenever an axis moves, so setAxis and clear must add and
 * remove it in pairs.
 */
package controller.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.Stage;
import basicElement.device.calibration.stage.WellPlateCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.stagePoint.HcsFlim.WellPlate;
import basicElement.mda.summary.xyDimension.XYElemData;
import basicElement.roi.PointInt;

import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.stage.WellPlateCalibCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import main.application.Appli;

import utils.Utilities;

import view.configuration.mda.WellPlateCtrl;
import view.configuration.mda.WellPlateDimensionView;
import view.configuration.mda.XyElemView;
import view.displaySettings.DisplaySettings;

public abstract class WellPlateDimensionCtrl<P extends XyElemView<T>, T extends XYElemData>
      extends ImageDisplayerBaseCtrl implements WellPlateCtrl, AxisProvider {
   /**
    * Row letters; rows past the alphabet get a "Z" prefix in getWellLineName.
    */
   private static final String ABCD = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
   private WellPlateDimensionView view;
   private XYDimensionCtrl<P, T, ?> xyDimCtrl;

   public WellPlateDimensionCtrl(WellPlateDimensionView view, XYDimensionCtrl<P, T, ?> xyDimCtrl) {
      super();
      this.view = view;
      view.setCtrl(this);
      this.xyDimCtrl=xyDimCtrl;
      setImageDisplayer(xyDimCtrl);
   }
   /**
    * Optionally clears the existing positions and saves the plate, then refreshes the local values
    * of every axis device that resolves. Axes that resolve to no device are skipped. Points are
    * generated and added only in the callback, after that refresh.
    */
   public void confirmGrid(boolean removeAll) {
      if (removeAll) {
         xyDimCtrl.removeAll();
      }

      WellPlate.savePlate(view.getWellPlate());

      List<Device> axisDevices = new ArrayList<>();
      for (SubDeviceId id : getAxis().getAllAxis()) {
         Device device = AllDevices.getDevice(id);
         if (device != null) {
            axisDevices.add(device);
         }
      }
      DeviceManager.combinedUpdateLocalValue(axisDevices,() -> Utilities.runSafe(() -> {
         xyDimCtrl.addData(generatePoints());
         xyDimCtrl.getView().switchToTableView();
      }));
   }

   protected XYDimensionCtrl<P,T,?> getXyDimCtrl() {
      return xyDimCtrl;
   }

   /**
    * Supplies the positions that confirmGrid adds to the XY dimension controller.
    */
   protected abstract Collection<P> generatePoints();

   public WellPlateDimensionView getView() {
      return view;
   }

   /**
    * Row letter then 1-based column, e.g. x=2, y=1 gives "B3".
    */
   public static String getWellName(int x, int y) {
      return getWellLineName(y) + getWellColumnName(x);
   }

   public static String getWellColumnName(int x) {
      return String.valueOf(x+1);
   }

   /**
    * Index wraps modulo 26 behind one "Z", so y=26 gives "ZA" and y=27 gives "ZB".
    */
   public static String getWellLineName(int y) {
      if(y<ABCD.length()) {
         return String.valueOf(ABCD.charAt(y));
      }else {
         return "Z" + String.valueOf(ABCD.charAt(y%ABCD.length()));
      }
   }

   public void cancelGrid() {
      xyDimCtrl.cancelGrid();
   }

   public enum WellPlateState {
      GoToWell,
      SelectWell,
      FindCenterSelection,
      SelectFocusMapWell
   }
   /**
    * Read by onMousePressed and onMouseReleased to decide what a grid click does.
    */
   private WellPlateState mode = WellPlateState.SelectWell;
   public void setMode(WellPlateState mode) {
      this.mode=mode;
      view.updateMode();
   }
   public WellPlateState getMode() {
      return this.mode;
   }

   /** Does a CommitLocalValue **/
   public void gotoWell(int xWellIdx, int yWellIdx) {
      double xOrigin = view.getxOrigin();
      double yOrigin = view.getyOrigin();
      WellPlate wellPlate = view.getWellPlate();
      if (wellPlate != null) {
         PointDouble origin = new PointDouble(xOrigin, yOrigin);
         WellPlateCalibration wellPlateCalib = null;
         if (view.isCalibrating()) {
            wellPlateCalib = view.getWellPlateCalibrationView().getWellPlateCalibration();
         } else {
            wellPlateCalib = xyDimCtrl.getAxis().getStage().getWellPlateCalib();
         }
         PointDouble generatePoint = wellPlate.generatePoint(xWellIdx, yWellIdx, origin, wellPlateCalib);
         double x = generatePoint.getX();
         double y = generatePoint.getY();

         Logger.log(ELogLevel.LOG_INFO,
               "Goto (" + xWellIdx + ", " + yWellIdx + ") -> " + "(" + x + ", " + y + ")");

         try {
            Device xAxis = AllDevices.getDevice(getAxis().getxAxis());
            Device yAxis = AllDevices.getDevice(getAxis().getyAxis());

            // Both axes are set locally first and then committed in one combined call. Any
            // exception, such as an axis that resolves to no device, is printed and the move is
            // dropped.
            xAxis.setValue(x, false);
            yAxis.setValue(y, false);

            DeviceManager.combinedCommitLocalValue(Arrays.asList(xAxis, yAxis));

         } catch (Exception e) {
            e.printStackTrace();
         }

      }

   }
   public void editWellPlate() {
      DisplaySettings.showWellPlateEditor();
   }
   /**
    * Starts the centre finder on the clicked well of the current plate and shows its view.
    */
   public void setFindCenterOrigin(int xIndex, int yIndex) {
      getWellPlateCenterFinderCtrl().initialize(view.getWellPlate(), xIndex, yIndex);
      getView().switchToWellPlateCenterFinder();
   }
   public void findOrigin() {
      mode=WellPlateState.FindCenterSelection;
      getView().switchToCenterFinderWellSelection();
   }
   private WellPlateCenterFinderCtrl wellPlateCenterFinderCtrl;
   private WellPlateCalibCtrl wellPlateCalibCtrl;
   
   
   
   /**
    * Lazily built on first use, with this controller as its image displayer; synchronized so only
    * one instance is created.
    */
   private synchronized WellPlateCenterFinderCtrl getWellPlateCenterFinderCtrl() {
      if(wellPlateCenterFinderCtrl==null) {
         wellPlateCenterFinderCtrl=new WellPlateCenterFinderCtrl(this,view.getWellPlateCenterFinderView());
         wellPlateCenterFinderCtrl.setImageDisplayer(this);
         view.getWellPlateCenterFinderView().setCtrl(wellPlateCenterFinderCtrl);
      }
      return wellPlateCenterFinderCtrl;
   }
   /**
    * Stores the found centre as the origin of that well in the view and returns to selection mode.
    * It then copies the origin into the plate and registers it via originChanged, and highlights
    * the well under the stage.
    */
   public void centerFoundDone(int wellXIndex, int wellYIndex, PointDouble center) {
      //set origin
      getView().setOrigin(wellXIndex,wellYIndex,center.getX(), center.getY());
      getView().switchToWellPlateSelection();
      switchToWellPlateSelection();
      originChanged();
      updateActiveWell();
   }
   public void calibratePlate() {
      // Starts from the stage's stored calibration, which gotoWell keeps using until the view
      // reports it is calibrating.
      getWellPlateCalibCtrl().init(xyDimCtrl.getAxis().getStage().getWellPlateCalib());
      getView().switchToWellPlateCalibration();
   }
   private synchronized WellPlateCalibCtrl getWellPlateCalibCtrl() {
      if(wellPlateCalibCtrl==null) {
         wellPlateCalibCtrl=new WellPlateCalibCtrl(this,view.getWellPlateCalibrationView());
         view.getWellPlateCalibrationView().setCtrl(wellPlateCalibCtrl);
      }
      return wellPlateCalibCtrl;
   }
   
   @Override
   public boolean onMousePressed(int xWellIdx, int yWellIdx) {
      if(getMode()==WellPlateState.GoToWell) {
         view.setActiveWell(xWellIdx,yWellIdx);
         return false;
      } else if(getMode()==WellPlateState.FindCenterSelection) {
         setFindCenterOrigin(xWellIdx,yWellIdx);
         return true;
      }
      return false;
   }
   
   @Override
   public boolean onMouseReleased(int xWellIdx, int yWellIdx) {
      if(getMode()==WellPlateState.GoToWell) {
         gotoWell(xWellIdx,yWellIdx);
         return true;
      } else if(getMode()==WellPlateState.FindCenterSelection) {
         return true;
      } else if(getMode()==WellPlateState.SelectFocusMapWell) {
         return true;
      }
      return false;
   }
   
   /**
    * Copies the view's origin well and coordinates into the plate and registers it with
    * WellPlate.addWellPlate.
    */
   public void originChanged() {
      WellPlate wellPlate = view.getWellPlate();
      wellPlate.setOrigin(view.getXOriginWellIdx(),
            view.getYOriginWellIdx(),
            view.getxOrigin(),
            view.getyOrigin());
      WellPlate.addWellPlate(wellPlate);
   }
   
   /**
    * Takes the current stage position as the origin of the view's origin well. It shows an error
    * and stops if either axis has no device. Values are read only after the combined refresh
    * completes, and the view and plate are updated inside runSafe. Unlike originChanged, the plate
    * is not registered here.
    */
   public void updateOrigin() {
      Device xAxis = AllDevices.getDevice(getAxis().getxAxis());
      Device yAxis = AllDevices.getDevice(getAxis().getyAxis());
      
      if(xAxis==null) {
         DisplayError.display(Appli.getStage(), I18N.get(507));
         return;
      }
      if(yAxis==null) {
         DisplayError.display(Appli.getStage(), I18N.get(508));
         return;
      }
      
      DeviceManager.combinedUpdateLocalValue(Arrays.asList(xAxis, yAxis), ()->{
         
         double x = ((Number) xAxis.getValue()).doubleValue();
         double y = ((Number) yAxis.getValue()).doubleValue();
         
         Utilities.runSafe(()->{
            view.setOrigin(view.getXOriginWellIdx(), view.getYOriginWellIdx(),x, y);
            view.getWellPlate().setOrigin(view.getXOriginWellIdx(), 
                  view.getYOriginWellIdx(), x, y);
         });
      });
      
      
      
   }
   @Override
   public AxisEditorParams getAxis() {
      return xyDimCtrl.getAxis();
   }
   public void switchToWellPlateSelection() {
      mode=WellPlateState.SelectWell;
      getView().switchToWellPlateSelection();
   }
   
   /**
    * Inverse of well-to-stage mapping. The plate origin is subtracted and the inverse calibration
    * applied when present, then each offset is divided by the well gap and rounded. Example: stage
    * x=12000, origin 3000, gap 9000, origin index 0 gives round(1.0)+0 = 1. Returns null when the
    * axis, stage, devices or plate are missing, when values are not numbers, or when the index
    * falls outside the plate.
    */
   public PointInt getCurrentWellIndex() {
      PointInt wellIndex = null;
      AxisEditorParams axis = getAxis();
      Stage stage = axis != null ? axis.getStage() : null;
      if (stage != null && axis != null) {
         Device xDevice = AllDevices.getDevice(axis.getxAxis());
         Device yDevice = AllDevices.getDevice(axis.getyAxis());
         if (xDevice != null && yDevice != null) {
            Object xVal = xDevice.getValue();
            Object yVal = yDevice.getValue();
            WellPlateCalibration calib = stage.getWellPlateCalib();
            
            WellPlate wellPlate = view.getWellPlate();
            if (xVal instanceof Number && yVal instanceof Number) {
               if (wellPlate != null) {
                  double x = ((Number) xVal).doubleValue()-wellPlate.getxOrigin();
                  double y = ((Number) yVal).doubleValue()-wellPlate.getyOrigin();
                  if (calib != null) {
                     PointDouble point = calib.convertInv(x, y);
                     x = point.getX();
                     y = point.getY();
                  }
                  // Rounding picks the nearest well centre, so an offset of 1.4 gaps maps to index
                  // 1.
                  int xIndex=(int) (Math.round(x/wellPlate.getxGap())+wellPlate.getxWellOriginIdx());
                  int yIndex = (int) (Math.round(y/wellPlate.getyGap())+wellPlate.getyWellOriginIdx());
                  Logger.log(ELogLevel.LOG_DEBUG,
                        "Well coord : (" + xVal + "," + yVal + ") -> (" + xIndex + ", " + yIndex + ")");
                  if (0 <= xIndex && xIndex < wellPlate.getXSize() && 0 <= yIndex && yIndex < wellPlate.getYSize()) {
                     wellIndex = new PointInt(xIndex, yIndex);
                  }
                  

               }
            }
         }
      }
      return wellIndex;
   }

   public void updateActiveWell() {
      PointInt currentWellIndex = getCurrentWellIndex();
      if(currentWellIndex!=null) {
         view.setActiveWell(currentWellIndex.getX(), currentWellIndex.getY());
      }
   }
   /**
    * Kept as one instance so removeValueListener gets the same reference that was added.
    */
   private final Runnable axisListener=()-> updateActiveWell();
   /**
    * Moves the listener from the old primary axes to the new ones, skipping missing devices, then
    * refreshes the highlight immediately.
    */
   public void setAxis(AxisEditorParams oldAxis, AxisEditorParams newAxis) {
      removeAxisListener(oldAxis);
      if(newAxis!=null) {
         for(SubDeviceId axis:newAxis.getPrimaryAxis()) {
            Device device=AllDevices.getDevice(axis);
            if(device!=null) {
               device.addValueListener(axisListener);
            }
         }
      }
      updateActiveWell();
   }
   private void removeAxisListener(AxisEditorParams oldAxis) {
      if(oldAxis!=null) {
         for(SubDeviceId axis:oldAxis.getPrimaryAxis()) {
            Device device=AllDevices.getDevice(axis);
            if(device!=null) {
               device.removeValueListener(axisListener);
            }
         }
      }
   }
   @Override
   public void clear() {
      super.clear();
      removeAxisListener(getAxis());
   }
   private WellPlateFocusMapCtrl focusMapCtrl;
   /**
    * The focus-map controller and its view binding are created once. Each call then switches the
    * view and mode, passes the current axis, resets the grid to well selection, and restarts
    * focus-map creation in that order.
    */
   public void startFocusMapWellPlate() {
      if(focusMapCtrl==null) {
         focusMapCtrl=new WellPlateFocusMapCtrl(this,view);
         focusMapCtrl.setImageDisplayer(xyDimCtrl);
         view.getFocusMapView().setCtrl(focusMapCtrl);
      }
      
      view.switchToWellFocusMap();
      setMode(WellPlateState.SelectFocusMapWell);
      focusMapCtrl.setAxis(getAxis());
      
      view.getFocusMapView().switchToWellSelection();
      focusMapCtrl.initFocusMapCreation();
   }
   private PositionPatternCtrl patternCtrl;
   /**
    * Both overloads differ only in how the back button label is given.
    */
   public void startWellPlatePatternEdition(int backBtnNameId, Runnable exitAction) {
      initPatternEdition(exitAction);
      view.switchToWellPatternEdition(backBtnNameId);
   }
   public void startWellPlatePatternEdition(String backBtnName, Runnable exitAction) {
      initPatternEdition(exitAction);
      view.switchToWellPatternEdition(backBtnName);
   }
   private void initPatternEdition(Runnable exitAction) {
      if(patternCtrl==null) {
         patternCtrl=new PositionPatternCtrl(view.getWellPlatePatternView(),this);
         view.getWellPlatePatternView().setCtrl(patternCtrl);
      }

      // The editor starts from a fresh well built by the plate's well factory at a default point.
      patternCtrl.start(view.getWellPlate().getWellFactory().createWell(new PointDouble()), exitAction);
   }
}
