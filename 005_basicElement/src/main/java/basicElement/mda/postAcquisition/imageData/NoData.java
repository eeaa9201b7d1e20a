/*
 * Stands in for an image whose pixels are absent: it keeps only the dimensions, bit depth and two
 * pixel sizes, every read returns zero and every write is discarded. Copies, crops, compatible
 * images and unfilled minis are new NoData instances with the same bit depth and pixel sizes, so
 * the missing image stays missing through them. Buffer and pixel-destination exports emit zero
 * bytes sized by pixelSizeOnDisk, and the JavaFX and ImageJ views are blank images.
 */
package basicElement.mda.postAcquisition.imageData;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.CachedByteBuffer;

import ij.process.ByteProcessor;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import it.unimi.dsi.fastutil.doubles.DoubleIterator;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

import utils.Utilities;

/**
 * {@link ImageData} implementation replacing missing data. This class always return 0.
 *
 */
public class NoData extends ImageData{

	/**
	 * No read here uses it; it is stored so getPixelSize can report it and so every derived NoData
	 * carries the same value.
	 */
	private int pixelSize;
	/**
	 * Bytes per pixel in serialized form; it sizes every zero buffer this class fills, e.g. 4
	 * pixels at 2 bytes give 8 zero bytes.
	 */
	private int pixelSizeOnDisk;

	public NoData(int width, int height, int bitDepth, int pixelSize, int pixelSizeOnDisk) {
		super(width, height, bitDepth);
		this.pixelSize = pixelSize;
		this.pixelSizeOnDisk = pixelSizeOnDisk;
	}

	@Override
	public Iterator<Number> iterator() {
		// Yields getFullWidth()*getFullHeight() zeros, counted once when the iterator is created:
		// a 3x2 image gives six zeros, then next throws NoSuchElementException.
		return new Iterator<Number>() {
			int index = 0;
			int indexMax = getFullWidth()*getFullHeight();
			@Override
			public boolean hasNext() {
				return index<indexMax;
			}

			@Override
			public Number next() {
				if(hasNext()) {
					index++;
					return 0;
				}else {
					throw new NoSuchElementException();
				}	
			}
		};
		
	}

	@Override
	public DoubleIterator doubleIterator() {
		return new DoubleIterator() {
			int index = 0;
			int indexMax = getFullWidth()*getFullHeight();
			@Override
			public boolean hasNext() {
				return index<indexMax;
			}
			@Override
			public double nextDouble() {
				if(hasNext()) {
					index++;
					return 0;
				}else {
					throw new NoSuchElementException();
				}
				
			}
		};
	}
	
	@Override
	public Object getData() {
		return null;
	}

	@Override
	protected Image createFXImage(ScaleAndLut sal) {
		// The result is 1x1 whatever the image size, holding the single colour that
		// Utilities.getARGB(0) gives.
		WritableImage image = new WritableImage(1, 1);
		image.getPixelWriter().setArgb(0, 0, Utilities.getARGB(0));
		return image;
	}

	@Override
	public ImageData createMini(int newWidth, int newHeight, ImageData destData, int xOffset, int yOffset) {
		// Without a destination the reduced image is just a new NoData of the requested size; with
		// one, the superclass handles writing into destData.
		if(destData==null)
			return new NoData(newWidth, newHeight, getBitDepth(), getPixelSize(), getPixelSizeOnDisk());
		else
			return super.createMini(newWidth, newHeight, destData, xOffset, yOffset);
	}

	@Override
	public void setData(Object data) {
		// No data here
	}

	@Override
	public int getIntValue(int x, int y) {
		return 0;
	}

	@Override
	public int getIntValue(int n) {
		return 0;
	}

	@Override
	public void setIntValue(int x, int y, int value) {
		// nothing as there is no data
	}

	@Override
	public void setIntValue(int n, int value) {
		// nothing as there is no data
	}

	@Override
	public Number getNumberValue(int x, int y) {
		return 0;
	}

	@Override
	public Number getNumberValue(int n) {
		return 0;
	}

	@Override
	public void setNumberValue(int n, Number value) {
		// nothing as there is no data
	}

	@Override
	public void setNumberValue(int x, int y, Number value) {
		// nothing as there is no data
	}

	@Override
	public ImageProcessor getImageProcessor() {
		ImageProcessor processor; 
		// ImageJ processors built from a size alone start zero-filled; 12- and 16-bit depths get a
		// ShortProcessor, and 8 or any other depth gets a ByteProcessor.
		switch (getBitDepth()) {
		case 8:
			processor = new ByteProcessor(getWidth(), getHeight());
			break;
		case 12:
		case 16:
			processor = new ShortProcessor(getWidth(), getHeight());
			break;
		default:
			processor = new ByteProcessor(getWidth(), getHeight());
		}

		return processor;
	}

