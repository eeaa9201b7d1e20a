/*
 * Builds one labelled field for each available device marked as an acquisition extra parameter,
 * and converts between those fields and a PresetChannel keyed by device identifier.
 * updateDeviceFields clears and rebuilds everything, so values set before a rebuild are lost.
 * setPresetChannel fills fields from a channel, and getPresetChannel snapshots their current
 * values.
 */
package view.configuration.mda.acquisitionVisualization;

import basicElement.device.AllDevices;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.layout.FlowPane;

import utils.Utilities;

public class AcquisitionExtraParamView extends FlowPane{

    /**
     * Holds only devices whose field was actually created; both preset methods walk these entries.
     */
    private Map<Device, DeviceField<?>> mapFields = new HashMap<>();
    private boolean synchro;

    public AcquisitionExtraParamView(boolean synchro){
        this.synchro = synchro;
        getStyleClass().add("acquisitionExtraParam");

        updateDeviceFields();
    }

    public final void updateDeviceFields(){
        clearDevices();
        for(Device device : AllDevices.getAllAvailableDevices()){
            if(device.isAcquisitionExtraParam()){
                addDevice(device);
            }
        }

        // With no extra-parameter device, the pane is hidden and unmanaged, so it takes no layout
        // space.
        setVisible(!mapFields.isEmpty());
        setManaged(!mapFields.isEmpty());
    }

    private void addDevice(Device device){
        DeviceField<?> field = device.createDeviceField();
        // A device that yields no field is skipped, so it is also left out of presets.
        if(field != null){
            if(synchro){
                field.synchronizeWithDevice();
            }
            getChildren().add(field.getLabelAndFieldNode());
            mapFields.put(device, field);
        }
    }

    public void setPresetChannel(PresetChannel chan){
        if(chan != null){
            for(Map.Entry<Device, DeviceField<?>> entry : mapFields.entrySet()){
                ChannelElement channelElement = chan.get(entry.getKey().getIdentifier());
                // Devices missing from the channel keep their current field value rather than
                // being reset.
                if(channelElement != null){
                    entry.getValue().setValue(channelElement.getValue());
                }
            }
        }
    }

    public PresetChannel getPresetChannel(){
        Map<SubDeviceId, ChannelElement> allElements = new HashMap<>();
        for(Map.Entry<Device, DeviceField<?>> entry : mapFields.entrySet()){
            // Every field gives an element flagged true. If two devices shared an identifier, only
            // one of them would remain in the map.
            allElements.put(entry.getKey().getIdentifier(), new ChannelElement(entry.getKey().getIdentifier(), entry.getValue().getValue(), true));
        }
        return new PresetChannel("ExtraParam", allElements);
    }

    public void clearDevices(){
        Utilities.runSafeAndWaitEnd(() -> {
            getChildren().clear();
            for(DeviceField<?> field : mapFields.values()){
                // Each field is cleared before the map is emptied, since nothing here references
                // it afterwards.
                field.clear();
            }
            mapFields.clear();
        });
    }
}
