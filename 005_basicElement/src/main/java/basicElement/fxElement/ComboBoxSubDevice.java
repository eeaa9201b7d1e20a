/*
 * Wraps a searchable combo box that lists devices, labelled "category-name" and sorted without
 * regard to case. Callers can fill the unsorted backing list through getItems. They can instead
 * call bindToConfiguration, which refills it from AllDevices now and on every device init or close
 * event. The box shows a sorted view of that list, so each refill re-sorts by itself.
 */
package basicElement.fxElement;

import basicElement.device.AllDevices;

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

public class ComboBoxSubDevice extends Group {

	/**
	 * Labels a device as its category, a dash, then its name: category "Camera" and name "Left"
	 * give "Camera-Left". A null device gives a null label.
	 */
	private static final StringConverter<Device> CONVERTER = new StringConverter<Device>() {
		public String toString(Device object) {
			if (object != null) {
				return object.getCategory() + "-" + object.getName();
			}
			return null;
		}

		public Device fromString(String string) {
			return null;

		}
	};

	/**
	 * Orders devices by the converter's labels, ignoring case, so "camera-Right" sorts after
	 * "Camera-Left" because 'r' follows 'l'.
	 */
	private static final Comparator<Device> COMPARATOR = (
			Device id1,
			Device id2) ->
	String.CASE_INSENSITIVE_ORDER.compare(CONVERTER.toString(id1), CONVERTER.toString(id2));

	private final ObservableList<Device> items = FXCollections.observableArrayList();
	private final ComboBox<Device> combobox;

	public ComboBoxSubDevice() {
		// The combo box gets a sorted view rather than items itself, so edits made through
		// getItems appear in sorted order with no manual re-sort.
		combobox = new SearchableComboBox<>(items.sorted(COMPARATOR));
		combobox.setConverter(CONVERTER);
		getChildren().add(combobox);

	}

	public ObservableList<Device> getItems() {
		return items;
	}

	public Device getValue() {
		return combobox.getValue();
	}

	public void setValue(Device value) {
		combobox.setValue(value);
	}

	public ObjectProperty<Device> valueProperty() {
		return combobox.valueProperty();
	}

	public void bindToConfiguration(Predicate<Device> predicate) {
		// One runnable serves both the init and the close events, so any such event rebuilds the
		// whole list from scratch. A second call replaces the runnable held in user data.
		Runnable r = () -> populateWithConfiguration(predicate);
		// keeps a strong reference to the listener, the dispatcher only holds weak ones
		combobox.setUserData(r);
		AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener(new ListenerList.ListenerWeakReference<Device>(r));
		AllDevices.getEventDeviceDispatcher().addAnyDeviceCloseListener(new ListenerList.ListenerWeakReference<Device>(r));
		populateWithConfiguration(predicate);
	}

	private void populateWithConfiguration(
			Predicate<Device> predicate) {
		Collection<Device> newItems;
		// A null predicate keeps every available device.
		if(predicate != null) {
			newItems = AllDevices.getAllAvailableDevices().stream().filter(predicate).toList();
		} else {
			newItems = AllDevices.getAllAvailableDevices();
		}

		getItems().setAll(newItems);
		// After a refill, a selection that is no longer listed is cleared to null instead of
		// pointing at a device that has gone.
		if(!getItems().contains(getValue())) {
			setValue(null);
		}
	}

}
