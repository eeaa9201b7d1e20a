/*
 * Row for one variable: the name is shown as plain Text and only the value is editable.
 * getVariable builds a new VariableAndValue from the current text of both each time it is called.
 */
package veltaLio.view.simplifiedView2;

import com.galrolia.graph.ParamEditionFields;

import veltaLio.model.node.VariableDeclNode.VariableAndValue;

import javafx.scene.control.TextField;
import javafx.scene.text.Text;

public class VariableParamEditionFields implements ParamEditionFields {
    private Text nameField = new Text();
    private TextField valueField = new TextField();

    public VariableParamEditionFields(VariableAndValue variable) {
        nameField.setText(variable.getVarName());
        valueField.setText(variable.getExpression());
    }

    public VariableAndValue getVariable() {
        return new VariableAndValue(nameField.getText(), valueField.getText());
    }

    public Text getNameField() {
        return nameField;
    }

    public TextField getValueField() {
        return valueField;
    }
}
