/*
 * Base for mosaics that keep a chain of downscaled copies, where each level links to the next
 * smaller one through pyramidalImage. setPyramidLevel builds the chain through the subclass's
 * createPyramidImage. Display, thumbnail and statistics calls then walk down the chain to the
 * coarsest level with enough pixels. Changes to the saved flag, memory-clear flag and clearing are
 * forwarded down the chain. Subclasses supply the pixel data and the per-level region extraction.
 */
package basicElement.mda.postAcquisition.mosaic;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.TmpDataOnlySaverLoader;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ImageDataAndOffset;
import basicElement.mda.postAcquisition.imageData.MultiImageData;
import basicElement.mda.postAcquisition.imageData.iterable.SimpleDataIterable;
import basicElement.roi.RoiData;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.Image;

public abstract class MosaicImageImpl extends MdaImageImpl implements MosaicImage {

	/**
	 * Levels keep being added while both dimensions are at least this size. MAX_DATA_PIXEL_COUNT
	 * caps how many pixels a statistics iteration will visit.
	 */
	private static final int THUMBNAIL_MAX_SIZE = 512;
	public static final int DEFAULT_PYRAMID_FACTOR = 4;
	public static final int DEFAULT_PYRAMID_LEVEL = 6;
	private static final int MAX_DATA_PIXEL_COUNT = 4096 * 1024;
	int pyramidLevel = -1;
	private TmpDataOnlySaverLoader pyramidLoaderSaver;

	public MosaicImageImpl(int width, int height, int pixelSize, int bitDepth, int tileWidth, int tileHeight,
			ImageIndex imageIndex) {
		super(width, height, pixelSize, bitDepth, imageIndex, null);
		init(tileWidth, tileHeight);
	}

	public MosaicImageImpl(int width, int height, int pixelSize, int bitDepth, ImageIndex imageIndex) {
		super(width, height, pixelSize, bitDepth, imageIndex, null);
	}

	/**
	 * Only the first constructor calls this. Otherwise the tile size stays 0 until a subclass
	 * calls it.
	 */
	protected void init(int tileWidth, int tileHeight) {
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;

	}

	/**
	 * The pyramid chain and the loader/saver are shared by reference with the source mosaic, not
	 * duplicated.
	 */
	public MosaicImageImpl(MosaicImageImpl mosaic) {
		super(mosaic);
		pyramidLevel = mosaic.pyramidLevel;
		pyramidLoaderSaver = mosaic.pyramidLoaderSaver;
		pyramidalImage = mosaic.pyramidalImage;
		tileWidth = mosaic.tileWidth;
		tileHeight = mosaic.tileHeight;
		tileNb = mosaic.tileNb;
	}

