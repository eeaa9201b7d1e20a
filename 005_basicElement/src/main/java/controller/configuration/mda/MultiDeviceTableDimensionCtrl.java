/*
 * Edits a table of presets over a list of sub-devices, where each preset holds one ChannelElement
 * per device, and saves or loads the table as a MultiDeviceDimensionSummary. updateImpl and
 * importSummary rebuild the table from a summary and fill any device a preset lacks with that
 * device's current value. addPreset appends a row built from the current device values. The
 * summary can be written to or read from a JSON file, with a pop-up on success and an error dialog
 * on failure.
 */
package controller.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.mda.summary.MultiDeviceDimensionSummary;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.application.Appli;
import main.application.MainWindow;

import org.json.JSONException;
import org.json.JSONObject;

import view.configuration.mda.MultiDeviceTableDimensionView;

public class MultiDeviceTableDimensionCtrl extends MdaPaneCtrl<MultiDeviceDimensionSummary> {
	
	/**
	 * Replaced by the list of each loaded summary, so later presets and summaries follow the
	 * loaded device set.
	 */
	private List<SubDeviceId> deviceIds;
	
	public MultiDeviceTableDimensionCtrl(List<SubDeviceId> deviceIds,String name,  MultiDeviceTableDimensionView view, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		super(MultiDeviceDimensionSummary.class, view, allPaneCtrl, orderable);
		view.setCtrl(this);
		view.setDevices(deviceIds);   
		this.deviceIds=deviceIds;
		setName(name);
	}

	
	@Override
	protected void updateImpl(MultiDeviceDimensionSummary summary) {

		deviceIds = summary.getDeviceIds();
		
		// The device columns are set before the table is cleared and refilled.
		this.getView().setDevices(summary.getDeviceIds());
		this.getView().clearTable();
		
		for(PresetChannel preset : summary.getPresets()) {
			
			Map<SubDeviceId, ChannelElement> allElements = new HashMap<>();
			
			for(SubDeviceId id : deviceIds) {
				
				ChannelElement elem = preset.get(id);
				// A device missing from the preset gets its current value, or null when the device
				// is not found, so each rebuilt row has an entry for every listed device.
				if(elem==null) {
					Device device = AllDevices.getDevice(id);
					Object value = null;
					if(device!=null) {
						value = device.getValue();
					} 
					elem = new ChannelElement(id,value , true);
				}
				allElements.put(id, elem);
			}
			
			// Each rebuilt preset gets an empty name.
			getView().addPreset(new PresetChannel("", allElements));
		}
	}

	@Override
	public void checkDimension() {
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public MultiDeviceDimensionSummary getSummary(boolean isUsed, boolean saveProject) {
		return new MultiDeviceDimensionSummary(getName(), deviceIds, getView().getPresets(), getOrder(), isUsed); 
	}
	
	
	public void importSummary(File file) {
		if(file!=null) {
			try {
				String content = FileUtils.readFile(file);

				MultiDeviceDimensionSummary summary = new MultiDeviceDimensionSummary();

				// Any failure while reading, parsing or applying the file is caught and shown in
				// an error dialog; update runs only after parsing succeeds.
				summary.update(new JSONObject(content));

				update(summary);

				MainWindow.displayPopUp(I18N.get(392, new Object[0]));
			} catch (Exception e) {
				DisplayError.display(Appli.getStage(), e);
			}
		}
	}

	public void exportSummary(File file) {
		if(file!=null) {

			try {
				MultiDeviceDimensionSummary summary= getSummary(true, true);
				// Written as JSON indented by 4 spaces; only JSONException is caught here.
				FileUtils.saveFile(file, summary.toJson().toString(4));
				MainWindow.displayPopUp(I18N.get(661, new Object[0]));
			} catch (JSONException e) {
				DisplayError.display(Appli.getStage(), e);
			}
		}
	}

	@Override
	public void reset() {
		this.getView().clearTable();		
	}
	
	@Override
	public MultiDeviceTableDimensionView getView() {
		return (MultiDeviceTableDimensionView) super.getView();
	}
	
	@Override
	public String getDefaultName() {
		return "Temperature & Syringe Pumps";
	}

	public void addPreset() {
		PresetChannel preset = new PresetChannel("");
		for(SubDeviceId id : deviceIds) {
			Device device =AllDevices.getDevice(id);
			// Devices that are not found are left out of the new preset, unlike updateImpl, which
			// adds a null-valued element for them.
			if(device!=null) {
				preset.put(new ChannelElement(id, device.getValue(), true));
			}
		}
		getView().addPreset(preset);
	}


	public void updateImageNumber(int imageNb) {
		imageNbProperty().set(imageNb);
	}
}
