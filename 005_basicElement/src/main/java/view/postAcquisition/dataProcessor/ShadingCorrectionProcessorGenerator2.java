/*
 * Configures a shading correction processor driven by per-channel calibrations; its parameter maps
 * each channel key to whether that channel is corrected. The editor shows one check box per
 * channel found in the acquisition summaries, plus a master box that toggles them. update must run
 * before accept, since accept can only set boxes that already exist, and get reads back every box
 * present. The parameter is stored inline in the JSON through its own conversion methods.
 */
package view.postAcquisition.dataProcessor;

import basicElement.device.AllDevices;
import basicElement.device.calibration.shadingcorrection.ShadingCorrectionCalibration;
import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.ShadingCorrectionProcessor2;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.api.GalroliaException;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.lang.Pair;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

public class ShadingCorrectionProcessorGenerator2 extends DataProcessorGenerator<ShadingCorrectionChannels> {

	private final class DataProcessorImageEditor implements DataProcessorParamEditor<ShadingCorrectionChannels> {
		// Prevents the "check all" box and the channel boxes from re-triggering each other
		private boolean updating = false;
		private CheckBox checkAll = new InscCheckBox(I18N.createStringBinding(49));
		/**
		 * Keyed by ShadingCorrectionChannels.createKey, so the same channel across refreshes maps
		 * to the same box and keeps the user's choice.
		 */
		private Map<Pair<String,String>, CheckBox> checkboxMap = new HashMap<>();
		private VBox checkBoxRoot = new VBox();

		public DataProcessorImageEditor() {
			checkAll.selectedProperty().addListener((obs, ov, nv) -> {
				if (!updating) {
					updating = true;
					for (CheckBox cb : checkboxMap.values()) {
						// Disabled boxes belong to channels without a calibration and are left as
						// they are whatever the master box says.
						if(!cb.isDisable()) {
							cb.setSelected(nv);
						}
					}
					updating = false;
				}
			});
			checkBoxRoot.getStyleClass().add("paramHbox");
		}

		@Override
		public void accept(ShadingCorrectionChannels t) {
			if (t != null) {
				// Keys that have no box, such as channels absent from the current summaries, are
				// ignored.
				for (Map.Entry<Pair<String, String>, Boolean> entry : t.getIncludedChannelsMap().entrySet()) {
					CheckBox checkBox = checkboxMap.get(entry.getKey());
					if (checkBox != null) {
						checkBox.setSelected(entry.getValue());
					}
				}
			}
		}

		public Class<ShadingCorrectionChannels> getParamClass() {
			return ShadingCorrectionChannels.class;
		}

		@Override
		public ShadingCorrectionChannels get() {
			// Every box, disabled or not, gives one entry with its current state; keys are unique
			// because they come from the map.
			return new ShadingCorrectionChannels(
					checkboxMap.entrySet().stream().map(entry -> new Pair<>(entry.getKey(), entry.getValue().isSelected()))
							.collect(Collectors.toMap(Pair::getFirst, Pair::getSecond)));
		}

		@Override
		public Node getNode() {
			VBox root = new VBox(new InscText(I18N.createStringBinding(64)), checkAll, checkBoxRoot);
			root.getStyleClass().add("paramHbox");
			return root;
		}

		@Override
		public void update(MultiMdaSummary summaries) {
			checkBoxRoot.getChildren().clear();
			Map<Pair<String, String>, CheckBox> checkboxMapNew = new HashMap<>();
			checkBoxRoot.getChildren().clear();
			for (MdaSummary summary : summaries.getSumList()) {
				for (ChannelObjSummary chan : summary.getChannels().getChannelList()) {
					Pair<String, String> key = ShadingCorrectionChannels.createKey(chan);
					// Looking in the previous map reuses an existing box, so its selection
					// survives a refresh.
					CheckBox checkBox = checkboxMap.get(key);
					if (checkBox == null) {
						ShadingCorrectionCalibration calibration;
						try
						{
							// A failing lookup is treated the same as a missing calibration.
							calibration = AllDevices.getShadingCorrectionManager().getCalibration(AllDevices.getCamera(chan.getCameraName()),chan.getBasePresetChannel().generateStatus());
						}
						catch(GalroliaException e)
						{
							calibration = null;
						}
						String name =  chan.getName()+" "+chan.getCameraName();
						if(calibration == null) {
							name += " "+I18N.get(6);
						}
						checkBox = new CheckBox(name);
						checkBox.selectedProperty().addListener((obs, ov, nv) -> {
							updateCheckAllStatus();
						});
						// A new channel starts included only when a calibration exists; without
						// one it cannot be checked by the user and its label carries the extra
						// suffix added above.
						checkBox.setSelected(calibration != null);
						checkBox.setDisable(calibration == null);
					}
					checkboxMapNew.put(key, checkBox);
					// The children were cleared above, so this stops a reused box from being added
					// twice when its key appears in more than one summary.
					if(!checkBoxRoot.getChildren().contains(checkBox)) {
						checkBoxRoot.getChildren().add(checkBox);
					}
				}
			}
			// Replacing the map drops boxes for channels that are no longer present.
			checkboxMap.clear();
			checkboxMap.putAll(checkboxMapNew);
		}

		private void updateCheckAllStatus(){
			if(!updating) {
				updating = true;
				// Disabled boxes count as selected: with two checked boxes and one disabled box,
				// the master box ends up checked.
				boolean allSelected = true;
				for (CheckBox otherCb : checkboxMap.values()) {
					allSelected &= otherCb.isSelected() || otherCb.isDisable();
				}
				// With updating set, the master box listener ignores this change and does not push
				// it back to the channels.
				checkAll.setSelected(allSelected);
				updating = false;
			}
		}
	}

	@Override
	public DataProcessor generateDataProcessor() {
		return new ShadingCorrectionProcessor2(getParam());
	}

	@Override
	protected Class<ShadingCorrectionChannels> getParamClass() {
		return ShadingCorrectionChannels.class;
	}

	@Override
	public DataProcessorParamEditor<ShadingCorrectionChannels> getParamEditor() {
		return new DataProcessorImageEditor();
	}

	@Override
	protected Object toJson(ShadingCorrectionChannels param, File extraParamLocation) {
		if (param != null) {
			return param.toJson();
		}
		return null;
	}

	@Override
	protected ShadingCorrectionChannels convertParamFromJson(Object json, File extraParamLocation) {
		if (json instanceof JSONObject jsonObj) {
			return new ShadingCorrectionChannels(jsonObj);
		}
		return null;
	}

	@Override
	public DataProcessorType getType() {
		return DataProcessorType.SHADING_CORRECTION2;
	}
}
