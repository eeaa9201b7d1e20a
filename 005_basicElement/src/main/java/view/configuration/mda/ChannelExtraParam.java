/*
 * Lists editable device fields for the channel-level extra parameters of a preset channel. update
 * rebuilds the pane and the identifier-keyed field map from scratch. getDeviceParams exposes that
 * same map. setUsedCheckBoxShown and setFieldSynchronized only affect fields created by later
 * update calls.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.layout.VBox;

public class ChannelExtraParam extends VBox {
   
   /**
    * getDeviceParams returns this live map, so its contents are replaced on every update or clear.
    */
   private Map<SubDeviceId, DeviceField<?>> extraDeviceParams;
   private boolean usedCheckBoxShown = true;
   private boolean fieldSynchronized = false;

   public ChannelExtraParam() {
      extraDeviceParams = new HashMap<>();
      getStyleClass().add("extraParamPane");
   }

   /**
    * Only devices whose preset element exists and is marked used are considered; a null preset
    * leaves the pane empty.
    */
   public void update(PresetChannel nv) {
      clear();
      if(nv!=null) {
         for(var device:AllDevices.getAllAvailableDevices()) {
            var channelElement = nv.get(device.getIdentifier());
            if(channelElement!=null && channelElement.isUsed()) {
               if(fieldSynchronized) {
                  // In synchronized mode the preset value is pushed to every used device,
                  // including devices that get no field here.
                  device.setValue(channelElement.getValue());
               }
               if(device.isChannelExtraParam()) {
                  var field = device.createDeviceField();
                  if(field!=null) {
                     if(fieldSynchronized) {
                        field.synchronizeWithDevice();
                     }
                     field.setUsedCheckBoxShown(usedCheckBoxShown);
                     
                     ((DeviceField) field).setValue(channelElement.getValue());
   
                     getChildren().add(field.getLabelAndFieldNode());
                     extraDeviceParams.put(device.getIdentifier(), field);
                  }
               }
            }
         }
      }
   }

   public void clear() {
      getChildren().clear();
      // Each old field is cleared before the map is emptied, so every field from the previous
      // update gets its clear call.
      for(var field:extraDeviceParams.values()) {
         field.clear();
      }
      extraDeviceParams.clear();
   }

   public Map<SubDeviceId, DeviceField<?>> getDeviceParams() {
      return extraDeviceParams;
   }

   public boolean hasSubDevice() {
      return !extraDeviceParams.isEmpty();
   }
   
   public void setUsedCheckBoxShown(boolean usedCheckBoxShown) {
      this.usedCheckBoxShown = usedCheckBoxShown;
   }
   /**
    * Automaticly synchronize fields with the connected device
    */
   public void setFieldSynchronized(boolean fieldSynchronized) {
      this.fieldSynchronized = fieldSynchronized;
   }
}
