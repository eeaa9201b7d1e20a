/*
 * Holds a mosaic laid out as a regular grid of tiles stored in a [x][y] array, where each tile's
 * origin is its index times the tile size times one minus the overlap. Constructors derive the
 * full size from tile count, tile size and overlap, and then init builds the empty grid and the
 * pyramid levels. setPyramidLevel records each level's scale relative to this image. setTile
 * stores a tile, widens the LUT range, keeps the received count, and pushes a downscaled copy into
 * every pyramid level, either as in-memory pixels or through the pyramid loader/saver.
 * getDatasImpl and getBorders turn a viewport into a range of tile indices, and progress compares
 * the received count with the count set through setExpectedTile.
 */
package basicElement.mda.postAcquisition.mosaic;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ImageDataAndOffset;
import basicElement.mda.postAcquisition.imageData.MultiImageAlignedData;
import basicElement.mda.postAcquisition.imageData.MultiImageData;
import basicElement.mda.postAcquisition.imageData.NoData;
import basicElement.mda.postAcquisition.imageData.SimpleImageData;
import basicElement.stitching.StitchingTask;

import com.galrolia.utils.number.parser.clamp.NumberClamp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.scene.image.Image;

import org.json.JSONException;

import utils.RectangleDouble;

/*
 * Mosaic image whose tiles lie on a regular grid, so each tile knows its absolute position.
 */
public class MosaicAlignedImage extends MosaicImageImpl {
	
	/**
	 * Tile edge used when the grid is derived only from a width and height, as in initWidthHeight
	 * and in pyramid levels.
	 */
	public static final int TILE_SIZE = 512;
	
	/**
	 * Indexed [column][row]; a null entry is a tile not yet received. A hard clear sets the whole
	 * array to null.
	 */
	private MdaImage[][] tiles;
	private int tileXNumber;
	private int tileYNumber;
	
	private double overlapX;
	private double overlapY;
	
	/**
	 * Width of the rightmost column, which can be narrower than the regular tile width; for
	 * example, a width of 1100 with 512-pixel tiles gives 1100 % 512 = 76.
	 */
	private int lastTileWidth;
	private int lastTileHeight;
	
	
	/**
	 * Starts at Integer.MIN_VALUE so isDataCompleted stays false until setExpectedTile gives the
	 * real count.
	 */
	private int expectedTileNum = Integer.MIN_VALUE;
	private int receivedTileNum;
	
	private MosaicImage stitchingRef;
	
	private Collection<StitchingTask.TileIndexAndGlobalOffset> offsets;
	
	private boolean tileValid = true;
	
	/**
	 * Ratio of the base image's size to this level's size, written by the base image's
	 * setPyramidLevel; it stays 1 on the base itself.
	 */
	private double scaleFromBaseX = 1;
	private double scaleFromBaseY = 1;
	
	
	@Override
	protected MosaicAlignedImage createPyramidImage(
			double resolutionFactor,
			ImageIndex index) {
		// The level size is the base size divided by the factor and truncated, with columns
		// counted by ceil over TILE_SIZE. For example, a base 3000 wide with factor 2 gives 1500
		// and 3 columns of 512, while factor 8 gives 375 and a single column 375 wide. Levels have
		// no overlap.
		int newWidth = (int) (getWidth() / resolutionFactor);
		int newHeight = (int) (getHeight() / resolutionFactor);
		int newTileXNumber = (int) Math.ceil(newWidth / (double)TILE_SIZE);
		int newTileYNumber = (int) Math.ceil(newHeight / (double)TILE_SIZE);
		
		int tileWidth = newTileXNumber == 1 ? newWidth : TILE_SIZE;
		int tileHeight = newTileYNumber == 1 ? newHeight : TILE_SIZE; 
		MosaicAlignedImage image = new MosaicAlignedImage(
				newWidth,
				newHeight,
				getPixelSize(),
				getBitDepth(),
				newTileXNumber,
				newTileYNumber,
				tileWidth,
				tileHeight,
				0,
				0,
				index
				);
		image.setPyramidLoaderSaver(getPyramidLoaderSaver());
		return image;
	}
	
