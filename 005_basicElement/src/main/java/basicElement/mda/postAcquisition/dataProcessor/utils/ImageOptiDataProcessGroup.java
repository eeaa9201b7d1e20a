/*
 * Wraps one processor that works on plain images so it can run on mosaic or multi-channel streams.
 * confirmModification chains undo steps, then the processor, then the matching redo steps in
 * mirrored order. Subclasses supply the processor and say whether its output is temporary. The
 * display name is derived from the processor's type.
 */
package basicElement.mda.postAcquisition.dataProcessor.utils;

import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.mosaic.MosaicImage;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImage;
import basicElement.mda.summary.DataProcessorAndCharts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import view.postAcquisition.dataProcessor.DataProcessorGenerator;
import view.postAcquisition.dataProcessor.DataProcessorType;

public abstract class ImageOptiDataProcessGroup extends DataProcessorGroup {

	private final DataProcessorGroupId id;

	protected ImageOptiDataProcessGroup(DataProcessorGroupId id) {
		this.id = id;
	}

	protected abstract DataProcessorGenerator<?> getDataProcGenerator();

	@Override
	public void initParameters() {
	}

	@Override
	public DataProcessorGroupId getIdentifier() {
		return id;
	}

	@Override
	public void setImageStream(ImageStreamStep imageStream) {
	}

	@Override
	public String toString() {
		// Turns the type name into words: underscores become spaces, each word's first letter goes
		// upper-case and the rest lower-case; e.g. "AB_CD" gives "Ab Cd".
		char[] name = getDataProcGenerator().getType().toString().toCharArray();
		boolean upcase = true;
		for (int i = 0; i < name.length; i++) {
			if (name[i] == '_') {
				name[i] = ' ';
				upcase = true;
			} else if (name[i] == ' ') {
				upcase = true;
			} else if (upcase) {
				name[i] = Character.toUpperCase(name[i]);
				upcase = false;
			} else {
				name[i] = Character.toLowerCase(name[i]);
			}
		}
		return new String(name);
	}

	protected abstract boolean isTempData();

	@Override
	public DataProcessorAndCharts confirmModification(DataProcessorAndCharts dataProcessorAndCharts,
			ImageStreamStep imageStreamToModify) {

		// find if there is tiling scan or multi-channel data
		ImageStreamStep newStep = imageStreamToModify;
		List<String> selectable = new ArrayList<>(dataProcessorAndCharts.getSelectableImageStreams());

		boolean mosaic = false;
		boolean multiChannel = false;
		Iterator<MdaImageCollection> imageCollectionsIte = newStep.getImageCollections().iterator();
		// Scans images until both kinds are found or all images are seen; one image of a kind is
		// enough to add its steps.
		while (imageCollectionsIte.hasNext() && (!mosaic || !multiChannel)) {
			Iterator<MdaImage> imageColIte = imageCollectionsIte.next().iterator();
			while (imageColIte.hasNext() && (!mosaic || !multiChannel)) {
				MdaImage img = imageColIte.next();
				mosaic |= img instanceof MosaicImage;
				multiChannel |= img instanceof MultiChannelImage;
			}
		}

		// Channels are split before tiling is undone, and later re-tiled before being recombined,
		// so the wrappers are restored in the reverse order of their removal.
		if (multiChannel) {
			ImageStreamStep undoTilingStep = new ImageStreamStep();
			undoTilingStep.setDataProcessorGenerator(DataProcessorType.UNDO_CHANNEL_MULTICOLOR.getDataProcessorGenerator());
			// Helper steps are always temporary; only the processor step takes its flag from
			// isTempData.
			undoTilingStep.setTempStep(true);
			newStep.addStep(undoTilingStep);
			newStep = undoTilingStep;
		}
		
		if (mosaic) {
			ImageStreamStep undoTilingStep = new ImageStreamStep();
			undoTilingStep.setDataProcessorGenerator(DataProcessorType.UNDO_TILING.getDataProcessorGenerator());
			undoTilingStep.setTempStep(true);
			newStep.addStep(undoTilingStep);
			newStep = undoTilingStep;
		}

		// Each new step is added under the previous one and becomes the parent of the next,
		// building a single chain.
		ImageStreamStep dataProcStep = new ImageStreamStep();
		dataProcStep.setDataProcessorGenerator(getDataProcGenerator());
		dataProcStep.setTempStep(isTempData());
		newStep.addStep(dataProcStep);
		newStep = dataProcStep;
		
		if (mosaic) {
			ImageStreamStep simpleTilingStep = new ImageStreamStep();
			simpleTilingStep.setDataProcessorGenerator(DataProcessorType.SIMPLE_TILING.getDataProcessorGenerator());
			simpleTilingStep.setTempStep(true);
			newStep.addStep(simpleTilingStep);
			newStep = simpleTilingStep;
		}
		
		if (multiChannel) {
			ImageStreamStep multiColorStep = new ImageStreamStep();
			multiColorStep.setDataProcessorGenerator(DataProcessorType.CHANNEL_MULTICOLOR.getDataProcessorGenerator());
			multiColorStep.setTempStep(true);
			newStep.addStep(multiColorStep);
			newStep = multiColorStep;
		}
		
		// The user-visible name goes on the last step of the chain, which is also the only one
		// made selectable and selected by default.
		newStep.setUserName(toString());

		selectable.add(newStep.getName());
		DataProcessorAndCharts newDataProcAndCharts = new DataProcessorAndCharts();
		newDataProcAndCharts.set(dataProcessorAndCharts);
		newDataProcAndCharts.setSelectableImageStreams(selectable);
		newDataProcAndCharts.setDefaultSelectedImageStream(newStep.getName());

		return newDataProcAndCharts;
	}

	@Override
	public void setImage(MdaImage image) {
		// Nothing to do
	}

}
