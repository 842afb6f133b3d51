// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.criteria;

/**
 * One field compared with one value.
 */
public class Filter implements IFilter {

    /**
     * Comparisons a filter may make.
     */
    public enum FilterType {
        EQ, NE, GT, LT, GE, LE
    }

    private final String filterKey;
    private final FilterType filterType;
    private final String filterValue;

    /**
     * @param filterKey the field compared
     * @param filterType the comparison
     * @param filterValue the value, as text
     */
    public Filter(String filterKey, FilterType filterType, String filterValue) {
        this.filterKey = filterKey;
        this.filterType = filterType;
        this.filterValue = filterValue;
    }

    /**
     * @return the field compared
     */
    public String getFilterKey() {
        return filterKey;
    }

    /**
     * @return the comparison
     */
    public FilterType getFilterType() {
        return filterType;
    }

    /**
     * @return the value, as text
     */
    public String getFilterValue() {
        return filterValue;
    }
}
