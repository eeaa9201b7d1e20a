/*
 * Represents one row of a device property table, holding the device, a name label, an editing
 * field built from the device and an include-in-preset checkbox. The label and field are created
 * on first use, and the field is synchronised with the device when it is created.
 */
package controller.configuration.camera;

import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;

import javafx.beans.value.ObservableBooleanValue;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.text.Text;

public class CameraPropertyViewTableElem {
    private CheckBox includePresetCheckBox = new CheckBox();
    private Device device;
    private DeviceField<?> field;
    private Text name;
    
    public CameraPropertyViewTableElem(Device device){
        this.device=device;
    }
    public Device getProperty(){
        return device;
    }
    
    /**
     * Built once on first call as "hardware description-name" and the same Text is returned
     * afterwards, so bindings on it persist.
     */
    public Text getName(){
        if(name==null){
            name = new Text(device.getHardwareDescription()+"-"+device.getName());
        }
        return name;
    }
    
    public Node getPropertyNode(){
        return getField().getFieldNode();
    }
    
    /**
     * Created and synchronised with the device on first use only; later calls reuse it.
     */
    private DeviceField<?> getField(){
        if(field==null){
            field=device.createSimpleField();
            field.synchronizeWithDevice();
        }
        return field;
    }
    
	public boolean isReadOnly() {
		return !device.isWritable();
	}

    public CheckBox getIncludePresetCheckBox(){
        return includePresetCheckBox;
    }

    public void setIncludePreset(boolean selected){
        includePresetCheckBox.setSelected(selected);
    }

    public boolean isPresetIncluded(){
        return includePresetCheckBox.isSelected();
    }

	/**
	 * Disables the field's label and node and the name text together from one observable value.
	 */
	public void setDisableProperty(ObservableBooleanValue disable) {
		getField().getLabelAndFieldNode().disableProperty().bind(disable);
		getName().disableProperty().bind(disable);
		
	}

	/**
	 * A field that was never created needs no clearing.
	 */
	public void clear() {
		if(field!=null)
			field.clear();
	}
}
