/*
 * Serves a pixel image stored as separate tiles, presenting it as one image. Each linear index n
 * is split into (x, y) using the full width, then every per-pixel read or write goes through
 * getTileByPixel. Subclasses implement getTileByPixel to locate the tile holding a pixel and
 * return its data with the tile's origin. Reads from a missing tile yield 0, and writes create a
 * missing tile only for a non-zero value. Tile size, pixel size and an optional pyramidal image
 * are held here for subclasses and callers.
 */
package basicElement.mda.postAcquisition.imageData;

import basicElement.imageTreatment.ScaleAndLut;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

public abstract class MultiImageData extends ImageData {
	
	private int tileWidth;
	private int tileHeight;
	/**
	 * Filled from the constructor argument pixelType and returned unchanged by getPixelSize.
	 */
	private int pixelSize;
	
	/**
	 * Not set by the constructor, so it stays null until setPyramidalImageData is called.
	 */
	private ImageData pyramidalImageData;

	public MultiImageData(int width, int height, int bitDepth, int tileWidth, int tileHeight, int pixelType) {
		super(width, height, bitDepth);
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.pixelSize = pixelType;
	}
	
	public void setPyramidalImageData(ImageData pyramidalImageData) {
		this.pyramidalImageData = pyramidalImageData;
	}
	
	@Override
	public ImageData getPyramidalImageData() {
		return pyramidalImageData;
	}

	@Override
	public final int getPixelSize() {
		return pixelSize;
	}

	@Override
	protected Image createFXImage(ScaleAndLut sal) {
		// Only allocates a blank image of the current width and height, so subclasses that want
		// visible pixels must override this.
		return new WritableImage(getWidth(), getHeight());
	}

	@Override
	public final int getIntValue(int n) {
		// Uses the full width rather than getWidth, so indices keep their meaning when a subclass
		// narrows getWidth. With a full width of 1000, n = 2503 gives x = 503 and y = 2.
		int x = n % getFullWidth();
		int y = n / getFullWidth();
		return getIntValue(x, y);
	}

	@Override
	public final void setIntValue(int n, int value) {
		int x = n % getFullWidth();
		int y = n / getFullWidth();
		setIntValue(x, y, value);

	}

	@Override
	public final double getDoubleValue(int n) {
		int x = n % getFullWidth();
		int y = n / getFullWidth();
		return getDoubleValue(x, y);
	}

	@Override
	public final void setDoubleValue(int n, double value) {
		int x = n % getFullWidth();
		int y = n / getFullWidth();
		setDoubleValue(x, y, value);

	}

	@Override
	public final Number getNumberValue(int n) {
		int x = n % getFullWidth();
		int y = n / getFullWidth();
		return getNumberValue(x, y);
	}

	@Override
	public final void setNumberValue(int n, Number value) {
		int x = n % getFullWidth();
		int y = n / getFullWidth();
		setNumberValue(x, y, value);
	}

	@Override
	public int getChannelIntValue(int chanNum, int n) {
		int x = n % getFullWidth();
		int y = n / getFullWidth();
		return getChannelIntValue(chanNum, x, y);
	}

	@Override
	public void setChannelIntValue(int chanNum, int n, int value) {
		int x = n % getFullWidth();
		int y = n / getFullWidth();
		setChannelIntValue(chanNum, x, y, value);
	}

	@Override
	public double getChannelDoubleValue(int chanNum, int n) {
		int x = n % getFullWidth();
		int y = n / getFullWidth();
		return getChannelDoubleValue(chanNum, x, y);
	}

	@Override
	public void setChannelDoubleValue(int chanNum, int n, double value) {
		int x = n % getFullWidth();
		int y = n / getFullWidth();
		setChannelDoubleValue(chanNum, x, y, value);
	}

	@Override
	public void setChannelNumberValue(int chanNum, int n, Number value) {
		int x = n % getFullWidth();
		int y = n / getFullWidth();
		setChannelNumberValue(chanNum, x, y, value);
	}

	@Override
	public Number getChannelNumberValue(int chanNum, int n) {
		int x = n % getFullWidth();
		int y = n / getFullWidth();
		return getChannelNumberValue(chanNum, x, y);
	}

