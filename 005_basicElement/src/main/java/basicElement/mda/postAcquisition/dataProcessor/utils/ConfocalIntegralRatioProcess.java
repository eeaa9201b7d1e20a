/*
 * Turns ROIs drawn on a spectral chart into a two-step processing chain: integrals over each
 * checked ROI's x range, with an optional background ROI, then ratios between pairs of those
 * integrals for every channel. initParameters resets the three selectors and fills them from the
 * ROI plugin. Checking integral ROIs rebuilds the ratio choices, whose pair indexes are positions
 * in the checked-ROI list. confirmModification reads the checked state, adds the integral step
 * under the given stream and the ratio step under the integral step, and returns chart settings
 * that expose both and select the ratio step.
 */
package basicElement.mda.postAcquisition.dataProcessor.utils;

import basicElement.fxElement.chart.chartfxlib.RoiChart2;
import basicElement.fxElement.chart.chartfxlib.RoiChartPlugin;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.dataProcessor.ConfocalSpectroIntegralProcessor;
import basicElement.mda.stackImage.postAcquisition.IndexesInt;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.DataProcessorAndCharts;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.fx.widgets.InscCheckComboBox;
import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.paint.Color;
import javafx.util.StringConverter;

import org.controlsfx.control.CheckComboBox;

import view.postAcquisition.dataProcessor.ChannelRatioProcessorGenerator;
import view.postAcquisition.dataProcessor.ConfocalSpectroIntegralParams;
import view.postAcquisition.dataProcessor.ConfocalSpectroIntegralProcessorGenerator;
import view.postAcquisition.dataProcessor.RatioIndexesAndThreshold;

public class ConfocalIntegralRatioProcess extends ChartDataProcessorGenerator {

	/**
	 * Sentinel meaning "no background". It is compared by identity in confirmModification and in
	 * the list cell, so this same instance must be the one held in the background combo box.
	 */
	private static final RoiChart2 NO_ROI_CHART_ELEMENT = new RoiChart2(null, Color.WHITE, false, false);

	private List<Pair<Object, Node>> paramNodes;

	/**
	 * Queried on each initParameters call; a null plugin leaves the sentinel as the only
	 * background choice.
	 */
	private Supplier<RoiChartPlugin> roiPluginProvider;

	private InscCheckComboBox<RoiChart2> integralRoisCb = new InscCheckComboBox<>();
	private ComboBox<RoiChart2> backgroundRoiCb = new ComboBox<>();
	private CheckComboBox<IndexesInt> ratiosCb = new CheckComboBox<>();

	public ConfocalIntegralRatioProcess(Supplier<RoiChartPlugin> roiPluginProvider) {
		this.roiPluginProvider = roiPluginProvider;

		ratiosCb.setConverter(new StringConverter<IndexesInt>() {

			@Override
			public String toString(IndexesInt object) {
				// index1 and index2 are positions in the checked integral ROIs, not ROI indexes;
				// e.g. checked ROIs with getIndex 1 and 4 and pair (0,1) show "ROI 2 / ROI 5".
				List<RoiChart2> items = integralRoisCb.getCheckModel().getCheckedItems();
				return "ROI " + (items.get(object.index1).getIndex() + 1) + " / ROI "
						+ (items.get(object.index2).getIndex() + 1);
			}

			@Override
			public IndexesInt fromString(String string) {
				return null;
			}
		});

		// Both the closed button and the popup rows use MyListCell, so the sentinel reads
		// "(empty)" and real ROIs show in their colour.
		backgroundRoiCb.setButtonCell(new MyListCell());
		backgroundRoiCb.setCellFactory(listView -> new MyListCell());

		integralRoisCb.setConverter(new StringConverter<RoiChart2>() {

			@Override
			public String toString(RoiChart2 object) {
				return object == null ? null : "Roi " + (object.getIndex() + 1);
			}

			@Override
			public RoiChart2 fromString(String string) {
				return null;
			}
		});
		// The title lists checked ROIs one-based, e.g. getIndex 0 and 2 gives "Roi 1, 3"; an empty
		// selection gives an empty title.
		integralRoisCb.setTitleGenerator(selectedRois -> {
			if (selectedRois.isEmpty())
				return "";
			String res = "Roi ";
			boolean isFirst = true;
			for (RoiChart2 roi : selectedRois) {
				if (!isFirst)
					res += ", ";
				res += roi.getIndex() + 1;
				isFirst = false;
			}
			return res;
		});

		integralRoisCb.getCheckModel().getCheckedIndices().addListener(new ListChangeListener<Integer>() {

			@Override
			public void onChanged(Change<? extends Integer> c) {
				// Old checks are cleared because the pair positions they hold refer to the
				// previous checked list; the choices are rebuilt from the new checked count.
				ratiosCb.getCheckModel().clearChecks();
				ratiosCb.getItems().setAll(IndexesInt.createAllExclusivePossibilities(c.getList().size()));
			}
		});

	}

