/*
 * Turns processed images into XY chart datasets: one group of datasets per registered region, or a
 * single default group when no region is registered. Each region maps to a ChartDatas, which holds
 * one SeriesData per sub-image. Each SeriesData caches computed points per image, keyed by image
 * number and stream, and keeps one dataset per split key built from the enabled channel, time,
 * position and focus dimensions. Batches from setImages are queued on a RunThreadOneByOne,
 * computed in parallel on the image-processing executor, then gathered with showAll and pushed to
 * the chart only when the dataset list changed; updateImage sends one image through show instead.
 * Changing splits, the sub-image count or the regions clears datasets or caches so the next show
 * rebuilds them.
 */
package controller.postAcquisition;

import basicElement.fxElement.CircularProgressBar;
import basicElement.fxElement.CircularProgressBarBkgd;
import basicElement.fxElement.chart.chartfxlib.DataAndImage;
import basicElement.fxElement.chart.chartfxlib.DatasetAndImage;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.iterable.DataIterable;
import basicElement.mda.postAcquisition.imageData.iterable.SimpleDataIterable;

import controller.configuration.camera.RoiCameraPosition;

import de.gsi.chart.XYChart;
import de.gsi.dataset.DataSet;
import de.gsi.dataset.spi.DataRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableStringValue;
import javafx.collections.ObservableList;
import javafx.scene.layout.Pane;

import utils.BackgroundExecutor;
import utils.RunThreadOneByOne;
import utils.Utilities;

public class RoiChartsManager implements ChartDataManager {
	/**
	 * Without a region the name is "Full Image" or "Image n"; with one it follows the region name,
	 * with " Image n" appended when there are several sub-images, so region "A" with sub-image 2
	 * gives "A Image 2".
	 */
	private static final SeriesNameGenerator DEFAULT_NAME_GENERATOR = (chartName, image, roiNum, imageNum,
			onlyOneImage) -> {
		SimpleStringProperty res = new SimpleStringProperty();
		if (roiNum == null) {
			if (onlyOneImage)
				res.set("Full Image");
			else
				res.set("Image " + imageNum);
		} else {
			if (onlyOneImage)
				res.bind(roiNum);
			else
				res.bind(Bindings.concat(roiNum, " Image " + imageNum));
		}
		return res;
	};
	/**
	 * X is the image number with offset plus one, whatever the point index, so image 0 plots at 1.
	 */
	public static final XIndexAdjuster<MdaImage> ADJUSTER_INDEX_NO_SPLIT = (image, index) -> image.getNumWithOffset()
			+ 1;
	/**
	 * X is the running point index within a dataset plus one, so index 0 plots at 1 and index 3 at
	 * 4.
	 */
	public static final XIndexAdjuster<MdaImage> ADJUSTER_INDEX_SPLIT = (image, index) -> index + 1;
	/**
	 * X comes from the image's elapsed-time tag, so every point of one image gets the same x.
	 */
	public static final XIndexAdjuster<MdaImage> ADJUSTER_ELAPSED_TIME = (image, index) -> MMTags
			.getElapsedTime(image.getTags());
	/**
	 * Picks the index rule at each call, so it follows later split changes: with any split the
	 * running index is used, otherwise the image number.
	 */
	public final XIndexAdjuster<MdaImage> xAdjusterIndex = (image, index) -> (isSplitByADimension() ? index
			: image.getNumWithOffset()) + 1;
	public final XIndexAdjuster<MdaImage> xAdjusterElapsedTime = (image, index) -> MMTags
			.getElapsedTime(image.getTags());

	/**
	 * Count of SeriesData built into each new ChartDatas; the name generator also reads it to
	 * decide on the " Image n" suffix.
	 */
	private int subImageNumber = 1;
	private CircularProgressBar progress = new CircularProgressBarBkgd(40, 30, false);
	/**
	 * Used in place of mapSeries whenever no region is registered; its name stays unbound.
	 */
	ChartDatas defaultSeries;
	XYChart chart;

	/**
	 * Insertion-ordered, so datasets reach the chart in the order the regions were added.
	 */
	Map<DataIterable, ChartDatas> mapSeries = new LinkedHashMap<>();

