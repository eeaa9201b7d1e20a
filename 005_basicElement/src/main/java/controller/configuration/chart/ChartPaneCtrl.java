/*
 * Routes image, ROI, marker and device data from acquisition and display events to a set of chart
 * managers, and keeps that set in step with a list of chart generator parameters. Managers are
 * sorted by type into four registries: single-image ROI charts that follow the displayed image,
 * multi-image ROI charts per stream that plot every kept image, device dataset charts keyed by
 * device id, and image view charts keyed by a string id. Images are held twice per stream:
 * allImages holds everything received and curImages holds the subset passing that stream's filter,
 * which multi-image charts are fed from. ROI changes are gathered under a lock and applied in a
 * task queued on displayManager. After clear, initialize must run again before addImage or filter,
 * because both use the image maps that clear sets to null.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.MouseValueDisplayer;
import basicElement.fxElement.chart.XYChartPreview;
import basicElement.fxElement.chart.chartfxlib.ImageChartSelector;
import basicElement.fxElement.chart.chartfxlib.ImageSelectedDisplayer;
import basicElement.fxElement.chart.chartfxlib.TimeMilliSecondFormatter;
import basicElement.fxElement.chart.chartfxlib.XyChartMarkerEditField;
import basicElement.fxElement.chart.chartfxlib.XyChartMarkerPlugin;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.iterable.DataIterable;
import basicElement.mda.postAcquisition.imageData.iterable.SimpleDataIterable;
import basicElement.mda.summary.ChartMarker;
import basicElement.mda.summary.DataProcessorAndCharts;
import basicElement.mda.summary.FrapTimestamp;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.roi.RoiData;

import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.consumer.ConsumerList;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.RoiCameraPosition;
import controller.postAcquisition.ChartDataManager;
import controller.postAcquisition.DeviceDatasetChartManager;
import controller.postAcquisition.ImageDisplayerBaseCtrl;
import controller.postAcquisition.ImageViewChartManager;
import controller.postAcquisition.RoiChartsManager;
import controller.postAcquisition.SeriesNameGenerator;
import controller.postAcquisition.XIndexAdjuster;

import de.gsi.chart.axes.spi.DefaultNumericAxis;
import de.gsi.chart.plugins.ChartPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

import org.apache.commons.math3.util.Pair;

import test.configGenerator.chart.data.ChartGeneratorParameters;

import utils.BackgroundExecutor;
import utils.RunThreadOneByOne;
import utils.Utilities;

public class ChartPaneCtrl extends ImageDisplayerBaseCtrl {

	public static final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");

	/**
	 * Per-stream cap applied by addImageToList to each image map; once a set grows past it, the
	 * earliest inserted images are evicted.
	 */
	private int maxImageNumber = Integer.MAX_VALUE;

	/**
	 * Every image received for each stream, in insertion order; filter rebuilds curImages from it.
	 */
	private Map<ImageStreamStep, LinkedHashSet<MdaImage>> allImages = new HashMap<>();

	/**
	 * The images currently shown per stream; the sets passed to multi-image charts are built from
	 * it.
	 */
	private Map<ImageStreamStep, LinkedHashSet<MdaImage>> curImages = new HashMap<>();

	/**
	 * Set to the image number in onImageChanged, to the 1-based index in addImage while autoUpdate
	 * is on, and to -1 by initialize.
	 */
	private IntegerProperty curImageIndex = new SimpleIntegerProperty(0);

	/**
	 * Created lazily by the first roiChanged call, inside the ROI lock, and then reused for every
	 * later ROI update task.
	 */
	private RunThreadOneByOne displayManager;

	private List<RoiChartsManager> singleImageCharts = new ArrayList<>();

	/**
	 * For each stream, each multi-image manager is paired with the renderer that marks the
	 * displayed image on its chart.
	 */
	private Map<ImageStreamStep, List<Pair<RoiChartsManager, ImageSelectedDisplayer>>> multiImagesCharts = new HashMap<>();

	private Map<SubDeviceId, List<DeviceDatasetChartManager>> deviceValueCharts = new HashMap<>();

	private Map<String, List<ImageViewChartManager>> imageViewCharts = new HashMap<>();

	/**
	 * Both bounds are 1-based: an image counts as getNumWithOffset() + 1.
	 */
	private IntegerProperty maxIndex = new SimpleIntegerProperty();

	private IntegerProperty minIndex = new SimpleIntegerProperty();

	private List<XYChartPreview> previewCharts = new ArrayList<>();

	private List<MouseValueDisplayer<Number, Number>> mouseDisplayers = new ArrayList<>();

	/**
	 * Created on first use by getRoiLock; it guards the four ROI collections below.
	 */
	private Object roiLock;
	// ROI Lock
	private Collection<RoiCameraPosition> roiAdded;
	/**
	 * These three collections hold changes not yet applied by a queued task, while allRois holds
	 * the full current ROI set.
	 */
	private Collection<RoiCameraPosition> roiChanged;
	private Collection<RoiCameraPosition> roiRemoved;
	private Collection<RoiCameraPosition> allRois;

	/**
	 * While true, addImage moves previews and the index to the newest image; a manual preview move
	 * or a click on a multi-image chart sets it to false.
	 */
	private BooleanProperty autoUpdate = new SimpleBooleanProperty();

	/**
	 * Guards addImage so that concurrent calls update the image maps and index bounds one at a
	 * time.
	 */
	private Object lock = new Object();

	private ChartPaneView view;

	private boolean clearDataOnImageChanged;

	/**
	 * Per-stream predicate read only by filter; a stream with no predicate keeps all its images.
	 */
	private Map<ImageStreamStep, Predicate<MdaImage>> imageFilter = new HashMap<>();

	/**
	 * Generators keyed by their parameters, so setCharts reuses a generator whose parameters are
	 * equal to an entry in the new list.
	 */
	private Map<ChartGeneratorParameters, ChartGenerator> generators = new HashMap<>();

	/**
	 * While true, updateSplitByDimension does nothing; setCharts uses it to apply four split flags
	 * with a single update.
	 */
	private boolean updatingSplitByDimension;

	/**
	 * Shared with every XyChartMarkerPlugin created for multi-image charts.
	 */
	private ObservableList<XyChartMarkerEditField> markers = FXCollections.observableArrayList();

	// Listeners
	private final ChangeListener<? super Number> listenerNumber = (obs, ov, nv) -> onMarkerUpdated();
	/**
	 * The listeners are kept as fields so that the exact instance added to an edit field can be
	 * removed from it later.
	 */
	private final ChangeListener<? super String> listenerStr = (obs, ov, nv) -> onMarkerUpdated();
	private final ChangeListener<? super Color> listenerColor = (obs, ov, nv) -> onMarkerUpdated();
	private final ConsumerList<List<ChartMarker>> markersListeners = new ConsumerList<>();

	/**
	 * These three properties are bound bidirectionally to the x axis of every multi-image chart,
	 * so all those charts share one x range and one auto-range state.
	 */
	private Property<Number> xAxisMin = new SimpleDoubleProperty();
	private Property<Number> xAxisMax = new SimpleDoubleProperty();
	private Property<Boolean> autoRange = new SimpleBooleanProperty(true);
	/**
	 * When set, single-image charts take this list instead of the current image.
	 */
	private Supplier<List<MdaImage>> singleChartImageProvider;

	private SeriesNameGenerator seriesNameGenerator;

	/**
	 * Registers itself with the view, then watches the marker list so that each edit field in it
	 * is observed for color, start, end and name changes.
	 */
	public ChartPaneCtrl(ImageDisplayerBaseCtrl mainDisplayer, ChartPaneView view) {
		super(mainDisplayer);
		this.view = view;
		view.setCtrl(this);

		// Listeners move from removed fields to added fields; onMarkerUpdated runs once per change
		// event, after all its sub-changes are handled.
		this.markers.addListener((ListChangeListener.Change<? extends XyChartMarkerEditField> change) -> {
			while (change.next()) {
				if (change.wasRemoved()) {
					for (XyChartMarkerEditField editField : change.getRemoved()) {
						editField.getColorField().valueProperty().removeListener(this.listenerColor);
						editField.getEndField().totalDurationProperty().removeListener(this.listenerNumber);
						editField.getStartField().totalDurationProperty().removeListener(this.listenerNumber);
						editField.getNameField().textProperty().removeListener(this.listenerStr);
					}
				}
				if (change.wasAdded()) {
					for (XyChartMarkerEditField editField : change.getAddedSubList()) {
						editField.getColorField().valueProperty().addListener(this.listenerColor);
						editField.getEndField().totalDurationProperty().addListener(this.listenerNumber);
						editField.getStartField().totalDurationProperty().addListener(this.listenerNumber);
						editField.getNameField().textProperty().addListener(this.listenerStr);
					}
				}
			}
			onMarkerUpdated();
		});
	}

	/**
	 * Builds a new list of the markers in list order on each call and passes it to every
	 * registered marker listener.
	 */
	private void onMarkerUpdated() {
		List<ChartMarker> list = new ArrayList<>();
		for (XyChartMarkerEditField markerEditField : this.markers) {
			list.add(markerEditField.getMarker());
		}
		this.markersListeners.accept(list);
	}

	/**
	 * A null newImage only reaches the base class; otherwise single-image charts are fed, the
	 * index follows the image number, and each multi-image renderer is told the new image.
	 */
	@Override
	public void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
		super.onImageChanged(camera, oldImage, newImage);

		if (newImage != null) {
			updateSingleImageChart(newImage);
			if (this.curImageIndex != null) {
				this.curImageIndex.set(newImage.getNum());
			}
			if (this.multiImagesCharts != null) {

				for (List<Pair<RoiChartsManager, ImageSelectedDisplayer>> pairs : this.multiImagesCharts.values()) {
					for (Pair<RoiChartsManager, ImageSelectedDisplayer> pair : pairs) {

						if (pair.getSecond() != null) {
							pair.getSecond().setImage(newImage);
						}
					}
				}
			}
		}
	}

	/**
	 * The flag turns any updateSplitByDimension call made during the four setters into a no-op, so
	 * managers are updated once, by the explicit call after the flag is reset.
	 */
	public void setCharts(DataProcessorAndCharts dataProcAndChart) {
		setCharts(dataProcAndChart.getChartParams());

		this.updatingSplitByDimension = true;
		this.view.getChartFilter().setSplitByChannel(dataProcAndChart.isSplitChartByChannel());
		this.view.getChartFilter().setSplitByPositions(dataProcAndChart.isSplitChartByPosition());
		this.view.getChartFilter().setSplitByFocus(dataProcAndChart.isSplitChartByFocus());
		this.view.getChartFilter().setSplitByTime(dataProcAndChart.isSplitChartByTime());
		this.updatingSplitByDimension = false;
		updateSplitByDimension();
	}

	/**
	 * Diffs the generators against the new list. Example: current keys {A, B} and new list [B, C]
	 * remove A, keep B untouched and add C. A duplicate in the list is added once, because
	 * containsKey finds it after its first add.
	 */
	public void setCharts(List<ChartGeneratorParameters> charts) {

		List<ChartGeneratorParameters> newGenerators = new ArrayList<>(charts);
		// Remove useless
		Iterator<Entry<ChartGeneratorParameters, ChartGenerator>> entriesIte = this.generators.entrySet().iterator();
		while (entriesIte.hasNext()) {
			Entry<ChartGeneratorParameters, ChartGenerator> entry = entriesIte.next();
			// The comparison uses equals on the parameters.
			if (!newGenerators.contains(entry.getKey())) {
				Utilities.runSafe(() -> this.view.removeChart(entry.getValue()));
				// The generator's managers leave all four registries; multi-image pairs are
				// matched on the manager instance itself.
				for (ChartDataManager manager : entry.getValue().getChartManager()) {
					this.singleImageCharts.remove(manager);
					this.multiImagesCharts.values().forEach(pairs -> pairs.removeIf(pair -> pair.getFirst() == manager));
					this.deviceValueCharts.values().forEach(list -> list.remove(manager));
					this.imageViewCharts.values().forEach(list -> list.remove(manager));
				}
				entry.getValue().clear();
				// Removing through the iterator avoids a ConcurrentModificationException during
				// the loop.
				entriesIte.remove();
			}
		}

		// Add non existing
		for (ChartGeneratorParameters chartParam : newGenerators) {
			if (!this.generators.containsKey(chartParam)) {
				addChart(chartParam);
			}
		}

	}

	/**
	 * Creates the generator with this controller as owner, shows it, registers it, then sorts each
	 * of its managers into the matching registry.
	 */
	private void addChart(ChartGeneratorParameters chartParam) {
		ChartGenerator chartGenerator = chartParam.createChartGenerator(this);
		this.view.addChart(chartGenerator);
		this.generators.put(chartParam, chartGenerator);

		Collection<ChartDataManager> chartManager = chartGenerator.getChartManager();

		// Update ROIs
		RoiCameraPosition[] empty = new RoiCameraPosition[0];
		// A snapshot of the current camera ROIs, given to each ROI manager as both the added set
		// and the full set.
		RoiCameraPosition[] rois = getRoisCamera().toArray(empty);

		for (ChartDataManager manager : chartManager) {
			// New ROI managers take the view's current split flags and the current name generator
			// before they are registered.
			if (manager instanceof RoiChartsManager roiManager) {
				roiManager.setSplitByTime(this.view.getChartFilter().isSplitByTime());
				roiManager.setSplitByPositions(this.view.getChartFilter().isSplitByPositions());
				roiManager.setSplitByFocus(this.view.getChartFilter().isSplitByFocus());
				roiManager.setSplitByChannel(this.view.getChartFilter().isSplitByChannel());
				roiManager.updateRois(rois, empty, empty, rois);
				roiManager.setNameGenerator(this.seriesNameGenerator);
				if (chartGenerator.isMultipleImageChart()) {
					addMultiImagesChart(roiManager);
				} else {
					addSingleImageChart(roiManager);
				}
			} else if (manager instanceof DeviceDatasetChartManager) {
				addDeviceValuesChart((DeviceDatasetChartManager) manager);
			} else if (manager instanceof ImageViewChartManager ivManager) {
				addImageViewChart(ivManager);
			}
		}
	}

	/**
	 * Merges this change into the pending sets. Example: a ROI added and then removed before a
	 * flush leaves roiAdded and appears only in roiRemoved. A ROI changed twice is listed twice in
	 * roiChanged.
	 */
	@Override
	public void roiChanged(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
			Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {

		Object roiLockTmp = getRoiLock();
		RoiCameraPosition[] addEff;
		RoiCameraPosition[] removeEff;
		RoiCameraPosition[] changeEff;
		RoiCameraPosition[] roisEff;
		synchronized (roiLockTmp) {

			// allRois stays null until the first call, so all four collections and the display
			// queue are created together here.
			if (this.allRois == null) {
				this.roiAdded = new LinkedList<>();
				this.roiChanged = new LinkedList<>();
				this.roiRemoved = new LinkedList<>();
				this.allRois = new LinkedList<>();
				this.displayManager = new RunThreadOneByOne();
			}

			// Compute changed
			for (RoiCameraPosition roiCam : added) {
				this.roiAdded.add(roiCam);
				this.allRois.add(roiCam);
			}
			for (RoiCameraPosition roiCam : removed) {

				this.roiAdded.remove(roiCam);
				this.roiChanged.remove(roiCam);
				this.roiRemoved.add(roiCam);
				this.allRois.remove(roiCam);
			}
			for (RoiCameraPosition roiCam : changed) {
				this.roiChanged.add(roiCam);
			}

			// Generate and call
			addEff = this.roiAdded.toArray(RoiCameraPosition.EMPTY_ARRAY);
			removeEff = this.roiRemoved.toArray(RoiCameraPosition.EMPTY_ARRAY);
			changeEff = this.roiChanged.toArray(RoiCameraPosition.EMPTY_ARRAY);
			roisEff = this.allRois.toArray(RoiCameraPosition.EMPTY_ARRAY);
		}

		// The task applies the snapshot to single-image and multi-image charts, then empties the
		// pending collections under the same lock; allRois is kept.
		this.displayManager.add(() -> {
			updateSingleImageChart(addEff, changeEff, removeEff, roisEff);
			updateMultiImageChart(addEff, changeEff, removeEff, roisEff);
			synchronized (roiLockTmp) {
				this.roiAdded.clear();
				this.roiChanged.clear();
				this.roiRemoved.clear();
			}
		});
	}

	/**
	 * Ids with no registered chart are skipped; each manager for an id receives the whole list for
	 * that id.
	 */
	public void addDeviceChartValue(Map<SubDeviceId, List<PointDouble>> datas) {
		for (Entry<SubDeviceId, List<PointDouble>> entry : datas.entrySet()) {
			SubDeviceId id = entry.getKey();
			List<DeviceDatasetChartManager> list = deviceValueCharts.get(id);
			if (list != null) {
				for (DeviceDatasetChartManager manager : list) {
					manager.addDatas(entry.getValue());
				}
			}
		}
	}

	public void addDeviceChartValue(SubDeviceId id, PointDouble data) {
		List<DeviceDatasetChartManager> list = deviceValueCharts.get(id);
		if (list != null) {
			for (DeviceDatasetChartManager manager : list) {
				manager.addData(data);
			}
		}
	}

	/**
	 * Passes the image to every image view chart registered under the id; an unknown id does
	 * nothing.
	 */
	public void setImage(String id, Image image) {
		List<ImageViewChartManager> list = imageViewCharts.get(id);
		if (list != null) {
			for (ImageViewChartManager manager : list) {
				manager.setImage(image);
			}
		}
	}

	/**
	 * Synchronized on this, so concurrent first calls still create only one lock object.
	 */
	private synchronized Object getRoiLock() {
		if (this.roiLock == null) {
			this.roiLock = new Object();
		}
		return this.roiLock;
	}

	/**
	 * Builds the stream's pair of manager and renderer, connects the click selector and the shared
	 * marker plugin, and feeds the manager the stream's current images if it has any.
	 */
	private void addMultiImagesChart(RoiChartsManager manager) {

		if (!this.multiImagesCharts.containsKey(manager.getStream())) {
			this.multiImagesCharts.put(manager.getStream(), new ArrayList<>());
		}

		ImageSelectedDisplayer selectedDisplay = null;
		selectedDisplay = new ImageSelectedDisplayer();
		selectedDisplay.setImage(getImage());
		selectedDisplay.setDataManager(manager);
		ImageChartSelector imageSelector = new ImageChartSelector(this);
		// A click on the chart turns autoUpdate off.
		imageSelector.addClickEvent(() -> autoUpdateProperty().set(false));

		// The lambda below needs an effectively final variable, and selectedDisplay is assigned
		// twice.
		ImageSelectedDisplayer curSelectedDisplay = selectedDisplay;
		XyChartMarkerPlugin markPlugin = new XyChartMarkerPlugin(markers);

		// bindBidirectional first copies the shared property's value into the axis, so a new chart
		// takes the x range already in use.
		manager.getChart().getXAxis().minProperty().bindBidirectional(this.xAxisMin);
		manager.getChart().getXAxis().maxProperty().bindBidirectional(this.xAxisMax);
		manager.getChart().getXAxis().autoRangingProperty().bindBidirectional(this.autoRange);

		// The plugins and the renderer are added inside runSafeAndWaitEnd, and the manager is
		// registered only after this call returns.
		Utilities.runSafeAndWaitEnd(() -> {
			manager.getChart().getPlugins().addAll(new ChartPlugin[] { imageSelector, markPlugin });
			manager.getChart().getRenderers().add(curSelectedDisplay);
		});
		this.multiImagesCharts.get(manager.getStream()).add(new Pair<>(manager, selectedDisplay));
		Collection<MdaImage> images = this.curImages.get(manager.getStream());
		if (images != null) {
			manager.setImages(images);
		}
	}

	private void addDeviceValuesChart(DeviceDatasetChartManager manager) {
		this.deviceValueCharts.computeIfAbsent(manager.getDeviceId(), key -> new ArrayList<>()).add(manager);
	}

	private void addImageViewChart(ImageViewChartManager manager) {
		this.imageViewCharts.computeIfAbsent(manager.getId(), key -> new ArrayList<>()).add(manager);
	}

	/**
	 * The progress bar is hidden for single-image charts, and the current image, if there is one,
	 * is set before the manager is registered.
	 */
	private void addSingleImageChart(RoiChartsManager manager) {
		MdaImage image = getImage();
		if (image != null) {
			manager.setImage(image);
		}
		manager.setProgressBarDisplayed(false);
		this.singleImageCharts.add(manager);
	}

	/**
	 * Stores the image in both maps, feeds a new image to its stream's multi-image charts and,
	 * while autoUpdate is on, moves previews, the index and mouse readouts to it.
	 */
	public void addImage(final MdaImage image) {

		synchronized (this.lock) {
			// The index is 1-based: an image with getNumWithOffset() equal to 4 gives 5.
			int index = image.getNumWithOffset() + 1;

			// curImages takes the image without testing imageFilter; only filter applies the
			// predicates.
			addImageToList(this.allImages, image);
			// False when the set already held an equal image, so multi-image charts are not fed it
			// again.
			boolean imageAdded = addImageToList(this.curImages, image);

			this.maxIndex.set(Math.max(this.maxIndex.get(), index));
			this.minIndex.set(Math.min(this.minIndex.get(), index));

			if (imageAdded) {
				List<Pair<RoiChartsManager, ImageSelectedDisplayer>> list = this.multiImagesCharts
						.get(image.getStream());
				if (list != null) {
					for (Pair<RoiChartsManager, ImageSelectedDisplayer> pair : list) {
						pair.getFirst().addImage(image);
					}
				}
			}
			if (this.autoUpdate.get()) {
				for (XYChartPreview preview : this.previewCharts) {
					// The preview window spans the last ten indexes: maxIndex 25 gives bounds 15
					// to 26, and maxIndex 4 gives 0 to 5 because lower is clamped at 0.
					int lower = Math.max(0, this.maxIndex.get() - 10);
					int upper = this.maxIndex.get() + 1;
					preview.setLowerUpperBounds(lower, upper);
				}

				// The index is set to the image just added, which can be below maxIndex when
				// images arrive out of order.
				this.curImageIndex.set(index);
				for (MouseValueDisplayer<Number, Number> mouseDisplayer : this.mouseDisplayers) {

					// A missing last position counts as 0, and each readout is refreshed one x
					// step further: a last x of 3 refreshes at 4 with the same y.
					double x = (mouseDisplayer.getLastX() == null ? 0 : mouseDisplayer.getLastX().doubleValue());
					double y = (mouseDisplayer.getLastY() == null ? 0 : mouseDisplayer.getLastY().doubleValue());

					mouseDisplayer.refresh(x + 1, y);
				}
			}
		}

	}

	/**
	 * Returns true only if the image was not already in the stream's set. Example: with a cap of
	 * 100, adding a 101st image evicts the earliest inserted image, and every multi-image chart of
	 * that stream and every single-image chart is told to drop it.
	 */
	private boolean addImageToList(Map<ImageStreamStep, LinkedHashSet<MdaImage>> imageMap, final MdaImage image) {

		LinkedHashSet<MdaImage> images = getImages(imageMap, image.getStream(), true);
		boolean added = images.add(image);
		// Remove old images
		if (images.size() > this.maxImageNumber) {
			Iterator<MdaImage> imageIte = images.iterator();
			// The size test inside the loop stops eviction as soon as the set is back at the cap.
			while (images.size() > this.maxImageNumber && imageIte.hasNext()) {
				MdaImage removed = imageIte.next();
				imageIte.remove();

				List<Pair<RoiChartsManager, ImageSelectedDisplayer>> pairs = this.multiImagesCharts.get(image.getStream());
				if (pairs != null) {
					for (Pair<RoiChartsManager, ImageSelectedDisplayer> pair : pairs) {
						pair.getFirst().removeImage(removed, false);
					}
				}
				for (RoiChartsManager chart : this.singleImageCharts) {
					chart.removeImage(removed, true);
				}
			}
		}
		return added;
	}

	/**
	 * Moving the preview by hand turns autoUpdate off, so later images no longer move it.
	 */
	protected void addPreviewChart(XYChartPreview preview) {
		this.previewCharts.add(preview);
		preview.addManualMoveListener(() -> this.autoUpdate.set(false));
	}

	protected void addMouseDisplayer(MouseValueDisplayer<Number, Number> mouseDisplayer) {
		this.mouseDisplayers.add(mouseDisplayer);
	}

	/**
	 * Rebuilds both image maps from every stream, with curImages as an unfiltered copy, and resets
	 * the bounds: minIndex becomes 1, maxIndex the highest 1-based image index (0 with no images),
	 * and the index -1.
	 */
	public void initialize(ImageStreamStep imageStream, MultiMdaSummary summaries) {

		this.allImages = new HashMap<>();
		this.curImages = new HashMap<>();

		for (ImageStreamStep stream : imageStream.getAllImageStreams()) {
			stream.getImageCollections().forEach(images -> images.forEach(image -> {
				// Null entries in an image collection are skipped; the cap applies here as in
				// addImage.
				if (image != null) {
					addImageToList(this.allImages, image);
				}
			}));
		}

		for (Entry<ImageStreamStep, LinkedHashSet<MdaImage>> entry : this.allImages.entrySet()) {
			this.curImages.put(entry.getKey(), new LinkedHashSet<>(entry.getValue()));

		}

		this.minIndex.set(1);
		int max = 0;
		for (LinkedHashSet<MdaImage> images : this.curImages.values()) {
			for (MdaImage image : images) {
				max = Math.max(max, image.getNumWithOffset() + 1);
			}
		}
		this.maxIndex.set(max);
		this.curImageIndex.set(-1);

		boolean timeVisible = false;
		boolean channelVisible = false;
		boolean positionVisible = false;
		boolean focusVisible = false;
		// A dimension's control is shown only when some summary uses at least two dimensions with
		// more than one image each, and this dimension is one of them. Example: 10 time points and
		// 3 channels show time and channel, while 10 time points alone show nothing.
		for (MdaSummary summary : summaries.getSumList()) {

			boolean timeVisibleTmp = summary.getTime().isUsed() && summary.getTime().getImageNumber() > 1;
			boolean channelVisibleTmp = summary.getChannels().isUsed() && summary.getChannels().getImageNumber() > 1;
			boolean positionVisibleTmp = summary.getPositions().isUsed() && summary.getPositions().getImageNumber() > 1;
			boolean focusVisibleTmp = summary.getFocus().isUsed() && summary.getFocus().getImageNumber() > 1;

			int cpt = (timeVisibleTmp ? 1 : 0) + (channelVisibleTmp ? 1 : 0) + (positionVisibleTmp ? 1 : 0)
					+ (focusVisibleTmp ? 1 : 0);

			if (cpt > 1) {
				timeVisible |= timeVisibleTmp;
				channelVisible |= channelVisibleTmp;
				positionVisible |= positionVisibleTmp;
				focusVisible |= focusVisibleTmp;
			}
		}

		this.view.getChartFilter().setTimeVisible(timeVisible);
		this.view.getChartFilter().setChannelVisible(channelVisible);
		this.view.getChartFilter().setPositionsVisible(positionVisible);
		this.view.getChartFilter().setFocusVisible(focusVisible);

		// Multi-image charts are fed in the background, each stream getting a copied list, so
		// addImage can change the live sets meanwhile.
		BackgroundExecutor.execute(() -> {
			for (Entry<ImageStreamStep, List<Pair<RoiChartsManager, ImageSelectedDisplayer>>> entry : this.multiImagesCharts
					.entrySet()) {
				LinkedHashSet<MdaImage> imageList = this.curImages.get(entry.getKey());

				if (imageList != null) {
					List<MdaImage> curImageTmp = new ArrayList<>(imageList);
					for (Pair<RoiChartsManager, ImageSelectedDisplayer> pair : entry.getValue()) {
						pair.getFirst().setImages(curImageTmp);
					}
				}
			}
		});
	}

	/**
	 * Rebuilds each stream's curImages from allImages with that stream's predicate and hands the
	 * result to the stream's multi-image charts.
	 */
	public void filter() {

		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (Entry<ImageStreamStep, LinkedHashSet<MdaImage>> entry : this.allImages.entrySet()) {
			LinkedHashSet<MdaImage> curImageList = this.curImages.get(entry.getKey());
			// initialize and addImage create a curImages set for every stream in allImages, so
			// this get finds one.
			curImageList.clear();

			for (MdaImage image : entry.getValue()) {
				Predicate<MdaImage> predicate = this.imageFilter.get(entry.getKey());
				if (predicate == null || predicate.test(image)) {
					curImageList.add(image);
					max = Math.max(max, image.getNumWithOffset() + 1);
					min = Math.min(min, image.getNumWithOffset() + 1);
				}
			}

			// min and max accumulate over all streams and are written after each stream, so after
			// the loop they hold the extremes over every kept image. If no image passes, they stay
			// at Integer.MAX_VALUE and Integer.MIN_VALUE.
			this.minIndex.set(min);
			this.maxIndex.set(max);

			List<Pair<RoiChartsManager, ImageSelectedDisplayer>> multiCharts = this.multiImagesCharts
					.get(entry.getKey());
			if (multiCharts != null) {
				for (Pair<RoiChartsManager, ImageSelectedDisplayer> pair : multiCharts) {
					pair.getFirst().setImages(curImageList);
				}
			}
		}
	}

	/**
	 * Feeds every single-image chart, clearing it first when clearDataOnImageChanged is set.
	 */
	private void updateSingleImageChart(MdaImage curImage) {
		if (this.singleImageCharts != null) {

			List<MdaImage> images = new ArrayList<>();
			for (String camera : getCameras()) {
				images.add(getImage(camera));
			}

			for (RoiChartsManager manager : this.singleImageCharts) {
				if (this.clearDataOnImageChanged) {
					manager.clearDatas();
				}
				// The provider takes priority over curImage; with no provider and a null curImage
				// the manager keeps what it had.
				if (this.singleChartImageProvider != null) {

					manager.setImages(this.singleChartImageProvider.get());
				} else if (curImage != null) {
					manager.setImage(curImage);
				}
			}

		}
	}

	public void setClearDataOnImageChanged(boolean clearDataOnImageChanged) {
		this.clearDataOnImageChanged = clearDataOnImageChanged;
	}

	/**
	 * Applies the ROI arrays to each single-image chart, then feeds the current image again so the
	 * data matches the new ROIs.
	 */
	private void updateSingleImageChart(RoiCameraPosition[] add, RoiCameraPosition[] change,
			RoiCameraPosition[] remove, RoiCameraPosition[] rois) {

		if (this.singleImageCharts != null) {
			for (RoiChartsManager manager : this.singleImageCharts) {
				manager.updateRois(add, change, remove, rois);
			}
			updateSingleImageChart(getImage());
		}
	}

	/**
	 * Only streams that have a curImages entry are updated; each manager gets the ROI arrays and a
	 * copy of the stream's images, and its renderer gets the full ROI list.
	 */
	private void updateMultiImageChart(RoiCameraPosition[] add, RoiCameraPosition[] change, RoiCameraPosition[] remove,
			RoiCameraPosition[] rois) {
		if (this.multiImagesCharts != null) {
			for (Entry<ImageStreamStep, List<Pair<RoiChartsManager, ImageSelectedDisplayer>>> entry : this.multiImagesCharts
					.entrySet()) {
				if (this.curImages.containsKey(entry.getKey())) {
					List<MdaImage> curImagesTmp = new ArrayList<>(this.curImages.get(entry.getKey()));
					for (Pair<RoiChartsManager, ImageSelectedDisplayer> pair : entry.getValue()) {

						RoiChartsManager manager = pair.getFirst();
						manager.updateRois(add, change, remove, rois);
						manager.setImages(curImagesTmp);
						pair.getSecond().setRoi(Arrays.asList(rois));
					}
				}
			}
		}
	}

	/**
	 * Computes data for the image on every multi-image chart of its stream; a stream with no
	 * charts is skipped.
	 */
	public void preprocessImage(MdaImage image) {
		if (this.multiImagesCharts != null) {
			List<Pair<RoiChartsManager, ImageSelectedDisplayer>> list = this.multiImagesCharts.get(image.getStream());
			if (list != null) {
				for (Pair<RoiChartsManager, ImageSelectedDisplayer> pair : list) {
					pair.getFirst().computeData(image);
				}
			}
		}
	}

	/**
	 * Picks the elapsed-time or the index adjuster for every multi-image chart, switches the axis
	 * time mode and label formatter to match, then refreshes. The cast assumes the x axis is a
	 * DefaultNumericAxis.
	 */
	public void updateXIndexAdjuster() {
		for (List<Pair<RoiChartsManager, ImageSelectedDisplayer>> pairs : this.multiImagesCharts.values()) {
			for (Pair<RoiChartsManager, ImageSelectedDisplayer> pair : pairs) {
				RoiChartsManager manager = pair.getFirst();
				XIndexAdjuster<MdaImage> xIndexAdjuster = null;
				if (this.view.getChartFilter().elapsedTimeUsed()) {
					xIndexAdjuster = manager.xAdjusterElapsedTime;
					manager.getChart().getXAxis().setTimeAxis(true);
					((DefaultNumericAxis) (manager.getChart().getXAxis()))
							.setAxisLabelFormatter(new TimeMilliSecondFormatter());
				} else {
					xIndexAdjuster = manager.xAdjusterIndex;
					manager.getChart().getXAxis().setTimeAxis(false);
					((DefaultNumericAxis) (manager.getChart().getXAxis())).setAxisLabelFormatter(null);
				}
				manager.setxIndexAdjuster(xIndexAdjuster);
			}
		}
		refresh();
	}

	/**
	 * Copies the view's four split flags to every single-image and multi-image manager and
	 * refreshes, unless setCharts has set the guard flag.
	 */
	public void updateSplitByDimension() {
		if (!this.updatingSplitByDimension) {
			for (RoiChartsManager manager : this.singleImageCharts) {
				manager.setSplitByTime(this.view.getChartFilter().isSplitByTime());
				manager.setSplitByChannel(this.view.getChartFilter().isSplitByChannel());
				manager.setSplitByPositions(this.view.getChartFilter().isSplitByPositions());
				manager.setSplitByFocus(this.view.getChartFilter().isSplitByFocus());
			}

			for (List<Pair<RoiChartsManager, ImageSelectedDisplayer>> pairs : this.multiImagesCharts.values()) {
				for (Pair<RoiChartsManager, ImageSelectedDisplayer> pair : pairs) {
					RoiChartsManager manager = pair.getFirst();

					manager.setSplitByTime(this.view.getChartFilter().isSplitByTime());
					manager.setSplitByChannel(this.view.getChartFilter().isSplitByChannel());
					manager.setSplitByPositions(this.view.getChartFilter().isSplitByPositions());
					manager.setSplitByFocus(this.view.getChartFilter().isSplitByFocus());
				}
			}
			refresh();
		}
	}

	/**
	 * Adds the iterable to every ROI chart and removes one SimpleDataIterable for each ROI it
	 * depends on. Example: an iterable with two dependencies gives one added entry and two removal
	 * entries; no changed array is passed.
	 */
	public void addExtraDataIterable(DataIterable dataIte) {
		DataIterable[] added = new DataIterable[] { dataIte };

		Collection<RoiData> dependencies = dataIte.getDependencies();
		DataIterable[] remove = new DataIterable[dependencies.size()];
		int index = 0;
		for (RoiData roi : dependencies) {
			remove[index] = new SimpleDataIterable(roi);
			index++;
		}
		for (RoiChartsManager manager : this.singleImageCharts) {
			manager.updateRois(added, null, remove);
		}

		for (List<Pair<RoiChartsManager, ImageSelectedDisplayer>> pairs : this.multiImagesCharts.values()) {
			for (Pair<RoiChartsManager, ImageSelectedDisplayer> pair : pairs) {
				pair.getFirst().updateRois(added, null, remove);
			}
		}
		refresh();
	}

	/**
	 * The image maps are set to null after clearing. Later refresh and onImageChanged calls check
	 * for null, but addImage and filter need the maps that initialize makes again.
	 */
	@Override
	public void clear() {
		// Only the single-image, multi-image and preview registries are emptied here; generators,
		// device charts and image view charts stay registered.
		if (this.curImages != null) {
			this.curImages.clear();
		}
		if (this.allImages != null) {
			this.allImages.clear();
		}
		this.allImages = null;
		this.curImages = null;

		for (RoiChartsManager manager : this.singleImageCharts) {
			manager.clear();
		}
		this.singleImageCharts.clear();

		for (List<Pair<RoiChartsManager, ImageSelectedDisplayer>> pairs : this.multiImagesCharts.values()) {
			for (Pair<RoiChartsManager, ImageSelectedDisplayer> pair : pairs) {
				pair.getFirst().clear();
			}
		}
		this.multiImagesCharts.clear();

		for (XYChartPreview preview : this.previewCharts) {
			preview.clear();
		}
		this.previewCharts.clear();
	}

	/**
	 * Single-image charts are refreshed only while an image is displayed. Multi-image charts are
	 * refreshed, given a copy of their stream's current images, and have their renderer set to the
	 * displayed image.
	 */
	@Override
	public void refresh() {
		if (getImage() != null && this.singleImageCharts != null) {
			for (RoiChartsManager manager : this.singleImageCharts) {
				manager.refresh();
			}
			updateSingleImageChart(getImage());
		}

		if (this.curImages != null && this.multiImagesCharts != null) {
			for (Entry<ImageStreamStep, List<Pair<RoiChartsManager, ImageSelectedDisplayer>>> entry : this.multiImagesCharts
					.entrySet()) {
				if (this.curImages.containsKey(entry.getKey())) {
					List<MdaImage> curImagesTmp = new ArrayList<>(this.curImages.get(entry.getKey()));
					for (Pair<RoiChartsManager, ImageSelectedDisplayer> pair : entry.getValue()) {

						RoiChartsManager manager = pair.getFirst();
						manager.refresh();
						manager.setImages(curImagesTmp);

						ImageSelectedDisplayer imageSelector = pair.getSecond();

						if (imageSelector != null) {
							imageSelector.setImage(getImage());
						}
					}
				}
			}
		}
	}

	public BooleanProperty autoUpdateProperty() {
		return this.autoUpdate;
	}

	public void addFrapTimestamp(FrapTimestamp timestamp) {
	}

	public ChartPaneView getView() {
		return this.view;
	}

	public void setImageFilter(ImageStreamStep stream, Predicate<MdaImage> imageFilter) {
		this.imageFilter.put(stream, imageFilter);
	}

	public void setMaxImageNumber(int maxImageNumber) {
		this.maxImageNumber = maxImageNumber;
	}

	/**
	 * With createIfNotExist false, a stream with no entry gives null.
	 */
	private static LinkedHashSet<MdaImage> getImages(Map<ImageStreamStep, LinkedHashSet<MdaImage>> imageMap,
			ImageStreamStep stream, boolean createIfNotExist) {
		if (!imageMap.containsKey(stream) && createIfNotExist) {
			imageMap.put(stream, new LinkedHashSet<>());
		}
		return imageMap.get(stream);
	}

	/**
	 * Returns the map's live view, so later setCharts calls show through it.
	 */
	public Collection<ChartGenerator> getChartGenerators() {
		return this.generators.values();
	}

	public Collection<ChartGeneratorParameters> getChartGeneratorParameters() {
		return this.generators.keySet();
	}

	/**
	 * Each add fires its own list change, so marker listeners are called once per marker.
	 */
	public void addMarkers(Iterable<ChartMarker> chartMarkers) {
		for (ChartMarker marker : chartMarkers) {
			this.markers.add(new XyChartMarkerEditField(this.markers, marker));
		}
	}

	public void addChartMarkerListener(Consumer<List<ChartMarker>> listener) {
		this.markersListeners.add(listener);
	}

	public void removeChartMarkerListener(Consumer<List<ChartMarker>> listener) {
		this.markersListeners.remove(listener);
	}

	/**
	 * The created edit field is returned so the caller can work with it after it is added to the
	 * shared list.
	 */
	public XyChartMarkerEditField addMarker(ChartMarker marker) {
		XyChartMarkerEditField e = new XyChartMarkerEditField(this.markers, marker);
		this.markers.add(e);
		return e;
	}

	public void setSingleChartImageProvider(Supplier<List<MdaImage>> singleChartImageProvider) {
		this.singleChartImageProvider = singleChartImageProvider;
	}

	/**
	 * Only managers added by later addChart calls receive this generator; managers already
	 * registered keep the previous one.
	 */
	public void setSeriesNameGenerator(SeriesNameGenerator seriesNameGenerator) {
		this.seriesNameGenerator = seriesNameGenerator;
	}

	public SeriesNameGenerator getNameGenerator() {
		return this.seriesNameGenerator;
	}
}
