package basicElement.mda.postAcquisition.imageData;

import basicElement.imageTreatment.LutSpecialInterval;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.CachedByteBuffer;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;

import ij.process.ImageProcessor;

import it.unimi.dsi.fastutil.doubles.DoubleIterator;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javafx.scene.image.Image;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

import utils.RectangleInt;
import utils.Utilities;

/**
 * Large image stored as a grid of MdaImage tiles indexed datas[x][y], with tiles placed at a pitch
 * of (1 - overlap) * tile size. Missing tiles read as zero and are created lazily on a non-zero
 * write. An optional crop shifts all pixel coordinates and makes the grid look like a single tile.
 */
public class MultiImageAlignedData extends MultiImageData {
	private static final int TILE_SIZE = 512;

	private MdaImage[][] datas;
	
	/**
	 * Weak references to each tile's ImageData so repeated lookups avoid MdaImage.getData() while
	 * letting unused tile data be collected. Same shape as datas; null when datas is empty.
	 */
	private Reference<ImageData>[][] dataCache;
	
	private int xTileNb;
	private int yTileNb;

	private double overlapX = 0;
	private double overlapY = 0;
	
	private double realTileWidth;
	private double realTileHeight;
	
	private int lastTileEffWidth;
	private int lastTileEffHeight;
	
	private int channelNumber;

	private boolean isRgb;
	
	private RectangleInt crop;

	/**
	 * Create a MultiImageAlignedData object with the specified attributes and
	 * using the default "512" tile size.
	 * @param width
	 * 		Image width.
	 * @param height
	 * 		Image height.
	 * @param pixelSize
	 * 		Size of a pixel.
	 * @param bitDepth
	 * 		Depth of a pixel.
	 */
	public MultiImageAlignedData(int width, int height, int pixelSize, int bitDepth) {
		// Tile count rounds up: width 1100 gives ceil(1100 / 512) = 3 tiles. An image narrower
		// than 512 uses its own width as the tile width, so it fits in one tile.
		this(width, height, bitDepth, (int)Math.ceil((double)width / (double)TILE_SIZE), (int)Math.ceil((double)height / (double)TILE_SIZE),
				width < TILE_SIZE ? width : TILE_SIZE, height < TILE_SIZE ? height : TILE_SIZE, pixelSize, 0, 0);
	}

	/**
	 * Create a MultiImageAlignedData object with the specified attributes.
	 * @param width
	 * 		Image width.
	 * @param height
	 * 		Image height.
	 * @param bitDepth
	 * 		Depth of a pixel.
	 * @param xTileNb
	 * 		Number of tiles on the x axis.
	 * @param yTileNb
	 * 		Number of tiles on the y axis.
	 * @param tileWidth
	 * 		Tile width.
	 * @param tileHeight
	 * 		Tile height.
	 * @param pixelSize
	 * 		Size of a pixel.
	 * @param overlapX
	 * 		Horizontal overlapping between tiles.
	 * @param overlapY
	 * 		Vertical overlapping between tiles.
	 */
	public MultiImageAlignedData(int width, int height, int bitDepth,
			int xTileNb, int yTileNb, int tileWidth, int tileHeight, int pixelSize, double overlapX, double overlapY) {
		this(width, height, bitDepth, xTileNb, yTileNb, new MdaImage[xTileNb][yTileNb], tileWidth, tileHeight, pixelSize, overlapX, overlapY);
	}

