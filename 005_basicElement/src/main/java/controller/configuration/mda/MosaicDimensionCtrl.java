/*
 * Manages the mosaic XY dimension as a table of MosaicElemView rows. It sums the position counts
 * of the active rows into the image count, builds a MosaicSummary, and switches the view between
 * the table, the element editor, the preview, the focus-map editor and the position-pattern
 * editor. The same configListener is registered on camera parameter changes, on image scaler
 * devices and on the calibration managers of the current axis's stage. Each of these triggers
 * stageCalibChanged, which pushes fresh calibrations to every row. clear detaches those listeners,
 * while the focus-map, autofocus-map and pattern controllers are only built when first needed.
 */
package controller.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.device.Stage;
import basicElement.device.calibration.CalibrationManager;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.MosaicElemPositionGeneratorFixedRectangle;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem2;
import basicElement.project.CurrentProject;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.MicroscopeConfigData;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.SetGetDevice;
import com.galrolia.utils.fx.i18n.I18N;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.collections.ListChangeListener;

import main.application.Resources;

import utils.Utilities;

import view.configuration.mda.MosaicDimensionView;
import view.configuration.mda.MosaicElemView;
import view.configuration.mda.MultipleAutoFocusMapCtrl;
import view.configuration.mda.MultipleAutoFocusMapView;

public class MosaicDimensionCtrl extends XYDimensionCtrl<MosaicElemView, MosaicElem, MosaicSummary> implements MosaicDimensionCtrlI {
    static final String DEFAULT_NAME = I18N.get(816);
    private MdaGlobalCtrl mdaGlobalCtrl;
    /**
     * Non-null only while an existing row is open in the editor. confirmMosaicElemEdition uses it
     * to choose between replacing that row and adding new rows.
     */
    private MosaicElemView editingElem;
    private MosaicFocusMapCtrl focusMapCtrl;
    /**
     * One shared instance is kept so that the exact reference registered on devices and
     * calibration managers can be removed later. Utilities.runSafe wraps the recalibration.
     */
    private Runnable configListener = () -> Utilities.runSafe(() -> stageCalibChanged());
    /**
     * Adapts the camera manager's callback, which passes device ids, to configListener and ignores
     * the ids.
     */
    private Consumer<Iterable<SubDeviceId>> configListener2 = ids -> configListener.run();

    private PositionPatternCtrl patternCtrl;
    /**
     * The preview tiling of the last sub-tiling added by confirmMosaicElemEdition. startPreview
     * reopens it, or an empty tiling if none exists yet.
     */
    private RectangleMosaicElem2 previewTiling;

    private MultipleAutoFocusMapCtrl<MosaicElemView> multipleAutofocusMapCtrl;
    public MosaicDimensionCtrl(MosaicDimensionView view, List<MdaPaneCtrl<?>> allPaneCtrl, MdaGlobalCtrl mdaGlobalCtrl, boolean orderable) {
        super(MosaicSummary.class, view, allPaneCtrl, orderable);
        this.mdaGlobalCtrl = mdaGlobalCtrl;

        WellPlateMosaicCtrl wellPlateHCSCtrl = new WellPlateMosaicCtrl(view.getWellPlateView(), this);
        view.getWellPlateView().setCtrl(wellPlateHCSCtrl);
        setWellPlateCtrl(wellPlateHCSCtrl);

        // The count is set once before the list listener exists, so a restored or empty table
        // starts with a correct value.
        refreshImageNumber();

        addListener(getPoints(), (ListChangeListener<? super MosaicElemView>) c -> refreshImageNumber());

        // These registrations match the removals in clear. The camera manager, the inverse scaler
        // ids and the multiplying scaler ids all feed the same listener.
        AllDevices.getCameraManager().addAfterParamChangeListener(configListener2);
        for(SubDeviceId scaler : AllDevices.getImageScalersInvIds()) {
            AllDevices.getEventDeviceDispatcher().addSubDeviceListener(scaler, configListener);
        }
        for(SubDeviceId scaler : AllDevices.getImageScalersMultIds()) {
            AllDevices.getEventDeviceDispatcher().addSubDeviceListener(scaler, configListener);
        }
    }