	@Override
	public void setPyramidLevel(int pyramidLevelMax) {
		// After super builds the level chain, each level gets its ratio to this image's size, for
		// example 3000 / 1500 = 2.0. setTile divides by these ratios to place tiles in a level.
		super.setPyramidLevel(pyramidLevelMax);
		
		MosaicAlignedImage curPyramid = (MosaicAlignedImage)getPyramidalImage();
		while(curPyramid != null) {
			curPyramid.scaleFromBaseX = getWidth() / (double)curPyramid.getWidth();
			curPyramid.scaleFromBaseY = getHeight() / (double)curPyramid.getHeight();
			
			curPyramid = (MosaicAlignedImage)curPyramid.getPyramidalImage();
		}
	}
	
	public MosaicAlignedImage(int width,
			int height,
			int pixelSize,
			int bitDepth,
			ImageIndex imageIndex
			) {
		super(width, height, pixelSize, bitDepth, imageIndex);
		// Splits the given size into a TILE_SIZE grid with no overlap.
		initWidthHeight(width, height);
	}
	
	public MosaicAlignedImage(
			int pixelSize,
			int bitDepth, 
			int tileXNb,
			int tileYNb,
			int tileWidth,
			int tileHeight,
			double overlapX,
			double overlapY,
			ImageIndex imageIndex
			) {
		// The regular tile size also serves as the last tile size, so every column has the same
		// width.
		this(computeMosaicSize(tileWidth, tileWidth, tileXNb, overlapX),
				computeMosaicSize(tileHeight, tileHeight, tileYNb, overlapY),
				pixelSize,
				bitDepth,
				tileXNb,
				tileYNb,
				tileWidth,
				tileHeight,
				overlapX,
				overlapY,
				imageIndex);
	}
	
	/**
	 * Factory for grids whose last column or row is smaller than the others; only the full mosaic
	 * size uses the last tile sizes.
	 */
	public static MosaicAlignedImage withLastTileSize(
			int pixelSize,
			int bitDepth, 
			int tileXNb,
			int tileYNb,
			int tileWidth,
			int tileHeight,
			int lastTileWidth,
			int lastTileHeight,
			double overlapX,
			double overlapY,
			ImageIndex imageIndex
			) {
		return new MosaicAlignedImage(computeMosaicSize(tileWidth, lastTileWidth, tileXNb, overlapX),
				computeMosaicSize(tileHeight, lastTileHeight, tileYNb, overlapY),
				pixelSize,
				bitDepth,
				tileXNb,
				tileYNb,
				tileWidth,
				tileHeight,
				overlapX,
				overlapY,
				imageIndex);
	}
	
	private MosaicAlignedImage(
			int width,
			int height,
			int pixelSize,
			int bitDepth, 
			int tileXNb,
			int tileYNb,
			int tileWidth,
			int tileHeight,
			double overlapX,
			double overlapY,
			ImageIndex imageIndex
			) {
		// init derives the last tile size from width modulo tile width, not from the size passed
		// to withLastTileSize.
		super(width,
				height,
				pixelSize,
				bitDepth,
				tileWidth,
				tileHeight,
				imageIndex);
		init(tileWidth, tileHeight, tileXNb, tileYNb, overlapX, overlapY);
	}
	
	public MosaicAlignedImage(MosaicAlignedImage mosaicAlignedImage) {
		// The tile array and the offsets collection are shared by reference with the source, so
		// setTile on either image changes the tiles the other sees.
		super(mosaicAlignedImage);
		tiles = mosaicAlignedImage.tiles;
		tileXNumber = mosaicAlignedImage.tileXNumber;
		tileYNumber = mosaicAlignedImage.tileYNumber;
		overlapX = mosaicAlignedImage.overlapX;
		overlapY = mosaicAlignedImage.overlapY;

		lastTileWidth = mosaicAlignedImage.lastTileWidth;
		lastTileHeight = mosaicAlignedImage.lastTileHeight;

		expectedTileNum = mosaicAlignedImage.expectedTileNum;
		receivedTileNum = mosaicAlignedImage.receivedTileNum;
		stitchingRef = mosaicAlignedImage.stitchingRef;
		offsets = mosaicAlignedImage.offsets;

		scaleFromBaseX = mosaicAlignedImage.scaleFromBaseX;
		scaleFromBaseY = mosaicAlignedImage.scaleFromBaseY;
	}
	