	/**
	 * Create a MultiImageAlignedData object with the specified attributes.
	 * @param width
	 * 		Image width.
	 * @param height
	 * 		Image height.
	 * @param bitDepth
	 * 		Depth of a pixel.
	 * @param xTileNb
	 * 		Number of tiles on the x axis.
	 * @param yTileNb
	 * 		Number of tiles on the y axis.
	 * @param datas
	 * 		The initial MdaImage, may not be full.
	 * @param tileWidth
	 * 		Tile width.
	 * @param tileHeight
	 * 		Tile height.
	 * @param pixelSize
	 * 		Size of a pixel.
	 * @param overlapX
	 * 		Horizontal overlapping between tiles.
	 * @param overlapY
	 * 		Vertical overlapping between tiles.
	 */
	public MultiImageAlignedData(int width, int height, int bitDepth,
			int xTileNb, int yTileNb, MdaImage[][] datas, int tileWidth, int tileHeight, int pixelSize, double overlapX, double overlapY) {
		// Tile pitch differs from tile size once overlap is set: a 512 tile with overlapX 0.1
		// starts a new tile every 460.8 pixels.
		super(width, height, bitDepth, tileWidth, tileHeight, pixelSize);
		this.datas = datas;
		if(datas != null && datas.length > 0)
			dataCache = new Reference[datas.length][datas[0].length];
		this.overlapX = overlapX;
		this.overlapY = overlapY;
		this.xTileNb = xTileNb;
		this.yTileNb = yTileNb;

		realTileWidth = (1 - overlapX) * getTileWidth();
		realTileHeight = (1 - overlapY) * getTileHeight();
		
		// Width of the rightmost tile. With width 1100 and tile 512 this is 76; an exact multiple
		// gives a full tile, never 0.
		lastTileEffWidth = getWidth() % getTileWidth();
		if(lastTileEffWidth == 0)
			lastTileEffWidth = getTileWidth();

		lastTileEffHeight = getHeight() % getTileHeight();
		if(lastTileEffHeight == 0)
			lastTileEffHeight = getTileHeight();

		// This iterates datas without a null check, so datas must not be null even though the
		// check above allows it. The channel count is the largest found among the present tiles.
		for(MdaImage[] tmp : datas)
			for(MdaImage data : tmp)
				if(data != null)
					channelNumber = Math.max(channelNumber, data.getChannelSize());
		
		// Bytes per pixel over bytes per sample: a pixelSize of 3 at 8 bits, or 6 at 16 bits,
		// gives 3 samples and counts as RGB.
		isRgb = (pixelSize / (bitDepth / 8.0) >= 3f);
	}

	public int getxTileNb() {
		// A cropped view behaves as one tile covering the crop rectangle.
		return crop == null ? xTileNb : 1;
	}

	public int getyTileNb() {
		return crop == null ? yTileNb : 1;
	}
	
	@Override
	public int getWidth() {
		return crop == null ? super.getWidth() : crop.getWidth();
	}
	
	@Override
	public int getHeight() {
		return crop == null ? super.getHeight() : crop.getHeight();
	}
	
	@Override
	public MdaImage[][] getData() {
		return datas;
	}
	
	@Override
	public int getPixelSizeOnDisk() {
		if(isRgb)
			return (int)Math.ceil(getBitDepth() / 8.0) * 3;
		else
			return super.getPixelSizeOnDisk();
	}
	
	@Override
	public boolean isFloatingData() {
		// Only the first non-null tile is checked, on the assumption that all tiles share one data
		// kind.
		for(MdaImage[] tmp : datas) {
			for(MdaImage img : tmp) {
				if(img != null) {
					ImageData data = img.getData();
					return data.isFloatingData();
				}
			}
		}
		return super.isFloatingData();
	}
	

	@Override
	protected Image createFXImage(int channelIdx, ScaleAndLut sal) {

		return createFXImage(sal);
	}

