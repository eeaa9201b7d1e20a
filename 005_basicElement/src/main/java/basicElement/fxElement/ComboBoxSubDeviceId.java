/*
 * Wraps a searchable combo box of sub-device ids, labelled with the matching device's
 * "category-name" when AllDevices knows the id. The box shows a case-insensitive sorted view of an
 * unsorted backing list. Callers fill that list directly through getItems, or call
 * bindToConfiguration to refill it from AllDevices now and on each device init or close event.
 * After each refill, a selection that is no longer present is dropped.
 */
package basicElement.fxElement;

import basicElement.device.AllDevices;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.consumer.ListenerList;

import java.util.Collection;
import java.util.Comparator;
import java.util.function.Predicate;

import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.control.ComboBox;
import javafx.util.StringConverter;

import org.controlsfx.control.SearchableComboBox;

public class ComboBoxSubDeviceId extends Group {

	/**
	 * Looks the id up in AllDevices on every call, so the label follows the device's current
	 * category and name. An id with no device found falls back to its device id and sub-device id:
	 * ids 3 and 1 give "3-1".
	 */
	private static final StringConverter<SubDeviceId> CONVERTER = new StringConverter<SubDeviceId>() {
		public String toString(SubDeviceId object) {
			Device d = AllDevices.getDevice(object);
			if (d != null) {
				return d.getCategory() + "-" + d.getName();
			} else if(object!=null) {
				return object.getDeviceId() + "-" + object.getSubDeviceId();
			}
			return null;
		}

		public SubDeviceId fromString(String string) {
			return null;

		}
	};

	/**
	 * Labels come from live lookups, so the same two ids can compare differently once their device
	 * appears or goes away.
	 */
	private static final Comparator<SubDeviceId> COMPARATOR = (
			SubDeviceId id1,
			SubDeviceId id2) ->
	String.CASE_INSENSITIVE_ORDER.compare(CONVERTER.toString(id1), CONVERTER.toString(id2));

	private final ObservableList<SubDeviceId> items = FXCollections.observableArrayList();
	private final ComboBox<SubDeviceId> combobox;

	public ComboBoxSubDeviceId() {
		combobox = new SearchableComboBox<>(items.sorted(COMPARATOR));
		combobox.setConverter(CONVERTER);
		getChildren().add(combobox);

	}

	public ObservableList<SubDeviceId> getItems() {
		return items;
	}

	public SubDeviceId getValue() {
		return combobox.getValue();
	}

	public void setValue(SubDeviceId value) {
		combobox.setValue(value);
	}

	public ObjectProperty<SubDeviceId> valueProperty() {
		return combobox.valueProperty();
	}

	/**
	 * Binds with no filter, so every available sub-device id is listed.
	 */
	public void bindToConfiguration() {
		bindToConfiguration(null);
	}

	public void bindToConfiguration(Predicate<SubDeviceId> predicate) {
		// The runnable calls the protected populateWithConfiguration, so an override in a subclass
		// also runs on every device event.
		Runnable r = () -> populateWithConfiguration(predicate);
		// keeps a strong reference to the listener, the dispatcher only holds weak ones
		combobox.setUserData(r);
		AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener(new ListenerList.ListenerWeakReference<Device>(r));
		AllDevices.getEventDeviceDispatcher().addAnyDeviceCloseListener(new ListenerList.ListenerWeakReference<Device>(r));
		populateWithConfiguration(predicate);
	}

	protected void populateWithConfiguration(
			Predicate<SubDeviceId> predicate) {
		Collection<SubDeviceId> newItems;
		if(predicate != null) {
			newItems = AllDevices.getAllAvailableSubDeviceIds().stream().filter(predicate).toList();
		} else {
			newItems = AllDevices.getAllAvailableSubDeviceIds();
		}

		getItems().setAll(newItems);
		// A selection missing from the new list is reset to null, so the box never shows an id
		// that is no longer available.
		if(!getItems().contains(getValue())) {
			setValue(null);
		}
	}

}