    public void showMultiPositionDimension() {
        if(mdaGlobalCtrl != null) {
            mdaGlobalCtrl.showMultiPositionDimension();
        }
    }

    @Override
    protected void updateImpl(MosaicSummary summary) {
        // reset runs before the parent's update, and each MosaicElem in the summary then becomes a
        // new row in summary order.
        reset();
        super.updateImpl(summary);
        for(MosaicElem mosaic : summary.getMosaicElems()) {
            MosaicElemView newElem = createNewElem();
            newElem.setData(mosaic);
            addData(newElem);
        }
        // The count is recomputed explicitly after all rows are added, before the view takes the
        // summary's axis.
        refreshImageNumber();
        getView().updateAxis(summary.getAxis());
    }

    @Override
    public void refreshImageNumber() {
        int count = 0;
        // Only active rows add their position count. For example, active rows with 6 and 4
        // positions plus an inactive row with 9 give 10.
        for(MosaicElem mosaic : getPointsData()) {
            if(mosaic.isActive()) {
                count += mosaic.getPositionNb();
            }
        }
        imageNbProperty().set(count);
    }

    @Override
    public String getDefaultName() {
        return DEFAULT_NAME;
    }

    @Override
    public MosaicSummary getSummary(boolean isUsed, boolean saveProject) {
        List<MosaicElem> mosaics = new ArrayList<>();
        // Row data is collected in table order, and the view's current XY move strategy is
        // attached to the summary.
        for(MosaicElemView mosaic : getPoints()) {
            mosaics.add(mosaic.getData());
        }
        var summary = new MosaicSummary(getName(), mosaics, getOrder(), isUsed);
        summary.setMoveStrategy(getView().getXyMoveStrategy());
        return summary;
    }

    @Override
    protected MosaicElemView createNewElem() {
        // A new row starts as a 1 by 1 rectangle with its position generator built from a position
        // object for the current axis. When a microscope configuration is present, its default
        // overlap is used and marked as not optimized.
        RectangleMosaicElem2 mosaic = new RectangleMosaicElem2();
        mosaic.setPositionGenerator(new MosaicElemPositionGeneratorFixedRectangle(DeviceUtils.createPositionObj(getAxis()), 1, 1));
        mosaic.setAxis(getAxis());
        MicroscopeConfigData microscopeConfig = Resources.getMicroscopeConfig();
        if(microscopeConfig != null) {
            mosaic.setOverlapBase(microscopeConfig.getDefaultMosaicOverlap());
            mosaic.setOverlapOptimized(false);
        }
        return new MosaicElemView(this, mosaic);
    }

    public void edit(MosaicElemView mosaicElemView) {
        // The editor opens in normal mode, loaded with the row's own data. The row is remembered
        // so that confirming writes back into it.
        this.editingElem = mosaicElemView;
        getView().switchToMosaicElemEdit();
        getView().getMosaicElemEditView().setPreviewMode(false);
        getView().getMosaicElemEditView().setMosaicElem(mosaicElemView.getData());
    }

    public void startPreview() {
        getView().switchToMosaicElemEdit();
        getView().getMosaicElemEditView().setPreviewMode(true);
        // Preview mode reuses the last stored preview tiling. editingElem is left as it is.
        if (previewTiling != null) {
            getView().getMosaicElemEditView().setMosaicElem(previewTiling);
        } else {
            getView().getMosaicElemEditView().setMosaicElem(new RectangleMosaicElem2());
        }
    }

    @Override
    public MosaicDimensionView getView() {
        return (MosaicDimensionView) super.getView();
    }

    @Override
    public void cancelMosaicElemEdition() {
        this.editingElem = null;
        getView().switchToTableView();
    }

