/*
 * Builds one mosaic element for each selected well. A first pass checks whether any selected well
 * has a relative focus map. If one does and a current well is known, a dialog asks whether to
 * offset the focus maps; a cancel returns no mosaics. Each well's mosaic then gets the
 * calibrations and the view's overlap, snake and continuous-acquisition settings. Its relative
 * focus-map positions are shifted onto the well's stage point plus the focus offset, and the
 * mosaic is wrapped in a view element named after the well.
 */
package controller.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.device.calibration.stage.ContinuousAcqCalibration;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.device.calibration.stage.StageCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.focusMap.FocusMapInterpolator;
import basicElement.mda.stagePoint.HcsFlim.WellPlate;
import basicElement.mda.summary.xyDimension.FocusMap;
import basicElement.mda.summary.xyDimension.FocusMapGroup;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.PointInt;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;
import com.galrolia.utils.math.PointDouble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import main.application.MainWindow;

import utils.Utilities;

import view.configuration.mda.MosaicElemView;
import view.configuration.mda.WellPlateDimensionView;
import view.configuration.mda.WellPlateMosaicView;

public class WellPlateMosaicCtrl extends WellPlateDimensionCtrl<MosaicElemView, MosaicElem> {

	public WellPlateMosaicCtrl(WellPlateDimensionView view, MosaicDimensionCtrl xyDimCtrl) {
		super(view, xyDimCtrl);
	}

