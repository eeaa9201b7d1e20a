/*
 * Provides the parameter editor for an if-type node: four inputs in a two-column grid show and
 * collect the node's name, its true and false branch texts and its condition. refreshLocalData
 * copies an IfNode's values into the inputs, and getLocalData reads them back into a fresh IfNode,
 * so the inputs are the only state linking the two.
 */
package veltaLio.view.nodes;

import com.galrolia.graph.Cell;
import com.galrolia.graph.SingleGraphElemParamEditorViewImpl;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.IfNode;

import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

public class ConditionParamEdition extends SingleGraphElemParamEditorViewImpl<AcqNode> {
	private TextField conditionNameField;
	private TextField trueNameField;
	private TextField falseNameField;
	private TextInputControl conditionField;

	public ConditionParamEdition(Cell<AcqNode, Void> cell) {
		super(cell);
		conditionNameField = new TextField();
		trueNameField = new TextField();
		falseNameField = new TextField();
		// The condition gets a multi-line TextArea, while the three names use single-line fields.
		conditionField = new TextArea();

		int rowIdx = 0;

		GridPane grid = new GridPane();
		grid.add(new Text("Name"), 0, rowIdx);
		grid.add(conditionNameField, 1, rowIdx);
		rowIdx++;
		grid.add(new Text("If True Text"), 0, rowIdx);
		grid.add(trueNameField, 1, rowIdx);
		rowIdx++;
		grid.add(new Text("If False Text"), 0, rowIdx);
		grid.add(falseNameField, 1, rowIdx);
		rowIdx++;
		grid.add(new Text("Condition"), 0, rowIdx);
		grid.add(conditionField, 1, rowIdx);
		rowIdx++;

		grid.getStyleClass().add("paramGrid");
		setRoot(grid);

		// Runs last so that all four inputs already exist when the cell's current data is applied.
		onDataChanged(cell);
	}


	public void refreshLocalData() {
		AcqNode node = getGraphElem().getData();
		// Data of any other node type leaves the inputs unchanged.
		if (node instanceof IfNode conditionNode) {
			conditionField.setText(conditionNode.getCondition());
			conditionNameField.setText(conditionNode.getName());
			trueNameField.setText(conditionNode.getTrueEvalName());
			falseNameField.setText(conditionNode.getFalseEvalName());
		}
	}

	@Override
	public AcqNode getLocalData() {
		// Builds a new node on each call rather than editing the cell's data.
		IfNode ifNode = new IfNode();
		ifNode.setCondition(conditionField.getText());
		ifNode.setName(conditionNameField.getText());
		ifNode.setTrueEvalName(trueNameField.getText());
		ifNode.setFalseEvalName(falseNameField.getText());
		return ifNode;
	}

}