	@Override
	protected Image createFXImage(ScaleAndLut sal) {
		WritableImage fxImage = new WritableImage(getWidth(), getHeight());
		PixelWriter writer = fxImage.getPixelWriter();

		//Full LUT colors
		int[] basicLut = sal.getFullLut();
		
		//Intensity of thresholds and contrasts
		double minThreshold = ((1 << getBitDepth()) - 1) * sal.getThresholdMin();
		double maxThreshold = ((1 << getBitDepth()) - 1) * sal.getThresholdMax();
		double minContrast = ((1 << getBitDepth()) - 1) * sal.getConstrastMin();
		double maxContrast = ((1 << getBitDepth()) - 1) * sal.getConstrastMax();
		double amplitude = ((1 << getBitDepth()) - 1) * (sal.getConstrastMax() - sal.getConstrastMin());
		// A zero contrast range would divide by zero below. Floating data falls back to the
		// largest tile maximum, and integer data to the full range of the bit depth.
		if(amplitude == 0) {
			if(isFloatingData()) {
				amplitude = -Double.MAX_VALUE;
				for(MdaImage[] tmp : datas) {
					for(MdaImage data : tmp) {
						if(data != null)
							amplitude = Math.max(amplitude, data.getMax());
					}
				}
			} else {
				amplitude = (1 << getBitDepth()) - 1;
			}
		}

		//Base LUT loop
		if(!sal.hasSpecialInterval()) {
			// This buffer covers the full image, but the writer below reads it with the visible
			// width as stride. The two only agree when there is no crop.
			byte[] byteData = new byte[getFullWidth() * getFullHeight()];
			
			for(int i = 0 ; i < byteData.length ; i++) {
				int intValue = getIntValue(i);
				if(intValue < minContrast) //Under the minimum contrast: black
					byteData[i] = 0;
				else if(intValue > maxContrast) { //Over the maximum contrast: white
					// Values above the contrast window are white only if they also lie inside the
					// threshold window.
					if(intValue < minThreshold || intValue > maxThreshold)
						byteData[i] = 0;
					else
						byteData[i] = (byte)255;
				} else //Base LUT
					if(intValue < minThreshold || intValue > maxThreshold)
						byteData[i] = 0;
					else
						byteData[i] = (byte)((intValue - minContrast) * 255 / amplitude);
			}

			PixelFormat<ByteBuffer> pixelFormat = PixelFormat.createByteIndexedInstance(basicLut);
			writer.setPixels(0, 0, getWidth(), getHeight(), pixelFormat, byteData, 0, getWidth());
		} else {
			for(int y = 0 ; y < getHeight() ; y++) {
				for(int x = 0 ; x < getWidth() ; x++) {
					boolean pixelDone = false;

					int intValue = getIntValue(x, y);
					int value = 0;
					//Special intervals loop
					for(int i = 0 ; i < sal.getSpecialIntervals().length && !pixelDone; i++) {
						LutSpecialInterval interval = sal.getSpecialIntervals()[i];
						if(intValue <= interval.getMax() && intValue >= interval.getMin()) {
							value = interval.getColor();
							pixelDone = true;
						}
					}

					//Base lut loop
					if(!pixelDone) {
						if(intValue < minContrast) //Under the minimum contrast: black
							value = 0xFF000000;
						else if(intValue > maxContrast) { //Over the maximum contrast: white
							value = 0xFFFFFFFF;
						} else //Base LUT
							value = basicLut[(int)((intValue - minContrast) * 255 / amplitude)];
					}

					writer.setArgb(x, y, value);
				}
			}
		}
		return fxImage;
	}

	@Override
	public void setData(Object data) {
		if(data instanceof MdaImage[][]) {
			this.datas = (MdaImage[][])data;
			dataCache = datas.length > 0 ? new Reference[datas.length][datas[0].length] : null;
		}
	}

	@Override
	public ImageProcessor getImageProcessor() {
		return null;
	}

	@Override
	public ImageData createCompatibleImageData(int width, int height) {
		// Results larger than 2048 on either side stay tiled, and smaller ones use a single
		// ImageData.
		if(width > 2048 || height > 2048)
			return new MultiImageAlignedData(width, height, getPixelSize(), getBitDepth());
		else 
			return ImageData.createImageData(width, height, getBitDepth(), getPixelSize(), null);
	}

	@Override
	public MultiImageAlignedData copy() {
		// Copies the grid arrays but shares the MdaImage tile objects. Tiles created later in one
		// copy do not appear in the other.
		MdaImage[][] newData = new MdaImage[datas.length][];
		for(int i = 0 ; i < datas.length ; i++) {
			MdaImage[] subArray = datas[i];
			MdaImage[] newSubArray = new MdaImage[subArray.length];
			newData[i] = newSubArray;
			for(int j = 0 ; j < subArray.length ; j++) {
				if(subArray[j] != null) {
					newSubArray[j] = subArray[j];
				}
			}
		}

		return new MultiImageAlignedData(getFullWidth(), getFullHeight(), getBitDepth(), xTileNb, yTileNb, newData,
				getTileWidth(), getTileHeight(), getPixelSize(), overlapX, overlapY);
	}

	@Override
	public ImageData createCrop(int x, int y, int width, int height) {
		MultiImageAlignedData copy = copy();
		// The crop is applied to the copy only, so this object keeps its full extent.
		copy.crop = new RectangleInt(x, y, width, height);
		return copy;
	}