    @Override
    public void confirmMosaicElemEdition(MosaicElem mosaicElem, boolean overwrite) {
        // Editing an existing row simply replaces its data. Otherwise only a RectangleMosaicElem2
        // adds rows: it is split per ROI, each part becomes a new row, and previewTiling ends up
        // holding the last part's preview. With overwrite set, all rows are removed first.
        if(editingElem != null) {
            editingElem.setData(mosaicElem);
        } else if(mosaicElem instanceof RectangleMosaicElem2 rectMosaic) {
            if(overwrite) {
                removeAll();
            }

            for (RectangleMosaicElem2 subTiling : rectMosaic.splitPerRoi()) {
                previewTiling = subTiling.getPreviewTiling();
                MosaicElemView tilingView = createNewElem();
                addData(tilingView);
                tilingView.setData(subTiling);
            }

        }
        // Every path clears the editing state, marks the project modified, returns to the table
        // and recounts.
        this.editingElem = null;
        CurrentProject.setModified(true);
        getView().switchToTableView();
        refreshImageNumber();
    }

    @Override
    public void clear() {
        super.clear();
        // Listeners are detached after the parent's clear, including those of the calibration
        // managers on the current axis.
        AllDevices.getCameraManager().removeAfterParamChangeListener(configListener2);
        for(SubDeviceId scaler : AllDevices.getImageScalersInvIds()) {
            AllDevices.getEventDeviceDispatcher().removeSubDeviceListener(scaler, configListener);
        }
        for(SubDeviceId scaler : AllDevices.getImageScalersMultIds()) {
            AllDevices.getEventDeviceDispatcher().removeSubDeviceListener(scaler, configListener);
        }
        removeListener(getAxis());
    }

    private void removeListener(AxisEditorParams axisEditorParams) {
        // A null axis or a null stage means nothing was registered, so nothing is removed. The
        // normal and continuous-acquisition managers are both handled.
        if(axisEditorParams != null) {
            Stage stage = axisEditorParams.getStage();
            if(stage != null) {
                removeListener(stage.getCalibManager());
                removeListener(stage.getContinuousAcqCalibManager());
            }
        }
    }

    private void removeListener(CalibrationManager<?> calibManager) {
        // Removes the listener from the manager and from each discriminant device that AllDevices
        // still resolves. Ids that resolve to null are skipped.
        calibManager.removeListener(configListener);
        for(SubDeviceId discriId : calibManager.getCalibDiscriminantDevices()) {
            Device device = AllDevices.getDevice(discriId);
            if(device!= null) {
                device.removeValueListener(configListener);
            }
        }
    }

    /**
     * Mirrors removeListener, so both the calibration managers and their discriminant devices
     * report changes through configListener.
     */
    private void addListener(AxisEditorParams axisEditorParams) {
        if(axisEditorParams != null) {
            Stage stage = axisEditorParams.getStage();
            if(stage != null) {
                addListener(stage.getCalibManager());
                addListener(stage.getContinuousAcqCalibManager());
            }
        }
    }

    private void addListener(CalibrationManager<?> calibManager) {
        calibManager.addListener(configListener);
        for(SubDeviceId discriId : calibManager.getCalibDiscriminantDevices()) {
            Device device = AllDevices.getDevice(discriId);
            if(device!= null) {
                device.addValueListener(configListener);
            }
        }
    }

    public void stageCalibChanged() {
        // Update all calibrations
        for(MosaicElemView elem : getPoints()) {
            // Every row gets the calibration for the current axis plus the continuous-acquisition
            // calibration.
            elem.setMosaicCalib(DeviceUtils.getMosaicCalibration(getAxis()), DeviceUtils.getContinuousAcqCalibration());
        }
        // The editor preview is refreshed only while an existing row is being edited.
        if(editingElem != null) {
            getView().getMosaicElemEditView().updateMosaicPreview();
        }
        refreshImageNumber();
    }

