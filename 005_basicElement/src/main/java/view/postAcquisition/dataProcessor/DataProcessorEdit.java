/*
 * Edits one post-acquisition processing step: the user picks a processor type, edits that type's
 * parameters if it has any, names the step and marks whether it is temporary. setImageStream loads
 * a step into the controls, and updateImageStream writes them back into a step. The buttons hand
 * add, remove, cancel and confirm over to the graph. Choosing a type swaps in that type's
 * parameter editor, which is fed the summaries of the step's source stream or, when there is none,
 * the root summaries given through updateSummaries.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;

import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class DataProcessorEdit extends VBox {

	private final ComboBox<DataProcessorType> typeCb = new ComboBox<>();
	private final Group paramNode = new Group();
	/**
	 * Editor for the selected type; null when no type is selected or the type has no editor.
	 */
	private DataProcessorParamEditor<?> paramsPane;
	private TextField userNameField = new TextField();
	private CheckBox tempDataCb = new InscCheckBox(I18N.createStringBinding(785));
	/**
	 * Step loaded by setImageStream; null until then, so the editor falls back to rootSummaries.
	 */
	private ImageStreamStep imageStream;
	private MultiMdaSummary rootSummaries;
	
	
	public DataProcessorEdit(DataProcessorGraph graph) {
		getStyleClass().add("dataProcessorEdit");
		// Graphic part
		// Parameters editor
		paramNode.getStyleClass().add("dataProcessorParam");
		I18N.bind(typeCb, DataProcessorEdit::dataProcessorI18NKey);
		typeCb.getItems().addAll(DataProcessorType.getAvailableType());
		// Each type change rebuilds the parameter area; a ChangeListener fires only when the new
		// type differs from the current one.
		typeCb.valueProperty().addListener((obs, ov, nv) -> updateParamPane());
		// Selecting the first type fires the listener, so the parameter area is already built when
		// the pane is first shown.
		typeCb.getSelectionModel().selectFirst();
		HBox processorType = new HBox(new InscText(I18N.createStringBinding(849)), typeCb); // Type of processor
		processorType.getStyleClass().add("processorType");
		
		
		
		/**
		 * Add new node 
		 */
		Button addNewNodeBtn = new InscButton(I18N.createStringBinding(30));
		addNewNodeBtn.setOnAction(e -> graph.addNodeToEditingNode());
		addNewNodeBtn.getStyleClass().add("button-secondary");
		
		/**
		 * Remove editing node 
		 */
		Button removeNodeBtn = new InscButton(I18N.createStringBinding(626));
		removeNodeBtn.setOnAction(e -> graph.removeEditingNode());
		removeNodeBtn.getStyleClass().add("button-secondary");
		
		/**
		 * Cancel changes
		 */
		Button cancelBtn = new InscButton(I18N.createStringBinding(108));
		cancelBtn.setOnAction(e -> graph.cancelEdition());
		cancelBtn.getStyleClass().add("button-secondary");
		/**
		 * Confirm changes
		 */
		Button confirmBtn = new InscButton(I18N.createStringBinding(170));
		confirmBtn.setOnAction(e -> graph.confirmEdition());
		confirmBtn.getStyleClass().add("button-primary");
		
		HBox addRemoveNode = new HBox(new InscText(I18N.createStringBinding(205)), addNewNodeBtn, removeNodeBtn); // Add remove node
		addRemoveNode.getStyleClass().add("addRemoveNode");
		HBox confirmCancelPane = new HBox(confirmBtn, cancelBtn);
		confirmCancelPane.getStyleClass().add("confirmCancelPane");
		// An empty name field shows the type's string as a hint.
		userNameField.promptTextProperty().bind(typeCb.valueProperty().asString());
		HBox namePane = new HBox(new InscText(I18N.createStringBinding(479)), userNameField); // Name
		namePane.getStyleClass().add("namePane");
		
		getChildren().addAll(addRemoveNode, namePane, processorType, paramNode, tempDataCb, confirmCancelPane);
	}
	
	private void updateParamPane() {
		// The old editor's node is removed first, so at most one editor is ever shown.
		paramNode.getChildren().clear();
		if(typeCb.getValue() != null) {
			paramsPane = typeCb.getValue().getDataProcessorGenerator().getParamEditor();
			if(paramsPane != null) {
				updateParamsPane();
				paramNode.getChildren().add(paramsPane.getNode());				
			}
		}else {
			paramsPane = null;
		}
		// Hiding the area and leaving it unmanaged means a type without an editor takes no layout
		// space.
		paramNode.setVisible(paramsPane!=null);
		paramNode.setManaged(paramsPane!=null);
	}
	
	public void updateSummaries(MultiMdaSummary summaries) {
		rootSummaries = summaries;
		updateParamsPane();
	}
	
	/**
	 * Chooses the summaries before updating the editor: the source stream's summaries if the
	 * loaded step has a source, else rootSummaries; a root step without a source therefore gets
	 * rootSummaries.
	 */
	private void updateParamsPane() {
		if(paramsPane != null) {
			MultiMdaSummary summaries;
			if(imageStream != null && imageStream.getSrcStream() != null)
				summaries = imageStream.getSrcStream().getSummaries();
			else
				summaries = rootSummaries;
			// Update the parameter pane with the source summaries.
			paramsPane.update(summaries);			
		}
	}
	
	public void setImageStream(ImageStreamStep imageStream, boolean isRoot) {
		DataProcessorGenerator<?> processorGenerator = imageStream.getNewProcessorGenerator();
		// The step is stored before the type is set, so the listener's editor refresh already sees
		// this step's source summaries.
		this.imageStream = imageStream;
		DataProcessorType type = processorGenerator.getType();
		// The items are cleared before setting the value, and then RAW_DATA is put in front only
		// for a root step, so that choice is offered nowhere else.
		typeCb.getItems().clear();
		typeCb.setValue(type);
		if(isRoot)
			typeCb.getItems().addAll(DataProcessorType.RAW_DATA);
		typeCb.getItems().addAll(DataProcessorType.getAvailableType());
		// The step's parameters go into whichever editor the type change produced.
		if(paramsPane != null)
			paramsPane.acceptObject(processorGenerator.getParam());
		userNameField.setText(imageStream.getUserName());
		tempDataCb.setSelected(imageStream.isTempStep());
	}
	
	public void updateImageStream(ImageStreamStep element) {
		// On fill l'objet
		//on récupère le processor par défaut puis on transfère les paramètres
		DataProcessorGenerator<?> generator = typeCb.getValue().getDataProcessorGenerator();
		if(paramsPane != null)
			generator.setParamObj(paramsPane.get());
		element.setDataProcessorGenerator(generator);
		element.setUserName(userNameField.getText());
		element.setTempStep(tempDataCb.isSelected());
	}
	
	/**
	 * Maps each type to its I18N key for the combo box labels. A switch expression without a
	 * default must cover every constant, so a new DataProcessorType needs a case here. Both
	 * shading corrections share one key, so their labels match.
	 */
	private static int dataProcessorI18NKey(DataProcessorType type) {
		return switch (type) {
		case CAMERA_FILTER -> 99;
		case FLIM -> 320;
		case CHANNEL_MULTICOLOR -> 141; // Fusionner images fluorescentes
		case JETRAW_PREPARATION -> 410;
		case CHANNEL_RATIO -> 144;
		case IMAGEJ_MACRO -> 382;
		case IMAGEJ_PLUGIN -> 383;
		case PCO_FLIM -> 555;
		case PCO_FLIM_REF -> 556;
		case ERROR -> 275; // No processor (error)
		case FILTER -> 313;
		case FOCUS_AVERAGE -> 323;
		case FOCUS_MAX -> 326;// Max projection in Z-stack
		case FOCUS_MIN -> 328;
		case FOCUS_MEDIAN -> 327;
		case FOCUS_STANDARD_DEVIATION -> 330;
		case FOCUS_SUM -> 332;
		case TIME_AVERAGE -> 827;
		case TIME_MAX -> 830;// Max projection in Time-stack
		case TIME_MIN -> 832;
		case TIME_MEDIAN -> 831;
		case TIME_STANDARD_DEVIATION -> 833;
		case TIME_SUM -> 834;
		case POSITION_AVERAGE -> 572;
		case POSITION_MAX -> 575;// Max projection in Pos-stack
		case POSITION_MIN -> 578;
		case POSITION_MEDIAN -> 577;
		case POSITION_STANDARD_DEVIATION -> 582;
		case POSITION_SUM -> 583;// Sum projection in Pos-stack
		case DIMENSION_FILTER -> 228;
		case LIVE_DRIM -> 307; // Live DRiM
		case FAST_RIM -> 306;
		case LIVE_SR -> 423;// Live SR
		case MICROVOLUTION -> 457;
		case MULTI_CHANNEL_MERGE -> 475;
		case NO_PROCESSOR -> 505; // Afficher image
		case PHASOR_PLOT_SPLIT -> 561; // Split Phasor Plot
		case CONFOCAL_SPECTRO -> 175;
		case CONFOCAL_SPECTRO_INTEGRAL -> 176;
		case RAW_DATA -> 609; // Use original data
		case SHADING_CORRECTION -> 699;
		case SHADING_CORRECTION2 -> 699;
		case SIMPLE_TILING -> 712;
		case SPARQ2 -> 727;
		case SPARQ_AVERAGE -> 728;
		case STANDARD_DEVIATION_ON_FLY -> 755;
		case STITCH_TILING -> 764;
		case SPECTROGRAPHE_EXPORT -> 735;
		case SUBTRACT_BACKGROUND -> 769;
		case UNDO_CHANNEL_MULTICOLOR -> 850;
		case UNDO_TILING -> 851;
		case X_AXIS_MIRROR -> 906;
		};
	}
}
