/*
 * Adapts ImageDataPixelDestination to an OffHeapMemory block so an image's copyTo writes its
 * pixels straight into a buffer handed to the renderer. Each single-value setter and each array
 * setter forwards to the matching OffHeapMemory set or copyFrom call, with idx as the destination
 * position.
 */
package test.clearvolume;

import basicElement.mda.postAcquisition.imageData.ImageDataPixelDestination;

import coremem.offheap.OffHeapMemory;

public class ImageDataPixelDestinationHeapMemory implements ImageDataPixelDestination {
	private OffHeapMemory heapMem;

	public ImageDataPixelDestinationHeapMemory(OffHeapMemory heapMem) {
		this.heapMem = heapMem;
	}

	@Override
	public void setByte(int idx, byte b) {
		heapMem.setByte(idx, b);
	}

	@Override
	public void setShort(int idx, short s) {
		heapMem.setShort(idx, s);
	}

	@Override
	public void setFloat(int idx, float f) {
		heapMem.setFloat(idx, f);
	}

	@Override
	public void setDouble(int idx, double d) {
		heapMem.setDouble(idx, d);
	}

	/**
	 * Array setters pass source array, source offset, destination idx and length to copyFrom in
	 * that order.
	 */
	@Override
	public void setByte(int idx, byte[] data, int offset, int length) {
		heapMem.copyFrom(data, offset, idx, length);
	}

	@Override
	public void setShort(int idx, short[] data, int offset, int length) {
		heapMem.copyFrom(data, offset, idx, length);
	}

	@Override
	public void setFloat(int idx, float[] data, int offset, int length) {
		heapMem.copyFrom(data, offset, idx, length);
	}

	@Override
	public void setDouble(int idx, double[] data, int offset, int length) {
		heapMem.copyFrom(data, offset, idx, length);
	}

}
