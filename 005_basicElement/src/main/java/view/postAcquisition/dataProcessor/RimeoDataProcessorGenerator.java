/*
 * Builds a RimeoDataProcessor from reconstruction parameters kept as one list per sequence, each
 * holding one entry per channel. It checks those parameters against acquisition summaries,
 * serializes them to JSON and supplies a JavaFX editor. The editor's update rebuilds one
 * RimeoAlgoEditView per channel, or one per sequence when channels are unused, in that same nested
 * order. accept then pushes stored parameters into those views by position, and get reads them
 * back. So update has to run before accept for stored values to reach the views.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.RimeoDataProcessor;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChannelSummary;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.Switcher;
import com.galrolia.utils.lang.Pair;
import com.aldario.rimeo.FastRimParam;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.TitledPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.json.JSONException;
import org.json.JSONObject;

import view.configuration.mda.DataProcessorParamEditorGroup;
import view.displaySettings.drim.RimeoAlgoEditView;
import view.postAcquisition.dataProcessor.RimeoDataProcessorParameter.RimeoParameterElem;

public class RimeoDataProcessorGenerator extends DataProcessorGenerator<RimeoDataProcessorParameter> {

	@Override
	public DataProcessor generateDataProcessor() {
		RimeoDataProcessorParameter param = getParam();
		List<List<RimeoParameterElem>> channels;
		// Without a parameter the processor is built with an empty channel list.
		if(param==null) {
			channels = Collections.emptyList();
		}else {
			channels = param.getParameters();
		}
		return new RimeoDataProcessor(channels);
	}

	@Override
	protected Pair<ValidityStatus, String> testValidity(MultiMdaSummary summaries) {
		RimeoDataProcessorParameter param = getParam();
		// The per-channel check runs only when a parameter exists and there is at least one
		// summary; otherwise only the base check applies.
		if(param!=null && summaries.getMdaSummaryNumber()>0) {
			// Sets drop repeated (sub name, channel name) pairs, and HashSet order means the
			// listed channels may appear in any order in the message.
			Set<Pair<String, String>> unvalidChannels = new HashSet<>(); 
			Set<Pair<String, String>> noReconstructionChannels = new HashSet<>(); 
			int seqIdx=0;
			for(List<RimeoParameterElem> rimParamList : param.getParameters()) {
				MdaSummary summary = summaries.getSum(seqIdx);
				DimensionSummary rimDim = summary==null?null:summary.getDimension(IndexType.extraIndex0);
				int rimDimensionSize = rimDim!=null?rimDim.getImageNumber():0;
				int chanIdx = 0;				
				for(RimeoParameterElem rimParam: rimParamList) {
					// Entries for sequences beyond the current summaries are skipped; the channel
					// lookup for invalid entries must still line up with the parameter lists.
					if(summary!=null && !rimParam.getParam().isValid()) {
						// chanIdx is the entry's position in the parameter list and is used as the
						// channel index in the summary, so both must follow the same channel
						// order.
						ChannelObjSummary channel = summary.getChannels().getChannelObj(chanIdx);
						unvalidChannels.add(new Pair<>(summary.getSubName(), channel.getName()));
					}
					chanIdx++;
				}
				seqIdx++;
			}
			if(!unvalidChannels.isEmpty()) {				
				// For example, one invalid entry in sequence "A" on channel "GFP" gives "Invalid
				// parameter for the channel :" followed by a newline, two tabs and "- A GFP".
				StringBuilder error = new StringBuilder("Invalid parameter for the channel :");
				for(Pair<String, String> chan : unvalidChannels) {
					error.append("\n\t\t- ");
					error.append(chan.getFirst());
					error.append(" ");
					error.append(chan.getSecond());
				}
				return new Pair<>(ValidityStatus.ERROR, error.toString());
			}else if(!noReconstructionChannels.isEmpty()) {
				StringBuilder error = new StringBuilder("Not enough images for reconstruction in :");
				for(Pair<String, String> chan : noReconstructionChannels) {
					error.append("\n\t\t- ");
					error.append(chan.getFirst());
					error.append(" ");
					error.append(chan.getSecond());
				}
				return new Pair<>(ValidityStatus.ERROR, error.toString());
			}
		}
		// Reached when there is no parameter, no summary, or no invalid entry.
		return super.testValidity(summaries);
	}

	@Override
	protected Class<RimeoDataProcessorParameter> getParamClass() {
		return RimeoDataProcessorParameter.class;
	}

	@Override
	public DataProcessorParamEditor<RimeoDataProcessorParameter> getParamEditor() {
		return new RimParamEditor();
	}

	@Override
	public DataProcessorType getType() {
		return DataProcessorType.LIVE_DRIM;
	}

	@Override
	protected Object toJson(RimeoDataProcessorParameter param, File extraParamLocation) {
		// Returns null for a null parameter and also when serialization throws, after printing the
		// stack trace.
		if(param!=null) {
			try {
				return param.toJson();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected RimeoDataProcessorParameter convertParamFromJson(Object json, File extraParamLocation) {
		// Input that is not a JSONObject, or that fails to parse, yields a null parameter.
		if(json instanceof JSONObject) {
			try {
				return new RimeoDataProcessorParameter((JSONObject) json);
			} catch (JSONException | IllegalArgumentException e) {
				e.printStackTrace();
			}
		}		
		return null;		
	}
	
	@Override
	public RimeoDataProcessorGenerator copy() {
		RimeoDataProcessorGenerator proc = new RimeoDataProcessorGenerator();
		// Shares the same parameter object with the copy.
		proc.setParam(getParam());
		return proc;
	}

	/**
	 * Editor whose algoViews list mirrors the nested sequence/channel layout of
	 * RimeoDataProcessorParameter, so positions in one match positions in the other.
	 */
	class RimParamEditor implements DataProcessorParamEditor<RimeoDataProcessorParameter>{

		private final VBox root;
		private List<List<RimeoAlgoEditView>> algoViews = new ArrayList<>();

		public RimParamEditor() {
			this.root  = new VBox();
			this.root.setSpacing(20);

			this.root.getStyleClass().add("rimParamEditor");
		}
		
		@Override
		public void setDataProcessorParamEditorGroup(DataProcessorParamEditorGroup group) {
			DataProcessorParamEditor.super.setDataProcessorParamEditorGroup(group);
		}

		@Override
		public Node getNode() {
			return this.root;
		}

		@Override
		public RimeoDataProcessorParameter get() {
			// Builds a fresh parameter from each view's current value, keeping view order so that
			// sequence and channel positions are preserved.
			List<List<RimeoParameterElem>> parameters = new ArrayList<>();
			for(List<RimeoAlgoEditView> subList : algoViews) {
				List<RimeoParameterElem> subParamList = new ArrayList<>();
				for(RimeoAlgoEditView algo: subList ) {
					subParamList.add(algo.getRimParam());
				}
				parameters.add(subParamList);
			}
			return new RimeoDataProcessorParameter(parameters);
		}

		public Class<RimeoDataProcessorParameter> getParamClass() {
			return RimeoDataProcessorParameter.class;
		}

		@Override
		public void accept(RimeoDataProcessorParameter t) {
			if(t!=null && t.getParameters()!=null) {
				int seqIdx=0;
				for(List<RimeoParameterElem> paramSubList : t.getParameters()) {
					int chanIdx=0;
					for(RimeoParameterElem param : paramSubList) {

						// Stored entries with no matching view from the last update are ignored,
						// so a stored layout larger than the current summaries loses its extra
						// entries.
						if(seqIdx<algoViews.size() && chanIdx<algoViews.get(seqIdx).size())
						algoViews.get(seqIdx).get(chanIdx).setRimParameter(param);
						chanIdx++;
					}
					seqIdx++;
				}	
			}						
		}

		@Override
		public void update(MultiMdaSummary summaries) {
			
			// Clearing here drops every view together with its edits, and each new view starts as
			// used with default FastRimParam values, so stored values must be reapplied through
			// accept afterwards.
			root.getChildren().clear();
			algoViews.clear();
			for(MdaSummary summary : summaries.getSumList()) {
				List<RimeoAlgoEditView> subList = new ArrayList<>();
				algoViews.add(subList);
				DimensionSummary rimDim = summary.getDimension(IndexType.extraIndex0);
				int rimDimensionSize = rimDim!=null?rimDim.getImageNumber():0;
				ChannelSummary channels = summary.getChannels();	
				// With channels in use, each channel gets a view named after its base preset
				// channel, or by position otherwise. For example, sub name "S1" and the second
				// channel with no preset give "S1 channel 1".
				if(channels.isUsed()) {


					int chanIdx = 0;
					for(ChannelObjSummary chan:channels.getChannelList() ) {


						RimeoAlgoEditView editView = new RimeoAlgoEditView();

						FastRimParam param = new FastRimParam();
						editView.setRimParameter(new RimeoParameterElem(true, param));

						String channelName;
						if(chan.getBasePresetChannel()!=null) {
							channelName = summary.getSubName()+" "+ chan.getBasePresetChannel().getName();
						}else {
							channelName = summary.getSubName()+" channel "+ chanIdx;
						}

						editView.nameProperty().set(channelName);

						addChannelEntry(editView, channelName, rimDimensionSize);

						subList.add(editView);

						chanIdx++;
					}
				}else {				
					// Without channels, the sequence gets a single view named after its sub name,
					// so its parameter list holds one entry.
					RimeoAlgoEditView editView = new RimeoAlgoEditView();
					editView.setRimParameter(new RimeoParameterElem(true, new FastRimParam()));

					String channelName = summary.getSubName();
					editView.nameProperty().set(channelName);

					addChannelEntry(editView, channelName, rimDimensionSize);

					subList.add(editView);
				}
			}
		}

		/**
		 * Wraps the view in a titled pane with an on/off switch and an image-count label overlaid
		 * on its title, then appends it to root, so root's children follow the same order as
		 * algoViews.
		 */
		private void addChannelEntry(RimeoAlgoEditView editView, String channelName, int rimDimensionSize) {
			// Create the switcher and bind it to the RimeoAlgoEditView's used property

			Switcher switcher = new Switcher(editView.getUsed());
			// The bidirectional binding keeps the view's used flag and the switch in step, and the
			// disable binding greys the view out whenever the switch is off.
			editView.usedProperty().bindBidirectional(switcher.selectedProperty());

			editView.disableProperty().bind(switcher.selectedProperty().not());

			// Create the image count label
			Text imageCountLabel = new Text();
			imageCountLabel.getStyleClass().add("imageCountLabel");

			// Calculate the number of images that will be generated

			IntegerProperty countProperty = new SimpleIntegerProperty(0);	
			imageCountLabel.textProperty().bind(I18N.createStringBinding(943, countProperty));

			// Recomputes the expected image count from the current parameter and the size of the
			// extraIndex0 dimension, which is 0 when that dimension is missing. A null parameter
			// leaves the previous count shown.
			Runnable updateImageCount = () -> {



				RimeoParameterElem algoParam = editView.getRimParam();
				if(algoParam!=null) {					
					int count = RimeoDataProcessor.getImageNumber(algoParam, rimDimensionSize);
					countProperty.set(count);
				}
			};
			// Running it once fills the label before any edit; afterwards it runs on each change
			// the view reports.
			updateImageCount.run(); // Initial update
			editView.setOnChange(updateImageCount);

			// Create the TitledPane with the RimeoAlgoEditView as content
			TitledPane titledPane = new TitledPane();
			titledPane.setText(channelName);

			titledPane.setContent(editView);
			titledPane.setExpanded(true);
			titledPane.setAnimated(false);
			titledPane.setMaxWidth(Double.MAX_VALUE);

			// Create a StackPane to overlay the switcher and label on the TitledPane title
			StackPane wrapper = new StackPane(titledPane, imageCountLabel, switcher);

			StackPane.setAlignment(switcher, Pos.TOP_RIGHT);
			StackPane.setMargin(switcher, new Insets(3, 12, 0, 0));
			switcher.setMaxSize(Switcher.USE_PREF_SIZE, Switcher.USE_PREF_SIZE);
			// Consuming the click stops it from bubbling further up from the switch to the wrapper
			// and its ancestors.
			switcher.addEventHandler(MouseEvent.MOUSE_CLICKED, (e)->{
				e.consume();
			});

			StackPane.setAlignment(imageCountLabel, Pos.TOP_RIGHT);
			// The 70-pixel right margin places the label to the left of the switch, which sits 12
			// pixels from the right edge.
			StackPane.setMargin(imageCountLabel, new Insets(8, 70, 0, 0));

			// Add the wrapper to the root VBox
			root.getChildren().add(wrapper);
		}
	}
}
