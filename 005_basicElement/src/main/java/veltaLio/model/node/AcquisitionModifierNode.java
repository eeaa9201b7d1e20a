/*
 * Node that inserts an acquisition modifier, which is an autofocus sequence in every case the code
 * handles, into the image stream before passing control to its successor. It is built either from
 * a type plus modifier or from JSON, and toJson writes the same "DimensionName" and "Dimension"
 * keys back. When run with an autofocus modifier, it creates a modifiable focus parameter at the
 * current image index and queues one process-only image per step of the autofocus plan. It then
 * ties later images to that parameter through a child status parameter.
 */
package veltaLio.model.node;

import basicElement.device.AllDevices;
import basicElement.mda.summary.AcquisitionModifier;
import basicElement.mda.summary.AutoFocusSummary;
import basicElement.mda.summary.ImageProcessType;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;

import com.galrolia.api.ChildStatusParam;
import com.galrolia.api.EOperation;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.ModifiableStatusParam;
import com.galrolia.devicecontrol.control.device.NumberDevice;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public class AcquisitionModifierNode extends AcqBaseNode {

	private static final String DIMENSION= "Dimension";
	private static final String DIMENSION_NAME= "DimensionName";

	private String name;
	private VeltaLioNodeType type;
	private AcquisitionModifier acqModifier;
	
	/**
	 * The name comes from the enum constant, so an Autofocus node is named "Autofocus"; the
	 * modifier is flagged as used.
	 */
	public AcquisitionModifierNode(VeltaLioNodeType type,AcquisitionModifier acqModifier) {
		this.name = type.toString();
		acqModifier.setUsed(true);
		this.acqModifier = acqModifier;
		this.type = type;
	}
	
	public AcquisitionModifierNode(JSONObject json) throws JSONException {
		super(json);
		name = json.getString(DIMENSION_NAME);
		type = VeltaLioNodeType.valueOf(json.getString("Type"));
		// Only Autofocus gets a modifier; for other types acqModifier stays null and the
		// "Dimension" object is not read.
		switch(type) {
		case Autofocus : acqModifier = new AutoFocusSummary();
		default:
		}
		if(acqModifier != null) {
			acqModifier.update(json.getJSONObject(DIMENSION));
		}
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put(DIMENSION_NAME, name);
		json.put(DIMENSION, acqModifier.toJson());
		return json;
	}


	@Override
	public AcqNode run(AcqContext context, BooleanSupplier interruptStatus) throws AcquisitionException, GalroliaException {
		
		if(name == null) {
			throw new AcquisitionException("Name cannot be null");
		}
		
		// The context serves as both axis and parameter provider, so the modifier resolves devices
		// and values through the current acquisition.
		if(acqModifier != null) {
			acqModifier.setAxisProvider(context);
			acqModifier.setParamProvider(context);
		}
		
		if(acqModifier instanceof AutoFocusSummary) {
			final AutoFocusSummary autofocusSummary = (AutoFocusSummary)acqModifier;
			context.setAcquisitionModifier(autofocusSummary);
			// The starting focus is the status parameter if the context already has it, otherwise
			// the focus device's current value, and NaN if neither exists.
			double focusDefault = Double.NaN;
			if(context.getStatus().containsParam(autofocusSummary.getEffectiveFocusSource())) {
				focusDefault = context.getStatus().getParamDoubleValue(autofocusSummary.getEffectiveFocusSource());
			}else {
				NumberDevice device = AllDevices.getDevice(NumberDevice.class,autofocusSummary.getEffectiveFocusSource());
				if(device != null) {
					focusDefault = device.getNumberValue().doubleValue();
				}
			}
			// Keyed by the focus source at the current image index, this parameter is the origin
			// the autofocus plan builds its steps from.
			ModifiableStatusParam focusOriginParam = context.createModifiableStatusParam(autofocusSummary.getEffectiveFocusSource(), context.getImageIndex(), focusDefault);
			List<SimpleImageParameters> autofocusImageParamList = autofocusSummary.getAutofocusImageParamList(focusOriginParam,autofocusSummary.getEffectiveFocusSource(),context.getImageIndex(),0);
			int autofocusImgIdx=0;
			// Tags mark the run's bounds: for a plan of 3 images, index 0 gets "autofocusStart",
			// index 1 nothing, and index 2 gets "autofocusEnd", "AcquisitionModifier" and the
			// synchro parameter. With one image, only the start tag is added, because the else-if
			// is never reached.
			for(SimpleImageParameters autofocusImageParam : autofocusImageParamList) {
				context.setStatus(autofocusImageParam.getStatus());
				if(autofocusImgIdx==0) {
					context.addTemporyTag("autofocusStart");
				}else if(autofocusImgIdx == autofocusImageParamList.size()-1) {
					context.addTemporyTag("autofocusEnd");
					context.addTemporyTag("AcquisitionModifier");
					context.addTemporyParam(AutoFocusSummary.getSynchroInst().getSubDeviceId(), true,false);
				}
					
				// Each step is queued as a process-only autofocus image with that step's camera
				// and exposure, under the status set just before it.
				context.addImage(0, 0, 0, ImageType.IMAGE_PROCESS_ONLY, ImageProcessType.AUTOFOCUS, autofocusImageParam.getCamera(), autofocusImageParam.getExposure(), null);
				autofocusImgIdx++;
			}
			
			// After the plan, the focus source becomes a child of the origin parameter with an
			// OFFSET of 0, so later images follow that origin's value.
			context.addStatusParam(new ChildStatusParam(autofocusSummary.getEffectiveFocusSource(), focusOriginParam, EOperation.OFFSET, 0d));
		}
		
		return super.run(context, interruptStatus);
	}
	
	public AcquisitionModifier getAcqModifier() {
		return acqModifier;
	}

	public void setAcqModifier(AcquisitionModifier acqModifier) {
		this.acqModifier = acqModifier;
		acqModifier.setUsed(false);
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public VeltaLioNodeType getType() {
		return type;
	}


	
}
