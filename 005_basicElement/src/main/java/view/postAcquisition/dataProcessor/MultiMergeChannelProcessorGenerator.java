/*
 * Supplies the multi-channel merge processor: it builds a MultiMergeChannelProcessor from the
 * stored groups, checks that at least one group exists, and converts the parameter to and from
 * JSON. Its editor shows one table row per merge group, and each row holds a CheckComboBox of
 * channel names. update(summaries) builds a name-to-index table from the acquisition summaries,
 * and get() and accept() translate between checked names and per-sequence channel indexes through
 * that table. Rows restored by accept can only be checked against names already present in the
 * table.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.MultiMergeChannelProcessor;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.TableColumnRemoveItem;
import com.galrolia.utils.lang.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.VBox;

import org.controlsfx.control.CheckComboBox;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiMergeChannelProcessorGenerator extends DataProcessorGenerator<MultiMergeChannelProcessParam>{
	@Override
	
	public DataProcessor generateDataProcessor() {
		MultiMergeChannelProcessParam param = getParam();
		// A null parameter gives a processor built with a null list.
		return new MultiMergeChannelProcessor(param==null?null:param.getMergeElems());
	}

	@Override
	protected Class<MultiMergeChannelProcessParam> getParamClass() {
		return MultiMergeChannelProcessParam.class;
	}

	@Override
	protected Pair<ValidityStatus, String> testValidity(MultiMdaSummary summaries) {
		MultiMergeChannelProcessParam param = getParam();
		List<MultiMergeChannelProcessParam.MultiMergeChannelElem> ratios =  param==null?null:param.getMergeElems();
		ValidityStatus validityStatus;
		String message;
		// A null parameter and an empty group list both give ERROR; any non-empty list gives VALID
		// with a null message.
		if(ratios==null || ratios.isEmpty()) {
			validityStatus = ValidityStatus.ERROR;
			message = "["+getType()+"] No ratio selected";
		}else {
			boolean validIndexes = true;
			if(validIndexes) {
				validityStatus = ValidityStatus.VALID;
				message = null;
			}else {
				validityStatus = ValidityStatus.ERROR;
				message = "["+getType()+"] Invalid channel ratio";
			}
		}
		
		return new Pair<>(validityStatus, message); 
	}
	
	@Override
	public DataProcessorParamEditor<MultiMergeChannelProcessParam> getParamEditor() {
		return new ChannelMergeSelector();
	}

	@Override
	protected Object toJson(MultiMergeChannelProcessParam allIndexes, File extraParamLocation) {
		// A null parameter, or a JSONException while serializing, yields null; the exception is
		// only printed.
		if(allIndexes!=null) {
			try {
				return allIndexes.toJson();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected MultiMergeChannelProcessParam convertParamFromJson(Object json, File extraParamLocation) {
		try {
			// Input that is not a JSONObject yields null instead of an exception, as does a
			// JSONException from parsing.
			if(!(json instanceof JSONObject)) return null;
			return new MultiMergeChannelProcessParam((JSONObject)json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public DataProcessorType getType() {
		return DataProcessorType.MULTI_CHANNEL_MERGE;
	}
	
	private final class ChannelMergeSelector implements DataProcessorParamEditor<MultiMergeChannelProcessParam> {
		
		/**
		 * Channel display name to (sequence index to channel index in that sequence), rebuilt by
		 * update.
		 */
		private Map<String, Map<Integer, Integer>> map = new HashMap<>();
		private InscTableView<MergedChannelElem> tableView = new InscTableView<>();
		
		/**
		 * Counts positions in the summary list during update.
		 */
		private int sequenceNum;
		
		public ChannelMergeSelector() {
			TableColumn<MergedChannelElem, CheckComboBox<String>> cbCol = new TableColumn<>();
			// Each cell's value is the row's own combo box; the default table cell shows a Node
			// value as its graphic.
			cbCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().selectionCb));
			cbCol.getStyleClass().add("dataSelectCol");
			tableView.getColumns().add(cbCol);
			tableView.getColumns().add(new TableColumnRemoveItem<>());
			tableView.setPrefWidth(260);
		}


		@Override
		public void accept(MultiMergeChannelProcessParam ratioAndThreshold) {
			// Replaces all rows; each restored row is checked against the current name map.
			tableView.getItems().clear();
			if(ratioAndThreshold!=null) {
				for(MultiMergeChannelProcessParam.MultiMergeChannelElem elem: ratioAndThreshold.getMergeElems()) {
					tableView.getItems().add(new MergedChannelElem(elem));
				}
			}
			
		}

		public Class<MultiMergeChannelProcessParam> getParamClass() {
			return MultiMergeChannelProcessParam.class;
		}

		@Override
		public MultiMergeChannelProcessParam get() {
			// For each row, merges the indexes of every checked name by sequence. With "A"→{0:1,
			// 1:2} and "B"→{0:2}, checking both gives {0:[1,2], 1:[2]}. A row with nothing checked
			// gives an empty group.
			List<MultiMergeChannelProcessParam.MultiMergeChannelElem> elems = new ArrayList<>();
			for(MergedChannelElem item: tableView.getItems()) {
				Map<Integer, List<Integer>> indexesPerSequences = new HashMap<>();
				for(String checked: item.selectionCb.getCheckModel().getCheckedItems()) {
					Map<Integer, Integer> elemIndexPerSeq = map.get(checked);
					for(Map.Entry<Integer, Integer> entry: elemIndexPerSeq.entrySet()) {
						indexesPerSequences.computeIfAbsent(entry.getKey(), k->new ArrayList<>()).add(entry.getValue());
					}
				}
				elems.add(new MultiMergeChannelProcessParam.MultiMergeChannelElem(indexesPerSequences));
			}
			return new MultiMergeChannelProcessParam(elems);
		}

		@Override
		public Node getNode() {
			// Creates a new button and VBox on each call, while the table and its rows are shared.
			// Each click appends an empty row.
			Button addBtn = new InscButton(I18N.createStringBinding(30));
			addBtn.getStyleClass().add("button-secondary");

			addBtn.setOnAction(e->{
				tableView.getItems().add(new MergedChannelElem());
			});
			
			
			
			return new VBox(addBtn,tableView);
		}


		@Override
		public void update(MultiMdaSummary summaries) {
			// Maps each channel name to its channel index in every sequence using it
			map.clear();
			// The counter advances for every summary, including ones whose channels are unused, so
			// keys stay equal to positions in getSumList.
			sequenceNum = 0;
			for(MdaSummary summary : summaries.getSumList()) {
				if(summary.getChannels().isUsed())
				{
					List<ChannelObjSummary> channelList = summary.getChannels().getChannelList();
					List<String> allNames = new ArrayList<>();
					int channelIdx=0;
					for(ChannelObjSummary chan : channelList){
						List<String> cameras = chan.getCameraList();
						for(String camera : cameras) {
							PresetChannel preset = chan.getBasePresetChannel();
							// The name is the preset name, or "" when there is no preset, plus "
							// (camera) " when the channel has several cameras. Each camera entry
							// shares the channel's index: preset "A" with cameras X and Y at index
							// 0 gives "A (X) " and "A (Y) ", both mapped to 0.
							String name = (preset==null?"":preset.getName())+(cameras.size()>1?" ("+camera+") ":"");
							allNames.add(name);
							
							
							if(!map.containsKey(name)) {
								map.put(name, new HashMap<>());
							}
							// The same name seen in several sequences collects into one entry,
							// e.g. "A"→{0:1, 2:0}.
							map.get(name).put(sequenceNum, channelIdx);
						}
						channelIdx++;
					}
				}
				sequenceNum++;
			}
			// Refreshes every row so its choices follow the new names while keeping checks whose
			// names still exist.
			for(MergedChannelElem item: tableView.getItems()) {
				item.update();
			}
			
		}
		private class MergedChannelElem{
			CheckComboBox<String> selectionCb = new CheckComboBox<>();

			/**
			 * Checks a known name when the group's index list for a sequence contains that name's
			 * channel index in the same sequence. For example, group {0:[1]} and "A"→{0:1} check
			 * "A".
			 */
			public MergedChannelElem(MultiMergeChannelProcessParam.MultiMergeChannelElem elem) {
				update();
				for(Map.Entry<String, Map<Integer, Integer>> entry: map.entrySet()) {
					for(Map.Entry<Integer, List<Integer>> indexesPerSequences: elem.getIndexesPerSequences().entrySet()) {
						if(indexesPerSequences.getValue().contains(entry.getValue().get(indexesPerSequences.getKey()))) {
							selectionCb.getCheckModel().check(entry.getKey());
						}
					}
				}
			}

			public MergedChannelElem() {
				update();
			}

			public final void update() {
				// Copies the checked names first, because clearChecks empties the live checked
				// list; only names still present after the items are reloaded are checked again.
				List<String> oldValues = new ArrayList<>(selectionCb.getCheckModel().getCheckedItems());
				selectionCb.getCheckModel().clearChecks();
				selectionCb.getItems().setAll(map.keySet());
				for(String oldValue : oldValues) {
					if(selectionCb.getItems().contains(oldValue)) {
						selectionCb.getCheckModel().check(oldValue);
					}
				}
			}
			
		}
		
	}
	
}
