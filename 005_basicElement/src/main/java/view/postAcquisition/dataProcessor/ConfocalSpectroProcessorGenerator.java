/*
 * Builds the confocal spectro processor from two camera names, one for the APD and one for the
 * spectrometer, chosen in a two-row grid of combo boxes. The editor fills both boxes from the
 * camera manager's visible cameras and refreshes them when that list changes. accept selects
 * cameras by their stored names, and get turns the selections back into names. Validation requires
 * every acquisition to include the chosen APD camera.
 */
package view.postAcquisition.dataProcessor;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.dataProcessor.ConfocalSpectroProcessor;
import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.lang.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

import org.json.JSONObject;

import utils.Utilities;

public class ConfocalSpectroProcessorGenerator extends DataProcessorGenerator<ConfocalSpectroProcessorParams>{

	@Override
	public DataProcessor generateDataProcessor() {
		ConfocalSpectroProcessorParams param = getParam();
		// Names stay null when no parameters are set, and the processor receives them as they are.
		String apdCamera = null;
		String spectroCamera = null;
		if(param != null) {
			apdCamera = param.getApdCamera();
			spectroCamera = param.getSpectroCamera();
		}
		return new ConfocalSpectroProcessor(apdCamera, spectroCamera);
	}

	@Override
	protected Class<ConfocalSpectroProcessorParams> getParamClass() {
		return ConfocalSpectroProcessorParams.class;
	}

	@Override
	public DataProcessorParamEditor<ConfocalSpectroProcessorParams> getParamEditor() {
		return new ConfocalSpectroProcessorParamEditor();
	}

	@Override
	protected Object toJson(ConfocalSpectroProcessorParams param,File extraParamLocation) {
		return param.toJson();
	}

	@Override
	protected ConfocalSpectroProcessorParams convertParamFromJson(Object json, File extraParamLocation) {
		// Any JSON value that is not an object yields null.
		if(json instanceof JSONObject jsonObject) {
			return new ConfocalSpectroProcessorParams(jsonObject);
		}		
		return null;
	}
	

	@Override
	protected Pair<ValidityStatus, String> testValidity(MultiMdaSummary summaries){
		ConfocalSpectroProcessorParams param = getParam();
		// A missing parameter object fails before any per-acquisition check.
		if(param == null) {
			return new Pair<ValidityStatus, String>(ValidityStatus.ERROR, "["+getType()+"] no parameter");
		}
		
		// Every acquisition must include the selected APD camera
		List<MdaSummary> errorSummaryList = new ArrayList<>();
		for(MdaSummary summary : summaries.getSumList()) {
			if(!summary.getCameras().contains(getParam().getApdCamera())) {
				errorSummaryList.add(summary);
			}
		}
		// The superclass check runs only when every acquisition contains the APD camera. A single
		// acquisition without it, for example one of three, is enough to return the error.
		if(errorSummaryList.isEmpty()) {
			return super.testValidity(summaries);
		}else {
			return new Pair<ValidityStatus, String>(ValidityStatus.ERROR, "["+getType()+"] APD is not selected");
		}
	}
	
	@Override
	public DataProcessorType getType() {
		return DataProcessorType.CONFOCAL_SPECTRO;
	}


	/**
	 * This is a non-static inner class, and a new instance is created on each getParamEditor call.
	 */
	private class ConfocalSpectroProcessorParamEditor implements DataProcessorParamEditor<ConfocalSpectroProcessorParams>{

		private GridPane root = new GridPane();

		private ComboBox<Camera> apdComboBox;

		private ComboBox<Camera> spectroComboBox;

		public ConfocalSpectroProcessorParamEditor() {
			this.apdComboBox = new ComboBox<>();
			this.spectroComboBox = new ComboBox<>();

			root.add(new InscText(I18N.createStringBinding(57)), 0,0);
			root.add(apdComboBox, 1,0);

			root.add(new InscText(I18N.createStringBinding(733)), 0,1);
			root.add(spectroComboBox, 1,1);

			// The listener keeps both lists in step with the camera manager after the editor is
			// built, while the direct call fills them right away.
			AllDevices.getCameraManager().addOnCameraListChangeListener(() -> Utilities.runSafe(() -> updateCameras()));
			updateCameras();
		}
		
		private void updateCameras() {
			apdComboBox.getItems().setAll(AllDevices.getCameraManager().getVisibleCameras());
			spectroComboBox.getItems().setAll(AllDevices.getCameraManager().getVisibleCameras());
		}

		@Override
		public void accept(ConfocalSpectroProcessorParams t) {
			if(t != null) {
				// Cameras are looked up by their stored names, so what gets selected depends on
				// what the manager returns for each name. A null parameter leaves the current
				// selections untouched.
				apdComboBox.setValue(AllDevices.getCameraManager().getCamera(t.getApdCamera()));
				spectroComboBox.setValue(AllDevices.getCameraManager().getCamera(t.getSpectroCamera()));
			}
		}

		public Class<ConfocalSpectroProcessorParams> getParamClass() {
			return ConfocalSpectroProcessorParams.class;
		}

		@Override
		public ConfocalSpectroProcessorParams get() {
			Camera apdCamera = apdComboBox.getValue();
			Camera spectroCamera = spectroComboBox.getValue();
			// An empty combo box is stored as a null name.
			return new ConfocalSpectroProcessorParams(apdCamera == null? null : apdCamera.getCameraName(), spectroCamera == null? null : spectroCamera.getCameraName());
		}

		@Override
		public Node getNode() {
			return root;
		}

		@Override
		public void update(MultiMdaSummary summaries) {
			
		}

	}
}
