// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.criteria;

/**
 * Batching by pages: the page size ($top) and the number of records to skip ($skip).
 */
public class PaginationBatchContext extends BatchContext {

    private int pageSize;

    /**
     * @return the page size
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * @param pageSize the page size
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * @return the number of records to skip, zero when no pointer is set
     */
    public long getBatchPointerLong() {
        String pointer = getBatchPointer();
        return pointer == null || pointer.isEmpty() ? 0 : Long.parseLong(pointer);
    }
}
