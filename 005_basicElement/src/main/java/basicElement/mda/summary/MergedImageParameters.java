/*
 * Merges several SimpleImageParameters into one Status for a single acquisition. The main
 * parameter's Status object becomes the merged status itself, so adding others changes that
 * object. Each added parameter's status params and tags are copied in, and every source object is
 * kept in order for getSimpleParameters.
 */
package basicElement.mda.summary;

import basicElement.device.AllDevices;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MergedImageParameters implements ImageParameters {

	private List<SimpleImageParameters> otherImageParameters = new ArrayList<>();
	private Status status;
	private Set<String> cameras = new HashSet<>();

	public MergedImageParameters(SimpleImageParameters imageParameter) throws GalroliaException {
		this.status = imageParameter.getStatus();
		otherImageParameters.add(imageParameter);
	}

	public MergedImageParameters(SimpleImageParameters mainImageParameter, SimpleImageParameters... others) throws GalroliaException {
		this.status =mainImageParameter.getStatus();
		otherImageParameters.add(mainImageParameter);
		for(SimpleImageParameters other:others) {
			addImageParameters(other);
		}
	}

	
	public void addImageParameters(SimpleImageParameters imageParameter) throws GalroliaException {
		for(StatusParam params: imageParameter.getStatus().getParamList()) {
			// Time parameters keep an existing non-zero value: with 200 already set, an incoming
			// 50 is dropped; with 0 or none set, 50 is written. All other parameters are always
			// passed to addParam.
			if(AllDevices.isTimeSubDevice(params.getSubDeviceId())) {
				// keep an already set non-zero time value
				if(status.containsParam(params.getSubDeviceId()) && status.getParamIntValue(params.getSubDeviceId()) != 0) {
				}else
					status.addParam(params);
			}
			else
				status.addParam(params);
		}
		status.addTags(imageParameter.getStatus().getTags());
		cameras.add(imageParameter.getCamera());
		// The main parameter comes first, then the others in the order they were added.
		otherImageParameters.add(imageParameter);
	}
	
	@Override
	public Status getStatus() {
		return status;
	}
	
	public Collection<SimpleImageParameters> getSimpleParameters(){
		return otherImageParameters;
	}
}
