/*
 * Builds the JavaFX controls for one calibration type: a launch button, a status tooltip, confirm
 * and cancel buttons, and an optional window for deleting stored calibrations. The data comes from
 * a CalibrationManager. The constructor fills the tooltip once, and callers run updateTooltipBtn
 * again whenever calibrations or device state change. Both the tooltip and the deletion list find
 * the current channel the same way: they read the live device status and take the first camera
 * from SnapAndLiveCtrl, then compare the key built from these against each stored calibration key.
 * Subclasses supply the view node, the camera list and the controller, and they can enable
 * deletion.
 */
package view.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.CalibrationManager;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.lang.Pair;

import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.Collection;
import java.util.Set;
import java.util.function.Function;

import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.Utilities;

public abstract class CalibrationView<T>{

    /**
     * Each pseudo-class is toggled on the launch button and on each status icon, so CSS can style
     * calibrated and uncalibrated states differently.
     */
    protected static final PseudoClass CALIBRATED = PseudoClass.getPseudoClass("calibrated");
    protected static final PseudoClass NOT_CALIBRATED = PseudoClass.getPseudoClass("notCalibrated");

    private static final String CALIB_NAME = "calibName";

    private CalibrationManager<T> calibManager;

    private GridPane tooltipRoot;
    private Node startCalibPane;
    private final Button startCalibBtn;

    /**
     * When this stays null, the tooltip leaves column 3 (the calibration value) empty.
     */
    private Function<T, String> valueConverter = null;

    /**
     * Built on the first deletion request and kept, so later requests reuse the same window and
     * only rebuild its list.
     */
    private Stage calibDeletionWindows;

    private VBox calibrationListPane;

    /**
     * The tooltip's graphic is the lazily created grid from getTooltipRoot. updateTooltipBtn then
     * fills that grid, so the tooltip has content as soon as the view exists.
     */
    public CalibrationView(CalibrationManager<T> calibManager) {
        this.calibManager = calibManager;
        this.startCalibBtn = new Button(calibManager.getName());
        this.startCalibBtn.getStyleClass().add("button-secondary");
        this.startCalibBtn.getStyleClass().add("startCalibBtn");
        Tooltip tooltip = new Tooltip();
        tooltip.setGraphic(getTooltipRoot());
        startCalibBtn.setTooltip(tooltip);
        updateTooltipBtn();
    }

    /**
     * Rebuilds the tooltip grid. Columns are 0 for the status icon, 1 for the camera name, 2 for
     * device parameter text, 3 for the converted value and 4 for the current-channel tag. It also
     * flags the launch button as calibrated only if the current camera and channel have a stored
     * entry.
     */
    public void updateTooltipBtn(){
        Status devicesStatus;
        try {
            devicesStatus = AllDevices.getLocalDevicesStatus();
        } catch (GalroliaException e) {
            // If reading the device status fails, an empty Status is used instead, so the key is
            // still built and the tooltip is still drawn.
            devicesStatus = new Status();
            e.printStackTrace();
        }
        Set<Camera> cameras = SnapAndLiveCtrl.getCameras();
        Camera curCamera = null;
        // The current camera is whichever camera the set's iterator returns first. It stays null
        // when no camera is registered.
        if(!cameras.isEmpty())
            curCamera = cameras.iterator().next();
        CalibrationManager.CameraAndChannel curCamAndChan = calibManager.createKey(curCamera, devicesStatus);
        int currentTagColumnIndex = 4;
        boolean currentChanDisplayed = false;
        int row = 0;
        // Update the tooltip for launcher Btn
        GridPane tooltipRootLoc = getTooltipRoot();
            // The grid is cleared first so that repeated calls replace the rows instead of adding
            // to them.
            tooltipRootLoc.getChildren().clear();
            for(Pair<CalibrationManager.CameraAndChannel, T> entry : calibManager.getCalibratedEntries()){
                CalibrationManager.CameraAndChannel camAndChan = entry.getFirst();
                T calib = entry.getSecond();
                Status status = camAndChan.getStatus();
                Text calibNameText = new Text(camAndChan.getCamera());
                tooltipRootLoc.add(getCalibStatusIcon(true), 0, row);
                tooltipRootLoc.add(calibNameText, 1, row);
                if(valueConverter != null && calib != null) {
                    tooltipRootLoc.add(new Text(valueConverter.apply(calib)), 3, row);
                }
                if(curCamAndChan.equals(camAndChan)) {
                    tooltipRootLoc.add(new InscText(I18N.createStringBinding(1)), currentTagColumnIndex, row);
                    currentChanDisplayed = true;
                }
                // Each parameter of the stored status gets its own row in column 2, and the extra
                // increment after the loop leaves a blank row between entries. For example, an
                // entry with two parameters takes rows 0 and 1, row 2 stays empty, and the next
                // entry starts at row 3. An entry with no parameters takes only row 0, and the
                // next starts at row 1.
                for(StatusParam param : status.getParamList()) {
                    String text = getText(status, param.getSubDeviceId());
                    tooltipRootLoc.add(new Text(text), 2, row);
                    row++;
                }
                row++;
            }

            // No stored entry matched the current key, so one uncalibrated row is added for the
            // current camera. Its device text comes from the live status, limited to the
            // discriminant devices that status actually contains.
            if(!currentChanDisplayed) {
                //Display Not calibrated with the current channel
                Text calibNameText = new Text(curCamera == null ? I18N.get(3) : curCamera.getRoiGroup());
                tooltipRootLoc.add(getCalibStatusIcon(false), 0, row);
                tooltipRootLoc.add(calibNameText, 1, row);
                tooltipRootLoc.add(new InscText(I18N.createStringBinding(1)), currentTagColumnIndex, row);
                for (SubDeviceId idDiscri : calibManager.getCalibDiscriminantDevices()) {
                    if (devicesStatus.containsParam(idDiscri)) {
                        String text = getText(devicesStatus, idDiscri);
                        tooltipRootLoc.add(new Text(text), 2, row);
                        row++;
                    }
                }
            }

            Button calibBtn = getCalibBtn();
            // Both pseudo-classes are set on every call so that a state left by an earlier call is
            // switched off.
            calibBtn.pseudoClassStateChanged(NOT_CALIBRATED, !currentChanDisplayed);
            calibBtn.pseudoClassStateChanged(CALIBRATED, currentChanDisplayed);
    }