	private ChartDataCreator2 dataCreator;
	/**
	 * Rewrites the x of each cached point before display; null keeps x as dataCreator produced it.
	 */
	private XIndexAdjuster<MdaImage> xIndexAdjuster = xAdjusterElapsedTime;

	private String chartName;
	/**
	 * Both constructors overwrite this value.
	 */
	private SeriesNameGenerator nameGenerator = (chartName, image, roiNum, imageNum,
			onlyOneImage) -> new SimpleStringProperty(chartName);
	private boolean splitByPositions = false;
	private boolean splitByTime = false;
	private boolean splitByChannel = false;
	private boolean splitByFocus = false;
	private boolean progressBarDisplayed = true;
	private ImageStreamStep imageStream;

	public RoiChartsManager(XYChart chart, ChartDataCreator2 dataCreator, String chartName) {
		this(chart, dataCreator, chartName, DEFAULT_NAME_GENERATOR);
	}

	public RoiChartsManager(XYChart chart, ChartDataCreator2 dataCreator, String chartName,
			SeriesNameGenerator nameGenerator) {
		this.dataCreator = dataCreator;
		this.chart = chart;
		this.chartName = chartName;
		this.nameGenerator = nameGenerator == null ? DEFAULT_NAME_GENERATOR : nameGenerator;
		// One sub-image, matching the starting value of subImageNumber.
		this.defaultSeries = new ChartDatas(1);
		defaultSeries.bindRoiName(null);
	}

	/**
	 * ChartDatas.clear empties the SeriesData list, so the default group holds no SeriesData
	 * afterwards until setSubImageNumber builds a new one; the chart list is emptied through
	 * Utilities.runSafeAndWaitEnd.
	 */
	public void clear() {
		if (this.defaultSeries != null)
			this.defaultSeries.clear();
		for (ChartDatas chartData : mapSeries.values())
			chartData.clear();
		mapSeries.clear();
		Utilities.runSafeAndWaitEnd(() -> getDatasets().clear());
	}

	/**
	 * Every registered region is passed as changed, which drops both its cached points and its
	 * datasets, so the next show or setImages recomputes them through dataCreator.
	 */
	public void refresh() {
		DataIterable[] empty = new DataIterable[0];
		DataIterable[] rois = mapSeries.keySet().toArray(empty);
		if (this.defaultSeries != null)
			this.defaultSeries.clearSeries();
		updateRois(empty, rois, empty);
	}

	/**
	 * Each region is wrapped in a new SimpleDataIterable, so changed and removed entries are found
	 * in mapSeries only if SimpleDataIterable equality matches on the wrapped region.
	 */
	public void updateRois(RoiCameraPosition[] added, RoiCameraPosition[] changed, RoiCameraPosition[] removed,
			RoiCameraPosition[] rois) {
		updateRois(toDataIterables(added), toDataIterables(changed), toDataIterables(removed));
	}

	private static DataIterable[] toDataIterables(RoiCameraPosition[] rois) {
		DataIterable[] res = new DataIterable[rois.length];
		for (int i = 0; i < res.length; i++)
			res[i] = toDataIterable(rois[i]);
		return res;
	}

	private static SimpleDataIterable toDataIterable(RoiCameraPosition roiPos) {
		return new SimpleDataIterable(roiPos.getRoi());
	}

	/**
	 * Any of the three arrays may be null. An added key equal to one already present replaces its
	 * ChartDatas, and the old one is not cleared.
	 */
	public void updateRois(DataIterable[] added, DataIterable[] changed, DataIterable[] removed) {
		if (added != null)
			for (DataIterable roi : added) {
				ChartDatas chartDatas = new ChartDatas(subImageNumber);
				chartDatas.bindRoiName(roi.nameProperty());
				this.mapSeries.put(roi, chartDatas);
			}
		if (changed != null)
			for (DataIterable roi : changed) {
				// Unknown regions are skipped; known ones lose cached points and datasets.
				ChartDatas chartDatas = this.mapSeries.get(roi);
				if (chartDatas != null) {
					chartDatas.clearMaps();
					chartDatas.clearSeries();
				}
			}
		if (removed != null)
			for (DataIterable roi : removed) {
				// Removal only touches the map; the region's datasets stay on the chart until the
				// next setAll replaces the list.
				this.mapSeries.remove(roi);
			}
	}

