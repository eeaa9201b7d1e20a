/*
 * Draws the acquisition sequence as a chart with one row per image dimension that has more than
 * one image. Each bar spans consecutive images sharing the same index in that dimension.
 */
package controller.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import controller.ListenerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Point2D;
import javafx.scene.input.MouseEvent;

import view.configuration.mda.MdaGlobal;
import view.configuration.mda.acquisitionVisualization.AcquisitionExtraParamConfigView;
import view.configuration.mda.acquisitionVisualization.AcquisitionVisualizerView;

/**
 * While building the bars, update fills a map from 1-based image number to ImageIndex and its
 * inverse. When any available device supports acquisition extra parameters, a double-click selects
 * an image, and a PresetChannel can be attached to it. These presets are kept per image number and
 * exported keyed by ImageIndex. Device init and close events recompute whether extra parameters
 * are available; clear() unregisters those listeners.
 */
public class AcquisitionVisualizerCtrl extends ListenerManager {

	/**
	 * Above this sequence image count the bars are not drawn, but the image maps are still built.
	 */
	private final static int MAX_ELEMENT_NUMBER = 200_000;
	/**
	 * Image numbers start at 1, so 0 means no image is selected.
	 */
	private static final int UNSELECTED_INDEX = 0;

	private Map<Integer, ImageIndex> mapElemNumToIndex = new HashMap<>();
	private Map<ImageIndex, Integer> mapElemIndexToNum = new HashMap<>();
	/**
	 * Keyed by image number; a null value means the image was visited but has no preset.
	 */
	private Map<Integer, PresetChannel> mapExtraParams = new HashMap<>();

	private IntegerProperty selectedImage = new SimpleIntegerProperty(
			UNSELECTED_INDEX);

	private AcquisitionVisualizerView acqView;

	private int min;
	private int max;

	private List<DimensionSummary> dimensions;

	private AcquisitionExtraParamConfigView extraParamView;
	private BooleanProperty extraParam = new SimpleBooleanProperty();
	private MdaGlobal mdaGlobal;

	private MdaSummary summary;

	/**
	 * Device init and close can change whether any device supports extra parameters.
	 */
	private Runnable configUpdateListener = () -> {
		updateExtraParamAccesibility();
		extraParamView.updateDeviceFields();
	};

	public AcquisitionVisualizerCtrl(MdaGlobal mdaGlobal) {
		this.mdaGlobal = mdaGlobal;
		this.acqView = mdaGlobal.getAcquisitionVisualizer();
		this.extraParamView = mdaGlobal.getAcquisitionExtraParam();
		this.acqView.setCtrl(this);
		extraParamView.setCtrl(this);
		acqView.setVisible(false);
		updateExtraParamAccesibility();
		AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener(configUpdateListener);
		AllDevices.getEventDeviceDispatcher().addAnyDeviceCloseListener(configUpdateListener);
		// On a selection change, the preset shown in the editor is first saved for the old image.
		// The new image's stored preset is then shown, or the pane returns to the dimension view
		// when the selection is cleared.
		selectedImage.addListener((obs, ov, nv) -> {
			if (extraParam.get()) {
				if (ov.intValue() != UNSELECTED_INDEX) {
					PresetChannel presetChannel = extraParamView.getPresetChannel();
					mapExtraParams.put(ov.intValue(), presetChannel);
					if (presetChannel != null) {
						acqView.addExtraParam(ov.intValue());
					}
				}
				if (nv.intValue() != UNSELECTED_INDEX) {
					mdaGlobal.displayExtraParam();
					acqView.selectImage(nv.intValue());
					extraParamView.setPresetChannel(summary, nv.intValue(),
							mapElemNumToIndex.get(nv),
							mapExtraParams.get(nv.intValue()));
				} else {
					mdaGlobal.displayDimensions();
					acqView.unselectImage();
				}

			}
		});

		// The extra-parameter pane shows only when an image is selected and the feature is
		// available. Binding managed to visible means that, when hidden, it takes no layout space.
		extraParamView.visibleProperty()
				.bind(selectedImage.isNotEqualTo(UNSELECTED_INDEX)
						.and(extraParam));
		extraParamView.managedProperty()
				.bind(extraParamView.visibleProperty());

	}

	private void updateExtraParamAccesibility() {
		boolean extraParamValue = false;
		for (Device device : AllDevices.getAllAvailableDevices()) {
			// True if at least one available device supports extra parameters.
			extraParamValue |= device.isAcquisitionExtraParam();
		}
		extraParam.set(extraParamValue);
	}

