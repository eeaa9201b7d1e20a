/*
 * Lets the user set mosaic-stitching parameters: a threshold, an optional reference focus plane, a
 * reference channel and how to handle invalid tiles. It can also preview a stitch or append a
 * stitching step. Widgets are built once, lazily, by `initParamNode`, which both `initParameters`
 * and `getParamNode` call, so either must run before `setImage` or `setImageStream`. `setImage`
 * records the current image and its focus plane. `setImageStream` then rebuilds the channel
 * choices and the focus range from the stream summaries. `testDataProcessor` and
 * `confirmModification` read the widget values.
 */
package basicElement.mda.postAcquisition.dataProcessor.utils;

import basicElement.fxElement.SliderAndIntegerField;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.dataProcessor.DataProcessProgression;
import basicElement.mda.postAcquisition.dataProcessor.StitchMosaicProcessor;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChannelSummary;
import basicElement.mda.summary.DataProcessorAndCharts;
import basicElement.mda.summary.MdaSummary;
import basicElement.stitching.StitchingErrorProcess;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;
import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.util.StringConverter;

import utils.BackgroundExecutor;

import view.postAcquisition.dataProcessor.StichMosaicProcessorGenerator;
import view.postAcquisition.dataProcessor.StitchingParameters;

public class StitchingProcessGroup extends DataProcessorGroupSimpleParameters {

	/**
	 * Label/control pairs, one per row of the parameters grid, in display order.
	 */
	private List<Pair<Object, Node>> paramNodes;
	private SpinnerInteger threshold;
	private InscCheckBox focusRefUsedCb;
	private SliderAndIntegerField focusRefIdxField;
	/**
	 * Holds a zero-based channel index, or -1 for no reference channel.
	 */
	private ComboBox<Integer> channelRefCb;
	private ComboBox<StitchingErrorProcess> invalidTileProcessCb;
	private ImageStreamStep imageStream;
	private MdaImage image;

	@Override
	public void initParameters() {
		initParamNode();
	}

	@Override
	public List<Pair<Object, Node>> getParamNode() {
		initParamNode();
		return paramNodes;
	}

	@Override
	public boolean hasTestDataProcessor() {
		return true;
	}

	@Override
	public MdaImage testDataProcessor(DataProcessProgression onProgress) {
		ImageIndex index;
		// Without a current image the preview starts from a default index.
		if (image != null) {
			index = image.getImageIndex().clone();
		} else {
			index = new ImageIndex();
		}
		if (focusRefUsedCb.isSelected()) {
			// The field is 1-based, so a value of 3 selects focus index 2.
			index.set(IndexType.focus, focusRefIdxField.getValue() -1);
		}
		// -1 leaves the channel of the starting index unchanged.
		if (channelRefCb.getValue() != -1) {
			index.set(IndexType.channel, channelRefCb.getValue());
		}

		StitchingErrorProcess invalidTileProcess = invalidTileProcessCb.getValue();
		// The preview always reads the first image collection of the stream.
		MdaImage mosaicImage = imageStream.getImageCollections().get(0).get(index);
		// The threshold spinner is not read here; the preview uses the constructor arguments shown
		// and only the invalid-tile choice from the UI.
		StitchMosaicProcessor stitchMosaicProcessor = new StitchMosaicProcessor(0.8, -1, -1, invalidTileProcess);
		// The output image is created first and then passed as the single target that
		// `processImage` fills.
		MdaImage stitchedMosaic = stitchMosaicProcessor.createImage(null, mosaicImage, new ImageIndex(), null, true);
		stitchMosaicProcessor.processImage(null, mosaicImage, null, Collections.singletonList(stitchedMosaic), true,
				BackgroundExecutor.getImageProcessingExecutor(), null);
		return stitchedMosaic;
	}

	private void initParamNode() {
		// The null check makes repeated calls a no-op, so the widgets and their bindings are
		// created only once.
		if (this.paramNodes == null) {
			this.threshold = new SpinnerInteger(0, 100, 70);
			this.channelRefCb = new ComboBox();
			this.invalidTileProcessCb = new ComboBox<StitchingErrorProcess>();
			this.focusRefUsedCb = new InscCheckBox(I18N.createStringBinding(1596));
			this.focusRefIdxField = new SliderAndIntegerField();
			// The focus index can only be edited while the reference-focus check box is ticked.
			this.focusRefIdxField.disableProperty().bind(focusRefUsedCb.selectedProperty().not());
			// Placeholder labels; `setImageStream` replaces this converter with one that uses
			// channel names.
			channelRefCb.setConverter(new StringConverter<Integer>() {
				@Override
				public String toString(Integer object) {
					// -1 stands for "no reference channel"
					return (object == -1) ? I18N.get(1597)
							: I18N.get(1598) + " " + (object + 1);
				}

				@Override
				public Integer fromString(String string) {
					return null;
				}
			});
			channelRefCb.setButtonCell(I18N.createI18NCell(channelRefCb));
			channelRefCb.setCellFactory(lv -> I18N.createI18NCell(channelRefCb));

			this.invalidTileProcessCb.getItems().addAll(StitchingErrorProcess.values());
			// INTERPOLATE is the default for handling invalid tiles until the user picks another
			// option.
			this.invalidTileProcessCb.setValue(StitchingErrorProcess.INTERPOLATE);

			paramNodes = Arrays.asList(
					new Pair<>(new InscText(I18N.createStringBinding(1599)), threshold),
					new Pair<>(focusRefUsedCb, focusRefIdxField),
					new Pair<>(new InscText(I18N.createStringBinding(1600)), channelRefCb),
					new Pair<>(new InscText(I18N.createStringBinding(1601)),
							invalidTileProcessCb));
		}
	}

