/*
 * Lets the user pick a preset channel from an observable list and exchanges the choice by channel
 * name. The public constructor offers the channels that FrapScannerDevice.frapChannelPredicate
 * rejects, and subclasses pass another view through the protected constructor.
 */
package basicElement.fxElement.valueEditor;

import basicElement.device.FrapScannerDevice;
import basicElement.mda.summary.PresetChannel;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.util.StringConverter;

import main.application.Resources;

public class ValueEditorChannel implements ValueEditor {

    private ComboBox<PresetChannel> cb;

    public ValueEditorChannel() {
		this(Resources.getChannelsManager().createFilteredSortedView(FrapScannerDevice.frapChannelPredicate.negate()));
    }

    protected ValueEditorChannel(ObservableList<PresetChannel> channels) {
        // The combo uses the given list as its items, so changes in the filtered view show up
        // among the choices.
        cb = new ComboBox<>(channels);
		// Shows each channel by its name and null as empty text; text is never turned back into a
		// channel.
		cb.setConverter(new StringConverter<PresetChannel>() {
			@Override
			public String toString(PresetChannel object) {
				return object == null ? "" : object.getName();
			}

			@Override
			public PresetChannel fromString(String string) {
				return null;
			}
		});

    }

    @Override
    public Node getNode() {
        return cb;
    }

    @Override
    public Object getValue() {
        PresetChannel selected = cb.getValue();
		// Returns the name, or null, in the form setValue expects.
		return selected != null ? selected.getName() : null;
    }

    @Override
    public void setValue(Object value) {
        if (value == null) {
            cb.setValue(null);
            return;
        }

        String nameToFind = value.toString();

        // The first case-insensitive name match wins; with no match the selection stays as it was.
        for(PresetChannel ch : cb.getItems()) {
            
            if (ch.getName().equalsIgnoreCase(nameToFind)) {
                cb.setValue(ch);
                return;
            }
        }
    }
}
