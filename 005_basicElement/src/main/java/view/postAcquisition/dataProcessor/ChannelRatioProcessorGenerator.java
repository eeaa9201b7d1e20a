/*
 * Builds a ChannelRatioDataProcessor from a RatioIndexesAndThreshold holding the chosen channel
 * ratios, an optional threshold ROI and a standard deviation delta. Each ratio is an array with
 * one IndexesInt pair per sequence, numbered by loop then summary, where null means the ratio has
 * no pair in that sequence. RatioSelector.update rebuilds the ratio labels from the current
 * summaries, and accept and get then map between those labels and the stored arrays. testValidity
 * checks the arrays against the summaries' channel counts. JSON conversion is left to
 * RatioIndexesAndThreshold itself.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.ChannelRatioDataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.stackImage.postAcquisition.IndexesInt;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.roi.RoiData;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerDouble;
import com.galrolia.utils.lang.Pair;

import controller.configuration.camera.RoiCameraPosition;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.util.StringConverter;

import org.controlsfx.control.CheckComboBox;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelRatioProcessorGenerator extends DataProcessorGenerator<RatioIndexesAndThreshold>{

	@Override
	public DataProcessor generateDataProcessor() {
		RatioIndexesAndThreshold param = getParam();
		// A null parameter gives a processor with no ratios, no ROI and a delta of 0.
		return new ChannelRatioDataProcessor(param == null ? null : param.getRatios(), param == null ? null : param.getRoiThreshold(), param == null ? 0 : param.getStandardDevDelta());
	}
	
	@Override
	protected Class<RatioIndexesAndThreshold> getParamClass() {
		return RatioIndexesAndThreshold.class;
	}
	
	@Override
	protected Pair<ValidityStatus, String> testValidity(MultiMdaSummary summaries) {
		RatioIndexesAndThreshold param = getParam();
		IndexesInt[][] ratios = param == null ? null : param.getRatios();
		ValidityStatus validityStatus;
		String message;
		// A null or empty ratio list is an error before any sequence is checked.
		if (ratios == null || ratios.length == 0) {
			validityStatus = ValidityStatus.ERROR;
			message = "[" + getType() + "] No ratio selected";
		} else {
			boolean validIndexes = true;
			for (int ratioIndex = 0 ; ratioIndex < ratios.length; ratioIndex++) {
				for (int seqIdx = 0 ; seqIdx < ratios[ratioIndex].length; seqIdx++) {
					// A ratio stays valid for a sequence only while that sequence is used and the
					// ratio either has no pair there (skipped by the processor) or its indexes lie
					// within that sequence's channel count. A sequence whose image is not taken, or is
					// absent, never marks the ratios invalid.
					if ( !(seqIdx < summaries.getSumList().size() && summaries.getSum(seqIdx).getChannels().isUsed() && (ratios[ratioIndex][seqIdx] == null || ratios[ratioIndex][seqIdx].index1 < summaries.getSum(seqIdx).getChannels().getChannelsNumber() && ratios[ratioIndex][seqIdx].index2 < summaries.getSum(seqIdx).getChannels().getChannelsNumber())) && (summaries.getSum(seqIdx) == null || summaries.getSum(seqIdx).isImageTaken())) {
						// One failing sequence marks the whole parameter invalid; later passing
						// sequences cannot reset the flag.
						validIndexes = false;
					}
				}
			}
			if (validIndexes) {
				validityStatus = ValidityStatus.VALID;
				message = null;
			} else {
				validityStatus = ValidityStatus.ERROR;
				message = "[" + getType() + "] Invalid channel ratio";
			}
		}
		return new Pair<>(validityStatus, message);
	}

	@Override
	public DataProcessorParamEditor<RatioIndexesAndThreshold> getParamEditor() {
		return new RatioSelector();
	}
	
	@Override
	protected Object toJson(RatioIndexesAndThreshold allIndexes, File extraParamLocation) {
		if (allIndexes != null) {
			try {
				// A serialization failure is logged and null is returned, the same as for a null
				// parameter.
				return allIndexes.toJson();
		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected RatioIndexesAndThreshold convertParamFromJson(Object json, File extraParamLocation) {
		try {
			// Non-object JSON, including null, gives a null parameter, which generateDataProcessor
			// handles as empty.
			if (!(json instanceof JSONObject))
				return null;
			return new RatioIndexesAndThreshold((JSONObject) json);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
	}
	
	@Override
	public DataProcessorType getType() {
		return DataProcessorType.CHANNEL_RATIO;
	}

	private final class RatioSelector implements DataProcessorParamEditor<RatioIndexesAndThreshold> {
		/**
		 * Maps each displayed ratio label, such as "A / B", to its per-sequence pair array; update
		 * rebuilds it.
		 */
		private Map<String, IndexesInt[]> map = new HashMap<>();
		private CheckComboBox<String> ratioCb = new CheckComboBox<>();
		private CheckBox roiThresoldUsed = new CheckBox("Threshold");
		private ComboBox<RoiData> roiThresholdCb = new ComboBox<>();
		private SpinnerDouble standardDevField = new SpinnerDouble(0, 10, 0);
		public RatioSelector() {
			// The threshold starts enabled, and the bindings below disable the ROI box and the
			// delta spinner whenever the checkbox is cleared.
			roiThresoldUsed.setSelected(true);
			roiThresholdCb.disableProperty().bind(roiThresoldUsed.selectedProperty().not());
			standardDevField.disableProperty().bind(roiThresoldUsed.selectedProperty().not());
			roiThresholdCb.setConverter(new StringConverter<RoiData>() {

				@Override
				public String toString(RoiData object) {
					// ROI numbers are shown one-based, so getRoiNum 0 displays as "ROI 1".
					return object == null ? "(No ROI)" : "ROI " + (object.getRoiNum() + 1);
				}

				@Override
				public RoiData fromString(String string) {
					// Typed text is never turned into an ROI; values come only from the item list.
					return null;
				}
			});
		}

		@Override
		public void accept(RatioIndexesAndThreshold ratioAndThreshold) {
			ratioCb.getCheckModel().clearChecks();
			// The checkbox shows whether the parameter has an ROI, even if that ROI is not among
			// the current items.
			roiThresoldUsed.setSelected(ratioAndThreshold != null && ratioAndThreshold.getRoiThreshold() != null);
			roiThresholdCb.getSelectionModel().clearSelection();
			if (ratioAndThreshold != null) {
				// The ROI is selected only if it is one of the items loaded by the last update, so
				// update must run before accept for it to show.
				if (roiThresholdCb.getItems().contains(ratioAndThreshold.getRoiThreshold())) {
					roiThresholdCb.setValue(ratioAndThreshold.getRoiThreshold());
				} else {
					roiThresholdCb.getSelectionModel().clearSelection();
				}
				// A label is checked when its array deep-equals a stored ratio across every
				// sequence slot; a stored ratio with no matching label is not shown.
				for (Map.Entry<String, IndexesInt[]> entry : map.entrySet()) {
					for (IndexesInt[] selected : ratioAndThreshold.getRatios()) {
						if (Objects.deepEquals(selected, entry.getValue()))
							ratioCb.getCheckModel().check(entry.getKey());
					}
				}
				standardDevField.setValue(ratioAndThreshold.getStandardDevDelta());
			}
		}

		public Class<RatioIndexesAndThreshold> getParamClass() {
			return RatioIndexesAndThreshold.class;
		}

		@Override
		public RatioIndexesAndThreshold get() {
			List<IndexesInt[]> res = new ArrayList<>();
			// Checked labels missing from map are skipped rather than added as null.
			for (String selected : ratioCb.getCheckModel().getCheckedItems()) {
				IndexesInt[] indexes = map.get(selected);
				if (indexes != null)
					res.add(indexes);
			}
			IndexesInt[][] ratios = res.toArray(new IndexesInt[0][]);
			// With the checkbox cleared the ROI is null, though the spinner's delta is still
			// passed.
			return new RatioIndexesAndThreshold(ratios, roiThresoldUsed.isSelected() ? roiThresholdCb.getValue() : null, standardDevField.getValue());
		}

		@Override
		public Node getNode() {
			GridPane node = new GridPane();
			int textColIdx = 0;
			int fieldColIdx = 1;
			int rowIndex = 0;
			node.add(new InscText(I18N.createStringBinding(608)), textColIdx, rowIndex);
			node.add(ratioCb, fieldColIdx, rowIndex);
			rowIndex++;
			node.add(roiThresoldUsed, textColIdx, rowIndex);
			node.add(roiThresholdCb, fieldColIdx, rowIndex);
			rowIndex++;
			node.add(new InscText(I18N.createStringBinding(754)), textColIdx, rowIndex);
			node.add(standardDevField, fieldColIdx, rowIndex);
			node.getStyleClass().add("channelRatioParameter");
			return node;
		}

		@Override
		public void update(MultiMdaSummary summaries) {
			// Checked labels are saved before the rebuild and rechecked at the end if the same
			// label still exists.
			List<String> oldValues = new ArrayList<>(ratioCb.getCheckModel().getCheckedItems());
			ratioCb.getCheckModel().clearChecks();
			map.clear();
			roiThresholdCb.getItems().clear();
			for (RoiCameraPosition roiCamera : summaries.getRoisCamera()) {
				roiThresholdCb.getItems().add(roiCamera.getRoi());
			}
			// The selected ROI is kept only if it is still listed.
			if (!roiThresholdCb.getItems().contains(roiThresholdCb.getValue())) {
				roiThresholdCb.setValue(null);
			}
			int sequenceNum = 0;
			// Sequences are numbered loop-major: with 2 loops and 3 summaries, loop 1 summary 0 is
			// sequence 3, and each array has 6 slots.
			for (int loopIdx = 0 ; loopIdx < summaries.getNbLoop(); loopIdx++) {
				for (MdaSummary summary : summaries.getSumList()) {
					if (summary.getChannels().isUsed()) {
						List<ChannelObjSummary> channelList = summary.getChannels().getChannelList();
						List<String> allNames = new ArrayList<>();
						for (ChannelObjSummary chan : channelList) {
							List<String> cameras = chan.getCameraList();
							String camera = chan.getCameraName();
							PresetChannel preset = chan.getBasePresetChannel();
							// The label is the preset name, plus the camera in parentheses only
							// when the channel lists several cameras; channels with equal labels
							// share one entry.
							String name = (preset == null ? "" : preset.getName()) + (cameras.size() > 1 ? " (" + camera + ") ": "");
							allNames.add(name);
						}
						List<IndexesInt> newIndexes = IndexesInt.createAllExclusivePossibilities(channelList.size());
						for (IndexesInt index : newIndexes) {
							String name1 = index.index1 < allNames.size() ? allNames.get(index.index1) : "(Undefined)";
							String name2 = index.index2 < allNames.size() ? allNames.get(index.index2) : "(Undefined)";
							String name = name1 + " / " + name2;
							// An equal label in several sequences shares one array, so one checked
							// ratio fills each sequence that has that name pair, and the other
							// slots stay null.
							if( !map.containsKey(name)) {
								map.put(name, new IndexesInt[summaries.getSumList().size() * summaries.getNbLoop()]);
							}
							IndexesInt[] indexes = map.get(name);
							indexes[sequenceNum] = index;
						}
					}
					// Unused summaries still advance the counter, so slots stay aligned with loop
					// and summary positions.
					sequenceNum++;
				}
			}
			// Items come from a HashMap key set, so their order is not fixed.
			ratioCb.getItems().setAll(map.keySet());
			for (String oldValue : oldValues) {
				if (ratioCb.getItems().contains(oldValue))
					ratioCb.getCheckModel().check(oldValue);
			}
		}
	}
}