	@Override
	public void initParameters() {
		initParamNode();
		// Both lists are reset on every call so ROIs from an earlier chart don't linger; the
		// sentinel is re-added first and selected, making "no background" the default.
		integralRoisCb.getItems().clear();
		backgroundRoiCb.getItems().clear();
		backgroundRoiCb.getItems().add(NO_ROI_CHART_ELEMENT);
		backgroundRoiCb.setValue(NO_ROI_CHART_ELEMENT);

		if (roiPluginProvider.get() != null) {
			List<RoiChart2> rois = roiPluginProvider.get().getRois();

			integralRoisCb.getItems().addAll(rois);
			backgroundRoiCb.getItems().addAll(rois);
		}
	}

	@Override
	public void setImageStream(ImageStreamStep imageStream) {
	}

	@Override
	public List<Pair<Object, Node>> getParamNode() {
		initParamNode();
		return paramNodes;
	}

	private void initParamNode() {
		// Built once, so later calls return the same list holding the same three combo boxes.
		if (paramNodes == null) {
			paramNodes = new ArrayList<>();
			paramNodes.add(new Pair<>("Integral ROIs", integralRoisCb));
			paramNodes.add(new Pair<>("Background ROI", backgroundRoiCb));
			paramNodes.add(new Pair<>("Ratios", ratiosCb));
		}
	}

