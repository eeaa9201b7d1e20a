/*
 * Holds one editable variable declaration row: a name field, an expression field and a remove
 * button that deletes the row from its list. Values come in from a VariableAndValue and go out as
 * a new one built from the current text.
 */
package veltaLio.view.nodes;

import veltaLio.model.node.VariableDeclNode;

import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

public class VariableAndValueView {

    private TextField varNameField;
    private TextField expressionField;
    private Button removeBtn;

    public VariableAndValueView(VariableDeclNode.VariableAndValue data, ObservableList<VariableAndValueView> items) {
        varNameField = new TextField();
        expressionField = new TextField();
        removeBtn = new Button(null, new FontIcon(Ionicons.ION_IOS_CLOSE_OUTLINE));

        // Null data leaves both fields empty.
        if (data != null) {
            varNameField.setText(data.getVarName());
            expressionField.setText(data.getExpression());
        }
        removeBtn.getStyleClass().add("button-remove-elem");
        removeBtn.setOnAction(e -> {
            items.remove(this);
        });
    }

    public VariableDeclNode.VariableAndValue getVariableAndValue() {
        // A new object is built on each call, so edits made after it are not reflected in earlier
        // results.
        return new VariableDeclNode.VariableAndValue(varNameField.getText(), expressionField.getText());
    }

    public TextField getExpressionField() {
        return expressionField;
    }

    public TextField getVarNameField() {
        return varNameField;
    }

    public Button getRemoveBtn() {
        return this.removeBtn;
    }

}