	public void setImages(Collection<MdaImage> images) {
		// An empty collection returns at once: no bar is shown and no job is queued.
		if (!images.isEmpty()) {
			if (progressBarDisplayed)
				setImageWithProgressBar(images);
			else
				setImageNoProgressBar(images);
		}
	}

	protected void setImageNoProgressBar(Collection<MdaImage> images) {
		setImageImpl(images, null, null);
	}

	protected void setImageWithProgressBar(Collection<MdaImage> images) {
		Pane plotContent = chart.getPlotForeground();
		Utilities.runSafe(() -> {
			// These bindings keep the bar centred as the plot or the bar changes size.
			progress.layoutXProperty().bind(Bindings.createDoubleBinding(
					() -> (plotContent.getWidth() - progress.getLayoutBounds().getWidth()) / 2,
					plotContent.widthProperty(), progress.layoutBoundsProperty()));
			progress.layoutYProperty().bind(Bindings.createDoubleBinding(
					() -> (plotContent.getHeight() - progress.getLayoutBounds().getHeight()) / 2,
					plotContent.heightProperty(), progress.layoutBoundsProperty()));
			// Guards against adding the bar twice when batches follow each other.
			if (!plotContent.getChildren().contains(progress))
				plotContent.getChildren().add(progress);
			progress.setProgress(0.0d);
		});
		AtomicInteger imageProcessed = new AtomicInteger(0);
		// Progress is pushed about every 1%: 250 images give a step of 2, so updates at 2, 4 and
		// so on up to 250/250 = 1.0; 40 images give 40/100 = 0, raised to 1, so every image
		// updates.
		final int cptIncr = Math.max(1, images.size() / 100);
		// The bar is removed at the end of the batch's own job, so it stays until the background
		// batch is done.
		setImageImpl(images, () -> {
			// Parallel tasks share this counter, hence the atomic increment.
			int count = imageProcessed.incrementAndGet();
			if (count % cptIncr == 0) {
				double nextProgress = (double) count / images.size();
				Utilities.runSafe(() -> progress.setProgress(nextProgress));
			}
		}, () -> Utilities.runSafe(() -> plotContent.getChildren().remove(progress)));
	}

	RunThreadOneByOne updater = new RunThreadOneByOne();

	protected void setImageImpl(Collection<MdaImage> images, Runnable onImageProcessed, Runnable onDone) {
		updater.add(() -> {
			// The array order later sets the point order within each dataset in showAll.
			MdaImage[] array = images.toArray(new MdaImage[0]);
			// One count per element, nulls included, since each element submits exactly one task;
			// the finally block counts down even when computeData throws, so await always returns.
			CountDownLatch countDown = new CountDownLatch(images.size());
			for (MdaImage image : images) {
				BackgroundExecutor.getImageProcessingExecutor().execute(() -> {
					try {
						if (image != null) {
							image.setMemoryClearDelayed(true);
							// Tasks for the same ChartDatas take turns on its synchronized
							// computeData; the HashMaps inside SeriesData rely on that lock.
							computeData(image);
							image.setMemoryClearDelayed(false);
						}
						if (onImageProcessed != null)
							onImageProcessed.run();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						countDown.countDown();
					}

				});
			}
			try {
				countDown.await();
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the job goes on with whatever points were
				// cached.
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}
			List<DatasetAndImage> seriesToAdd;
			// showAll calls computeData again, but a cached entry is reused unless its image was
			// incomplete when it was computed.
			if (mapSeries.size() == 0)
				if (this.defaultSeries != null)
					seriesToAdd = this.defaultSeries.showAll(array, null);
				else
					seriesToAdd = null;
			else {
				seriesToAdd = new ArrayList<>();
				for (Map.Entry<DataIterable, ChartDatas> entry : mapSeries.entrySet())
					seriesToAdd.addAll(entry.getValue().showAll(array, entry.getKey()));
			}
			if (seriesToAdd != null) {
				seriesToAdd.removeIf(s -> s.getDataCount() == 0);
				// only replace the chart datasets when the list actually changed
				boolean equal = seriesToAdd.size() == getDatasets().size();
				Iterator<DatasetAndImage> newSeriesIte = seriesToAdd.iterator();
				Iterator<DataSet> curSeriesIte = getDatasets().iterator();
				while (equal && newSeriesIte.hasNext() && curSeriesIte.hasNext())
					equal = equal && newSeriesIte.next() == curSeriesIte.next();
				if (!equal)
					Utilities.runSafe(() -> this.getDatasets().setAll(seriesToAdd));
			}
			// onDone runs last in the job, after the dataset update has been handed to
			// Utilities.runSafe.
			if (onDone != null)
				onDone.run();
		});
	}