	@Override
	public DataProcessorAndCharts confirmModification(DataProcessorAndCharts dataProcessorAndCharts,
			ImageStreamStep imageStreamToModify) {

		ImageStreamStep integralStep = new ImageStreamStep();

		ConfocalSpectroIntegralProcessorGenerator integralGenerator = new ConfocalSpectroIntegralProcessorGenerator();

		List<ConfocalSpectroIntegralProcessor.RoiChartMinMax> rois = new ArrayList<>();
		// Order follows the checked list, so integral i belongs to the i-th checked ROI, matching
		// the pair positions offered as ratio choices.
		for (RoiChart2 roiChart : integralRoisCb.getCheckModel().getCheckedItems()) {
			rois.add(new ConfocalSpectroIntegralProcessor.RoiChartMinMax((int) roiChart.getXMin(),
					(int) roiChart.getXMax()));
		}

		RoiChart2 backgroundRoiChart = backgroundRoiCb.getValue();
		ConfocalSpectroIntegralProcessor.RoiChartMinMax background;
		// Identity check on the sentinel; when no background is chosen, null is passed to the
		// params.
		if (backgroundRoiChart == NO_ROI_CHART_ELEMENT)
			background = null;
		else
			background = new ConfocalSpectroIntegralProcessor.RoiChartMinMax((int) backgroundRoiChart.getXMin(),
					(int) backgroundRoiChart.getXMax());
		integralGenerator.setParam(new ConfocalSpectroIntegralParams(rois, background));

		integralStep.setDataProcessorGenerator(integralGenerator);

		ImageStreamStep ratioStep = new ImageStreamStep();

		ChannelRatioProcessorGenerator ratioGenerator = new ChannelRatioProcessorGenerator();

		// count channels
		List<ChannelObjSummary> allChannels = new ArrayList<>();
		MultiMdaSummary summaries = imageStreamToModify.getSummaries();
		// Only sequences whose channel settings are used contribute, and contains() keeps each
		// channel once across all sequences.
		for (MdaSummary summary : summaries.getSumList()) {
			if (summary.getChannels().isUsed())
				for (ChannelObjSummary chan : summary.getChannels().getChannelList())
					if (!allChannels.contains(chan))
						allChannels.add(chan);
		}

		List<IndexesInt> selectedRatios = ratiosCb.getCheckModel().getCheckedItems();
		// One row per ratio and channel; a sequence without that channel gets no pair.
		IndexesInt[][] allIndexes = new IndexesInt[selectedRatios.size() * allChannels.size()][];
		int ratioIdx = 0;
		for (IndexesInt ratio : selectedRatios) {
			int seqNb = summaries.getSumList().size();
			for (ChannelObjSummary chan : allChannels) {
				// ratioIdx advances once per channel inside each ratio, so row r * channels + c
				// holds ratio r for channel c; each row has one slot per sequence.
				allIndexes[ratioIdx] = new IndexesInt[seqNb];
				for (int seqIdx = 0; seqIdx < seqNb; seqIdx++) {
					// This is the channel's position in this sequence's own list, or -1 when
					// absent, so the offset is worked out separately for each sequence.
					int chanIdx = summaries.getSum(seqIdx).getChannels().getChannelList().indexOf(chan);
					// Each channel owns a block of indexes sized by the checked integral ROI count;
					// e.g. 3 ROIs, channel 1, ratio (0,2) gives (3,5).
					int indexOffset = chanIdx * rois.size();

					if (chanIdx >= 0)
						allIndexes[ratioIdx][seqIdx] = new IndexesInt(indexOffset + ratio.index1, indexOffset + ratio.index2);
				}
				ratioIdx++;
			}
		}

		ratioGenerator.setParam(new RatioIndexesAndThreshold(allIndexes, null, 0));

		ratioStep.setDataProcessorGenerator(ratioGenerator);

		// The ratio step is added under the integral step, so it consumes the integral output
		// rather than the raw stream.
		imageStreamToModify.addStep(integralStep);
		integralStep.addStep(ratioStep);

		// Copied so the incoming settings' list isn't changed; both new step names become
		// selectable and the ratio step is selected by default.
		List<String> selectable = new ArrayList<>(dataProcessorAndCharts.getSelectableImageStreams());
		selectable.add(integralStep.getName());
		selectable.add(ratioStep.getName());

		DataProcessorAndCharts newDataProcAndCharts = new DataProcessorAndCharts();
		newDataProcAndCharts.set(dataProcessorAndCharts);
		newDataProcAndCharts.setSelectableImageStreams(selectable);
		newDataProcAndCharts.setDefaultSelectedImageStream(ratioStep.getName());

		return newDataProcAndCharts;
	}

	@Override
	public DataProcessorGroupId getIdentifier() {
		return DataProcessorGroupId.CONFOCAL_SPECTRO_INTEGRAL;
	}

	@Override
	public String toString() {
		return "Spectrographe Integral Ratio";
	}

	@Override
	public void setImage(MdaImage image) {
	}

	/**
	 * Shows "(empty)" for the sentinel and "ROI n" in the ROI's colour otherwise. Cells are
	 * reused, so the sentinel branch unbinds any colour left by a previous item.
	 */
	private static final class MyListCell extends ListCell<RoiChart2> {
		@Override
		protected void updateItem(RoiChart2 item, boolean empty) {
			super.updateItem(item, empty);
			if (empty || item == null) {
				setText(null);
				setGraphic(null);
			} else {
				setText(item == NO_ROI_CHART_ELEMENT ? "(empty)" : "ROI " + (item.getIndex() + 1));
				if (item != NO_ROI_CHART_ELEMENT) {
					Color color = item.getColor();
					textFillProperty().bind(new SimpleObjectProperty<>(color));
				} else {
					textFillProperty().unbind();
				}
			}
		}
	}
}
