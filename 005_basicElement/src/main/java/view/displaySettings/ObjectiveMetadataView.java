/*
 * Table editor for per-objective magnification, numerical aperture and refractive index. Rows come
 * from the objective device's state values. A row is created with defaults only when the static
 * ObjectiveMetadatas map has no entry for that value, so the spinner columns edit the shared
 * entries directly. The save button persists the whole map through save. importValue swaps in a
 * loaded map and rebuilds the rows.
 */
package view.displaySettings;

import basicElement.device.AllDevices;
import basicElement.displaySettings.ObjectiveMetadatas;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.StateDevice;
import com.galrolia.nbo.NBOBaseClass;
import com.galrolia.nbo.Objective;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerDouble;
import com.galrolia.utils.fx.widgets.TableColumnSpinnerDouble;
import com.galrolia.utils.number.parser.NumberParser;

import java.util.Objects;

import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import main.application.Resources;

import utils.Utilities;

public class ObjectiveMetadataView extends DisplaySettingsElem
{		
	/**
	 * Static, so every view and getCurrentMetadata share one object. It is replaced only through
	 * setCurrentMetadata.
	 */
	private static ObjectiveMetadatas currentMetadata = new ObjectiveMetadatas();
	private InscTableView<ObjectiveMetadatas.ObjectiveMetadata> metadataTable;
	
	public ObjectiveMetadataView()
	{
		super();
		
		Button saveBtn = new InscButton(I18N.createStringBinding(651));
		saveBtn.getStyleClass().add("button-primary");
		saveBtn.setOnAction(event -> saveCurrentParameters());
		
		HBox saveBtnBox = new HBox(saveBtn);
		saveBtnBox.setAlignment(Pos.CENTER_RIGHT);
		
		metadataTable = new InscTableView<>();
		metadataTable.setPlaceholder(new InscText(I18N.createStringBinding(502)));
		
		TableColumn<ObjectiveMetadatas.ObjectiveMetadata, String> nameColumn = new TableColumn<>();
		nameColumn.textProperty().bind(I18N.createStringBinding(479));
		// Shows the row's stored key, converted to its local display form when the objective
		// device exists and raw otherwise. Objects.toString turns a null into "null".
		nameColumn.setCellValueFactory(cellData ->
		{
			Object displayData = cellData.getValue().getValue();
			Device objectives = AllDevices.getObjectives();
			if(objectives != null)
				displayData = objectives.getConverter().convertDriverToLocal(displayData);
			return new SimpleStringProperty(Objects.toString(displayData));
		});
		nameColumn.getStyleClass().add("textCol");
		metadataTable.getColumns().add(nameColumn);
		
		// The setter writes straight into the row object, which is also the map entry. Range 1 to
		// 200, step 0.1.
		TableColumn<ObjectiveMetadatas.ObjectiveMetadata, SpinnerDouble> magnificationColumn =
			new TableColumnSpinnerDouble(I18N.get(437), ObjectiveMetadatas.ObjectiveMetadata::setMagnification, ObjectiveMetadatas.ObjectiveMetadata::getMagnification,
					1, 200, 0.1);
		magnificationColumn.textProperty().bind(I18N.createStringBinding(437));
		metadataTable.getColumns().add(magnificationColumn);
		
		TableColumn<ObjectiveMetadatas.ObjectiveMetadata, SpinnerDouble> numericalApertureColumn =
			new TableColumnSpinnerDouble(I18N.get(517), ObjectiveMetadatas.ObjectiveMetadata::setNumericalAperture, ObjectiveMetadatas.ObjectiveMetadata::getNumericalAperture,
					0, 10, 0.01);
		numericalApertureColumn.textProperty().bind(I18N.createStringBinding(517));
		metadataTable.getColumns().add(numericalApertureColumn);
		
		TableColumn<ObjectiveMetadatas.ObjectiveMetadata, SpinnerDouble> refractiveIndexColumn =
			new TableColumnSpinnerDouble(I18N.get(619), ObjectiveMetadatas.ObjectiveMetadata::setRefractiveIndex, ObjectiveMetadatas.ObjectiveMetadata::getRefractiveIndex,
					0, 10, 0.01);
		refractiveIndexColumn.textProperty().bind(I18N.createStringBinding(619));
		metadataTable.getColumns().add(refractiveIndexColumn);
		
		SubDeviceId objectiveId = Resources.getMicroscopeConfig().getObjectives();
		// The listener is registered only when the microscope config names objectives. It then
		// rebuilds the table after any device initialises, not only the objective device.
		if(objectiveId != null)
			AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener(this::updateTableContent);
		
		// Fills the table now. If the device is not yet available, the table stays empty and shows
		// the placeholder.
		updateTableContent();
		
		VBox node = new VBox(metadataTable, Utilities.generateVSpacer(), saveBtnBox);
		node.getStyleClass().add("otherSettings");
		setNode(node);
	}
	
	private void updateTableContent() {
		// Clearing first keeps repeated calls from this method or the init listener from
		// duplicating rows.
		metadataTable.getItems().clear();

		Device objectives = AllDevices.getObjectives();
		// Only a StateDevice gives a list of values; any other device, or none, leaves the table
		// empty.
		if (objectives instanceof StateDevice objectivesState) {

			for (String obj : objectivesState.getValues()) {
				// computeIfAbsent keeps entries that were already edited or imported. Entries
				// whose values the device no longer reports stay in the map but are not shown.
				ObjectiveMetadatas.ObjectiveMetadata objectiveMetadata = currentMetadata.getMetadatas().computeIfAbsent(obj, k -> {
					Object displayData = objectives.getConverter().convertDriverToLocal(k);
					double magnification = 1;
					try {
						// If the local name parses as a number it becomes the magnification, so
						// "40" gives 40.0; otherwise it stays 1.
						magnification = NumberParser.parseDouble(displayData);
					} catch (Exception ex) {
						// keep the default magnification when the name is not a number
					}
					double numericalAperture = 1;
					// The numerical aperture comes from the device's own metadata only when that
					// metadata is an Objective that reports a lens NA; otherwise it stays 1.
					NBOBaseClass metadata = objectivesState.getMetadata((String) k);
					if (metadata instanceof Objective nboObjective && nboObjective.hasLensNA()) {
						numericalAperture = nboObjective.getLensNA();
					}
					return  new ObjectiveMetadatas.ObjectiveMetadata(k, magnification, 1.0, numericalAperture);
				});

				metadataTable.getItems().add(objectiveMetadata);
			}
		}
	}
	
	private void saveCurrentParameters()
	{
		// Saves the whole map, including entries not shown in the table.
		save(currentMetadata);
	}
	
	@Override
	void importValue(Object readObject)
	{
		// Any other type is ignored and leaves the current data unchanged.
		if(readObject instanceof ObjectiveMetadatas)
		{
			ObjectiveMetadatas params = (ObjectiveMetadatas)readObject;			
			// Replacing the static reference must come before the rebuild so the rows come from
			// the imported map.
			setCurrentMetadata(params);
			updateTableContent();
		}
	}

	private static void setCurrentMetadata(ObjectiveMetadatas currentMetadata) {
		ObjectiveMetadataView.currentMetadata = currentMetadata;
	}
	
	public static ObjectiveMetadatas getCurrentMetadata() {
		// Returns the live shared object, not a copy.
		return currentMetadata;
	}
	
	@Override
	public String toString() {
		return I18N.get(521);
	}
}
