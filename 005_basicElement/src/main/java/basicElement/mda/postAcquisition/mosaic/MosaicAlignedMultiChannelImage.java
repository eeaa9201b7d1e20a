/*
 * Presents a set of per-channel mosaics as a single mosaic whose tiles are multi-channel images.
 * Tile geometry, overlap and grid size all come from the first channel, so every channel is
 * assumed to share one grid. getTile gathers the same grid cell from each channel and wraps the
 * results in a MultiChannelImageImpl. The memory-clear flag is pushed down to each mosaic channel.
 * The stitching source and offsets are only stored here and handed back unchanged.
 */
package basicElement.mda.postAcquisition.mosaic;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.stackImage.postAcquisition.ChannelColor;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImage;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImageImpl;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.stitching.StitchingTask;

import java.util.Collection;

public class MosaicAlignedMultiChannelImage extends MultiChannelImageImpl implements MosaicImage {

	MosaicImage channelRefImage;

	public MosaicAlignedMultiChannelImage(int stackSize, ImageIndex imageIndex, ChannelColor[] colorRatios) {
		super(stackSize, imageIndex, colorRatios);
	}

	private MosaicImage stitchingSource;
	private Collection<StitchingTask.TileIndexAndGlobalOffset> offsets;

	public MosaicAlignedMultiChannelImage(MosaicAlignedImage[] stackObj, ChannelColor[] colorRatios, int width,
			int height, int pixelSize, int bitDepth, ImageIndex imageIndex) {
		super(stackObj, colorRatios, width, height, pixelSize, bitDepth, imageIndex);
	}

	/**
	 * Requires srcImages to be non-empty with a MosaicImage at index 0; otherwise this throws
	 * instead of returning a width.
	 */
	public int getTileWidth() {
		return ((MosaicImage) srcImages[0]).getTileWidth();
	}

	@Override
	public int getTileHeight() {
		return ((MosaicImage) srcImages[0]).getTileHeight();
	}

	@Override
	public PositionObj getPositionObj(int x, int y) {
		return srcImages[0].getPositionObj(x, y);
	}

	@Override
	public MdaImage getTile(int xIndex, int yIndex) {

		// Keeps one slot per channel and leaves null where a channel has no tile at that cell. For
		// example, with three channels and a tile only in channel 1, the result holds nulls at 0
		// and 2. The cast requires every channel to be a MosaicAlignedImage.
		MdaImage[] stackObj = new MdaImage[srcImages.length];
		boolean add = false;
		for (int i = 0; i < srcImages.length; i++) {
			MosaicAlignedImage sub = (MosaicAlignedImage) srcImages[i];
			MdaImage tile = sub.getTile(xIndex, yIndex);
			if (tile != null)
				add = true;
			stackObj[i] = tile;
		}
		// Returns null only when no channel has the tile. The wrapper takes its size from the
		// first channel's tile dimensions and its colours, pixel size, bit depth and index from
		// this image.
		if (add)
			return new MultiChannelImageImpl(stackObj, getColorRatios(), getTileWidth(), getTileHeight(), getPixelSize(),
					getBitDepth(), imageIndex); 
		else
			return null;
	}

	@Override
	public double getOverlapX() {
		return ((MosaicImage) srcImages[0]).getOverlapX();
	}

	@Override
	public double getOverlapY() {
		return ((MosaicImage) srcImages[0]).getOverlapY();
	}

	@Override
	public int getTileXNumber() {
		return ((MosaicImage) srcImages[0]).getTileXNumber();
	}

	@Override
	public int getTileYNumber() {
		return ((MosaicImage) srcImages[0]).getTileYNumber();
	}

	/**
	 * Only the first channel receives the flag; the other channels are not touched.
	 */
	@Override
	public void setValidateTiles(boolean tileValid) {
		((MosaicImage) srcImages[0]).setValidateTiles(tileValid);
	}

	@Override
	public void setMemoryClearDelayed(boolean b, boolean propagateToTiles) {
		// Sources that are not MosaicImage instances are skipped without error.
		for (MdaImage src : srcImages)
			if (src instanceof MosaicImage)
				((MosaicImage) src).setMemoryClearDelayed(b, propagateToTiles);
	}

	@Override
	public void setTile(MdaImage mdaImage, int xTile, int yTile) {
		if (mdaImage instanceof MultiChannelImage) {

		}

	}

	@Override
	public MosaicImage getStitchingSourceMosaic() {
		return stitchingSource;
	}

	/**
	 * Held for callers; none of this class's tile methods read it.
	 */
	@Override
	public void setStitchingSourceMosaic(MosaicImage mosaic) {
		this.stitchingSource = mosaic;

	}

	@Override
	public void setStitchingOffset(Collection<StitchingTask.TileIndexAndGlobalOffset> stitchingOffset) {
		this.offsets = stitchingOffset;
	}



	@Override
	public Collection<StitchingTask.TileIndexAndGlobalOffset> getStitchingOffset() {
		return offsets;
	}

}
