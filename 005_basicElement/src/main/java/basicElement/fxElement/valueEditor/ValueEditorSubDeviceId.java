/*
 * Lets the user pick a sub-device id from those currently available, and rebuilds the list
 * whenever any device is initialised or closed.
 */
package basicElement.fxElement.valueEditor;

import basicElement.device.AllDevices;
import basicElement.fxElement.ComboBoxSubDeviceId;

import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.consumer.ListenerList;

import javafx.scene.Node;

public class ValueEditorSubDeviceId implements ValueEditor {
	
	private ComboBoxSubDeviceId cb;
	
	/**
	 * Held in a field so that one Runnable, reachable from this editor, is registered for both
	 * events through the weak wrappers.
	 */
	private Runnable refreshListener = this::refreshCb;

	public ValueEditorSubDeviceId() {
		cb = new ComboBoxSubDeviceId();
		
        AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener(new ListenerList.ListenerWeakReference(refreshListener));
        AllDevices.getEventDeviceDispatcher().addAnyDeviceCloseListener(new ListenerList.ListenerWeakReference(refreshListener));
        // Fills the list right away, because the listeners only react to later events.
        refreshCb();
	}
	
	private void refreshCb() {
		// Rebuilt from scratch on every init or close event.
		cb.getItems().setAll(AllDevices.getAllAvailableSubDeviceIds());
		// Clear the selection when it is no longer available
		if(!cb.getItems().contains(cb.getValue()))
			cb.setValue(null);
	}

	@Override
	public void setValue(Object value) {
		// Only SubDeviceId values are accepted; anything else, including an id given as text,
		// clears the choice.
		if (value instanceof SubDeviceId)
			cb.setValue((SubDeviceId) value);
		else
			cb.setValue(null);
	}

	@Override
	public Object getValue() {
		return cb.getValue();
	}

	@Override
	public Node getNode() {
		return cb;
	}

}
