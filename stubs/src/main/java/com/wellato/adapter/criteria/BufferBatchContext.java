// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.criteria;

/**
 * Batching in which the backend hands out a buffer at a time and points at the next one.
 */
public class BufferBatchContext extends BatchContext {

    private int bufferSize;
    private boolean moreBufferAvailable;
    private long totalSize;

    /**
     * @return how many records one buffer holds; zero leaves it to the backend
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * @param bufferSize how many records one buffer holds
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * @return whether the backend has another buffer
     */
    public boolean isMoreBufferAvailable() {
        return moreBufferAvailable;
    }

    /**
     * @param moreBufferAvailable whether the backend has another buffer
     */
    public void setMoreBufferAvailable(boolean moreBufferAvailable) {
        this.moreBufferAvailable = moreBufferAvailable;
    }

    /**
     * @param totalSize how many records the whole result holds
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
