/*
 * Builds a calibration table whose rows are preset channels and whose columns are the settable
 * target devices of a device dependency manager. Each calibration is turned into a channel by
 * evaluating its per-device functions with a fresh Status.
 */
package controller.configuration.camera;

import basicElement.device.AllDevices;
import basicElement.device.calibration.DeviceDependencyManager;
import basicElement.device.calibration.ParamGenerator2;
import basicElement.mda.summary.PresetChannel;
import basicElement.receipe.paramGenerator.DeviceDependencyFunction;

import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.SetGetDevice;

import java.util.Map;

public class ConstantCalibTableViewList extends CalibrationTableViewList<PresetChannel,ParamGenerator2> {

    public ConstantCalibTableViewList(DeviceDependencyManager calibrationManager) {
        super(calibrationManager);
    }
    
    @Override
    protected void addCalibrationParameters(){
    	super.addCalibrationParameters();
    	if(calibrationManager instanceof DeviceDependencyManager)
    	{
    		for(SubDeviceId id : ((DeviceDependencyManager)calibrationManager).getTargets()) {
    			Device device =  AllDevices.getDevice(id);
    			if(device instanceof SetGetDevice) {
    				addParameter(device);
    			}
    		}
    	}
    }
	
	@Override
	protected PresetChannel createNewItem(PresetChannel channel,ParamGenerator2 calibration){
		if(calibration!=null) {
			channel.setName(calibration.getName());
			for(Map.Entry<SubDeviceId,DeviceDependencyFunction> entry : calibration.getElems().entrySet()) {
				SubDeviceId id = entry.getKey();
				DeviceDependencyFunction fct = entry.getValue();
				Object apply = fct.apply(new Status());
				if(apply != null) {
					channel.put(new ChannelElement(id,apply,true));
				}
			}
		}
    	return channel;
	}
    
}