	public void setImage(MdaImage image) {
		updateImage(image, true);
	}

	public void addImage(MdaImage image) {
		updateImage(image, false);
	}

	/**
	 * Runs in the caller's thread, not through the updater. With clearOtherImages each dataset is
	 * emptied before this image's points and the chart list is replaced; without it the points are
	 * appended after those already held.
	 */
	public void updateImage(MdaImage image, boolean clearOtherImages) {
		List<DatasetAndImage> seriesToAdd;
		if (mapSeries.isEmpty())
			seriesToAdd = this.defaultSeries.show(image, null, clearOtherImages);
		else {
			seriesToAdd = new ArrayList<>();
			for (Map.Entry<DataIterable, ChartDatas> entry : mapSeries.entrySet()) {
				seriesToAdd.addAll(entry.getValue().show(image, entry.getKey(), clearOtherImages));
			}
		}
		addSeries(seriesToAdd, clearOtherImages);
	}

	/**
	 * Fills the caches of every group without touching any dataset.
	 */
	public void computeData(MdaImage image) {
		if (mapSeries.size() == 0) {
			if (this.defaultSeries != null)
				this.defaultSeries.computeData(image, null);
		} else {
			for (Map.Entry<DataIterable, ChartDatas> entry : mapSeries.entrySet())
				entry.getValue().computeData(image, entry.getKey());
		}
	}

	private void addSeries(List<DatasetAndImage> seriesToAdd, boolean clear) {
		// When appending, datasets with no points or already on the chart are dropped, so none is
		// added twice.
		if (!clear)
			seriesToAdd.removeIf(s -> s.getDataCount() == 0 || getDatasets().contains(s));
		// When clearing, setAll runs even with an empty list, which empties the chart.
		if (!seriesToAdd.isEmpty() || clear)
			Utilities.runSafe(() -> {
				if (clear)
					getDatasets().setAll(seriesToAdd);
				else
					getDatasets().addAll(seriesToAdd);
			});
	}

	private ObservableList<DataSet> getDatasets() {
		return chart.getDatasets();
	}

	/**
	 * One per region; every SeriesData inside shares roiName, so all its dataset names follow the
	 * one binding.
	 */
	class ChartDatas {
		List<SeriesData> seriesDatasList = new ArrayList<>();
		StringProperty roiName = new SimpleStringProperty();

		public ChartDatas(int subImageNumber) {
			for (int i = 0; i < subImageNumber; i++) {
				SeriesData seriesData = new SeriesData(roiName);
				// The index equals the list position, which is also the count the loops below pass
				// as the sub-image index.
				seriesData.subImageIndex = i;
				seriesDatasList.add(seriesData);
			}
		}

		public void reset() {
			clearSeries();
			clearMaps();
		}

		public ChartDatas() {
			this(1);
		}

		/**
		 * null unbinds and leaves the last name value in place.
		 */
		synchronized void bindRoiName(ObservableStringValue roiName) {
			if (roiName == null)
				this.roiName.unbind();
			else
				this.roiName.bind(roiName);
		}

		/**
		 * Afterwards the list is empty and the removed SeriesData hold null maps.
		 */
		public synchronized void clear() {
			for (SeriesData seriesData : seriesDatasList)
				seriesData.clear();
			seriesDatasList.clear();
		}

		public synchronized void clearSeries() {
			for (SeriesData seriesData : seriesDatasList)
				seriesData.clearSeries();
		}

		public synchronized void clearMaps() {
			for (SeriesData seriesData : seriesDatasList)
				seriesData.clearMaps();
		}

		public synchronized List<DatasetAndImage> getSeriesList() {
			List<DatasetAndImage> tmp = new ArrayList<>();
			for (SeriesData seriesData : seriesDatasList)
				tmp.addAll(seriesData.seriesMap.values());
			return tmp;
		}