	public void init(
			int tileWidth,
			int tileHeight,
			int tileXNb,
			int tileYNb,
			double overlapX,
			double overlapY
			) {
		init(tileWidth, tileHeight);
		this.overlapX = overlapX;
		this.overlapY = overlapY;
		this.tileXNumber = tileXNb;
		this.tileYNumber = tileYNb;
		
		// The remainder of the width by the tile width, or a full tile when it divides evenly; for
		// example, 1024 % 512 = 0 gives 512.
		int modW = getWidth() % getTileWidth();
		int modH = getHeight() % getTileHeight();
		lastTileWidth = modW == 0 ? getTileWidth() : modW;
		lastTileHeight = modH == 0 ? getTileHeight() : modH;

		// A fresh array drops any earlier tiles, and the pyramid chain is rebuilt through the
		// overridden setPyramidLevel so the level ratios are set again.
		tiles = new MdaImage[tileXNb][tileYNb];
		setPyramidLevel(DEFAULT_PYRAMID_LEVEL);
	}
	
	public void initWidthHeight(int width, int height) {
		this.width = width;
		this.height = height;
		// For example, a width of 1100 gives ceil(2.15) = 3 columns, and a width of 300 gives one
		// column 300 wide.
		int tileXNb = (int) Math.ceil(width  / (double)TILE_SIZE);
		int tileYNb = (int) Math.ceil(height / (double)TILE_SIZE);
		int tileW = width  < TILE_SIZE ? width  : TILE_SIZE;
		int tileH = height < TILE_SIZE ? height : TILE_SIZE;
		
		init(tileW, tileH, tileXNb, tileYNb, 0, 0);
	}
	
	// Full size along one axis: all but the last tile contribute their non-overlapping part
	private static final int computeMosaicSize(int tileSize, int lastTileSize, int tileNb, double overlap) {
		return (int) ((tileNb - 1) * tileSize * (1-overlap) + lastTileSize);
	}
	
	@Override
	public MultiImageData getData() {
		// The references are copied into a new array, so the returned data keeps the set of tiles
		// present at this call. Pyramid levels are chained recursively through their own getData.
		MdaImage[][] datas = new MdaImage[getTileXNumber()][getTileYNumber()];
		for(int i = 0; i < datas.length; i++) {
			for(int j = 0; j < datas[i].length; j++) {
				if(tiles != null && tiles[i][j] != null) {
					datas[i][j] = tiles[i][j];
				}
			}
		}
		MultiImageAlignedData multiImageAlignedData = new MultiImageAlignedData(getWidth(), 
				getHeight(),
				getBitDepth(),
				getTileXNumber(),
				getTileYNumber(),
				datas,
				getTileWidth(),
				getTileHeight(),
				getPixelSize(),
				overlapX,
				overlapY);
		if(getPyramidalImage() != null) {
			multiImageAlignedData.setPyramidalImageData(getPyramidalImage().getData());
		}
		return multiImageAlignedData;
	}
	
	public void setTile(MdaImage image, int index) {
		// Row-major linear index; with 3 columns, index 7 maps to x = 1, y = 2.
		int xIndex = index % getTileXNumber();
		int yIndex = index / getTileXNumber();
		setTile(image, xIndex, yIndex);
	}
	
