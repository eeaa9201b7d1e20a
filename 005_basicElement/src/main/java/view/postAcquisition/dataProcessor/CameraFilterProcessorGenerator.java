/*
 * Turns a list of camera names into a CameraFilterProcessor and lets the user pick those names
 * from a check-combo box of visible cameras. The parameter is a String array. toJson writes each
 * name into a JSONArray and convertParamFromJson reads them back. The inner editor maps between
 * checked Camera objects and their names in get and accept. The editor keeps its item list in step
 * with the camera manager through a listener it registers when constructed.
 */
package view.postAcquisition.dataProcessor;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.dataProcessor.CameraFilterProcessor;
import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscCheckComboBox;
import com.galrolia.utils.fx.widgets.InscText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.HBox;

import org.json.JSONArray;
import org.json.JSONException;

import utils.Utilities;

public class CameraFilterProcessorGenerator extends DataProcessorGenerator<String[]>{

	@Override
	public DataProcessor generateDataProcessor() {
		// The stored name array is handed to the processor as a list, in its stored order.
		return new CameraFilterProcessor(Arrays.asList(getParam()));
	}

	@Override
	protected Class<String[]> getParamClass() {
		return String[].class;
	}

	@Override
	public DataProcessorParamEditor<String[]> getParamEditor() {
		return new CameraFilterParamEditor();
	}
	
	@Override
	protected Object toJson(String[] param, File extraParamLocation) {
		JSONArray jsonArray = new JSONArray();
		// Names are written in array order, so the JSON array has the same length and order as
		// param, and an empty array gives an empty JSON array.
		for (String elem : param) {
			jsonArray.put(elem);
		}
		return jsonArray;
	}
	
	@Override
	protected String[] convertParamFromJson(Object json, File extraParamLocation) {
		List<String> list = new ArrayList<>();
		// Anything other than a JSONArray, including null, yields an empty name array rather than
		// an error.
		if (json instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray)json).length(); i++) {
				// An element that getString fails on is logged and skipped, so the result then has
				// fewer entries than the JSON array.
				try {
					list.add(((JSONArray)json).getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list.toArray(new String[0]);
	}

	private class CameraFilterParamEditor implements DataProcessorParamEditor<String[]> {
		/**
		 * Holds the selectable cameras; its checked items are the editor's value.
		 */
		InscCheckComboBox<Camera> cameras = new InscCheckComboBox<>();
		
		public CameraFilterParamEditor() {
			// The listener refreshes the items each time the camera list changes, wrapped in
			// Utilities.runSafe, and the direct call below fills the box once at construction.
			AllDevices.getCameraManager().addOnCameraListChangeListener(() -> Utilities.runSafe(() -> {
				updateCameras();
			}));
			updateCameras();
		}
		
		private void updateCameras() {
			// Only visible cameras are offered, so a hidden camera can never be checked here.
			cameras.updateItems(AllDevices.getCameraManager().getVisibleCameras());
		}
		
		@Override
		public Node getNode() {
			return new HBox(new InscText(I18N.createStringBinding(106)), cameras);
		}

		@Override
		public String[] get() {
			// Checked items are Camera objects; their names are the parameter that accept reads.
			return cameras.getCheckModel().getCheckedItems().stream().map(Camera::getCameraName).toArray(String[]::new);
		}

		public Class<String[]> getParamClass() {
			return String[].class;
		}

		@Override
		public void accept(String[] cameraNames) {
			// Existing checks are cleared first, so afterwards only the given names are checked.
			cameras.getCheckModel().clearChecks();
			for (String cameraName : cameraNames) {
				// Each name is resolved back to a Camera through the camera manager before it is
				// checked.
				cameras.getCheckModel().check(AllDevices.getCameraManager().getCamera(cameraName));
			}
		}

		/**
		 * The acquisition summaries are not used; the camera list comes from the camera manager
		 * instead.
		 */
		@Override
		public void update(MultiMdaSummary summaries) {}
	}
	
	@Override
	public DataProcessorType getType() {
		return DataProcessorType.CAMERA_FILTER;
	}
}
