// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.criteria;

import java.util.ArrayList;
import java.util.List;

/**
 * What a read asks for: the fields selected, the filters, all joined by and, and the order.
 * The lists are live, so the host adds to them directly.
 */
public class Criteria {

    private final List<String> selectFields = new ArrayList<>();
    private final List<IFilter> filters = new ArrayList<>();
    private final List<ColumnOrder> orderByFields = new ArrayList<>();

    /**
     * @return the fields selected
     */
    public List<String> getSelectFields() {
        return selectFields;
    }

    /**
     * @param field a field to select
     */
    public void addSelectField(String field) {
        selectFields.add(field);
    }

    /**
     * @return the filters
     */
    public List<IFilter> getFilters() {
        return filters;
    }

    /**
     * @return the order-by columns
     */
    public List<ColumnOrder> getOrderByFields() {
        return orderByFields;
    }
}