	@Override
	public void setTile(MdaImage image, int xIndex, int yIndex) {
		if(image != null) {
			// The LUT range only widens to take in each non-null tile's min and max; with no range
			// yet, the first tile sets it.
			ScaleAndLut lut = getLut();
			
			if(lut.isPixelMinMaxAvailable()) {
				lut.setMinMaxPixeValue(
						Math.min(lut.getPixelMin(), image.getMin()),
						Math.max(lut.getPixelMax(), image.getMax()));
			} else {
				lut.setMinMaxPixeValue(
						image.getMin(),
						image.getMax());
			}
		}

		// Locked on this so receivedTileNum stays equal to the number of non-null entries:
		// replacing a tile gives -1 then +1, and storing null gives -1.
		synchronized (this) {
			if(tiles[xIndex][yIndex] != null) {
				receivedTileNum--;
			}
			if(image != null) {
				receivedTileNum++;
			}
			
			tiles[xIndex][yIndex] = image;
			// A tile in the last column whose width differs from the recorded last width resizes
			// the mosaic and its width tag; a zero width is ignored. A JSON failure is only
			// printed, and the width field stays updated.
			if(image != null && xIndex + 1 == tiles.length && image.getWidth() != lastTileWidth && image.getWidth() > 0) {
				lastTileWidth = image.getWidth();
				width = computeMosaicSize(getTileWidth(), lastTileWidth, getTileXNumber(), overlapX);
				try {
					MMTags.setWidth(getTags(), width);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(image != null && yIndex + 1 == tiles[xIndex].length && image.getHeight() != lastTileHeight && image.getHeight() > 0) {
				lastTileHeight = image.getHeight();
				height = computeMosaicSize(getTileHeight(), lastTileHeight, getTileYNumber(), overlapY);
				try {
					MMTags.setHeight(getTags(), height);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if(image == null) {
			return;
		}

		// The channel count only grows.
		setChannelSize(Math.max(getChannelSize(), image.getChannelSize()));

		// The tile is pushed into each pyramid level, from the finest to the coarsest.
		ImageData data = image.getData();
		if(data != null) {
			ImageData mini = null;

			// Propagate the downscaled tile into every pyramid level
			MosaicAlignedImage curPyramid = (MosaicAlignedImage)getPyramidalImage();
			while(curPyramid != null) {
				
				int pyramidWidth = curPyramid.getWidth();
				int pyramidHeight = curPyramid.getHeight();
				
				// The tile origin in base pixels is tile width * index * (1 - overlap), divided by
				// the level ratio. For example, with tile 512, xIndex 3, no overlap and ratio 2,
				// the origin is 768 and the width 256.
				double xRatio = curPyramid.scaleFromBaseX;
				double yRatio = curPyramid.scaleFromBaseY;
				
				double widthInPyra        = image.getWidth() / xRatio;
				double heightInPyra       = image.getHeight() / yRatio;
				double xOriginPyramid = getTileWidth()  / xRatio * xIndex * (1-overlapX);
				double yOriginPyramid = getTileHeight() / yRatio * yIndex * (1-overlapY);
				
				// Range of level tiles covered by the downscaled tile. Continuing the example, 768
				// / 512 = 1 and (768 + 256 - 1) / 512 = 1.998 gives 1, so only level column 1 is
				// covered. The maximum is clamped to the last column.
				int miniXIndexMin = (int) (xOriginPyramid / curPyramid.getTileWidth());
				int miniYIndexMin = (int) (yOriginPyramid / curPyramid.getTileHeight());
				
				int miniXIndexMax = Math.min(curPyramid.getTileXNumber() - 1,   (int) ((xOriginPyramid + widthInPyra - 1)   / curPyramid.getTileWidth()));
				int miniYIndexMax = Math.min(curPyramid.getTileYNumber() - 1,   (int) ((yOriginPyramid + heightInPyra - 1)   / curPyramid.getTileHeight()));

				for(int miniXIndex = miniXIndexMin; miniXIndex <= miniXIndexMax; miniXIndex++) {
					for(int miniYIndex = miniYIndexMin; miniYIndex <= miniYIndexMax; miniYIndex++) {
						// Missing level tiles are created under a lock on that level's array. The
						// last column or row uses the level's last tile size, and each new tile
						// gets either blank in-memory data or the loader/saver.
						synchronized (curPyramid.tiles) {							
							MdaImage subTile = curPyramid.tiles[miniXIndex][miniYIndex];
							if(subTile == null) {
								int effTileWidth;
								if(miniXIndex == curPyramid.getTileXNumber() - 1) {
									effTileWidth = curPyramid.lastTileWidth;
								} else {
									effTileWidth = curPyramid.getTileWidth();
								}
								int effTileHeight;
								if(miniYIndex == curPyramid.getTileYNumber() - 1) {
									effTileHeight = curPyramid.lastTileHeight;
								} else {
									effTileHeight = curPyramid.getTileHeight();
								}
								subTile = new MdaImageImpl(
										effTileWidth,
										effTileHeight,
										image.getPixelSize(),
										image.getBitDepth(),
										image.getImageIndex(),
										null);
								if(getPyramidLoaderSaver() == null) {
									subTile.setData(data.createCompatibleImageData(effTileWidth, effTileHeight));
								} else {
									subTile.setImageLoaderSaver(getPyramidLoaderSaver());
								}
								// A new level tile counts as saved only when a loader/saver backs
								// it.
								subTile.setSaved(getPyramidLoaderSaver() != null);
								curPyramid.tiles[miniXIndex][miniYIndex] = subTile;
							}
						}
					}

				}
				
				int miniWidth =  (int)Math.round(widthInPyra);
				int miniHeight =  (int)Math.round(heightInPyra);
				
				if(getPyramidLoaderSaver() == null) {
					// In-memory path: createMini writes the downscaled pixels into a multi-tile
					// view of the level. The origin is clamped to max(0, min(fullSize - miniSize -
					// 1, origin)) so the mini stays inside. Every level downsamples from the
					// full-resolution tile data.
					MultiImageAlignedData multiData = new MultiImageAlignedData(
							pyramidWidth,
							pyramidHeight,
							getBitDepth(),
							curPyramid.getTileXNumber(),
							curPyramid.getTileYNumber(),
							curPyramid.tiles,
							curPyramid.getTileWidth(),
							curPyramid.getTileHeight(),
							getPixelSize(),
							curPyramid.overlapX,
							curPyramid.overlapY
							);
					
					try {
						data.createMini(
								miniWidth, 
								miniHeight, 
								multiData,
								Math.max(0, Math.min(multiData.getFullWidth()  - miniWidth  - 1, (int)Math.round(xOriginPyramid))),
								Math.max(0, Math.min(multiData.getFullHeight() - miniHeight - 1, (int)Math.round(yOriginPyramid)))
								);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Loader/saver path: the image is downscaled once per level and saved into
					// each covered level tile at the mini's offset relative to that tile, which
					// can be negative. Each tile's cached data is then invalidated.
					mini = data.createMini(miniWidth, miniHeight);
					for(int miniXIndex = miniXIndexMin; miniXIndex <= miniXIndexMax; miniXIndex++) {
						for(int miniYIndex = miniYIndexMin; miniYIndex <= miniYIndexMax; miniYIndex++) {
							int x = (int)Math.round(xOriginPyramid - curPyramid.getTileWidth()  * miniXIndex);
							int y = (int)Math.round(yOriginPyramid - curPyramid.getTileHeight() * miniYIndex);
							getPyramidLoaderSaver().saveImage(curPyramid.tiles[miniXIndex][miniYIndex], x, y, mini);
							curPyramid.tiles[miniXIndex][miniYIndex].invalidImageData();
						}
					}
					
					// The next level downscales from this smaller mini instead of the full tile.
					data = mini;
				}
				
				// The level's cached data is dropped so a later read reflects the new tile.
				curPyramid.invalidImageData();
				curPyramid = (MosaicAlignedImage)curPyramid.getPyramidalImage();
				
			}
		}
	}
	
	@Override
	public Image getFxMini() {
		ScaleAndLut lut = getLut();
		return getDataMini().getFXImage(lut);
	}
	
	@Override
	public Collection<RectangleDouble> getBorders(int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
		List<RectangleDouble> res = new ArrayList<>();
		// Tiles step by the visible part (size times one minus the overlap), but each rectangle
		// keeps the full tile size, so neighbours overlap. The +1 on the upper bound includes a
		// tile that is partly visible, and both bounds are clamped to the grid.
		double visibleTileWidth = getTileWidth() * (1 - overlapX);
		double visibleTileHeight = getTileHeight() * (1 - overlapY);
		{
			int iMin = (int) NumberClamp.clamp(viewportX / visibleTileWidth, 0, getTileXNumber());
			int jMin = (int) NumberClamp.clamp(viewportY / visibleTileHeight, 0, getTileYNumber());
			
			int iMax = (int) NumberClamp.clamp((viewportX + viewportWidth) / visibleTileWidth + 1, 0, getTileXNumber());
			int jMax = (int) NumberClamp.clamp((viewportY + viewportHeight) / visibleTileHeight + 1, 0, getTileYNumber());
			
			for(int i = iMin; i < iMax; i++) {
				for(int j = jMin; j < jMax; j++) {
					res.add(new RectangleDouble(
							i * visibleTileWidth,
							j * visibleTileHeight,
							getTileWidth(),
							getTileHeight()));
				}
			}
		}
		return res;
	}
	
	@Override
	protected List<ImageDataAndOffset> getDatasImpl(
			int imageX,
			int imageY,
			int imageWidth,
			int imageHeight,
			double resolutionFactor
			) {
		if(tiles == null) {
			// The tile array is null after a hard clear, so no data is returned.
			return Collections.emptyList();
		}
		List<ImageDataAndOffset> res = new ArrayList<>();

		// Viewport coordinates are divided by the resolution factor and then by the tile step. For
		// example, with factor 1, tile 512 and no overlap, x from 1000 to 1600 gives iMin 1 and
		// iMax 3.125 + 1 = 4 before clamping to the column count.
		int iMin = (int)NumberClamp.clamp(imageX / resolutionFactor / getTileWidth() / (1-overlapX), 0, getTileXNumber());
		int jMin = (int)NumberClamp.clamp(imageY / resolutionFactor / getTileHeight() / (1-overlapY), 0, getTileYNumber());
		int iMax = (int)NumberClamp.clamp((imageX + imageWidth) / resolutionFactor / getTileWidth() / (1-overlapX) + 1, 0, getTileXNumber());
		int jMax = (int)NumberClamp.clamp((imageY + imageHeight) / resolutionFactor / getTileHeight() / (1-overlapY) + 1, 0, getTileYNumber());


		double xCoordFactor = getTileWidth() * (1-overlapX) * resolutionFactor;
		double yCoordFactor = getTileHeight() * (1-overlapY) * resolutionFactor;
		for(int j = jMin; j < jMax; j++) {
			for(int i = iMin; i < iMax; i++) {
				if(i < tiles.length && j < tiles[i].length) {
					MdaImage tile = tiles[i][j];

					ImageData tileData = null;
					if(tile != null) {
						tileData = tile.getData();
					}
					// A missing tile, or one without data, becomes a NoData placeholder of the
					// expected size so the caller still gets a region for that cell.
					if(tileData == null) {
						int noDataWidth  = i == tiles.length      - 1 ? lastTileWidth : getTileWidth(); 
						int noDataHeight = j == tiles[i].length - 1 ? lastTileHeight : getTileHeight();
						tileData = new NoData(
								noDataWidth, noDataHeight,
								getBitDepth(), getPixelSize(), getPixelSize());
					}
					// Size and offset are scaled back by the resolution factor into the caller's
					// coordinates.
					double effWidth = tileData.getFullWidth() * resolutionFactor;
					double effHeight = tileData.getFullHeight() * resolutionFactor;
					int x = (int) (i * xCoordFactor);
					int y = (int) (j * yCoordFactor);
					res.add(new ImageDataAndOffset(x,
							y,
							(int) effWidth,
							(int) effHeight,
							tileData));
				}
			}

		}
		return res;

	}

	@Override
	public int getTileXNumber() {
		return tileXNumber;
	}
	
	@Override
	public int getTileYNumber() {
		return tileYNumber;
	}
	
	@Override
	public void setData(ImageData imageData) {
		if(imageData instanceof MultiImageAlignedData) {
			MultiImageAlignedData multiImageData = (MultiImageAlignedData)imageData;
			// The array is rebuilt to the size given by the data, and each non-null tile goes
			// through setTile so the LUT, the count and the pyramid are updated. Data of any other
			// type is ignored.
			MdaImage[][] newData = multiImageData.getData();
			tiles = new MdaImage[multiImageData.getxTileNb()][multiImageData.getyTileNb()];
			for(int i = 0; i < newData.length; i++) {
				MdaImage[] subArray = newData[i];
				for(int j = 0; j < subArray.length; j++) {
					if(newData[i][j] != null) {
						setTile(newData[i][j], i, j);
					}
				}
			}
		} else if(imageData instanceof SimpleImageData){
			// Simple data becomes a one-tile grid.
			tiles = new MdaImage[1][1];
			MdaImage image = new MdaImageImpl(getImageIndex());
			image.setData(imageData);
			setTile(image, 0, 0);
		}
	}
	
	@Override
	public void setMemoryClearDelayed(boolean b, boolean setToTiles) {
		// The flag always applies to this image, and to the present tiles only when setToTiles is
		// true.
		setMemoryClearDelayed(b);
		if(tiles != null && setToTiles) {
			for(MdaImage[] tilesArray: tiles) {
				for(MdaImage tile: tilesArray) {
					if(tile != null) {
						tile.setMemoryClearDelayed(b);
					}
				}
			}
		}
	}
	
	@Override
	public boolean isSaved() {
		// True when every present tile is saved; this image's own flag is not read, and an empty
		// or cleared grid counts as saved.
		if(tiles != null) {
			for(MdaImage[] tilesArray: tiles) {
				for(MdaImage tile: tilesArray) {
					if(tile != null && !tile.isSaved()) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	@Override
	public void setSaved(boolean b) {
		super.setSaved(b);
		// The flag is passed down to each present tile.
		for(MdaImage[] subArray: tiles) {
			for(MdaImage tile: subArray) {
				if(tile != null) {
					tile.setSaved(b);
				}
			}
		}
	}
	
	private MdaImage getMdaImageByPixel(int x, int y, boolean createIfNull){
		int tileWidth = 0;
		int tileHeight = 0;
		int xIndex;
		// A pixel at or beyond width - lastTileWidth goes to the last column; other pixels are
		// divided by the tile step. For example, with width 1100 and tile 512, x = 1050 gives
		// column 2 and x = 600 gives column 1.
		if(x >= getWidth() - lastTileWidth) {
			xIndex = getTileXNumber() - 1;
			tileWidth = lastTileWidth;
		} else {
			xIndex = (int) (x / ((1 - overlapX) * getTileWidth()));
			tileWidth = getTileWidth();
		}
		int yIndex;
		if(y >= getHeight() - lastTileHeight) {
			yIndex = getTileYNumber() - 1;
			tileHeight = lastTileHeight;
		} else {
			yIndex = (int) (y / ((1 - overlapY) * getTileHeight()));
			tileHeight = getTileHeight();
		}
		
		
		if(xIndex < tiles.length && yIndex < tiles[xIndex].length) {
			MdaImage tile = tiles[xIndex][yIndex];
			// When asked, a blank tile of the right size is created and registered through
			// setTile, which also counts it as received.
			if(tile == null && createIfNull) {
				tile = new MdaImageImpl(tileWidth, tileHeight, getPixelSize(), getBitDepth(), new ImageIndex(), getPyramidLoaderSaver());
				setTile(tile, xIndex, yIndex);
			}
			return tile;
		}
		return null;
	}
	
	@Override
	public MdaImage getMdaImageByPixel(int x, int y){
		// Never creates a tile; null means the cell is empty or outside the grid.
		return getMdaImageByPixel(x, y, false);
	}
	
	
	@Override
	public void clear(boolean hardClear) {
		// Each tile is cleared, and on a hard clear the array itself is also dropped.
		super.clear(hardClear);
		if(tiles != null) {
			for(MdaImage[] subArray: tiles) {
				for(MdaImage image: subArray) {
					if(image != null) {
						image.clear(hardClear);
					}
				}
			}
		}
		if(hardClear) {
			tiles = null;
		}
	}
	
	@Override
	public MdaImage getTile(int xIndex, int yIndex) {
		// Only the upper bounds are checked; a negative index throws
		// ArrayIndexOutOfBoundsException.
		if(xIndex < tiles.length && yIndex < tiles[xIndex].length) {
			return tiles[xIndex][yIndex];
		}
		return null;
	}
	
	
	@Override
	public double getOverlapX() {
		return overlapX;
	}
	
	@Override
	public double getOverlapY() {
		return overlapY;
	}

	public void setExpectedTile(int expectedTileNum) {
		this.expectedTileNum = expectedTileNum;
	}
	
	@Override
	public boolean isDataValid() {
		return true;
	}
	
	@Override
	public void setValidateTiles(boolean tileValid) {
		this.tileValid = tileValid;
	}
	
	@Override
	public boolean isDataCompleted() {
		// Completion needs the received count to equal the expected count and the tiles to be
		// marked valid.
		return expectedTileNum == receivedTileNum && tileValid;
	}

	@Override
	public double dataProgress() {
		// Fraction of tiles received, for example 6 of 12 gives 0.5; it reports 0 while the tiles
		// are marked invalid.
		if(tileValid) {
			return receivedTileNum / (double)expectedTileNum;
		} else {
			return 0;
		}
	}
	
	public int getReceivedTileNum() {
		return receivedTileNum;
	}
	
	@Override
	public MosaicImage getStitchingSourceMosaic() {
		return stitchingRef;
	}
	
	@Override
	public void setStitchingSourceMosaic(MosaicImage mosaic) {
		stitchingRef = mosaic;
	}

	@Override
	public void setStitchingOffset(Collection<StitchingTask.TileIndexAndGlobalOffset> offsets) {
		this.offsets = offsets;
	}

	
	@Override
	public Collection<StitchingTask.TileIndexAndGlobalOffset> getStitchingOffset() {
		return offsets;
	}

	@Override
	public MdaImage clone() {
		// The clone shares the tile array with this image through the copy constructor.
		return new MosaicAlignedImage(this);
	}
}
