/*
 * Configures a background-subtraction processor from one selected ROI and offers a combo box for
 * choosing among the camera ROIs listed by the summaries. Validation clears the selection when the
 * chosen ROI is no longer among those ROIs, which turns the status into an error. The editor's
 * update refreshes the list and restores the previous choice only if it is still present.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.SubtractBackgroundProcessor;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.roi.RoiData;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.lang.Pair;

import controller.configuration.camera.RoiCameraPosition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class RoiSubtractProcessorGenerator extends DataProcessorGenerator<RoiData>{

	@Override
	public DataProcessor generateDataProcessor() {
		// The current ROI is passed as it stands, including null when none is selected.
		return new SubtractBackgroundProcessor(getParam());
	}

	@Override
	protected Class<RoiData> getParamClass() {
		return RoiData.class;
	}

	@Override
	public DataProcessorParamEditor<RoiData> getParamEditor() {
		return new RoiComboBox();
	}

	@Override
	protected Object toJson(RoiData param, File extraParamLocation) {
		try {
			// No null check here, so a null parameter ends up in the catch only if toJson throws
			// JSONException.
			return param.toJson();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected RoiData convertParamFromJson(Object json, File extraParamLocation) {
		try {
			// A failed cast and a failed import are both caught, so any bad input gives null.
			return RoiData.importRoi((JSONObject) json);
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}

	}



	@Override
	public DataProcessorType getType() {
		return DataProcessorType.SUBTRACT_BACKGROUND;
	}

	@Override
	protected Pair<ValidityStatus, String> testValidity(MultiMdaSummary summaries) {
		List<RoiCameraPosition> roisCamera = summaries.getRoisCamera();
		List<RoiData> rois = new ArrayList<>();
		for(RoiCameraPosition roiPos : roisCamera) {
			rois.add(roiPos.getRoi());
		}
		// As a side effect, a selection not found by equals among the current camera ROIs is
		// cleared here.
		if(!rois.contains(getParam())) {
			setParam(null);
		}
		ValidityStatus status;
		String message;
		if(getParam()!= null) {
			status = ValidityStatus.VALID;
			message = null;
		}
		else {
			message = "["+getType()+"] No ROI selected";
			status = ValidityStatus.ERROR;
		}
		return new Pair<>(status, message);
	}

	private final class RoiComboBox implements DataProcessorParamEditor<RoiData>{

		ComboBox<RoiData> roiCb = new ComboBox<>();

		public RoiComboBox() {
			StringConverter<RoiData> roiConverter = new StringConverter<RoiData>() {
				@Override
				public String toString(RoiData object) {
					if(object == null)
						return "Roi";
					// ROI numbers are shown 1-based, so ROI number 0 appears as "Roi 1".
					return "Roi "+(object.getRoiNum()+1);
				}
				@Override
				public RoiData fromString(String string) {
					return null;
				}
			};
			roiCb.setConverter(roiConverter);
		}

		@Override
		public void accept(RoiData roiData) {
			roiCb.setValue(roiData);
		}

		public Class<RoiData> getParamClass() {
			return RoiData.class;
		}

		@Override
		public RoiData get() {
			return roiCb.getValue();
		}

		@Override
		public Node getNode() {
			// Each call builds a new HBox around the same combo box instance.
			return new HBox(new InscText(I18N.createStringBinding(645)),roiCb);
		}

		@Override
		public void update(MultiMdaSummary summaries) {
			RoiData oldValue = roiCb.getValue();
			// The value is cleared before the items are replaced and then restored only if the old
			// ROI is still in the new list.
			roiCb.setValue(null);
			List<RoiData> rois = new ArrayList<>();
			for(RoiCameraPosition  roiPos : summaries.getRoisCamera()) {
				rois.add(roiPos.getRoi());
			}
			roiCb.getItems().setAll(rois);
			if(rois.contains(oldValue)) {
				roiCb.setValue(oldValue);
			}
		}
	}

}