    @Override
    public void setAxis(AxisEditorParams axis) {
        // The old axis is read before the parent's setAxis replaces it, so listeners can move from
        // the old stage to the new one.
        AxisEditorParams oldAxis = getAxis();
        super.setAxis(axis);
        // Objects.equals also treats two null axes as equal. In that case listeners, the editor,
        // the rows and the count are all left untouched.
        if(!Objects.equals(oldAxis, axis)) {
            removeListener(oldAxis);
            addListener(axis);

            //update MosaicElemEditView
            getView().getMosaicElemEditView().setAxis(axis);

            // update MosaicElemView
            for(MosaicElemView elem : getPoints()) {
                elem.setAxis(axis);
            }

            refreshImageNumber();
        }
    }

    public MosaicFocusMapCtrl getFocusMapCtrl() {
        // Created on first use. The creator view is given this controller, and this dimension
        // serves as the image displayer.
        if(focusMapCtrl == null) {
            focusMapCtrl = new MosaicFocusMapCtrl(this, getView().getFocusMapCreator());
            focusMapCtrl.setImageDisplayer(this);
            getView().getFocusMapCreator().setCtrl(focusMapCtrl);
        }
        return focusMapCtrl;
    }

    @Override
    public void startFocusMapEdition(MosaicElem mosaicElem) {
        // The focus-map controller is loaded with the element before the view switches to the
        // focus-map editor.
        getFocusMapCtrl().startCalibration(mosaicElem);
        getView().switchToMosaicFocusMapEdit();
    }

    @Override
    public void confirmFocusMap(MosaicElem mosaicElem) {
        // The element is written back to a row only when an existing row is being edited. The
        // editor is reloaded with the element in both cases.
        if(editingElem != null) {
            editingElem.setData(mosaicElem);
            CurrentProject.setModified(true);
        }
        getView().getMosaicElemEditView().setMosaicElem(mosaicElem);
        getView().switchToMosaicElemEdit();
    }

    @Override
    public void cancelFocusMapEdition() {
        getView().switchToMosaicElemEdit();
    }

    @Override
    public void startPatternEdition(MosaicElem mosaicElem) {
        // Created lazily. The back callback passed to start returns the view to the focus-map
        // editor.
        if(patternCtrl == null) {
            patternCtrl = new PositionPatternCtrl(getView().getPositionPatternView(), this);
            getView().getPositionPatternView().setCtrl(patternCtrl);
        }
        patternCtrl.start(mosaicElem, ()-> getView().switchToMosaicFocusMapEdit());
        getView().switchToPositionPatternEdition();
        getView().getPositionPatternView().setBackBtnName(777);
    }

    public MultipleAutoFocusMapCtrl<MosaicElemView> getMultipleAutofocusMapCtrl() {
        if(multipleAutofocusMapCtrl == null) {
            MultipleAutoFocusMapView<MosaicElemView> multipleAutofocusMapView = getView().getMultipleAutofocusMap();
            multipleAutofocusMapCtrl = new MultipleAutoFocusMapCtrl<>(multipleAutofocusMapView, this);
            multipleAutofocusMapView.setCtrl(multipleAutofocusMapCtrl);
            multipleAutofocusMapCtrl.setImageDisplayer(this);
        }
        return multipleAutofocusMapCtrl;
    }

    @Override
    public List<SetGetDevice> getAxisList() {
        // A null axis gives an empty list. Axis ids whose device is missing, or is not a
        // SetGetDevice, are left out.
        List<SetGetDevice> devices = new ArrayList<>();
        AxisEditorParams axis = getAxis();
        if (axis != null) {
            for (SubDeviceId deviceId : axis.getAllAxis()) {
                Device device = AllDevices.getDevice(deviceId);
                if(device instanceof SetGetDevice) {
                    devices.add((SetGetDevice) device);
                }
            }
        }
        return devices;
    }

    @Override
    protected void refreshPreview() {
        // The preview refresh here only writes a line to standard output.
        System.out.println("Refreshed preview in Position's Path");
    }
}