	@Override
	public ImageData createCompatibleImageData(int width, int height) {
		return new NoData(width, height, getBitDepth(), getPixelSize(), getPixelSizeOnDisk());
	}

	@Override
	public ImageData copy() {
		return new NoData(getFullWidth(), getFullHeight(), getBitDepth(), getPixelSize(), getPixelSizeOnDisk());
	}
	
	@Override
	public ImageData createCrop(int x, int y, int width, int height) {
		// The offsets x and y are ignored, since there are no pixels to copy and only the crop
		// size matters.
		return new NoData(width, height, getBitDepth(), getPixelSize(), getPixelSizeOnDisk());
	}
	@Override
	public int getPixelSize() {
		return pixelSize;
	}

	@Override
	public int getPixelSizeOnDisk() {
		return pixelSizeOnDisk;
	}

	@Override
	public ByteBuffer getByteBuffer(CachedByteBuffer cachedByteBuffer, int x, int y, int tileWidth, int tileHeight) {
		// The tile takes tileWidth*tileHeight*pixelSizeOnDisk bytes, e.g. a 4x2 tile at 2 bytes
		// per pixel needs 16.
		ByteBuffer buff = cachedByteBuffer.allocateByteBufferMemo(tileWidth * tileHeight * getPixelSizeOnDisk());
		// Each byte up to capacity is written as zero, so the tile reads as zero whatever the
		// buffer from cachedByteBuffer held; the position is left where the writes ended.
		for(int i = 0; i<buff.capacity();i++)
			buff.put((byte)0);
		
		return buff;
	}

	@Override
	public ByteBuffer getLineByteBuffer(int x, int y, int lineWidth) {
		// The buffer holds pixelSizeOnDisk bytes per pixel, all zero.
		return ByteBuffer.wrap(new byte[lineWidth * getPixelSizeOnDisk()]);
	}

	@Override
	void putInBuffer(ByteBuffer buffer, int x, int y) {
		putZeroInBuffer(buffer);
		
	}

	@Override
	protected void putInBuffer(ImageDataPixelDestination dest, int destOffset, int x, int y) {
		// Writes pixelSizeOnDisk zero bytes from destOffset onwards, the same per-pixel size the
		// buffer methods use.
		for(int i = 0;i<getPixelSizeOnDisk();i++)
			dest.setByte(destOffset+i,(byte)0);
	}

	@Override
	public int getChannelIntValue(int chanNum, int x, int y) {
		return 0;
	}

	@Override
	public int getChannelIntValue(int chanNum, int n) {
		return 0;
	}

	@Override
	public void setChannelIntValue(int chanNum, int x, int y, int value) {
		// nothing as there is no data
	}

	@Override
	public void setChannelIntValue(int chanNum, int n, int value) {
		// nothing as there is no data
	}

	@Override
	public Number getChannelNumberValue(int chanNum, int x, int y) {
		return 0;
	}

	@Override
	public Number getChannelNumberValue(int chanNum, int n) {
		return 0;
	}

	@Override
	public void setChannelNumberValue(int chanNum, int n, Number value) {
		// nothing as there is no data
	}

	@Override
	public void setChannelNumberValue(int chanNum, int x, int y, Number value) {
		// nothing as there is no data
	}

	@Override
	protected Image createFXImage(int channelIdx, ScaleAndLut sal) {
		// The channel index is ignored because every channel is zero.
		return this.createFXImage(sal);
	}

	@Override
	public double getDoubleValue(int x, int y) {
		return 0;
	}

	@Override
	public double getDoubleValue(int n) {
		return 0;
	}

	@Override
	public void setDoubleValue(int x, int y, double value) {
		// nothing as there is no data
	}

	@Override
	public void setDoubleValue(int n, double value) {
		// nothing as there is no data
	}

	@Override
	public double getChannelDoubleValue(int chanNum, int x, int y) {
		return 0;
	}

	@Override
	public double getChannelDoubleValue(int chanNum, int n) {
		return 0;
	}

	@Override
	public void setChannelDoubleValue(int chanNum, int x, int y, double value) {
		// nothing as there is no data
	}

	@Override
	public void setChannelDoubleValue(int chanNum, int n, double value) {
		// nothing as there is no data
	}

	@Override
	public <T> T visit(ImageDataVisitor<T> visitor) {
		// Passing this with its static type NoData lets the compiler pick the visitor method that
		// matches NoData.
		return visitor.visit(this);
	}

	

	

}
