/*
 * Builds the JavaFX screen for formula calibration: a read-only table of the variable names a
 * formula may use, an editable table with one row per calibration target, and Confirm/Cancel
 * buttons that call into the controller. Each target row holds a StringProperty. setFormulas
 * writes loaded text into these properties, the edit dialog updates one of them on confirm, and
 * getFormulas reads them back, so the rows are the state shared between load, edit and save.
 * setCtrl must be called before Confirm or Cancel is clicked, and setCamera before getCameras.
 */
package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.DeviceDependencyManager;
import basicElement.device.calibration.ParamGenerator2;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.param.FormulaDependencyParameters;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.fx.pane.ConfirmCancelBtnPane;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.Utilities;
import com.galrolia.utils.collection.WrappedCollection;

import view.configuration.camera.CalibrationView;

public class FormulaCalibrationView extends CalibrationView<ParamGenerator2> {
	
	private FormulaCalibrationCtrl ctrl;
	
	private Pane root;
	
	/**
	 * Rows are fixed at construction to the manager's targets; only their property values change
	 * afterwards.
	 */
	private InscTableView<Pair<SubDeviceId, StringProperty>> formulaTable = new InscTableView<>();
	private String cameraName;
	
	public FormulaCalibrationView(DeviceDependencyManager calibManager, FormulaDependencyParameters formulaDependencyParameters) {
		super(calibManager);
		root = new VBox();
		
		// Filled once in this constructor from a copy of the parameters' variable names.
		InscTableView<Pair<SubDeviceId, String>> variablesTable = new InscTableView<>();
		TableColumn<Pair<SubDeviceId, String>, SubDeviceId> deviceCol = new TableColumn<>("Device Name");
		deviceCol.getStyleClass().add("textCol");
		deviceCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getFirst()));
		deviceCol.setCellFactory(column -> new TableCell<Pair<SubDeviceId, String>, SubDeviceId>() {
			@Override
			protected void updateItem(SubDeviceId item, boolean empty) {
				super.updateItem(item, empty);
				setGraphic(null);
				if(item != null && !empty) {
					Device device = AllDevices.getDevice(item);
					// Ids without a known device fall back to the id's own text.
					if(device == null) {
						setText(item.toString());
					} else {
						setText(device.getName());
					}
				} else {
					setText(null);
				}
			}
		});
		variablesTable.getColumns().add(deviceCol);
		TableColumn<Pair<SubDeviceId, String>, String> varCol = new TableColumn<>("Variable Name");
		varCol.getStyleClass().add("textCol");
		varCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSecond()));
		varCol.setCellFactory(column -> new TableCell<Pair<SubDeviceId, String>, String>() {
			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				setGraphic(null);
				setText(item);
			}
		});
		variablesTable.getColumns().add(varCol);
		Collection<Pair<SubDeviceId, String>> variableNames = formulaDependencyParameters.getVariableNames();
		variablesTable.getItems().addAll(new ArrayList<>(variableNames));
		
		TableColumn<Pair<SubDeviceId, StringProperty>, SubDeviceId> targetCol = new TableColumn<>();
		targetCol.getStyleClass().add("textCol");
		targetCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getFirst()));
		targetCol.setCellFactory(column -> new TableCell<Pair<SubDeviceId, StringProperty>, SubDeviceId>() {
			@Override
			protected void updateItem(SubDeviceId item, boolean empty) {
				super.updateItem(item, empty);
				setGraphic(null);
				// Known devices show as category, a dash, then name; unknown ids show their own
				// text.
				if(item != null && !empty) {
					Device device = AllDevices.getDevice(item);
					if(device == null) {
						setText(item.toString());
					} else {
						setText(device.getCategory()+"-"+device.getName());
					}
				} else {
					setText(null);
				}
			}
		});
		formulaTable.getColumns().add(targetCol);
		TableColumn<Pair<SubDeviceId, StringProperty>, FormulaViewer> formulaCol = new TableColumn<>();
		// Each viewer is bound to the row's own property, so confirming an edit redraws the
		// formula shown in the table.
		formulaCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(new FormulaViewer(cellData.getValue().getSecond())));
		formulaTable.getColumns().add(formulaCol);

		TableColumn<Pair<SubDeviceId, StringProperty>, Button> editCol = new TableColumn<>();
		editCol.setCellValueFactory(cellData -> {
			Button editBtn = new Button();
			editBtn.setOnAction(e -> {
				// The dialog edits a copy of the row's text; the row's property changes only in
				// the confirm action, so Cancel or closing the window discards the edit.
				TextArea textArea = new TextArea();
				textArea.setText(cellData.getValue().getSecond().get());
				// Bound to the text area's property, so the preview is rebuilt on every keystroke.
				FormulaViewer formulaViewer = new FormulaViewer(textArea.textProperty());
				Text title = new Text("Formula Edition");
				title.getStyleClass().add("subtitle");
				ConfirmCancelBtnPane confirmCancelPane = new ConfirmCancelBtnPane();
				VBox root = new VBox(title, textArea, formulaViewer, confirmCancelPane);
				Stage stage = Utilities.createStage(root, false, true, true, InscStage.ScreenId.CONFIG_SCREEN);
				confirmCancelPane.setConfirmAction(e2 -> {
					cellData.getValue().getSecond().set(textArea.getText());
					stage.close();
				});
				confirmCancelPane.setCancelAction(e2 -> {
					stage.close();
				});
				stage.show();
			});
			editBtn.setGraphic(new FontIcon(Ionicons.ION_EDIT));
			editBtn.getStyleClass().add("editBtn");
			editBtn.getStyleClass().add("button-secondary");
			return new SimpleObjectProperty<Button>(editBtn);
		});
		editCol.getStyleClass().add("editCol");
		formulaTable.getColumns().add(editCol);

		// Every row starts with an empty property holding null text until setFormulas fills it.
		formulaTable.getItems().addAll(new ArrayList<>(new WrappedCollection<SubDeviceId, Pair<SubDeviceId, StringProperty>>(calibManager.getTargets(), e -> new Pair<>(e, new SimpleStringProperty()))));
		
		Button confirmBtn = new Button("Confirm");
		confirmBtn.getStyleClass().add("button-primary");
		// ctrl is read when the button is clicked, not here, so it may still be null while this
		// constructor runs.
		confirmBtn.setOnAction(e -> ctrl.confirm());
		Button cancelBtn = new Button("Cancel");
		cancelBtn.getStyleClass().add("button-secondary");
		cancelBtn.setOnAction(e -> ctrl.cancel());
		HBox confirmCancelPane = new HBox(confirmBtn, cancelBtn);
		confirmCancelPane.getStyleClass().add("confirmCancelPane");
		
		root.getStyleClass().add("formulaCalibration");
		Text variableTitle = new Text("Variables");
		variableTitle.getStyleClass().add("subtitle");
		Text formulaTitle = new Text("Formulas");
		formulaTitle.getStyleClass().add("subtitle");
		root.getChildren().addAll(variableTitle, variablesTable, formulaTitle, formulaTable, confirmCancelPane);
	}
	
	public Collection<Pair<SubDeviceId, String>> getFormulas() {
		// Maps each row through a function that reads the row's current text; a row with no
		// formula maps to a null text.
		return new WrappedCollection<>(formulaTable.getItems(), e -> new Pair<>(e.getFirst(), e.getSecond().get()));
	}

	@Override
	public Collection<Camera> getCameras() {
		// Always a one-element list; cameraName is null until setCamera is called.
		return Collections.singletonList(AllDevices.getCamera(cameraName));
	}

	@Override
	public Node getViewNode() {
		return root;
	}

	@Override
	protected FormulaCalibrationCtrl getCtrl() {
		return ctrl;
	}

	public void setCtrl(FormulaCalibrationCtrl ctrl) {
		this.ctrl = ctrl;
	}
	
	public void setCamera(String cameraName) {
		this.cameraName = cameraName;
	}

	public void setFormulas(Collection<Pair<SubDeviceId, String>> formulas) {
		// Clearing first means a target missing from formulas ends up empty instead of keeping a
		// value from an earlier load.
		for(Pair<SubDeviceId, StringProperty> item: formulaTable.getItems())	
			item.getSecond().set(null);
		// Example: rows A and B with formulas (B, "x*2") and (C, "y") leave A null, give B "x*2"
		// and ignore C; if one id appears twice, the later pair wins.
		for(Pair<SubDeviceId, StringProperty> item: formulaTable.getItems())	
			for(Pair<SubDeviceId, String> importedFormula: formulas) {
				if(item.getFirst().equals(importedFormula.getFirst()))
					item.getSecond().set(importedFormula.getSecond());
			}
	}
	
}
