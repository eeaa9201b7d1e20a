package coremem.offheap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for coremem.offheap.OffHeapMemory (coremem, not available here): a direct buffer of
 * native byte order. Indexes count elements of the type written.
 */
public class OffHeapMemory {

	private final ByteBuffer buffer;

	public OffHeapMemory(long lengthInBytes) {
		buffer = ByteBuffer.allocateDirect(Math.toIntExact(lengthInBytes)).order(ByteOrder.nativeOrder());
	}

	public void setByte(long index, byte value) {
		buffer.put((int) index, value);
	}

	public void setShort(long index, short value) {
		buffer.putShort((int) index * Short.BYTES, value);
	}

	public void setFloat(long index, float value) {
		buffer.putFloat((int) index * Float.BYTES, value);
	}

	public void setDouble(long index, double value) {
		buffer.putDouble((int) index * Double.BYTES, value);
	}

	/**
	 * Copies length values of from, starting at fromOffset, to this memory from index on.
	 */
	public void copyFrom(byte[] from, int fromOffset, long index, int length) {
		buffer.put((int) index, from, fromOffset, length);
	}

	public void copyFrom(short[] from, int fromOffset, long index, int length) {
		buffer.asShortBuffer().put((int) index, from, fromOffset, length);
	}

	public void copyFrom(float[] from, int fromOffset, long index, int length) {
		buffer.asFloatBuffer().put((int) index, from, fromOffset, length);
	}

	public void copyFrom(double[] from, int fromOffset, long index, int length) {
		buffer.asDoubleBuffer().put((int) index, from, fromOffset, length);
	}
}
