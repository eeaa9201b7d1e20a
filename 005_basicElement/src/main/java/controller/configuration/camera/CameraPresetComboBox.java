/*
 * Shows which camera presets match the current channel, and applies a preset to the devices when
 * the user picks one. All instances share one set of static properties created lazily on first
 * construction, so every box shows the same selection and text. updateValue recomputes the
 * matching presets after any device parameter change or preset list change. The
 * cameraProperyUpdating flag keeps the two directions apart: the computed selection is not pushed
 * back to the devices, and updateValue does nothing while a preset is being applied.
 */
package controller.configuration.camera;

import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.utils.fx.widgets.DisplayError;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;

import main.application.Appli;
import main.application.Resources;

import utils.Utilities;

public final class CameraPresetComboBox extends ComboBox<PresetChannel>{
	/**
	 * Shared by every combo box through a bidirectional binding, so a selection in one box shows
	 * in all.
	 */
	private static ObjectProperty<PresetChannel> value;
    private static IntegerProperty selectedNumber;
    private static StringProperty tooltipString;
    private static StringProperty cellString;
    
    /**
     * Set while either direction is in progress so the other direction skips its work.
     */
    private static boolean cameraProperyUpdating;
    
    /**
     * The first call creates the shared properties and registers the three listeners exactly once;
     * synchronized so two concurrent first calls cannot register them twice.
     */
    private static synchronized ObjectProperty<PresetChannel> globalValueProperty(){
    	if(value==null){
    		value = new SimpleObjectProperty<>();
    		selectedNumber = new SimpleIntegerProperty();
    		tooltipString= new SimpleStringProperty();
    		cellString = new SimpleStringProperty();
    		AllDevices.getEventDeviceDispatcher().addAfterDeviceParamChangeListener(null, 
    				(map)->
    				Utilities.runSafe(
    	    				()->updateValue()
    	    				)
    				);
    		
    	    Resources.getCameraPresetsManager().getElemsReadOnly().addListener(
    	    		(ListChangeListener.Change<? extends PresetChannel> c) -> Utilities.runSafe(
    	    				()->updateValue()
    	    				)
    	    		);
    		// Only a non-null user choice made outside updateValue is applied; the flag is held
    		// during the apply so the device changes it triggers do not rerun updateValue.
    		value.addListener((ChangeListener<PresetChannel>)(obs,oldValue,newValue)->{
    			if(!cameraProperyUpdating && newValue!=null) {
    				cameraProperyUpdating=true;
    				try {
    					DeviceUtils.setPresetDevice(newValue, true);
					} catch (Exception e) {
						DisplayError.display(Appli.getStage(), e);
					}
    				cameraProperyUpdating=false;
    			}
    		});
    	}
    	return value;
    }
    
    /**
     * A preset matches when the current channel's element values contain all of its values, e.g. a
     * preset with A and B matches a channel holding A, B and C; a preset with no elements always
     * matches. The first match becomes the value, the cell joins every match with ", ", and the
     * tooltip lists them one per indented line.
     */
    protected static void updateValue(){
    	if(!cameraProperyUpdating)
    	{
    		cameraProperyUpdating=true;
    		try {
    			List<PresetChannel> selectedPresets = new ArrayList<>();
    			PresetChannel curPreset = AllDevices.getCurrentChannel();
    			for(PresetChannel preset : Resources.getCameraPresetsManager().getElemsReadOnly()){
					if((curPreset.getAllElements().values().containsAll(
							preset.getAllElements().values()
							))){
						selectedPresets.add(preset);
					}
    			}
    			StringBuilder cellStringBuilder = new StringBuilder();
    			StringBuilder tooltipStringBuilder = new StringBuilder();
    			PresetChannel curPresetFinal;
    			if(selectedPresets.isEmpty()) {
    				curPresetFinal=null;
    				cellStringBuilder.append("No selected preset");
    			}
    			else {
    				curPresetFinal = selectedPresets.get(0);
    				tooltipStringBuilder.append("Selected preset");
    				if(selectedPresets.size()>1)
    					tooltipStringBuilder.append("s");
    				tooltipStringBuilder.append(":");
    				boolean first=true;
    				for(PresetChannel preset : selectedPresets) {
    					if(!first)
       						cellStringBuilder.append(", ");
    					tooltipStringBuilder.append("\n\t");
    					tooltipStringBuilder.append(preset.getName());
    					cellStringBuilder.append(preset.getName());
    					first=false;
    				}
    			}
    			// The properties change while the flag is still set, so the value listener sees it
    			// and does not apply the computed preset to the devices.
    			Utilities.runSafeAndWaitEnd(()->{
    				selectedNumber.set(selectedPresets.size());
    				value.set(curPresetFinal);
    				
    				cellString.set(cellStringBuilder.toString());
    				tooltipString.set(tooltipStringBuilder.toString());
    			});
    		}catch (Exception e) {
    			DisplayError.display(Appli.getStage(), e);
    		}
    		cameraProperyUpdating=false;
    	}
    }
    
    /**
     * The button cell binds to the shared text rather than showing the value, so several matching
     * presets appear together; an empty cell drops the binding before clearing its text.
     */
    public CameraPresetComboBox(){
    	super(Resources.getCameraPresetsManager().getElemsReadOnly());
    	this.valueProperty().bindBidirectional(globalValueProperty());
    	this.setButtonCell(new ListCell<PresetChannel>() {
    		
			@Override
			protected void updateItem(PresetChannel item,boolean empty)
			{
				super.updateItem(item, empty);
				if(empty){
					textProperty().unbind();
					setText(null);
					setGraphic(null);
				}
				else{
					textProperty().bind(cellString);
				}
			}
    	});
    	Tooltip tooltip = new Tooltip();
    	tooltip.textProperty().bind(tooltipString);
    	this.setTooltip(tooltip);
    }
}