	@Override
	public Iterator<Number> iterator() {
		//Iterator for tile by tile iteration
		return new Iterator<Number>() {
			int xIndex = 0;	//Tile index for x axis
			int yIndex = 0;	//Tile index for y axis
			Iterator<Number> subIterator = null;
			boolean init = false;

			@Override
			public boolean hasNext() {
				if(!init) {
					updateIterator();
					init = true;
				}
				while(subIterator != null && !subIterator.hasNext())
					updateIterator();
				return subIterator != null;
			}

			@Override
			public Number next() {
				// next() must follow hasNext(), because subIterator is null until hasNext() first
				// initialises it.
				if(!subIterator.hasNext()) {
					updateIterator();
				}
				if(subIterator == null) {
					throw new NoSuchElementException();
				}
				return subIterator.next();
			}

			//Update internal tile iterator
			private void updateIterator() {
				subIterator = null;
				//Loop until a not-null iterator is found or end of image reached
				while(subIterator == null && yIndex < yTileNb) {
					if(xIndex < xTileNb) {
						//While the x index is lower than the number of tiles in the x axis, compute the next x tile index
						subIterator = (datas[xIndex][yIndex] == null) ? null : datas[xIndex][yIndex].getDataIterable().iterator();
						xIndex++;
					} else {
						//If the x index reaches the number of x tile, reset the index and go to next line of tiles
						xIndex = 0;
						yIndex++;
					}
				}
			}
		};
	}

	@Override
	public DoubleIterator doubleIterator() {
		//Iterator for tile by tile iteration
		return new DoubleIterator() {
			int xIndex = 0;	//Tile index for x axis
			int yIndex = 0;	//Tile index for y axis
			Iterator<Number> subIterator = null;
			boolean init = false;

			@Override
			public boolean hasNext() {
				if(!init) {
					updateIterator();
					init = true;
				}
				while(subIterator != null && !subIterator.hasNext())
					updateIterator();
				return subIterator != null;
			}

			@Override
			public double nextDouble() {
				// Same rule as the Number iterator: hasNext() must be called before the first
				// nextDouble().
				if(!subIterator.hasNext()) {
					updateIterator();
				}
				if(subIterator == null) {
					throw new NoSuchElementException();
				}
				return subIterator.next().doubleValue();
			}

			//Update internal tile iterator
			private void updateIterator() {
				subIterator = null;
				//Loop until a not-null iterator is found or end of image reached
				while(subIterator == null && yIndex < yTileNb) {
					if(xIndex < xTileNb) {
						//While the x index is lower than the number of tiles in the x axis, compute the next x tile index
						subIterator = (datas[xIndex][yIndex] == null) ? null : datas[xIndex][yIndex].getDataIterable().iterator();
						xIndex++;
					} else {
						//If the x index reaches the number of x tile, reset the index and go to next line of tiles
						xIndex = 0;
						yIndex++;
					}
				}
			}
		};
	}

	@Override
	protected ImageDataAndOffset getTileByPixel(int x, int y, boolean createIfNotExist) {
		if(crop != null) {
			x += crop.getX();
			y += crop.getY();
		}

		int tileWidth = 0;
		int tileHeight = 0;

		int xIndex;
		// Pixels in the last partial strip always map to the final tile index, whatever the
		// overlap pitch. Its effective width is the partial remainder.
		if(x >= getFullWidth() - lastTileEffWidth) {
			xIndex = xTileNb - 1;
			tileWidth = lastTileEffWidth;
		} else {
			// Truncation picks the tile whose start at the overlap pitch is at or before x. With
			// overlap, pixels in the shared band resolve to the later tile.
			xIndex = (int)(x / realTileWidth); //Get the tile index according to the pixel coord and the tile size
			tileWidth = getTileWidth();
		}

		int yIndex;
		if(y >= getFullHeight() - lastTileEffHeight) {
			yIndex = yTileNb - 1;
			tileHeight = lastTileEffHeight;
		} else {
			yIndex = (int)(y / realTileHeight);
			tileHeight = getTileHeight();
		}

		ImageData data = null;

		if(dataCache != null) {
			Reference<ImageData> dataRef = dataCache[xIndex][yIndex];
			if(dataRef != null)
				data = dataRef.get();
		}

		if(data == null) {
			try {
				MdaImage image = datas[xIndex][yIndex];
				if(image != null) {
					data = image.getData();
					if(data != null)
						dataCache[xIndex][yIndex] = new WeakReference<ImageData>(data);
				} else if(createIfNotExist) {
					// Lock on the grid and re-read the slot so that two threads writing to the
					// same empty tile create it only once.
					synchronized(datas) {
						//Double check before create
						image = datas[xIndex][yIndex];
						if(image == null) {

							data = createImageData(tileWidth, tileHeight, getBitDepth(), getPixelSize(), null);
							if(data != null) {
								// The MdaImage is declared with the full tile size even when the
								// data buffer is a smaller edge tile.
								image = new MdaImageImpl(getTileWidth(), getTileHeight(), getPixelSize(), getBitDepth(), null, null);
								image.setData(data);
								channelNumber = Math.max(channelNumber, data.getChannelNumber());
								datas[xIndex][yIndex] = image;
								dataCache[xIndex][yIndex] = new WeakReference<ImageData>(data);
							}
						}
					}
				}
			} catch(Exception e) {
				System.err.println("MultiImageAlignedData.getTileByPixel(" + Utilities.toString(new Object[] {x, y, xIndex, yIndex}) + ")");
				e.printStackTrace();
			}
		}
		if(data == null)
			return null;

		// Tile origin in full-image coordinates, converted back to crop coordinates below so
		// callers can subtract it from their own x and y.
		int xOffset = (int)(xIndex * realTileWidth);
		int yOffset = (int)(yIndex * realTileHeight);

		if(crop != null) {
			xOffset -= crop.getX();
			yOffset -= crop.getY();
		}

		return new ImageDataAndOffset(xOffset, yOffset, tileWidth, tileHeight, data);
	}
	