		public synchronized List<DatasetAndImage> show(MdaImage image, DataIterable roi, boolean clearOtherImages) {
			List<DatasetAndImage> seriesToAdd = new ArrayList<>();
			int count = 0;
			for (SeriesData seriesData : seriesDatasList) {
				DatasetAndImage series = seriesData.show(image, roi, count, clearOtherImages);
				if (series != null)
					seriesToAdd.add(series);
				count++;
			}
			return seriesToAdd;
		}

		public synchronized List<DatasetAndImage> showAll(MdaImage[] array, DataIterable roi) {
			int count = 0;
			List<DatasetAndImage> seriesToAdd = new ArrayList<>();
			for (SeriesData seriesData : seriesDatasList) {
				seriesToAdd.addAll(seriesData.showAll(array, roi, count));
				count++;
			}
			return seriesToAdd;
		}

		public synchronized void computeData(MdaImage image, DataIterable dataIterable) {
			int count = 0;
			for (SeriesData seriesData : seriesDatasList) {
				seriesData.computeData(image, dataIterable, count);
				count++;
			}
		}

		/**
		 * Not synchronized; index picks the SeriesData and is also passed on as its sub-image
		 * index.
		 */
		public Collection<double[]> getData(MdaImage image, DataIterable roi, int index) {
			return seriesDatasList.get(index).getData(image, roi, index);
		}

		public synchronized void removeImage(MdaImage removed, boolean clearSeries) {
			for (SeriesData series : seriesDatasList)
				series.remove(removed, clearSeries);
		}
	}

	/**
	 * Cache key: two MdaImage objects with the same numWithOffset and stream share one entry;
	 * stream may be null.
	 */
	static class ImageKey {
		int imageIndex;
		ImageStreamStep stream;

		public ImageKey(MdaImage image) {
			imageIndex = image.getNumWithOffset();
			stream = image.getStream();
		}

		@Override
		public int hashCode() {
			// Standard 31-based hash: imageIndex 5 with a null stream gives (31*1 + 5)*31 + 0 =
			// 1116.
			final int prime = 31;
			int result = 1;
			result = prime * result + imageIndex;
			result = prime * result + ((stream == null) ? 0 : stream.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ImageKey other = (ImageKey) obj;
			if (imageIndex != other.imageIndex)
				return false;
			if (stream == null) {
				if (other.stream != null)
					return false;
			} else if (!stream.equals(other.stream))
				return false;
			return true;
		}
	}

	/**
	 * These methods overload HashMap's by MdaImage and wrap it in an ImageKey; a call through a
	 * Map-typed reference resolves to get(Object) with the raw image and finds nothing, since the
	 * keys are ImageKey.
	 */
	class MapData extends HashMap<ImageKey, DataElem> {
		private static final long serialVersionUID = 1L;

		public DataElem get(MdaImage image) {
			return super.get(new ImageKey(image));
		}

		public DataElem remove(MdaImage image) {
			return super.remove(new ImageKey(image));
		}

		public boolean containsKey(MdaImage image) {
			return super.containsKey(new ImageKey(image));
		}

		public DataElem put(MdaImage image, DataElem value) {
			return super.put(new ImageKey(image), value);
		}
	}

	class SeriesData {
		/**
		 * One dataset per split key, created lazily by getSeries.
		 */
		Map<ImageIndex, DatasetAndImage> seriesMap = new HashMap<>();
		/**
		 * Computed points per image, one double[] per point with x at position 0.
		 */
		MapData mapData = new MapData();
		private StringProperty roiName;
		int subImageIndex;

		public SeriesData(StringProperty roiName) {
			this.roiName = roiName;
		}

		/**
		 * Returns the cached collection itself, so changes to it change the cache.
		 */
		public Collection<double[]> getData(MdaImage image, DataIterable dataIterable, int index) {
			computeData(image, dataIterable, index);
			return mapData.get(image).datas;
		}

		/**
		 * Points are found by their x value, which is the value adjustXValues last wrote; with
		 * clearSeries set only the cache entry is dropped and the dataset keeps its points.
		 */
		public void remove(MdaImage removedImage, boolean clearSeries) {
			DataElem removedData = mapData.remove(removedImage);
			DatasetAndImage series = seriesMap.get(getIndex(removedImage));
			if (series != null && removedData != null && !clearSeries) {
				for (double[] data : removedData.datas)
					series.remove(series.getXIndex(data[0]));
			}
		}

