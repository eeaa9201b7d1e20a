/*
 * Drives a FRAP step through the context without recording images. Each call builds every
 * parameter map of the FrapSummary for a new, empty image index, then sets each map's status and
 * queues it as a no-image status. When the first channel has ROIs, each status also gets a
 * temporary tag naming the camera of its first ROI. Control then passes to the base node's run.
 */
package veltaLio.model.node;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.FrapSummary;

import com.galrolia.api.GalroliaException;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;

import controller.configuration.camera.RoiCameraPosition;

import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public class FrapNode extends AcqBaseNode {

	private FrapSummary frapSummary;
	
	public FrapNode(FrapSummary frapSummary) {
		this.frapSummary = frapSummary;
	}
	
	/**
	 * Reads the parameters from the same "FrapParameters" key that toJson writes.
	 */
	public FrapNode(JSONObject json) {
		super(json);
		this.frapSummary = new FrapSummary();
		this.frapSummary.update(json.getJSONObject("FrapParameters"));
	}
	
	@Override
	public AcqNode run(AcqContext context, BooleanSupplier interruptStatus) throws AcquisitionException, GalroliaException {
		
		
		List<DimensionSummary.DimensionDeviceParameterMap> imageParamsList = this.frapSummary.getNextImageParams(new ImageIndex(), interruptStatus);
		for( DimensionSummary.DimensionDeviceParameterMap imageParams : imageParamsList ) {
			context.setStatus( imageParams.getStatus() );
			// Only the first channel and its first ROI are consulted, and no tag is added when
			// either list is empty.
			if( !this.frapSummary.getChannels().isEmpty() ) {
				List<RoiCameraPosition> rois = this.frapSummary.getChannels().get(0).getRois();
				if( !rois.isEmpty() )
					context.addTemporyTag( rois.get(0).getCamera() );
			} 
			context.addNoImageStatus();
		}

		return super.run(context, interruptStatus);
	}
	

	@Override
	public VeltaLioNodeType getType() {
		return VeltaLioNodeType.FRAP;
	}


	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("FrapParameters", this.frapSummary.toJson() );
		return json;
	}
	
	
	public FrapSummary getFrapSummary() {
		return frapSummary;
	}

	@Override
	public Set<String> getErrors() {
		return null;
	}

}