	/**
	 * Must return the tile data holding (x, y) together with that tile's origin in image
	 * coordinates, or null if there is none. When createIfNotExist is true, the implementation may
	 * allocate a tile that is missing.
	 */
	protected abstract ImageDataAndOffset getTileByPixel(int x, int y, boolean createIfNotExist);


	@Override
	public final int getIntValue(int x, int y) {
		ImageDataAndOffset tile = getTileByPixel(x, y, false);
		if(tile == null)
			return 0;
		else {
			// Subtracting the tile origin turns image coordinates into tile-local ones, e.g. pixel
			// (700, 10) in a tile at (512, 0) becomes (188, 10).
			return tile.getData().getIntValue(x - tile.getX(), y - tile.getY());
		}
	}

	@Override
	public final void setIntValue(int x, int y, int value) {
		// A tile is created only for a non-zero value, because a missing tile already reads as 0.
		// Zero writes to empty areas are therefore dropped without allocating a tile.
		ImageDataAndOffset tile = getTileByPixel(x, y, value != 0);
		if(tile != null) {
			tile.getData().setIntValue(x - tile.getX(), y - tile.getY(), value);
		} 
	}

	@Override
	public final double getDoubleValue(int x, int y) {
		ImageDataAndOffset tile = getTileByPixel(x, y, false);
		// Unlike getIntValue, this also treats a tile without data as 0.
		if(tile == null || tile.getData() == null)
			return 0;
		else {
			return tile.getData().getDoubleValue(x - tile.getX(), y - tile.getY());
		}
	}

	@Override
	public final void setDoubleValue(int x, int y, double value) {
		ImageDataAndOffset tile = getTileByPixel(x, y, value != 0);
		if(tile != null) {
			tile.getData().setDoubleValue(x - tile.getX(), y - tile.getY(), value);
		} 
	}

	@Override
	public final Number getNumberValue(int x, int y) {
		ImageDataAndOffset tile = getTileByPixel(x, y, false);
		if(tile == null|| tile.getData() == null)
			return 0;
		else {
			// The value comes back through getNumberValue, so the tile's own data kind is kept.
			return tile.getData().getNumberValue(x - tile.getX(), y - tile.getY());
		}
	}

	@Override
	public final void setNumberValue(int x, int y, Number value) {
		// For a Number, the create-or-skip choice follows its double value, so 0, 0.0 and -0.0 all
		// avoid creating a tile.
		ImageDataAndOffset tile = getTileByPixel(x, y, value.doubleValue() != 0);
		if(tile != null) {
			tile.getData().setNumberValue(x - tile.getX(), y - tile.getY(), value);
		} 
	}


	/**
	 * Unlike the plain setters, this one is not final, so subclasses may replace the tile lookup.
	 */
	@Override
	public void setChannelIntValue(int chanNum, int x, int y, int value) {
		ImageDataAndOffset tile = getTileByPixel(x, y, value != 0);
		if(tile != null) {
			tile.getData().setChannelIntValue(chanNum, x - tile.getX(), y - tile.getY(), value);
		} 
	}

	@Override
	public void setChannelDoubleValue(int chanNum, int x, int y, double value) {
		ImageDataAndOffset tile = getTileByPixel(x, y, value != 0);
		if(tile != null) {
			tile.getData().setChannelDoubleValue(chanNum, x - tile.getX(), y - tile.getY(), value);
		} 
	}

	@Override
	public Number getChannelNumberValue(int chanNum, int x, int y) {
		ImageDataAndOffset tile = getTileByPixel(x, y, false);
		if(tile == null || tile.getData() == null)
			return 0;
		else {
			// This also reads through the number accessor and keeps the tile's data kind.
			return tile.getData().getChannelNumberValue(chanNum, x - tile.getX(), y - tile.getY());
		}
	}

	@Override
	public final void setChannelNumberValue(int chanNum, int x, int y, Number value) {
		ImageDataAndOffset tile = getTileByPixel(x, y, value.doubleValue() != 0);
		if(tile != null) {
			tile.getData().setChannelNumberValue(chanNum, x - tile.getX(), y - tile.getY(), value);
		} 
	}

	@Override
	public int getTileWidth() {
		return tileWidth;
	}

	@Override
	public int getTileHeight() {
		return tileHeight;
	}
	
	@Override
	public <T> T visit(ImageDataVisitor<T> visitor) {
		// Passes this object to the visitor, with the overload chosen at compile time for this
		// class type.
		return visitor.visit(this);
	}
}