		public void computeData(MdaImage image, DataIterable dataIterable, int index) {
			// Recomputes when nothing is cached or when the cached entry was made before the image
			// was complete.
			if (!mapData.containsKey(image) || !mapData.get(image).isImageCompleted) {
				mapData.put(image, new DataElem(image, dataIterable, index));
			}
		}

		public void clearMaps() {
			mapData.clear();
		}

		public DatasetAndImage show(MdaImage image, DataIterable roi, int index, boolean clearOtherImages) {
			computeData(image, roi, index);
			ImageIndex imageIndex = getIndex(image);
			DatasetAndImage series = getSeries(image, imageIndex, roi);

			Collection<double[]> datas = mapData.get(image).datas;
			// The x values are rewritten in place on the cached arrays, starting after the points
			// already in the series, or at the start when other images are cleared. With 3 kept
			// points and index-based adjusting, the new points get x values 4, 5 and so on.
			adjustXValues(image, clearOtherImages ? 0 : series.getDataCount());
			if (clearOtherImages)
				series.clearData();
			// Transposes points into one row per component: points {1, 10} and {2, 20} give
			// values[0] = {1, 2} and values[1] = {10, 20}.
			double[][] values = new double[dataCreator.getDataSize()][datas.size()];
			MdaImage[] images = new MdaImage[datas.size()];
			int idx = 0;
			for (double[] data : datas) {
				for (int j = 0; j < values.length; j++)
					values[j][idx] = data[j];
				images[idx] = image;
				idx++;
			}
			series.add(values, images);
			series.setRoiSubIdx(0);
			return series;
		}

		/**
		 * The name is bound only when a dataset is created, so a later name generator applies only
		 * to datasets created after it.
		 */
		private DatasetAndImage getSeries(MdaImage image, ImageIndex imageIndex, DataIterable dataIte) {
			if (!seriesMap.containsKey(imageIndex)) {
				DatasetAndImage series = new DatasetAndImage("", dataCreator.getDataSize()) {
					private static final long serialVersionUID = -1884987248749546932L;

					@Override
					public DatasetAndImage recomputeLimits(int dimIndex) {
						// Limits come from dataCreator's minimum and maximum for each point rather
						// than from the stored values alone.
						DataRange newRange = new DataRange();
						int dataCount = getDataCount();
						for (int i = 0; i < dataCount; i++) {
							newRange.add(dataCreator.getRangeMin(this, dimIndex, i));
							newRange.add(dataCreator.getRangeMax(this, dimIndex, i));
						}
						getAxisDescription(dimIndex).set(newRange.getMin(), newRange.getMax());
						return this;
					}
				};
				series.setRoi(dataIte == null ? null : dataIte.getRoi());
				seriesMap.put(imageIndex, series);

				series.nameProperty().bind(nameGenerator.generateName(chartName, image, roiName, subImageIndex + 1,
						subImageNumber == 1));
			}

			return seriesMap.get(imageIndex);
		}

		public void adjustXValues(MdaImage image, int dataIndex) {
			// Each point advances the index: starting at 3 with 2 points, the adjuster gets 3 then
			// 4, so ADJUSTER_INDEX_SPLIT writes x = 4 and 5.
			if (xIndexAdjuster != null) {
				DataElem dataElem = mapData.get(image);
				if (dataElem != null)
					for (double[] data : dataElem.datas) {
						double adjust = xIndexAdjuster.adjust(image, dataIndex);
						data[0] = adjust;
						dataIndex++;
					}
			}
		}

