/*
 * Models one Python parameter as a table row, made of a type combo box that lists every
 * PythonParamType and a Group that holds a value editor matching the chosen type. Each type change
 * replaces the editor with a new one, prefilled with the parameter's default value.
 * getPythonParameter builds a new parameter from the current type and editor value, and it keeps
 * the name, editable flag and options of the original.
 */
package view.configuration.mda;

import basicElement.fxElement.valueEditor.ValueEditor;
import basicElement.fxElement.valueEditor.ValueEditorBool;
import basicElement.fxElement.valueEditor.ValueEditorCamera;
import basicElement.fxElement.valueEditor.ValueEditorChannel;
import basicElement.fxElement.valueEditor.ValueEditorCheckCombo;
import basicElement.fxElement.valueEditor.ValueEditorCombo;
import basicElement.fxElement.valueEditor.ValueEditorDouble;
import basicElement.fxElement.valueEditor.ValueEditorFrapChannel;
import basicElement.fxElement.valueEditor.ValueEditorInteger;
import basicElement.fxElement.valueEditor.ValueEditorPath;
import basicElement.fxElement.valueEditor.ValueEditorString;
import basicElement.fxElement.valueEditor.ValueEditorSubDeviceId;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Region;

import utils.python.PythonParamType;
import utils.python.PythonParameter;

public class PythonParameterEditor {
  private ComboBox<PythonParamType> typeField;
  private ValueEditor valueField;
  private PythonParameter baseParam;
  private Group valueContainer;

  public PythonParameterEditor(PythonParameter param) {
    baseParam = param;
    typeField = new ComboBox<>();
    typeField.getItems().addAll(PythonParamType.values());
    valueContainer = new Group();

    // The listener is registered before the initial setValue below so that the starting type
    // already builds its editor. If the parameter's type is null, the value does not change, the
    // listener does not fire, and valueField stays null.
    typeField.valueProperty().addListener((obs, ov, nv) -> {
      PythonParamType newType = nv;
      if (newType == null) {
        valueField = null;
      } else {
        switch (newType) {
          case FLOAT -> valueField = new ValueEditorDouble();
          case INT -> valueField = new ValueEditorInteger();
          case STR -> valueField = new ValueEditorString();
          case BOOL -> valueField = new ValueEditorBool();
          case SUBDEVICEID -> valueField = new ValueEditorSubDeviceId();
          case PATH -> valueField = new ValueEditorPath();
          // Both enumerated kinds take their choices from the original parameter's options.
          case ENUMERATE -> valueField = new ValueEditorCombo(baseParam.getOptions());
          case LIST_ENUMERATE -> valueField = new ValueEditorCheckCombo(baseParam.getOptions());
          case CHANNEL -> valueField = new ValueEditorChannel();
          case FRAP_CHANNEL -> valueField = new ValueEditorFrapChannel();
          case CAMERA -> valueField = new ValueEditorCamera();
          default -> valueField = null;
        }
      }
      // The Group is cleared so it holds at most one editor node. Switching the type discards any
      // entered value and starts over from the parameter's default.
      valueContainer.getChildren().clear();
      if (valueField != null) {
        valueField.setValue(param.getDefaultValue());
          valueContainer.getChildren().add(valueField.getNode());  
      }
    });

    typeField.setValue(param.getType());
  }

  public String getName() {
    return baseParam.getName();
  }

  public ComboBox<PythonParamType> getTypeField() {
    return typeField;
  }

  public Group getValueContainer() {
    return valueContainer;
  }

  public PythonParameter getPythonParameter() {
    // When no editor exists, the value is null.
    return new PythonParameter(baseParam.getName(), typeField.getValue(), valueField == null ? null : valueField.getValue(), baseParam.isEditable(), baseParam.getOptions());
  }

  public Node getValueNode() {
    // Unlike valueContainer, this returns the editor node itself, and a Region node gets an
    // unlimited max width so it can stretch in its parent layout.
    Node n = valueField.getNode();
    if (n instanceof Region r) {
      r.setMaxWidth(Double.MAX_VALUE);
    }
    return n;
  }
}