	public String getImageName(Number xCoord, boolean addNewLine, boolean addExtraParam) {
		int imageIndex = getImageIndex(xCoord);
		ImageIndex index = mapElemNumToIndex.get(imageIndex);
		String res;
		if (index == null) {
			res = "No Image";
		} else {
			res = "Image " + imageIndex + (addNewLine ? "\n" : " : ");
			for (DimensionSummary dim : dimensions) {
				// Indexes are shown 1-based, so index 0 of dimension z appears as "Z1".
				res += dim.getIJName().toUpperCase()
						+ (index.get(dim.getImageIndex()) + 1) + " ";
			}
			PresetChannel presetChannel = mapExtraParams
					.get(imageIndex);
			if (addExtraParam && presetChannel != null) {
				res+= "\n";
				for (Map.Entry<SubDeviceId, ChannelElement> entry : presetChannel
						.getAllElements().entrySet()) {
					if (entry.getValue().isUsed()) {
						res+= "\n" +  AllDevices.getDevice(entry.getKey()).getName() + " : "
								+ entry.getValue().getValue();
					}
				}
			}
		}
		return res;
	}

	public void update(MdaSummary summary) throws GalroliaException {
		this.summary = summary;
		acqView.setVisible(false);
		int dimensionNumber = 0;
		dimensions = new ArrayList<>();
		// Only used image dimensions with more than one image get a row, taken in sorted order.
		for (DimensionSummary dim : summary.sortedDimensions) {
			if (dim.isImageDimension() && dim.isUsed()) {
				if (dim.getImageNumber() > 1) {
					dimensions.add(dim);
					++dimensionNumber;
				}
			}
		}

		mapElemNumToIndex.clear();
		mapElemIndexToNum.clear();
		acqView.clearCharts();
		acqView.setDimensionNumber(dimensionNumber);

		// max starts at 1 so the axis range is never empty
		min = 0;
		max = 1;

		boolean showGraph = summary.getSequenceImageNumber() < MAX_ELEMENT_NUMBER;
		acqView.setGraphShown(showGraph);

		// The first kept dimension gets row y = count, each later one a row lower, down to 1.
		int y = dimensions.size();

		Iterable<SimpleImageParameters> newImageParams = summary
				.getNewImageParams(null, 0).getEffectiveSequenceList();
		for (DimensionSummary dim : dimensions) {
			// Here x counts SEQUENCE images. For indexes 0,0,1,1, the change at the third image
			// closes span 1–2 with index 0, and the final call adds span 3–4 with index 1.
			int x = 0;
			int xStart = 1;
			int lastIndex = -1;
			int loopIdx = 0;
			for (SimpleImageParameters imageParam : newImageParams) {
				if (imageParam.getImageType() == ImageType.SEQUENCE) {
					ImageIndex imageIndex = imageParam.getIndex();
					int dimIdx = imageIndex.get(dim.getImageIndex());
					if (dimIdx != lastIndex) {
						if (lastIndex != -1) {
							addElem(xStart, x, y, lastIndex, loopIdx, dim,
									showGraph);
						}
						xStart = x + 1;
						// A falling index means the dimension restarted inside an outer loop, so
						// the loop counter increases.
						if (lastIndex > dimIdx) {
							++loopIdx;
						}
						lastIndex = dimIdx;
					}
					++x;
				}
			}
			// Closes the last open span of this dimension.
			addElem(xStart, x, y, lastIndex, loopIdx, dim, showGraph);
			--y;
		}
		// The inverse map lets setExtraParam turn ImageIndex keys back into image numbers.
		for (Map.Entry<Integer, ImageIndex> entry : mapElemNumToIndex.entrySet()) {
			mapElemIndexToNum.put(entry.getValue(), entry.getKey());
		}
		acqView.initChart(min, max, dimensionNumber);
	}

	private void addElem(int xStart,
			int x,
			int y,
			int elemIndex,
			int loopIdx,
			DimensionSummary dim,
			boolean showGraph) {
		acqView.setVisible(true);

		// Each image in the span gets this dimension's index, so an ImageIndex is filled in across
		// all dimensions.
		for (int i = xStart; i <= x; ++i) {
			if (!mapElemNumToIndex.containsKey(x)) {
				ImageIndex index = new ImageIndex();
				mapElemNumToIndex.put(i, index);
			}
			mapElemNumToIndex.get(i).set(dim.getImageIndex(), elemIndex);
		}
		if (showGraph) {
			acqView.addElem(xStart, x, y, elemIndex, loopIdx,
					dim.getIJName().toUpperCase());
		}
		updateMinMax(x);
	}

