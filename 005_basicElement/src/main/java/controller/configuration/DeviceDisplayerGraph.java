/*
 * A DeviceDisplayer built on a graph view loaded from the microscope diagram JSON. The device
 * fields attached to the graph are read out as channel elements, split by whether their device is
 * visible in channels, and preset values are written back into the fields matched by device id.
 * displayDeviceConfig reloads the diagram, rebuilds the fields and attaches listeners that notify
 * the controller on each change.
 */
package controller.configuration;

import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.SetGetDevice;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.file.FileUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import main.application.Resources;

import fenneVio.prototype.graph.FenneVioAndEditView;
import fenneVio.prototype.graph.FenneVioView;

import org.json.JSONObject;

public class DeviceDisplayerGraph extends DeviceDisplayer{
	
	private FenneVioAndEditView graphAndEditView = new FenneVioAndEditView();
	
	public DeviceDisplayerGraph(){
		
		VBox.setVgrow(graphAndEditView, Priority.ALWAYS);
		// The diagram is loaded here once and loaded again each time displayDeviceConfig runs.
		importFenneVio(graphAndEditView.getGraphView());
		saveLoadChannelBox.getStyleClass().add("settings-section");
		getChildren().addAll(new Node[]{saveLoadChannelBox, generateCategorySpacer(), graphAndEditView});
	}
	
	private static void importFenneVio(FenneVioView graphPane){
		try{
			graphPane.getModel().fromJson(new JSONObject(FileUtils.readFile(Resources.getMicroscopeConfig().getMicroscopeDiagram())));
		}catch(Exception e1){
			e1.printStackTrace();
		}
	}
	
	private Map<SubDeviceId, ChannelElement> getChannel(Predicate<SetGetDevice> includeDevicePredicate){
		Map<SubDeviceId, ChannelElement> allElements = new HashMap<>();
		
		// Results are keyed by device identifier, so two fields with the same device keep only the
		// later one.
		for(DeviceField<?> field : graphAndEditView.getDeviceFields().values()){
			SetGetDevice device = field.getDevice();
			if(includeDevicePredicate.test(device)){
				allElements.put(device.getIdentifier(), field.getChannelElement());
			}
		}
		
		return allElements;
	}
	
	@Override
	public Map<SubDeviceId, ChannelElement> getDeviceChannelElements(){
		return getChannel(device -> device.isVisibleInChannels());
		
	}
	
	@Override
	public Map<SubDeviceId, ChannelElement> getDeviceStaticElements(){
		return getChannel(device -> !device.isVisibleInChannels());
	}
	
	@Override
	public void setChannel(PresetChannel preset){
		super.setChannel(preset);
		
		Map<SubDeviceId, DeviceField<?>> fields = graphAndEditView.getDeviceFields();
		
		for(ChannelElement chanElem : preset.getAllElements().values()){
			// Preset elements without a matching field are skipped.
			DeviceField<?> field = fields.get(chanElem.getId());
			
			if(field != null){
				((DeviceField) field).setValue(chanElem.getValue());
				field.setUsed(chanElem.isUsed());
			}
		}
	}
	
	@Override
	public void setChannelElem(SubDeviceId subDeviceId, Object value){
		Map<SubDeviceId, DeviceField<?>> fields = graphAndEditView.getDeviceFields();
		
		DeviceField<?> field = fields.get(subDeviceId);
		
		if(field != null){
			((DeviceField) field).setValue(value);
			// Unlike setChannel, an imported value always marks its field as used.
			field.setUsed(true);
		}
	}
	
	@Override
	public void displayDeviceConfig(){
		try{
			graphAndEditView.getGraphView().getModel().fromJson(new JSONObject(FileUtils.readFile(Resources.getMicroscopeConfig().getMicroscopeDiagram())));
			// Fields are rebuilt after the model loads, so each new field gets its own listener
			// below.
			graphAndEditView.initDeviceFields();
			for(DeviceField<?> field : graphAndEditView.getDeviceFields().values()){
				field.addListener(() -> ctrl.checkIfAlreadySaved());
			}
		}catch(Exception e1){
			e1.printStackTrace();
		}
	}
	
}
