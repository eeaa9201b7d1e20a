/*
 * Recycles heap ByteBuffers of one capacity: allocateByteBufferMemo hands out a pooled buffer or a
 * new one in the given byte order, and offer returns a buffer to a pool of at most ten.
 */
package basicElement.io;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Queue;

public class CachedByteBuffer {

    private static final int BUFFER_SIZE_MAX = 10;
    private final Queue<ByteBuffer> currentImageByteBuffers = new ArrayDeque<>(BUFFER_SIZE_MAX);
    private int currentImageByteBufferCapacity = 0;
    private ByteOrder order;

    public CachedByteBuffer(ByteOrder order) {
        this.order = order;
    }

    public ByteBuffer allocateByteBufferMemo(int capacity) {
        final ByteBuffer res;
        final ByteBuffer cachedBuf;

        synchronized (currentImageByteBuffers) {
            // A new capacity drops every pooled buffer, so the pool only ever holds one size.
            if (capacity != currentImageByteBufferCapacity) {
                currentImageByteBuffers.clear();
                currentImageByteBufferCapacity = capacity;
            }
            cachedBuf = currentImageByteBuffers.poll();
        }
        if (cachedBuf != null) {
            // Rewind resets only the position; the previous contents and limit stay.
            cachedBuf.rewind();
            res = cachedBuf;
        } else {
            res = ByteBuffer.allocate(capacity).order(order);
        }
        return res;
    }

    public void offer(ByteBuffer buffer) {
        synchronized (currentImageByteBuffers) {
            // Buffers with another limit, or beyond ten, are dropped.
            if (buffer.limit() == currentImageByteBufferCapacity) {
                if (currentImageByteBuffers.size() < BUFFER_SIZE_MAX) currentImageByteBuffers.offer(buffer);
            }
        }
    }
}
