/*
 * Receives pixels from ImageData.copyTo, whose offset grows by one per pixel, row by row, over the
 * requested region, so pixels lying outside the image leave their slots untouched.
 */
package basicElement.mda.postAcquisition.imageData;

public interface ImageDataPixelDestination {

	void setByte(int offset, byte b);

	void setShort(int offset, short b);

	void setFloat(int offset, float b);

	void setDouble(int offset, double b);

	void setByte(int arrayOffset, byte[] src, int offset, int length);

	void setShort(int arrayOffset, short[] src, int offset, int length);

	void setFloat(int arrayOffset, float[] src, int offset, int length);

	void setDouble(int arrayOffset, double[] src, int offset, int length);

}
