/*
 * Defines an image made of a grid of tiles that overlap by a fraction of their size. Two default
 * methods build on the tile accessors. One places each present tile at its nominal pixel offset
 * from the grid step. The other lists every adjacent pair of present tiles as input for stitching.
 */
package basicElement.mda.postAcquisition.mosaic;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.roi.PointInt;
import basicElement.stitching.ImageToStitchMosaicRef;
import basicElement.stitching.Position;
import basicElement.stitching.StitchingTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface MosaicImage extends MdaImage {

	int getTileWidth();

	int getTileHeight();

	MdaImage getTile(int xIndex, int yIndex);

	void setTile(MdaImage mdaImage, int xTile, int yTile);


	double getOverlapX();

	double getOverlapY();

	MosaicImage getStitchingSourceMosaic();

	void setStitchingSourceMosaic(MosaicImage mosaicRef);

	void setStitchingOffset(Collection<StitchingTask.TileIndexAndGlobalOffset> stitchingOffset);

	Collection<StitchingTask.TileIndexAndGlobalOffset> getStitchingOffset();

	/**
	 * The grid step is tile size × (1 − overlap), truncated to int per tile. For example, width
	 * 1000 with overlapX 0.1 gives a step of 900, so column 3 starts at x = 2700. Missing tiles
	 * are skipped, and the list is ordered column by column.
	 */
	default List<ImageAndOffset> getImageAndOffset() {
		List<ImageAndOffset> res = new ArrayList<>();
		double realTileWidth = getTileWidth() * (1 - getOverlapX());
		double realTileHeight = getTileHeight() * (1 - getOverlapY());
		for (int i = 0; i < getTileXNumber(); i++) {
			for (int j = 0; j < getTileYNumber(); j++) {
				MdaImage tile = getTile(i, j);
				if (tile != null) {
					PointInt offset = new PointInt((int) (realTileWidth * i), (int) (realTileHeight * j));
					res.add(new ImageAndOffset(tile, offset));
				}
			}
		}
		return res;
	}

	/**
	 * Each present tile is paired with the tile below (NS) and the tile to its right (WE), so each
	 * adjacent pair appears exactly once. The last column and row query getTile one index past the
	 * grid, so implementations must return null there rather than throw.
	 */
	default List<ImageToStitchMosaicRef> getImageToStitch() {
		List<ImageToStitchMosaicRef> imagesToStich = new ArrayList<>();
		for (int i = 0; i < getTileXNumber(); i++) {
			for (int j = 0; j < getTileYNumber(); j++) {
				MdaImage tileCenter = getTile(i, j);
				MdaImage tileBottom = getTile(i, j+1);
				MdaImage tileRight = getTile(i+1,j);
				if (tileCenter != null && tileBottom != null) {
					// The label names both cells, for example "(1, 2) (1, 3)".
					imagesToStich.add(new ImageToStitchMosaicRef("(" + i + ", " + j + ") (" + i + ", " + (j+1) + ")", this, i, j ,i, j+1, Position.NS));
				}
				if (tileCenter != null && tileRight != null) {
					imagesToStich.add(new ImageToStitchMosaicRef("(" + i + ", " + j + ") (" + (i+1) + ", " + j + ")", this, i, j ,i+1, j, Position.WE));
				}
			}
		}
		return imagesToStich;
	}

	int getTileXNumber();

	int getTileYNumber();

	void setMemoryClearDelayed(boolean b, boolean propagateToTiles);

	void setValidateTiles(boolean tileValid);

}