	@Override
	public void setImage(MdaImage image) {
		if (image != null) {
			this.image = image;
			// Set before setImageStream fixes min and max, the value may be out of the later
			// range; it is shifted by one because the field is 1-based.
			focusRefIdxField.setValue(image.getImageIndex().get(IndexType.focus) + 1);
		}
	}

	@Override
	public void setImageStream(ImageStreamStep imageStream) {
		this.imageStream = imageStream;
		// Saved before the items are cleared so the selection can be restored if it is still
		// valid.
		Integer oldVal = channelRefCb.getValue();
		this.channelRefCb.getItems().clear();
		// -1, meaning no reference, is always the first choice.
		this.channelRefCb.getItems().add(-1);
		int nbChannel = 0;
		int nbZStack = 0;
		List<ChannelObjSummary> channelList = null;
		// Among active summaries, the channel list comes from the one with the most channel images
		// and the focus range from the largest z-stack; with summaries of 2 and 3 channels,
		// nbChannel is 3 and the list comes from the second.
		for (MdaSummary summary : imageStream.getSummaries().getSumList()) {
			if (summary.isActive()) {
				ChannelSummary channels = summary.getChannels();
				if (channels.isUsed() && channels.getImageNumber() > nbChannel) {
					nbChannel = channels.getImageNumber();
					channelList = channels.getChannelList();
				}
				if (summary.getFocus().isUsed() && summary.getFocus().getImageNumber() > nbZStack) {
					nbZStack = summary.getFocus().getImageNumber();
				}
			}
		}
		focusRefIdxField.setMin(1);
		focusRefIdxField.setMax(nbZStack);

		final List<ChannelObjSummary> channelListLoc = channelList;
		channelRefCb.setConverter(new StringConverter<Integer>() {
			@Override
			public String toString(Integer index) {
				if (index == null)
					return "";
				if (index == -1)
					return "(No Reference)";
				// Falls back to a numbered label when names are missing or the index is out of
				// range, e.g. index 4 shows "Channel 5".
				if (channelListLoc == null || index < 0 || index >= channelListLoc.size()) {
					return "Channel " + (index + 1);
				}
				ChannelObjSummary channel = channelListLoc.get(index);
				// The camera name is added only when a channel has several cameras, to tell its
				// entries apart.
				if (channel.getCameraList().size() > 1) {
					return channel.getName() + " " + channel.getCameraName();
				}
				return channel.getName();
			}

			@Override
			public Integer fromString(String string) {
				return null;
			}
		});
		// With one channel or none, only the no-reference choice is offered.
		if (nbChannel <= 1) {
			this.channelRefCb.setValue(-1);
		} else {
			for (int i = 0; i < nbChannel; i++) {
				this.channelRefCb.getItems().add(i);
			}
			channelRefCb.setValue(-1);
		}

		// An old value is kept only if it still exists; for example, an old value of 2 with
		// nbChannel 2 falls back to -1.
		if (oldVal == null || oldVal >= nbChannel) {
			channelRefCb.setValue(-1);
		} else {
			channelRefCb.setValue(oldVal);
		}
	}

	@Override
	public DataProcessorGroupId getIdentifier() {
		return DataProcessorGroupId.STITCH_TILING;
	}
	
	@Override
	public String toString() {
		return "Stitching";
	}

	@Override
	public DataProcessorAndCharts confirmModification(DataProcessorAndCharts dataProcessorAndCharts,
			ImageStreamStep imageStreamToModify) {
		ImageStreamStep newStep = new ImageStreamStep();
		StichMosaicProcessorGenerator stitchProcGenerator = new StichMosaicProcessorGenerator();
		// The 1-based field value is turned into a zero-based index, and -1 is used when no
		// reference focus is chosen.
		int focusRefIdx = focusRefUsedCb.isSelected() ? focusRefIdxField.getValue() - 1 : -1;
		stitchProcGenerator.setParam(new StitchingParameters(threshold.getValue(), focusRefIdx, channelRefCb.getValue(),
				invalidTileProcessCb.getValue()));
		newStep.setDataProcessorGenerator(stitchProcGenerator);
		// The stitching step is temporary and is added directly after the stream being modified.
		newStep.setTempStep(true);
		imageStreamToModify.addStep(newStep);

		List<String> selectable = new ArrayList<>(dataProcessorAndCharts.getSelectableImageStreams());
		selectable.add(newStep.getName());
		DataProcessorAndCharts newDataProcAndCharts = new DataProcessorAndCharts();
		newDataProcAndCharts.set(dataProcessorAndCharts);
		newDataProcAndCharts.setSelectableImageStreams(selectable);
		// The new stitching step becomes the stream shown by default after confirmation.
		newDataProcAndCharts.setDefaultSelectedImageStream(newStep.getName());
		return newDataProcAndCharts;
	}

}