	public void setTileNb(int tileNb) {
		this.tileNb = tileNb;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	/**
	 * Counts levels by dividing both dimensions by 4 while each is at least 512 and the count is
	 * below the maximum. For example, 8000×6000 with max 6 gives 2000×1500, then 500×375, and
	 * stops at level 2. Any exception is printed and swallowed, which can leave the chain partly
	 * built.
	 */
	public void setPyramidLevel(int pyramidLevelMax) {
		try {
			int newPyramidLevel = 0;
			int curTileWidth = getWidth();
			int curTileHeight = getHeight();
			while (curTileWidth >= MosaicImageImpl.THUMBNAIL_MAX_SIZE && curTileHeight >= MosaicImageImpl.THUMBNAIL_MAX_SIZE && newPyramidLevel < pyramidLevelMax) {
				newPyramidLevel++;
				curTileWidth /= MosaicImageImpl.DEFAULT_PYRAMID_FACTOR;
				curTileHeight /= MosaicImageImpl.DEFAULT_PYRAMID_FACTOR;
			}
			int resolution = 1;
			pyramidalImage = null;
			if (pyramidLevel != newPyramidLevel) {
				MosaicImageImpl subImage = this;
				// Each level is made from this image at a cumulative factor (4, 16, …), not from
				// the previous level.
				for (int index = 1; index < newPyramidLevel; index++) {
					resolution *= MosaicImageImpl.DEFAULT_PYRAMID_FACTOR;
					subImage.pyramidalImage = createPyramidImage(resolution, getImageIndex());
					subImage = subImage.pyramidalImage;
				}
				// If the last level is still larger than one tile, a thumbnail level is appended.
				// With tileWidth 1000 and width 8000 (landscape), thumbnailWidth = 1000·1000/8000
				// = 125, so its factor is 1000/125 = 8.
				if (subImage.getWidth() > getTileWidth() && subImage.getHeight() > getTileHeight()) {
					double ratio = (double) getWidth() / getHeight();
					int thumbnailWidth;
					if (ratio > 1) {
						thumbnailWidth = getTileWidth();
					} else {
						thumbnailWidth = (int) (THUMBNAIL_MAX_SIZE * ratio);	
					}
					thumbnailWidth = getTileWidth() * thumbnailWidth / getWidth();
					subImage.pyramidalImage = createPyramidImage((double) getTileWidth() / thumbnailWidth, getImageIndex());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract MosaicImageImpl createPyramidImage(double resolution, ImageIndex imageIndex);

	@Override
	public abstract MultiImageData getData();

	public int getTileHeight() {
		return tileHeight;
	}

	public Image getFxMini() {
		ScaleAndLut lut = getLut();
		ImageData imageData = getDataMini();
		return imageData.getFXImage(lut);
	}

	@Override
	public List<ImageDataAndOffset> getDatas(int imageX, int imageY, int imageWidth, int imageHeight,
			int displayerWidth, int displayerHeight) {
		// The zero check guards the divisions below. imageFullScreenWidth is the width the whole
		// image would have at the current zoom. For example, 1000 display pixels for 4000 image
		// pixels of a 16000-wide image gives 4000.
		if (imageWidth == 0 || imageHeight == 0)
			return new ArrayList<>();
		int imageFullScreenWidth = displayerWidth * getWidth() / imageWidth;
		int imageFullScreenHeight = displayerHeight * getHeight() / imageHeight;
		MosaicImageImpl mosaic = getPyramidByImageDimension(imageFullScreenWidth, imageFullScreenHeight);
		double resolutionFactor = (double) this.getWidth() / mosaic.getWidth();
		// Coordinates stay in full-resolution pixels; resolutionFactor lets the subclass map them
		// onto the chosen level.
		return mosaic.getDatasImpl(imageX, imageY, imageWidth, imageHeight, resolutionFactor);
	}

	/**
	 * Descends while both dimensions exceed twice the target. With levels of width 16000 and 4000
	 * and a target of 4000, it moves to 4000 and stops because 4000 ≤ 8000.
	 */
	public MosaicImageImpl getPyramidByImageDimension(int width, int height) {
		MosaicImageImpl currentPyramid = this;
		while (currentPyramid.pyramidalImage != null && currentPyramid.getWidth() > 2 * width
				&& currentPyramid.getHeight() > 2 * height) {
			currentPyramid = currentPyramid.pyramidalImage;
		}
		return currentPyramid;
	}

	protected abstract List<ImageDataAndOffset> getDatasImpl(int imageX, int imageY, int imageWidth, int imageHeight,
			double resolutionFactor);

	@Override
	public void setData(ImageData imageData) {
		// Only marks the tile count as unknown; the given data is not kept here.
		tileNb = -1;
	}

	protected int getTileNb() {
		return tileNb;
	}

	private int tileNb = -1;

	static class MosaicImageAndTileSize {
		final MosaicImage mosaic;
		final int tileWidth;
		final int tileHeight;

		public MosaicImageAndTileSize(MosaicImage mosaic, int tileWidth, int tileHeight) {
			this.mosaic = mosaic;
			this.tileWidth = tileWidth;
			this.tileHeight = tileHeight;
		}
	}

	private MosaicImageImpl pyramidalImage;

	private int tileWidth;

	private int tileHeight;

	/**
	 * With no pyramid, this falls back to the base thumbnail; otherwise it delegates to the last
	 * level, whose own chain is empty.
	 */
	public ImageData getDataMini() {
		if (pyramidalImage == null) {
			return super.getDataMini();
		}
		MosaicImageImpl smallestPyramid = this;
		while (smallestPyramid.pyramidalImage != null) {
			smallestPyramid = smallestPyramid.pyramidalImage;
		}
		return smallestPyramid.getDataMini();
	}

	@Override
	public Image getAutoScaledFx() {
		if (pyramidalImage == null) {
			return super.getAutoScaledFx();
		}
		MosaicImageImpl smallestPyramid = this;
		while (smallestPyramid.pyramidalImage != null) {
			smallestPyramid = smallestPyramid.pyramidalImage;
		}
		return smallestPyramid.getAutoScaledFx();
	}

	protected MosaicImage getPyramidalImage() {
		return pyramidalImage;
	}

	public abstract MdaImage getMdaImageByPixel(int x, int y);

	/**
	 * Every level in the chain receives the flag, so saved state stays consistent across
	 * resolutions.
	 */
	@Override
	public void setSaved(boolean b) {
		super.setSaved(b);
		MosaicImageImpl curPyramidal = pyramidalImage;
		while (curPyramidal != null) {
			curPyramidal.setSaved(b);
			curPyramidal = curPyramidal.pyramidalImage;
		}
	}

	@Override
	public void setMemoryClearDelayed(boolean b) {
		super.setMemoryClearDelayed(b);
		MosaicImageImpl curPyramidal = pyramidalImage;
		while (curPyramidal != null) {
			curPyramidal.setMemoryClearDelayed(b);
			curPyramidal = curPyramidal.pyramidalImage;
		}
	}

	public void setPyramidLoaderSaver(TmpDataOnlySaverLoader loaderSaver) {
		pyramidLoaderSaver = loaderSaver;
	}

	public TmpDataOnlySaverLoader getPyramidLoaderSaver() {
		return pyramidLoaderSaver;
	}

	/**
	 * Clearing recurses through the chain. A hard clear also empties this level's loader/saver and
	 * drops it.
	 */
	@Override
	public void clear(boolean hardClear) {
		super.clear(hardClear);
		if (pyramidalImage != null) {
			pyramidalImage.clear(hardClear);
		}
		if (hardClear) {
			if (pyramidLoaderSaver != null) {
				pyramidLoaderSaver.clear();
				pyramidLoaderSaver = null;
			}
		}
	}

	@Override
	public void clearTags() {

	}

	/**
	 * The long cast keeps width×height from overflowing int. Without an ROI, the walk stops at the
	 * first level with at most 4,194,304 pixels. For example, 8000×6000 (48M) moves to 2000×1500
	 * (3M).
	 */
	@Override
	public Iterable<Number> getDataIterable(RoiData roi) {
		MosaicImageImpl imageToUseForIteration = this;
		if (roi == null) {
			while (imageToUseForIteration.pyramidalImage != null && (long) imageToUseForIteration.getWidth() * imageToUseForIteration.getHeight() > MAX_DATA_PIXEL_COUNT) {
				imageToUseForIteration = imageToUseForIteration.pyramidalImage;
			}
		} else {
			// The ROI's pixel count is scaled by the width ratio once. The ROI is then cloned and
			// rescaled by that same ratio on both axes, so it matches the chosen level's
			// coordinates.
			double roiPixelCount = (roi.getMaxX() - roi.getMinX() + 1.0) * (roi.getMaxY() - roi.getMinY() + 1.0);
			while (imageToUseForIteration.pyramidalImage != null && roiPixelCount * imageToUseForIteration.getWidth() / this.getWidth() > MAX_DATA_PIXEL_COUNT) {
				imageToUseForIteration = imageToUseForIteration.pyramidalImage;
			}
			double factor = (double) imageToUseForIteration.getWidth() / this.getWidth();
			roi = roi.clone();
			roi.scale(factor, factor);
		}
		return new SimpleDataIterable(roi).getDataIterable(imageToUseForIteration.getData());
	}

}