    /**
     * Returns "device : value" for the parameter with the given id. The value passes through the
     * device's converter when one exists, a read failure is shown as a localized message instead
     * of the value, and null is returned when the status has no such parameter.
     */
    private static String getText(Status status, SubDeviceId id) {
        StatusParam param = status.getParam(id);
        if(param != null) {
            Device device = AllDevices.getDevice(param.getSubDeviceId());
            Object displayed;
            try {
                displayed = param.getValue();
                if(device != null && device.getConverter() != null)
                    displayed = device.getConverter().convertDriverToLocal(displayed);
            } catch (GalroliaException e) {
                displayed = I18N.get(9);
            }
            return device + " : " + displayed;
        }
        return null;
    }

    /**
     * The grid is created on first access. This is how the constructor can use it before the
     * tooltipRoot field has been assigned.
     */
    protected GridPane getTooltipRoot() {
        if(tooltipRoot == null) {
            tooltipRoot = new GridPane();
            tooltipRoot.getStyleClass().add("macroSpimCalibStatus");
        }
        return tooltipRoot;
    }

    public Button getCalibBtn(){
        return startCalibBtn;
    }

    /**
     * @param calibrated indicate if is calibrated or not
     * @return a icon which present the current state
     */
    protected static FontIcon getCalibStatusIcon(boolean calibrated){
        FontIcon status = new FontIcon();
        status.getStyleClass().add("statusIcon");
        if (calibrated) {
            status.setIconCode(Ionicons.ION_CHECKMARK_ROUND);
            status.pseudoClassStateChanged(CALIBRATED, true);
        } else {
            status.setIconCode(Ionicons.ION_CLOSE);
            status.pseudoClassStateChanged(NOT_CALIBRATED, true);
        }
        return status;
    }

    public CalibrationManager<T> getCalibManager() {
        return calibManager;
    }

    public abstract Collection<Camera> getCameras();

    /**
     * @return the node which contains the JavaFX view
     */
    public abstract Node getViewNode();