	@Override
	protected Collection<MosaicElemView> generatePoints() {
		StageCalibration wellPlateCalib = getAxis().getStage().getWellPlateCalib();
		AxisEditorParams axis = getXyDimCtrl().getAxis();
		WellPlate plate = getView().getWellPlate();
		double xd = getView().getxOrigin();
		double yd = getView().getyOrigin();
		// This stays 0 unless the user answers yes, so answering no keeps the focus values as
		// stored.
		double altitudeOffset = 0;
		boolean hasFocusMap = false;
		// One well with a focus map is enough to trigger the dialog.
		for (PointInt point : getView().getSelectedWells()) {
			FocusMapGroup focusMapGroup = plate.getRelativeFocusMap(point.getX(), point.getY());
			if (focusMapGroup.hasFocusMap()) {
				hasFocusMap = true;
			}
		}
		PointInt curWell = getCurrentWellIndex();
		if (hasFocusMap && getCurrentWellIndex() != null) {
			// Demander avec une pop-up si on met un mapFocus XYZ
			int CANCEL = 2;
			int YES = 1;
			int NO = 0;
			// A one-element array lets the callbacks store the answer. It starts as CANCEL, so if
			// none of the callbacks runs, generation is aborted.
			int answer[] = new int[]{CANCEL};
			Utilities.runSafeAndWaitEnd(() -> YesNoCancelWindowCtrl.showAndWait(MainWindow.getStage(), I18N.get(865),
					() -> answer[0] = YES, () -> answer[0] = NO, () -> answer[0] = CANCEL));
			if (answer[0] == YES) {
				// The current X, Y and focus values all come from the position built for the
				// current axes.
				PositionObj curPos = DeviceUtils.createPositionObj(axis);
				double x = curPos.getNumberValue(axis.getxAxis()).doubleValue();
				double y = curPos.getNumberValue(axis.getyAxis()).doubleValue();
				double a = curPos.getNumberValue(axis.getFocusAxis()).doubleValue();
				FocusMapGroup sourceFocusMapGroup = plate.getRelativeFocusMap(curWell.getX(), curWell.getY());
				FocusMapInterpolator relative = sourceFocusMapGroup.getFocusMap().getInterpolator();
				relative.setPoints(axis.getxAxis(), axis.getyAxis(), axis.getFocusAxis(),
						sourceFocusMapGroup.getFocusMap().getPositions());
				PointDouble sourceWellPoint = plate.generatePoint(curWell.getX(), curWell.getY(),
						new PointDouble(xd, yd), wellPlateCalib);
				// The offset is the current focus minus the map value interpolated at the current
				// position relative to the current well. For example, focus 1500, well point
				// (10000, 20000), position (10500, 20300) and an interpolated 1480 give an offset
				// of 20.
				altitudeOffset = a
						- relative.interpolate(x - sourceWellPoint.getX(), y - sourceWellPoint.getY(), axis.getxAxis(),
								axis.getyAxis(), axis.getFocusAxis());
			} else if (answer[0] == CANCEL) {
				// On cancel the list comes back empty and no mosaic is built.
				return new ArrayList<MosaicElemView>();
			}
		}
		List<MosaicElemView> res = new ArrayList<MosaicElemView>();
		PositionObj origin = new PositionObj(DeviceUtils.createPositionObj(axis));
		origin.put(axis.getxAxis(), xd);
		origin.put(axis.getyAxis(), yd);
		// Secondary axes are passed as channel elements holding each device's present value. Ids
		// with no device found are skipped.
		List<ChannelElement> c = new ArrayList<>();
		for (SubDeviceId id : getView().getSecondaryAxisSelected()) {
			Device device = AllDevices.getDevice(id);
			if (device != null) {
				c.add(new ChannelElement(id, device.getValue(), true));
			}
		}
		MosaicCalibration mosaicCalibration = DeviceUtils.getMosaicCalibration(axis);
		ContinuousAcqCalibration continuousAcqCalibration = DeviceUtils.getContinuousAcqCalibration();
		PointDouble sizeOverride = null;
		// The size override stays null unless a custom dimension is used, and it is then passed to
		// generateMosaic as null.
		if (getView().isCustomDimensionUsed()) {
			sizeOverride = new PointDouble(getView().getCustomWidth(), getView().getCustomHeight());
		}
		for (PointInt point : getView().getSelectedWells()) {
			MosaicElem mosaic = plate.generateMosaic(point.getX(), point.getY(), origin, sizeOverride, wellPlateCalib, mosaicCalibration, axis, c);
			mosaic.setCalibrations(mosaicCalibration, continuousAcqCalibration);
			mosaic.setAxis(axis);
			mosaic.setOverlapBase(getView().getOverlap());
			mosaic.setSnakeMode(getView().isSnakeMode());
			mosaic.setContinuousAcquisition(getView().isContinuousAcquisition());
			FocusMapGroup sourceFocusMapGroup = plate.getRelativeFocusMap(point.getX(), point.getY());
			PointDouble sourceWellPoint = plate.generatePoint(point.getX(), point.getY(), new PointDouble(xd, yd),
					wellPlateCalib);
			// The shift below is applied to the positions of this new group, which is the one
			// stored in the mosaic.
			FocusMapGroup relative = new FocusMapGroup(sourceFocusMapGroup);
			for (FocusMap internalFMap : relative.getAllFocusMaps().values()) {
				
				for (PositionObj pos : internalFMap.getPositions()) {
					PointDouble pt = pos.getPointXY(axis);
					double xf = pt.getX();
					double yf = pt.getY();
					// Focus-map positions are relative to the well, so the well's stage point is
					// added. For example, (500, 300) plus (10000, 20000) gives (10500, 20300).
					xf += sourceWellPoint.getX();
					yf += sourceWellPoint.getY();
					pos.put(axis.getxAxis(), xf);
					pos.put(axis.getyAxis(), yf);
					Number af = pos.getNumberValue(axis.getFocusAxis());
					// Positions with no focus value are only moved in X and Y; the offset is not
					// applied to them.
					if (af != null) {
						pos.put(axis.getFocusAxis(), af.doubleValue() + altitudeOffset);
					}
				}
			}
			mosaic.setFocusMapGroup(relative);
			MosaicElemView newElem = getXyDimCtrl().createNewElem();
			newElem.setData(mosaic);
			newElem.setGroupName(getWellName(point.getX(), point.getY()));
			res.add(newElem);
		}
		return res;
	}

	@Override
	public WellPlateMosaicView getView() {
		return (WellPlateMosaicView) super.getView();
	}

	@Override
	protected MosaicDimensionCtrl getXyDimCtrl() {
		return (MosaicDimensionCtrl) super.getXyDimCtrl();
	}

}
