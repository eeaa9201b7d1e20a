/*
 * Builds a settings panel whose table rows each pair a device and a device-specific value with
 * excitation and emission wavelengths. The constructor assembles the columns, the add and save
 * buttons, and hands the finished layout to setNode. Row edits write straight into the
 * WavelengthElem objects held by the table, so nothing reaches the shared current settings until
 * save is pressed. Saving copies every row into a list of triples, passes it to save and then
 * stores it statically; importValue does the reverse and rebuilds the rows from a read
 * WavelengthSettings.
 */
package view.displaySettings;

import basicElement.device.AllDevices;
import basicElement.displaySettings.WavelengthSettings;
import basicElement.fxElement.ComboBoxSubDevice;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.TableColumnRemoveItem;
import com.galrolia.utils.fx.widgets.TableColumnSpinnerInteger;
import com.galrolia.utils.lang.Triple;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import test.configGenerator.device.data.SampleWavelength;

import utils.Utilities;

public class WavelengthSettingsView extends DisplaySettingsElem {

	/**
	 * Static, so every instance and the static getter see the same object; it stays an empty
	 * WavelengthSettings until a save or an import replaces it.
	 */
	private static WavelengthSettings currentSettings = new WavelengthSettings();
	private InscTableView<WavelengthElem> wavelengthTable = new InscTableView<>();


	private static void setCurrentSettings(WavelengthSettings currentSettings) {
		WavelengthSettingsView.currentSettings = currentSettings;
	}
	
	public static WavelengthSettings getCurrentSettings() {
		return currentSettings;
	}


	public WavelengthSettingsView() {
		super();

		Button saveBtn = new InscButton(I18N.createStringBinding(651));
		saveBtn.getStyleClass().add("button-primary");
		saveBtn.setOnAction(e -> saveCurrentParameters());
		HBox saveBtnBox = new HBox(saveBtn);
		saveBtnBox.setAlignment(Pos.CENTER_RIGHT);

		wavelengthTable.getStyleClass().add("channelLiveTable");


		TableColumn<WavelengthElem, WavelengthElem> conditionCol = new TableColumn<>();
		conditionCol.textProperty().bind(I18N.createStringBinding(163));
		conditionCol.getStyleClass().add("wavelength-condition-col");
		conditionCol.setPrefWidth(360);
		wavelengthTable.getColumns().add(conditionCol);

		// The cell value is the row object itself, so the cell below can read and write its device
		// and value fields directly.
		conditionCol.setCellValueFactory(features -> new SimpleObjectProperty<>(features.getValue()));
		conditionCol.setCellFactory(column -> {
			return new TableCell<WavelengthElem, WavelengthElem>() {
				// The Runnable last registered with the device dispatcher by this cell; it is
				// removed at the top of each update so a recycled cell does not keep refreshing a
				// combo it no longer shows.
				Runnable listener;

				@Override
				protected void updateItem(WavelengthElem item, boolean empty) {
					super.updateItem(item, empty);
					AllDevices.getEventDeviceDispatcher().removeAnyDeviceInitListener(listener);
					AllDevices.getEventDeviceDispatcher().removeAnyDeviceCloseListener(listener);
					if(empty || item == null) {
						setText(null);
						setGraphic(null);
					} else {
						// A new combo and field are built on every update of a filled cell, each
						// replacing the cell's previous device listeners.
						ComboBoxSubDevice deviceIdField = new ComboBoxSubDevice();
						refreshDevices(deviceIdField.getItems());
						listener = () -> refreshDevices(deviceIdField.getItems());
						AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener(listener);
						AllDevices.getEventDeviceDispatcher().addAnyDeviceCloseListener(listener);

						Group deviceFieldContainer = new Group();
						// On a device choice a fresh field from that device is shown, the row's
						// device id is updated, later edits are copied into item.value, and the
						// row's stored value is pushed into the field.
						deviceIdField.valueProperty().addListener((ChangeListener<Device>) (obs, ov, nv) -> {
							Device d = nv;
							if(d != null) {
								DeviceField<?> field = d.createSimpleField();
								deviceFieldContainer.getChildren().setAll(field.getFieldNode());
								item.device = d.getIdentifier();
								field.addListener(() -> {
									item.value = field.getValue();
								});
								((DeviceField) field).setValue(item.value);
							} else {
								deviceFieldContainer.getChildren().clear();
							}
						});

						// Selecting the stored device fires the listener above, so rows loaded by
						// importValue get their field; the listener must be attached before this
						// call or existing rows would show an empty field.
						deviceIdField.setValue(AllDevices.getDevice(item.device));

						HBox content = new HBox(deviceIdField, deviceFieldContainer);
						content.getStyleClass().add("liveChannelElem");
						setGraphic(content);
					}
				}

				// Replaces the combo's items with the devices available now; it runs when the cell
				// is built and again on any device init or close.
				private void refreshDevices(ObservableList<Device> deviceList) {
					deviceList.setAll(AllDevices.getAllAvailableDevices());
				}

			};
		});

		// Exitation Wavelength Column
		TableColumnSpinnerInteger<WavelengthElem> excitationCol = new TableColumnSpinnerInteger<>(I18N.get(281),
				WavelengthElem::setWavelengthExcitation, WavelengthElem::getWavelengthExcitation,
				0, 1000, 1);
		// The spinner limits excitation to 0..1000 in steps of 1 and writes it back through
		// setWavelengthExcitation.
		excitationCol.textProperty().bind(I18N.createStringBinding(281));
		excitationCol.setPrefWidth(150);
		wavelengthTable.getColumns().add(excitationCol);


		// Emission Wavelength Column
		TableColumnSpinnerInteger<WavelengthElem> emissionCol = new TableColumnSpinnerInteger<>(I18N.get(268),
				WavelengthElem::setWavelengthEmission, WavelengthElem::getWavelengthEmission,
				0, 1000, 1);
		// Emission uses the same 0..1000 range and step, written back through
		// setWavelengthEmission.
		emissionCol.textProperty().bind(I18N.createStringBinding(268));
		emissionCol.setPrefWidth(150);
		wavelengthTable.getColumns().add(emissionCol);

		TableColumnRemoveItem removeCol = new TableColumnRemoveItem();
		wavelengthTable.getColumns().add(removeCol);

		Button addBtn = new InscButton(I18N.createStringBinding(30));
		// New rows start with no device and no value and 405 for both wavelengths.
		addBtn.setOnAction(e -> wavelengthTable.getItems().add(new WavelengthElem(null, null, 405, 405)));
		addBtn.getStyleClass().add("button-secondary");
		HBox tableHeader = new HBox(new InscText(I18N.createStringBinding(883)), addBtn);
		tableHeader.getStyleClass().add("paramHbox");
		VBox node = new VBox(tableHeader, wavelengthTable, Utilities.generateVSpacer(), saveBtnBox);

		node.getStyleClass().add("wavelengthSettings");
		setNode(node);
	}

