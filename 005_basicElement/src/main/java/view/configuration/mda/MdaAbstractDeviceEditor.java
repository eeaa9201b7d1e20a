/*
 * Builds device-picking widgets over three shared observable lists that refreshDevices fills from
 * the supplier: searchable single-choice combo boxes, multiple-selection panes and a stage combo
 * box. Each widget is a filtered view over, or a direct user of, those lists. A refresh therefore
 * updates all of them in place; it runs at construction and on every device init or close event.
 * Subclasses supply the label for the empty choice.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.Stage;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

import org.controlsfx.control.SearchableComboBox;

public abstract class MdaAbstractDeviceEditor extends StackPane {
	private static final String NULL_NAME = "";
	/**
	 * Sentinel id meaning "no device". getName recognises it by identity, so only this instance
	 * gets the subclass label.
	 */
	protected static final SubDeviceId NULL_DEVICE = new SubDeviceId(NULL_NAME, NULL_NAME);
	/**
	 * Keeps the sentinel alongside number devices, so combo boxes filtered with it still offer the
	 * empty choice.
	 */
	protected static final Predicate<SubDeviceId> NUMBER_DEVICE_PREDICATE = (deviceId) -> NULL_DEVICE.equals(deviceId) 
			|| AllDevices.getDevice(deviceId) instanceof NumberDevice;
	
	/**
	 * Holds the sentinel followed by the sorted devices and feeds the single-choice combo boxes.
	 */
	private ObservableList<SubDeviceId> comboBoxDeviceList;
	/**
	 * Holds the sorted devices without the sentinel and feeds the multiple-selection panes.
	 */
	private ObservableList<SubDeviceId> checkComboBoxDeviceList;
	private ObservableList<Stage> stageList;
	private StringConverter<SubDeviceId> converter;
	private Supplier<Collection<SubDeviceId>> deviceSupplier;
	
	public MdaAbstractDeviceEditor(Supplier<Collection<SubDeviceId>> deviceSupplier) {
		this.deviceSupplier = deviceSupplier;

		this.comboBoxDeviceList = FXCollections.observableArrayList();
		this.checkComboBoxDeviceList = FXCollections.observableArrayList();
		this.stageList = FXCollections.observableArrayList();
		
		this.converter = new StringConverter<SubDeviceId>() {
			@Override
			public String toString(SubDeviceId id) {
				return getName(id);
			}

			@Override
			public SubDeviceId fromString(String string) {
				return null;
			}
		};
		
		this.refreshDevices();
		
		AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener((Runnable)() -> this.refreshDevices());
		AllDevices.getEventDeviceDispatcher().addAnyDeviceCloseListener((Runnable)() -> this.refreshDevices());
	}
	
	/**
	 * Display text is the subclass label for the sentinel and a localised fallback when the device
	 * is not found. Otherwise it is the category and name joined by a dash.
	 */
	private String getName(SubDeviceId object) {
		if (object == NULL_DEVICE) {
			return this.getNullDeviceName();
		} else {
			Device device = AllDevices.getDevice(object);
			
			if (device == null) {
				return I18N.get(7);
			} else {
				return device.getCategory() + "-" + device.getName();
			}
		}
	}
	
	protected abstract String getNullDeviceName();
	
	protected final ComboBox<SubDeviceId> createAxisComboBox(Predicate<SubDeviceId> deviceListPredicate) {
		// The filter is fixed at creation; use the property overload when the filter must change
		// later.
		return this.createAxisComboBox(this.comboBoxDeviceList.filtered(deviceListPredicate));
	}
	
	protected final ComboBox<SubDeviceId> createAxisComboBox(ObjectProperty<Predicate<SubDeviceId>> deviceListPredicate) {
		// A null predicate shows every element until the binding replaces it. After that, any
		// change to the property re-filters the view live.
		FilteredList<SubDeviceId> filtered = this.comboBoxDeviceList.filtered(null);
		filtered.predicateProperty().bind(deviceListPredicate);
		return this.createAxisComboBox(filtered);
	}
	
	protected final ComboBox<SubDeviceId> createAxisComboBox(ObservableList<SubDeviceId> deviceIds) {
		ComboBox<SubDeviceId> cb = new SearchableComboBox<>(deviceIds);
		cb.setConverter(this.converter);
		cb.setPlaceholder(new Text(this.getNullDeviceName()));
		// Selects whatever is first in the view at creation, which is the sentinel when the filter
		// keeps it. Nothing is selected when the view is empty, and the placeholder shows instead.
		cb.getSelectionModel().selectFirst();
		return cb;
	}
	
	protected final MultipleSelectionPane<SubDeviceId> createAxisCheckComboBox(ObjectProperty<Predicate<SubDeviceId>> deviceListPredicate) {
		FilteredList<SubDeviceId> filtered = this.checkComboBoxDeviceList.filtered(null);
		filtered.predicateProperty().bind(deviceListPredicate);
		return this.createAxisCheckComboBox(filtered);
	}
	
	private MultipleSelectionPane<SubDeviceId> createAxisCheckComboBox(ObservableList<SubDeviceId> deviceIds) {
		MultipleSelectionPane<SubDeviceId> cb = new MultipleSelectionPane<>(deviceIds);
		cb.setConverter(this.converter);
		return cb;
	}

	protected final ComboBox<Stage> createStageComboBox() {
		ComboBox<Stage> cb = new ComboBox<>(this.stageList);
		cb.setPlaceholder(new InscText(I18N.createStringBinding(5)));
		cb.getSelectionModel().selectFirst();
		cb.setConverter(new StringConverter<Stage>() {
			@Override
			public Stage fromString(String string) {
				// Looks the stage up by name, the same text that toString produces.
				return AllDevices.getStage(string);
			}

			@Override
			public String toString(Stage object) {
				return object != null ? object.getName() : null;
			}
		});
		return cb;
	}
	
	/**
	 * Replaces the contents of the existing lists instead of creating new ones, so filtered views
	 * and widgets already built keep observing them.
	 */
	protected void refreshDevices() { 
		List<SubDeviceId> devices = new ArrayList<>(this.deviceSupplier.get());
		// Sorts case-insensitively by display text, so for example "Cam-a" comes before "cam-Z".
		devices.sort((id1, id2) -> String.CASE_INSENSITIVE_ORDER.compare(this.getName(id1), this.getName(id2)));
		this.checkComboBoxDeviceList.setAll(devices);
		
		this.stageList.clear();
		
		for (Stage stage: AllDevices.getStages()) {
			// Only stages that have both an X and a Y axis are offered.
			if (stage.getXAxis() != null && stage.getYAxis() != null) {
				this.stageList.add(stage);
			}
		}
		
		List<SubDeviceId> ids = new ArrayList<>();
		// The sentinel goes first, so it heads every single-choice list.
		ids.add(NULL_DEVICE);
		ids.addAll(devices);
		this.comboBoxDeviceList.setAll(ids);
	}
}