    /**
     * The base class throws here unless a subclass overrides isCalibDeletionSupported to return
     * true. The window layout is built once, but the checkbox list is rebuilt on each call from
     * the manager's current calibrated channels and the live current key.
     */
    public void startCalibDeletion(){
        if(!isCalibDeletionSupported())
            throw new UnsupportedOperationException();
        if(calibDeletionWindows == null){
            VBox calibDeletionRoot = new VBox();
            calibDeletionRoot.getStyleClass().add("calibDeletionRoot");

            Text title = new InscText(I18N.createStringBinding(677));
            title.getStyleClass().add("subtitle");
            calibDeletionRoot.getChildren().add(title);

            calibrationListPane = new VBox();
            calibrationListPane.getStyleClass().add("calibrationList");
            calibDeletionRoot.getChildren().add(calibrationListPane);

            Button confirmBtn = new InscButton(I18N.createStringBinding(170));
            confirmBtn.getStyleClass().add("button-primary");
            // Removes the calibration stored in the user data of each selected checkbox. It then
            // refreshes the tooltip so the launch button no longer reports a deleted calibration,
            // and closes the window.
            confirmBtn.setOnAction(event -> {
                for(Node child : calibrationListPane.getChildren()){
                    if(child instanceof CheckBox && ((CheckBox) child).isSelected()){
                        Object userData = child.getUserData();
                        if(userData instanceof CalibrationManager.CameraAndChannel){
                            CalibrationManager.CameraAndChannel camAndChan = (CalibrationManager.CameraAndChannel) userData;
                            getCalibManager().removeCalibration(camAndChan);
                        }
                    }
                }
                updateTooltipBtn();
                calibDeletionWindows.close();
            });
            Button cancelBtn = new InscButton(I18N.createStringBinding(108));
            cancelBtn.getStyleClass().add("button-secondary");
            cancelBtn.setOnAction(event -> calibDeletionWindows.close());
            HBox confirmCancelPane = new HBox(confirmBtn, cancelBtn);
            confirmCancelPane.getStyleClass().add("confirmCancelPane");
            calibDeletionRoot.getChildren().add(Utilities.generateVSpacer());
            calibDeletionRoot.getChildren().add(confirmCancelPane);

            calibDeletionWindows = Utilities.createStage(calibDeletionRoot,
                    false, true, true, InscStage.ScreenId.SECONDARY_SCREEN);
            calibDeletionWindows.setWidth(500);
            calibDeletionWindows.setHeight(500);
        }
        Status currentStatus;
        try {
            currentStatus = AllDevices.getLocalDevicesStatus();
        } catch (GalroliaException e) {
            // Unlike the tooltip refresh, a failed status read here falls back to an empty Status
            // without printing the exception.
            currentStatus = new Status();
        }
        Set<Camera> cameras = SnapAndLiveCtrl.getCameras();
        Camera curCamera = null;
        if(!cameras.isEmpty())
            curCamera = cameras.iterator().next();
        CalibrationManager.CameraAndChannel curCamAndChan = getCalibManager().createKey(curCamera, currentStatus);

        // Clearing the list first keeps checkboxes from earlier openings from piling up.
        calibrationListPane.getChildren().clear();
        for(CalibrationManager.CameraAndChannel camAndChan : getCalibManager().getCalibratedChannels()){
            // Rows are counted separately for each calibration, because each one gets its own
            // grid.
            int row = 0;
            GridPane calibNamePane = new GridPane();
            Status status = camAndChan.getStatus();
            Text calibNameText = new Text(camAndChan.getCamera());
            calibNameText.getStyleClass().add(CALIB_NAME);
            CheckBox calibToDeleteCb = new CheckBox();
            calibToDeleteCb.setGraphic(calibNamePane);
            // The key stored in the user data is what the confirm handler reads back to decide
            // which calibration to remove.
            calibToDeleteCb.setUserData(camAndChan);
            calibNamePane.add(calibToDeleteCb, 0, row);
            calibNamePane.add(calibNameText, 1, row);
            if(curCamAndChan.equals(camAndChan)) {
                Text currentText = new InscText(I18N.createStringBinding(1));
                currentText.getStyleClass().add(CALIB_NAME);
                calibNamePane.add(currentText, 3, row);
            }
            for(StatusParam param : status.getParamList()) {
                // Like the tooltip, this text comes from the calibration's stored status rather
                // than from the live device status.
                Text deviceStateText = new Text(getText(status, param.getSubDeviceId()));
                deviceStateText.getStyleClass().add(CALIB_NAME);
                calibNamePane.add(deviceStateText, 2, row);
                row++;
            }
            calibrationListPane.getChildren().add(calibToDeleteCb);
        }

        calibDeletionWindows.show();
    }

    public boolean isCalibDeletionSupported() {
        // Returns false by default, which makes startCalibDeletion throw. Subclasses that support
        // deletion override this.
        return false;
    }

    /**
     * The confirm and cancel buttons are stacked vertically and pass their actions to the
     * controller that the subclass returns from getCtrl.
     */
    protected VBox createConfirmCancelPane() {
        Button confirmCalibBtn = new InscButton(I18N.createStringBinding(170));
        confirmCalibBtn.getStyleClass().add("button-primary");
        confirmCalibBtn.setOnAction(event -> getCtrl().confirm());
        VBox confirmCancelCalibBtn = new VBox(confirmCalibBtn, createCancelBtn());
        confirmCancelCalibBtn.getStyleClass().add("confirmCancelPane");
        return confirmCancelCalibBtn;
    }

    protected Button createCancelBtn() {
        Button btn = new InscButton(I18N.createStringBinding(108));
        btn.setOnAction(event -> getCtrl().cancel());
        btn.getStyleClass().add("button-secondary");
        return btn;
    }

    /**
     * Takes effect on the next updateTooltipBtn call; the tooltip is not redrawn here.
     */
    public void setValueConverter(Function<T, String> valueConverter) {
        this.valueConverter = valueConverter;
    }

    protected abstract CalibrationCtrl<T> getCtrl();

    /**
     * Returns null until setStartCalibPane has been called. The pane is only stored here and is
     * never placed in a layout.
     */
    public Node getStartCalibPane() {
        return startCalibPane;
    }

    public void setStartCalibPane(Node startCalibPane) {
        this.startCalibPane = startCalibPane;
    }
}
