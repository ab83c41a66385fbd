/*
 * Keeps items in an array whose slots are found from running counters, so the array is reused in a
 * circle. copyToNewBuffer swaps in a larger array and carries the live entries over. The
 * constructor stores only initialCapacity.
 */
package app.state;

import androidx.fragment.app.v_2;

import app.flow.BufferOverflow;

public final class RingBuffer<T> extends v_2 {
    public final int capacity;
    public Object[] buffer;
    public int count;
    public long consumedCount;
    public long producedCount;

    public RingBuffer(int initialCapacity, int maxSize, BufferOverflow bufferOverflow) {
        this.capacity = initialCapacity;
    }

    /**
     * Throws IllegalStateException when newCapacity is zero or negative, for example after an int
     * overflow. The new array is installed before copying. Then size entries, starting at
     * getReadyCount, are moved slot by slot. For example, counter 5 reads slot 1 of a length-4
     * array and lands in slot 5 of a length-8 array.
     */
    public final Object[] copyToNewBuffer(int size, int newCapacity, Object[] oldBuffer) {
        boolean isValidSize = newCapacity > 0;
        if (!isValidSize) {
            throw new IllegalStateException("Buffer size overflow".toString());
        }
        Object[] newBuffer = new Object[newCapacity];
        this.buffer = newBuffer;
        if (oldBuffer != null) {
            long readyCount = getReadyCount();
            // Capacities are powers of two, so masking wraps the index into each buffer.
            for (int i = 0; i < size; i++) {
                int index = (int) (readyCount + i);
                newBuffer[index & (newCapacity - 1)] = oldBuffer[index & (oldBuffer.length - 1)];
            }
        }
        return newBuffer;
    }

    public final long getReadyCount() {
        return Math.min(this.producedCount, this.consumedCount);
    }
}
