/*
 * A horizontal flow of motion controls for the axes of one axis configuration, rebuilt on each
 * call to updateAxis. Each axis that is the X or Y axis of a stage is shown through that stage's
 * joystick, and a Z axis through the same joystick. Any other axis gets its own device field.
 * Extra devices listed in Resources follow the axes. The three collections hold the controls from
 * the last rebuild so they can be cleared before the next rebuild or by clear().
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.Stage;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.fxElement.joystick.DeviceFieldUtils;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.devicecontrol.ui.javafx.joystick.StageJoystick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.layout.FlowPane;

import main.application.Resources;

public class XyzDimensionJoystickPane extends FlowPane {

  /**
   * Device fields created by the last rebuild, kept so each can be cleared when the pane is
   * rebuilt or cleared.
   */
  private List<DeviceField<?>> deviceFields = new ArrayList<>();

  /**
   * Maps each stage axis identifier to its stage; if two stages report the same identifier, the
   * one listed later by AllDevices wins.
   */
  private Map<SubDeviceId, Stage> stageMap = new HashMap<>();
  /**
   * One joystick per stage, so a stage's X, Y and Z axes all resolve to the same node.
   */
  private Map<Stage, StageJoystick> stageFieldMap = new HashMap<>();

  public XyzDimensionJoystickPane() {
    getStyleClass().add("xyzJoysticksPane");
  }

  public void updateAxis(AxisEditorParams axis) {
    // Old fields are cleared before their references are dropped, and the stage map is refilled
    // from the current stage list on every call.
    for (DeviceField<?> field : deviceFields) {
      field.clear();
    }
    for (StageJoystick field : stageFieldMap.values()) {
      field.clear();
    }
    stageMap.clear();
    stageFieldMap.clear();
    deviceFields.clear();

    for (Stage stage : AllDevices.getStages()) {
      if (stage.getXAxisIdentifier() != null) {
        stageMap.put(stage.getXAxisIdentifier(), stage);
      }
      if (stage.getYAxisIdentifier() != null) {
        stageMap.put(stage.getYAxisIdentifier(), stage);
      }
      if (stage.getZAxisIdentifier() != null) {
        stageMap.put(stage.getZAxisIdentifier(), stage);
      }
    }

    // Children are removed even when axis is null, so a null argument leaves the pane empty.
    getChildren().clear();
    if (axis != null) {
      // A single flag for the whole axis list: once any stage's X or Y axis has added a joystick,
      // later X or Y axes add nothing, even from a different stage.
      boolean xyStageDisplayed = false;
      for (SubDeviceId axisId : axis.getAllAxis()) {
        xyStageDisplayed = addDeviceToJoystickPane(axisId, xyStageDisplayed);
      }

      for (SubDeviceId scaler : Resources.getExtraXyDimensionDevices()) {
        Device device = AllDevices.getDevice(scaler);
        if (device != null) {
          DeviceField<?> field = device.createDeviceField();
          deviceFields.add(field);
          field.synchronizeWithDevice();
          getChildren().add(field.getLabelAndFieldNode());
        }
      }
    }
  }

  /**
   * Adds the control for one axis and returns the updated flag; a null id adds nothing and returns
   * the flag unchanged.
   */
  private boolean addDeviceToJoystickPane(SubDeviceId id, boolean xyStageDisplayed) {
    if (id != null) {

      Stage stage = stageMap.get(id);

      SubDeviceId xAxis = null;
      SubDeviceId yAxis = null;
      SubDeviceId zAxis = null;

      if (stage != null) {
        xAxis = stage.getXAxisIdentifier();
        yAxis = stage.getYAxisIdentifier();
        zAxis = stage.getZAxisIdentifier();
      }

      // With no owning stage all three identifiers stay null, so the id fails both tests and falls
      // through to a plain device field.
      if (id.equals(xAxis) || id.equals(yAxis)) {
        if (!xyStageDisplayed) {
          addToChildren(getStageField(stage));
        }
        xyStageDisplayed = true;
      }
      else if (zAxis != null && id.equals(zAxis)) {
        // For an XY stage whose joystick is already shown, this returns the same node, which
        // addToChildren then skips.
        addToChildren(getStageField(stage));
      }
      else {
        Device device = AllDevices.getDevice(id);
        if (device != null) {
          DeviceField<?> field = device.createDeviceField();
          deviceFields.add(field);
          field.synchronizeWithDevice();
          getChildren().add(field.getLabelAndFieldNode());
        }
      }
    }

    return xyStageDisplayed;
  }

  private StageJoystick getStageField(Stage stage) {
    // Creates the joystick on first request for a stage and reuses it afterwards; addToChildren
    // skips a null result.
    return stageFieldMap.computeIfAbsent(stage, DeviceFieldUtils::createStageJoystick);
  }

  private void addToChildren(Node child) {
    // Skipping nodes already present avoids adding one node twice when both the XY and Z branches
    // reach the same stage.
    if (child != null && !getChildren().contains(child)) {
      getChildren().add(child);
    }
  }

  /**
   * Releases fields and joysticks but leaves the current children in place; updateAxis rebuilds
   * them.
   */
  public void clear() {
    for (DeviceField<?> field : deviceFields) {
      field.clear();
    }
    deviceFields.clear();

    for (StageJoystick field : stageFieldMap.values()) {
      field.clear();
    }
    stageMap.clear();
    stageFieldMap.clear();
  }
}
