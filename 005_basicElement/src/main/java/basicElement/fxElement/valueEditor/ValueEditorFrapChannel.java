/*
 * Channel editor limited to the channels that match FrapScannerDevice.frapChannelPredicate, the
 * opposite filter to the default channel editor.
 */
package basicElement.fxElement.valueEditor;

import basicElement.device.FrapScannerDevice;

import main.application.Resources;

public class ValueEditorFrapChannel extends ValueEditorChannel {
	public ValueEditorFrapChannel() {
		super(Resources.getChannelsManager().createFilteredSortedView(FrapScannerDevice.frapChannelPredicate));
	}
}