	/**
	 * A new WavelengthSettings is built on each save, keeping table order; an empty table saves an
	 * empty list. The stored object is replaced only after save has been called with it.
	 */
	private void saveCurrentParameters() {
		WavelengthSettings settings = new WavelengthSettings();
		List<Triple<SubDeviceId, Object, SampleWavelength>> wavelengthList = new ArrayList<>();
		for(WavelengthElem val : wavelengthTable.getItems()) {
			// A row whose device was never chosen contributes a null id and value as they are.
			wavelengthList.add(new Triple<>(val.device, val.value, new SampleWavelength(val.wavelengthExcitation, val.wavelengthEmission)));
		}
		settings.setWavelengths(wavelengthList);

		save(settings);
		setCurrentSettings(settings);
	}

	@Override
	void importValue(Object readObject) {
		// Objects of any other type are ignored, leaving both the table and the current settings
		// unchanged.
		if(readObject instanceof WavelengthSettings params) {
			setCurrentSettings(params);
			wavelengthTable.getItems().clear();
			for(Triple<SubDeviceId, Object, SampleWavelength> triple : params.getWavelengths()) {
				SubDeviceId id = triple.getFirst();
				Object value = triple.getSecond();
				SampleWavelength wavelength = triple.getThird();
				// Each triple's SampleWavelength is split back into the row's two integer fields.
				wavelengthTable.getItems().add(new WavelengthElem(id, value, wavelength.excitation, wavelength.emission));
			}
		}
	}

	@Override
	public String toString() {
		// The same I18N key also labels the table header, so the list entry and the panel title
		// match.
		return I18N.get(883);
	}
	
	/**
	 * Mutable row model: device and value are edited by the condition cell, and the two
	 * wavelengths by the spinner columns through the getters and setters.
	 */
	private static class WavelengthElem {
		SubDeviceId device;
		Object value;
		int wavelengthExcitation;
		int wavelengthEmission;
	
		public WavelengthElem(SubDeviceId device, Object value,int wavelengthExcitation, int wavelengthEmission) {
			this.device = device;
			this.value = value;
			this.wavelengthExcitation = wavelengthExcitation;
			this.wavelengthEmission = wavelengthEmission;
		}
	
		public int getWavelengthExcitation() {
			return wavelengthExcitation;
		}
	
		public void setWavelengthExcitation(int wavelengthExitation) {
			this.wavelengthExcitation = wavelengthExitation;
		}
	
		public int getWavelengthEmission() {
			return wavelengthEmission;
		}
	
		public void setWavelengthEmission(int wavelengthEmission) {
			this.wavelengthEmission = wavelengthEmission;
		}
	}
}
