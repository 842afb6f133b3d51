// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.criteria;

/**
 * One column of a read's order.
 */
public class ColumnOrder {

    private final String columnName;
    private final boolean ascending;

    /**
     * @param columnName the column
     * @param ascending true for ascending, false for descending
     */
    public ColumnOrder(String columnName, boolean ascending) {
        this.columnName = columnName;
        this.ascending = ascending;
    }

    /**
     * @return the column
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * @return true for ascending, false for descending
     */
    public boolean isAscending() {
        return ascending;
    }
}