		public List<DatasetAndImage> showAll(MdaImage[] array, DataIterable roi, int index) {
			// Linked maps keep split keys in the order their first image appears in the array.
			Map<ImageIndex, LinkedList<DataAndImage>> mapDataToAdd = new LinkedHashMap<>();
			Map<ImageIndex, DatasetAndImage> mapDatasetToAdd = new LinkedHashMap<>();
			for (MdaImage image : array) {
				computeData(image, roi, index);
				ImageIndex imageIndex = getIndex(image);
				DatasetAndImage dataset = getSeries(image, imageIndex, roi);
				mapDatasetToAdd.put(imageIndex, dataset);
				if (!mapDataToAdd.containsKey(imageIndex))
					mapDataToAdd.put(imageIndex, new LinkedList<>());
				Collection<DataAndImage> list = mapDataToAdd.get(imageIndex);
				DataElem dataElem = mapData.get(image);
				if (dataElem != null && list != null) {
					// The offset is the number of points already gathered for this key, so indexes
					// continue across images: after image A's 3 points, image B starts at index 3.
					adjustXValues(image, list.size());
					for (double[] data : dataElem.datas)
						list.add(new DataAndImage(data, image));
				}
			}

			for (Map.Entry<ImageIndex, LinkedList<DataAndImage>> entry : mapDataToAdd.entrySet()) {
				Collection<DataAndImage> datas = entry.getValue();
				try {
					DatasetAndImage dataset = mapDatasetToAdd.get(entry.getKey());
					double[][] values = new double[dataCreator.getDataSize()][datas.size()];
					MdaImage[] images = new MdaImage[datas.size()];
					int idx = 0;
					for (DataAndImage data : datas) {
						for (int j = 0; j < values.length; j++)
							values[j][idx] = data.getData(j);
						images[idx] = data.getImage();
						idx++;
					}
					// setAll replaces earlier contents, so after a batch each dataset holds
					// exactly that batch's points for its key.
					dataset.setAll(values, images);
				} catch (Exception e) {
					// A failing dataset keeps its previous contents and is still returned below.
					System.err.println("Failed to add : " + datas);
				}
			}

			for (DatasetAndImage dataset : mapDatasetToAdd.values()) {
				dataset.setRoiSubIdx(index);
			}
			return new ArrayList<>(mapDatasetToAdd.values());
		}

		public void clearSeries() {
			for (DatasetAndImage series : seriesMap.values())
				series.clearData();
			// Emptying the map makes the next show create new dataset objects.
			seriesMap.clear();
		}

		public void clear() {
			for (DatasetAndImage series : seriesMap.values())
				series.nameProperty().unbind();
			clearSeries();
			// Nulling both maps makes this SeriesData unusable from then on.
			seriesMap = null;
			mapData = null;
		}

	}

	/**
	 * Points are computed once, in the constructor; the completion flag records whether the image
	 * was complete at that moment.
	 */
	class DataElem {
		final Collection<double[]> datas;
		MdaImage image;
		boolean isImageCompleted;

		public DataElem(MdaImage image, DataIterable roi, int index) {
			this.image = image;
			this.isImageCompleted = image.isImageCompleted();
			datas = dataCreator.createData(image, roi, index);
		}

		public void clear() {
			image = null;
			datas.clear();
		}
	}

	/**
	 * Drops datasets in every group but keeps cached points, so the next show rebuilds datasets
	 * without recomputing.
	 */
	public void clearSeries() {
		this.defaultSeries.clearSeries();
		for (ChartDatas chartData : mapSeries.values())
			chartData.clearSeries();
	}

	/**
	 * Only enabled dimensions are copied, so with no split every image gets the same empty index
	 * and a single dataset per sub-image collects every image.
	 */
	private ImageIndex getIndex(MdaImage image) {
		ImageIndex index = new ImageIndex();
		if (splitByChannel)
			index.set(IndexType.channel, image.getImageIndex().get(IndexType.channel));
		if (splitByTime)
			index.set(IndexType.time, image.getImageIndex().get(IndexType.time));
		if (splitByPositions)
			index.set(IndexType.position, image.getImageIndex().get(IndexType.position));
		if (splitByFocus)
			index.set(IndexType.focus, image.getImageIndex().get(IndexType.focus));
		return index;
	}

	public void setSubImageNumber(int subImageNumber) {
		if (this.subImageNumber != subImageNumber) {
			// The keys are kept as DataIterable and the same ROIs are re-added afterwards.
			DataIterable[] rois = mapSeries.keySet().toArray(new DataIterable[0]);
			clear();
			this.subImageNumber = subImageNumber;
			this.defaultSeries = new ChartDatas(subImageNumber);
			updateRois(rois, new DataIterable[0], new DataIterable[0]);
		}
		// Names are rebound even when the count is unchanged.
		Utilities.runSafe(() -> refreshNames());
	}

	public int getSubImageNumber() {
		return subImageNumber;
	}