	public double getOverlapX() {
		return overlapX;
	}
	
	public double getOverlapY() {
		return overlapY;
	}

	@Override
	public ByteBuffer getLineByteBuffer(int x, int y, int width) {
		return null;
	}

	@Override
	public ByteBuffer getByteBuffer(CachedByteBuffer cachedByteBuffer, int x, int y, int tileWidth, int tileHeight) {

		if(crop != null)
			return super.getByteBuffer(cachedByteBuffer, x + crop.getX(), y + crop.getY(), tileWidth, tileHeight);
		// The fast path needs a request that matches exactly one tile-aligned block with no
		// overlap. Anything else is assembled pixel by pixel by the superclass.
		if(overlapX != 0 || overlapY != 0 || x % getTileWidth() != 0 || y % getTileHeight() != 0 || tileWidth != getTileWidth() || tileHeight != getTileHeight()) {
			return super.getByteBuffer(cachedByteBuffer, x, y, tileWidth, tileHeight);
		} else { //We are on one tile and there is no overlap, we can directly pick the byte buffer from the tile
			MdaImage tile = datas[x / getTileWidth()][y / getTileHeight()];
			if(tile == null)
				return ByteBuffer.allocate(0);
			else
				return tile.getData().getByteBuffer(cachedByteBuffer, 0, 0, tileWidth, tileHeight);
		}
	}

	@Override
	void putInBuffer(ByteBuffer buffer, int x, int y) {
		ImageDataAndOffset dataOffset = getTileByPixel(x, y, false);
		if(dataOffset != null)
			dataOffset.getData().putInBuffer(buffer, x - dataOffset.getX(), y - dataOffset.getY());
		else
			putZeroInBuffer(buffer);
	}

	@Override
	protected void putInBuffer(ImageDataPixelDestination dest, int destOffset, int x, int y) {
		ImageDataAndOffset dataOffset = getTileByPixel(x, y, false);
		if(dataOffset != null)
			dataOffset.getData().putInBuffer(dest, destOffset, x - dataOffset.getX(), y - dataOffset.getY());
	}

	@Override
	public int getChannelIntValue(int chanNum, int x, int y) {
		ImageDataAndOffset tile = getTileByPixel(x, y, false);
		return tile == null ? 0 : tile.getData().getChannelIntValue(chanNum, x - tile.getX(), y - tile.getY());
	}

	@Override
	public double getChannelDoubleValue(int chanNum, int x, int y) {
		ImageDataAndOffset tile = getTileByPixel(x, y, false);
		return tile == null ? 0 : tile.getData().getChannelDoubleValue(chanNum, x - tile.getX(), y - tile.getY());
	}
	
	@Override
	public int getChannelNumber() {
		return channelNumber;
	}
	
	public void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}
}
