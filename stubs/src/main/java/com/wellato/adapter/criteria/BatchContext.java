// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.criteria;

/**
 * How a read is split into batches, and where the next batch starts.
 */
public abstract class BatchContext {

    /**
     * Kinds of batching an adapter may prefer.
     */
    public enum BATCHTYPE {
        BUFFER_BASED, PAGINATION_BASED
    }

    private String batchPointer;

    /**
     * @return where the next batch starts, or null before the first
     */
    public String getBatchPointer() {
        return batchPointer;
    }

    /**
     * @param batchPointer where the next batch starts
     */
    public void setBatchPointer(String batchPointer) {
        this.batchPointer = batchPointer;
    }
}