	/**
	 * Reads caches only and computes nothing; the list holds the cached arrays themselves, whose x
	 * values adjustXValues may already have rewritten. A region is looked up through a fresh
	 * wrapper, as in updateRois.
	 */
	public List<double[]> getAllDatas2(MdaImage image, List<RoiCameraPosition> rois) {
		List<double[]> datas = new ArrayList<>();
		if (image != null) {
			if (rois == null || rois.isEmpty()) {
				if (defaultSeries != null)
					for (SeriesData seriesData : defaultSeries.seriesDatasList)
						if (seriesData.mapData.containsKey(image))
							datas.addAll(seriesData.mapData.get(image).datas);
			} else {
				for (RoiCameraPosition roi : rois) {
					ChartDatas chartDatas = mapSeries.get(toDataIterable(roi));
					if (chartDatas != null) {
						for (SeriesData seriesData : chartDatas.seriesDatasList)
							if (seriesData.mapData.containsKey(image))
								datas.addAll(seriesData.mapData.get(image).datas);
					}
				}
			}
		}
		return datas;
	}

	/**
	 * Takes effect at the next show, when x values are rewritten again.
	 */
	public void setxIndexAdjuster(XIndexAdjuster<MdaImage> xIndexAdjuster) {
		this.xIndexAdjuster = xIndexAdjuster;
	}

	public boolean isSplitByChannel() {
		return splitByChannel;
	}

	public boolean isSplitByFocus() {
		return splitByFocus;
	}

	public boolean isSplitByPositions() {
		return splitByPositions;
	}

	public boolean isSplitByTime() {
		return splitByTime;
	}

	public boolean isSplitByADimension() {
		return isSplitByTime() || isSplitByPositions() || isSplitByFocus() || isSplitByChannel();
	}

	public void setSplitByChannel(boolean b) {
		// Split keys change with the flag, so the datasets are cleared first; setting the same
		// value clears nothing. The setters below follow the same rule.
		if (splitByChannel != b)
			clearSeries();
		this.splitByChannel = b;
	}

	public void setSplitByFocus(boolean b) {
		if (splitByFocus != b)
			clearSeries();
		this.splitByFocus = b;
	}

	public void setSplitByPositions(boolean b) {
		if (splitByPositions != b)
			clearSeries();
		this.splitByPositions = b;

	}

	public void setSplitByTime(boolean b) {
		if (splitByTime != b)
			clearSeries();
		this.splitByTime = b;
	}

	public void refreshNames() {
		// The default group stays unbound; each region's group rebinds to its current name
		// property.
		defaultSeries.bindRoiName(null);
		for (Map.Entry<DataIterable, ChartDatas> entry : mapSeries.entrySet())
			entry.getValue().bindRoiName(entry.getKey().nameProperty());
	}

	/**
	 * Datasets already created keep the name bound by the previous generator.
	 */
	public void setNameGenerator(SeriesNameGenerator nameGenerator) {
		if (nameGenerator != null)
			this.nameGenerator = nameGenerator;
		else
			this.nameGenerator = DEFAULT_NAME_GENERATOR;
		defaultSeries.bindRoiName(null);
		for (Map.Entry<DataIterable, ChartDatas> entry : mapSeries.entrySet())
			entry.getValue().bindRoiName(entry.getKey().nameProperty());
	}

	public void setStream(ImageStreamStep stream) {
		imageStream = stream;
	}

	public ImageStreamStep getStream() {
		return imageStream;
	}

	public void setProgressBarDisplayed(boolean progressBarDisplayed) {
		this.progressBarDisplayed = progressBarDisplayed;
	}

	public boolean isDisplayProgressBar() {
		return progressBarDisplayed;
	}

	/**
	 * Applies to the default group and every region group; see SeriesData.remove for what
	 * clearSeries changes.
	 */
	public void removeImage(MdaImage removed, boolean clearSeries) {
		this.defaultSeries.removeImage(removed, clearSeries);
		for (ChartDatas chartData : mapSeries.values())
			chartData.removeImage(removed, clearSeries);
	}

	/**
	 * Drops cached points but keeps datasets, so the next show recomputes the points through
	 * dataCreator.
	 */
	public void clearDatas() {
		this.defaultSeries.clearMaps();
		for (ChartDatas chartData : mapSeries.values())
			chartData.clearMaps();
	}

	public XYChart getChart() {
		return chart;
	}
}
