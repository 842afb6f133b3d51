// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.criteria;

/**
 * Filters joined by one logical operator.
 */
public class CompositeFilter implements IFilter {

    /**
     * Logical operators; each one's text carries its own spaces, so it can stand between two
     * conditions.
     */
    public enum Operator {
        AND(" and "), OR(" or ");

        private final String text;

        Operator(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private final Operator operator;
    private final IFilter[] filters;

    /**
     * @param operator the operator that joins the filters
     * @param filters the filters joined
     */
    public CompositeFilter(Operator operator, IFilter... filters) {
        this.operator = operator;
        this.filters = filters;
    }

    /**
     * @return the filters joined
     */
    public IFilter[] getFilters() {
        return filters;
    }

    /**
     * @return the operator that joins the filters
     */
    public Operator getOperator() {
        return operator;
    }
}