	private void updateMinMax(int x) {
		if (x < min) {
			min = x;
		}
		if (x > max) {
			max = x;
		}
	}

	public int getMax() {
		return max;
	}

	public void mouseMoved(MouseEvent e) {
		int imageIndex = getImageIndex(e);
		acqView.updateHoverLine(imageIndex);
	}

	private int getImageIndex(MouseEvent e) {
		Point2D mouseSceneCoords = new Point2D(e.getSceneX(), e.getSceneY());
		Number x = acqView.getXAxis().getValueForDisplay(
				acqView.getXAxis().sceneToLocal(mouseSceneCoords).getX());
		return getImageIndex(x);
	}

	private int getImageIndex(Number x) {
		// Rounds to the nearest image and clamps to 1..max; x = 0.4 gives image 1.
		return NumberClamp.clamp((int) Math.round(x.doubleValue()),
				1, max);
	}

	public void mouseClicked(MouseEvent e) {
		if (extraParam.get()) {
			// Only double-clicks select an image.
			if (e.getClickCount() == 2) {
				int imageIndex = getImageIndex(e);
				selectedImage.set(imageIndex);
			}
		}
	}

	public void setSelectedImage(int index) {
		selectedImage.set(index);
	}

	public IntegerProperty selectedImageProperty() {
		return selectedImage;
	}

	public int getSelectedImage() {
		return selectedImage.get();
	}

	public void unselectImage() {
		selectedImage.set(UNSELECTED_INDEX);
	}

	/**
	 * Returns presets keyed by ImageIndex, skipping images whose entry is null.
	 */
	public Map<ImageIndex, PresetChannel> getParameters() {
		Map<ImageIndex, PresetChannel> res = new HashMap<>();
		for (Map.Entry<Integer, PresetChannel> entry : mapExtraParams.entrySet()) {
			if (entry.getValue() != null) {
				res.put(mapElemNumToIndex.get(entry.getKey()), entry.getValue());
			}
		}
		return res;
	}

	public void removeAllExtraParams() {
		mapExtraParams.clear();
		acqView.clearExtraParam();
		// The editor for the current image is refreshed with no preset.
		extraParamView.setPresetChannel(summary, selectedImage.get(),
				mapElemNumToIndex.get(selectedImage.get()), null);
	}

	public void clearAllExtraParams() {
		mapExtraParams.clear();
		updateExtraParamList();
		acqView.clearExtraParam();
	}

	public void testCurrentParams() {
	}

	public void confirmSelectedExtraParam() {
		PresetChannel presetChannel = extraParamView
				.getPresetChannel();
		int selected = getSelectedImage();
		mapExtraParams.put(selected, presetChannel);
		// A null preset removes the marker, but its null entry stays in the map.
		if (presetChannel != null) {
			acqView.addExtraParam(selected);
		} else {
			acqView.removeExtraParam(selected);
		}

		updateExtraParamList();
	}

	private void updateExtraParamList() {
		List<Integer> indexes = new ArrayList<>();
		for (Map.Entry<Integer, PresetChannel> entry : mapExtraParams.entrySet()) {
			if (entry.getValue() != null) {
				indexes.add(entry.getKey());
			}
		}
		extraParamView.setExtraParamIndexes(indexes);
	}

	public void removeExtraParam(Integer index) {
		mapExtraParams.remove(index);
		updateExtraParamList();
	}

	public void setExtraParam(Map<ImageIndex, PresetChannel> extraParamMap) {
		// Replaces all presets. The keys are resolved through the inverse map that update built.
		clearAllExtraParams();
		for (Map.Entry<ImageIndex, PresetChannel> entry : extraParamMap
				.entrySet()) {
			PresetChannel params = entry.getValue();
			ImageIndex index = entry.getKey();
			Integer num = mapElemIndexToNum.get(index);
			acqView.addExtraParam(num);
			mapExtraParams.put(num, params);
		}
		updateExtraParamList();
	}

	@Override
	public void clear() {
		super.clear();
		AllDevices.getEventDeviceDispatcher().removeAnyDeviceInitListener(configUpdateListener);
		AllDevices.getEventDeviceDispatcher().removeAnyDeviceCloseListener(configUpdateListener);
	}

}
