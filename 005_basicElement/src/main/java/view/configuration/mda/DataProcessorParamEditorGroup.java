/*
 * Lays out one column per processing step that has a parameter editor, titled with the step name,
 * inside a scroll pane above a single confirm button. Editors receive this group, which lets them
 * swap the scroll content through setContent and pass an action to run on confirm. The button
 * therefore has two modes. While other content is shown, it runs that pending action once and
 * restores the grid. While the grid is shown, it copies each editor's value into its generator and
 * then runs the validation callback.
 */
package view.configuration.mda;

import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.apache.commons.math3.util.Pair;

import view.postAcquisition.dataProcessor.DataProcessorGenerator;
import view.postAcquisition.dataProcessor.DataProcessorParamEditor;

public class DataProcessorParamEditorGroup extends VBox {
	
	private Runnable onConfirmAction = null, onParameterValidation;
	private ScrollPane scrollPane;
	private GridPane parametersPane = new GridPane();
	
	public DataProcessorParamEditorGroup(List<ImageStreamStep> steps, MultiMdaSummary summaries) {
		parametersPane.getStyleClass().add("parametersGrid");
		int colIdx=0;
		// Pairs each generator with its editor so that confirmation writes values back to the same
		// generator instance the editor was loaded from.
		List<Pair<DataProcessorGenerator<?>, DataProcessorParamEditor<?>>> procAndEditorList = new ArrayList<>();
		for(ImageStreamStep step : steps) {
			DataProcessorGenerator<?> generator = step.getNewProcessorGenerator();
			DataProcessorParamEditor<?> paramEditor = generator.getParamEditor();
			if(paramEditor != null && paramEditor.getNode() != null) {
				paramEditor.setDataProcessorParamEditorGroup(this);
				// The editor is refreshed from the summaries, then loaded with the generator's
				// current parameters; the raw cast lets an object of unknown type be passed.
				paramEditor.update(summaries);
				((DataProcessorParamEditor) paramEditor).acceptObject(generator.getParam());
				Text processorName = new Text(step.getName());
				processorName.getStyleClass().add("title");
				parametersPane.add(processorName, colIdx, 0);
				parametersPane.add(paramEditor.getNode(), colIdx, 1);
				ColumnConstraints constraint = new ColumnConstraints();
				constraint.setHgrow(Priority.ALWAYS);
				parametersPane.getColumnConstraints().add(constraint);
				// The column index advances only for steps that added an editor, so the columns
				// have no gaps, and each column grows equally.
				colIdx++;
				procAndEditorList.add(
						new Pair<DataProcessorGenerator<?>, DataProcessorParamEditor<?>>(generator, paramEditor)
						);
			}
		}
		
		Button confirmBtn = new InscButton(I18N.createStringBinding(170));
		confirmBtn.getStyleClass().add("button-primary");
		confirmBtn.setOnAction(e -> {
			if(scrollPane.getContent() != parametersPane) {
				if(onConfirmAction != null) {
					onConfirmAction.run();
					// Cleared after running so that a pending action fires at most once.
					onConfirmAction = null;
				}
				scrollPane.setContent(parametersPane);
			} else {
				for(Pair<DataProcessorGenerator<?>, DataProcessorParamEditor<?>> pair : procAndEditorList) {
					DataProcessorGenerator<?> generator = pair.getFirst();
					DataProcessorParamEditor<?> editor = pair.getSecond();
					generator.setParamObj(editor.get());
					
				}
				if(onParameterValidation != null) onParameterValidation.run();
			}
		});
		HBox confirmPane = new HBox(confirmBtn);
		confirmPane.getStyleClass().add("confirmCancelPane");
		
		VBox.setVgrow(parametersPane, Priority.ALWAYS);
		
		Text title = new InscText(I18N.createStringBinding(206));
		title.getStyleClass().add("subtitle");
		
		scrollPane = new ScrollPane(parametersPane);
		VBox.setVgrow(scrollPane, Priority.ALWAYS);
		scrollPane.setFitToWidth(true);
		getChildren().addAll(title, scrollPane, confirmPane);
		getStyleClass().add("dataProcessorParameters");
	}
	
	public void setContent(Node content, Runnable onConfirmAction) {
		scrollPane.setContent(content);
		this.onConfirmAction = onConfirmAction;
	}
	
	/**
	 * Shows the grid again without running or clearing the pending confirm action.
	 */
	public void resetContent() {
		scrollPane.setContent(parametersPane);
	}

	public void setOnParameterValidation(Runnable onParameterValidation) {
		this.onParameterValidation = onParameterValidation;
	}
}
