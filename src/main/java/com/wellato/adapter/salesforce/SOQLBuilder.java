/*
 * Builds a SOQL query string from a Criteria, the SObject being queried and an optional Context.
 * build fills in the select list when it is empty, then appends the select, from, where, order by
 * and limit/offset parts in that fixed order. Field names and unquoted values are checked against
 * patterns and rejected with IllegalArgumentException. Quoted values have quotes and backslashes
 * escaped. Field types from the SObject decide whether a value is quoted, and the Context's batch
 * data supplies the paging clause.
 */
package com.wellato.adapter.salesforce;

import com.wellato.adapter.criteria.ColumnOrder;
import com.wellato.adapter.criteria.CompositeFilter;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.criteria.Filter;
import com.wellato.adapter.criteria.IFilter;
import com.wellato.adapter.criteria.PaginationBatchContext;
import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.model.Context;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Class to generate SOQL.
 *
 */
public class SOQLBuilder {

    /**
     * Keywords are written in lower case and joined with single spaces by the prepare methods.
     */
    public static final String SOQL_AND = "and";
    public static final String SOQL_EQ = "=";
    public static final String SOQL_FROM = "from";
    public static final String SOQL_GROUP_BY = "group by";
    public static final String SOQL_GE = ">=";
    public static final String SOQL_GT = ">";
    public static final String SOQL_IS = "is";
    public static final String SOQL_IS_NOT = "is not";
    public static final String SOQL_LIKE = "like";
    public static final String SOQL_LE = "<=";
    public static final String SOQL_LT = "<";
    public static final String SOQL_NE = "!=";
    public static final String SOQL_ORDER_BY = "order by";
    public static final String SOQL_SELECT = "select";
    public static final String SOQL_SET = "set";
    public static final String SOQL_VALUES = "values";
    public static final String SOQL_WHERE = "where";
    public static final String SOQL_DESC = "desc";
    public static final String SOQL_LIMIT = "limit";
    public static final String SOQL_OFFSET = "offset";

    /**
     * Allows letters, digits, underscore and dot, so relationship paths such as Account.Name pass;
     * spaces, commas, quotes or an empty name do not.
     */
    private static final Pattern FIELD_NAME_PATTERN = Pattern.compile("[A-Za-z0-9_.]+");
    /**
     * Values written without quotes may use only letters, digits, underscore, colon, dot, plus and
     * minus, so values like true, 42 or -3.5 pass but spaces, quotes and parentheses do not.
     */
    private static final Pattern UNQUOTED_VALUE_PATTERN = Pattern.compile("[A-Za-z0-9_:.+\\-]+");

    /**
     * Not final because build replaces a null criteria with an empty one.
     */
    private Criteria criteria;
    private final SObject sobject;
    private final Context context;

    public SOQLBuilder(Criteria criteria, SObject sobject, Context context) {
        this.criteria = criteria;
        this.sobject = sobject;
        this.context = context;
    }

    /**
     * Adds select fields to the given Criteria when it has none, so the caller's object is
     * changed. Example: fields Id and Name, no filters, no order, page size 10 and pointer 20 give
     * "select Id,Name from Account limit 10 offset 20".
     */
    public String build() {
        StringBuilder query = new StringBuilder();

        if (this.criteria == null)
            criteria = new Criteria();

        // With no fields requested, every field of the SObject is selected, in the order of its
        // field list.
        if (criteria.getSelectFields().size() == 0) {
            for (String key : sobject.getFieldsAsMap().keySet()) {
                criteria.addSelectField(key);
            }
        }
        query.append(prepareSelect());
        query.append(prepareFrom());
        query.append(prepareWhere());
        query.append(prepareOrderByClause());
        query.append(prepareTopAndSkip());

        return query.toString();
    }

    /**
     * Fields are joined with commas and no spaces, each passed through fieldName first.
     */
    private String prepareSelect() {
        List<String> selectfields = criteria.getSelectFields();
        StringBuilder selectStmt = new StringBuilder(SOQL_SELECT);

        selectStmt.append(' ');
        for (int index = 0; index < selectfields.size(); index++) {
            if (index > 0)
                selectStmt.append(',');

            selectStmt.append(fieldName(selectfields.get(index)));
        }

        return selectStmt.toString();
    }

    private String prepareFrom() {

        StringBuilder fromStmt = new StringBuilder();
        fromStmt.append(' ');
        fromStmt.append(SOQL_FROM);
        fromStmt.append(' ');
        fromStmt.append(sobject.getName());

        return fromStmt.toString();
    }

    /**
     * The first top-level filter is introduced by "where" and each later one by "and", so
     * top-level filters are always combined with AND.
     */
    private String prepareWhere() {
        StringBuilder where = new StringBuilder();
        if (criteria != null) {
            List<IFilter> filters = criteria.getFilters();

            if (filters != null && filters.size() > 0) {
                for (int i = 0; i < filters.size(); i++) {
                    where.append(' ');
                    where.append((i == 0) ? SOQL_WHERE : SOQL_AND);
                    prepareFilter(where, filters.get(i));
                }
            }
        }
        return where.toString();

    }

    /**
     * Recursive, so composite filters can nest to any depth. A composite with no children writes
     * nothing. Between children the composite's operator is appended as given, and each child is
     * wrapped in the same parentheses group.
     */
    private void prepareFilter(StringBuilder sb, IFilter ifilter) {

        if (ifilter instanceof CompositeFilter) {
            CompositeFilter compFilter = (CompositeFilter) ifilter;
            IFilter[] compFilters = compFilter.getFilters();
            int length = compFilters.length;
            if (length > 0) {
                sb.append(" (");
                for (int j = 0; j < length; j++) {
                    if (j != 0) {
                        sb.append(compFilter.getOperator());
                    }
                    sb.append(' ');
                    prepareFilter(sb, compFilters[j]);
                }
                sb.append(") ");
            }
        }

        else if (ifilter instanceof Filter) {
            // A simple filter is written as field, operator and value, for example " Name =
            // 'Bob'".
            Filter filter = (Filter) ifilter;
            sb.append(' ');
            sb.append(fieldName(filter.getFilterKey()));
            sb.append(' ');

            // A null value, or "null" in any letter case, turns into IS / IS NOT NULL instead of a
            // quoted string.
            boolean isNullValue = filter.getFilterValue() == null || "null".equalsIgnoreCase(filter.getFilterValue());

            // The null flag lets NE and the default case switch to IS NOT and IS.
            sb.append(getSoqlOperator(filter.getFilterType(), isNullValue));
            if (isNullValue)
                sb.append(" NULL ");
            else
                sb.append(getFilterValue(filter));

        }
    }

    /**
     * Looks up the filter key among the SObject's fields to pick its type; an empty or unknown key
     * is treated as STRING, so its value is quoted.
     */
    private StringBuilder getFilterValue(Filter filter) {
        StringBuilder sb = new StringBuilder();
        FieldType fieldType;
        sb.append(' ');

        String filterKey = filter.getFilterKey();
        Map<String, SField> fieldsMap = sobject.getFieldsAsMap();

        if (!StringUtils.isEmpty(filterKey) && fieldsMap.containsKey(filterKey)) {
            fieldType = fieldsMap.get(filterKey).getFieldType();
        } else {
            fieldType = FieldType.STRING;
        }

        // The listed types are written bare after validation, for example Amount with 42 gives "=
        // 42"; every other type is quoted.
        switch (fieldType) {
        case BOOLEAN:
        case INT:

        case BYTE:
        case DATE:

        case DATETIME:
        case DOUBLE:

            sb.append(unquotedValue(filter.getFilterValue()));
            break;

        default:
            sb.append("'");
            // Null values never reach this point because prepareFilter writes NULL for them first.
            sb.append(escapeSingleQuotes(filter.getFilterValue()));
            sb.append("'");
        }
        return sb;
    }

    private String escapeSingleQuotes(String value) {
        // Prefixes each single quote or backslash with a backslash, so O'Brien becomes O\'Brien.
        return value.replaceAll("['\\\\]", "\\\\$0");
    }

    /**
     * Used for every name that reaches the query: select fields, filter keys and order-by columns.
     */
    private String fieldName(String name) {
        if (name == null || !FIELD_NAME_PATTERN.matcher(name).matches()) {
            throw new IllegalArgumentException("Invalid field name: " + name);
        }
        return name;
    }

    private String unquotedValue(String value) {
        if (value == null || !UNQUOTED_VALUE_PATTERN.matcher(value).matches()) {
            throw new IllegalArgumentException("Invalid filter value: " + value);
        }
        return value;
    }

    /**
     * Only NE and the default case depend on the null flag; GT, LT, GE and LE always return their
     * comparison sign. Any filter type not listed maps to "=", or "is" for a null value.
     */
    private String getSoqlOperator(Filter.FilterType filterType, boolean forNullValue) {
        switch (filterType) {
        case NE:
            return forNullValue ? SOQL_IS_NOT : SOQL_NE;
        case GT:
            return SOQL_GT;
        case LT:
            return SOQL_LT;
        case GE:
            return SOQL_GE;
        case LE:
            return SOQL_LE;
        default:
            return forNullValue ? SOQL_IS : SOQL_EQ;
        }
    }

    /**
     * A comma follows each column and the last one is removed afterwards, so ascending Name and
     * descending CreatedDate give " order by Name,CreatedDate desc".
     */
    private String prepareOrderByClause() {
        StringBuilder sb = new StringBuilder();
        if (criteria != null) {
            List<ColumnOrder> orderByFields = criteria.getOrderByFields();
            if (orderByFields != null && orderByFields.size() > 0) {

                sb.append(' ');
                sb.append(SOQLBuilder.SOQL_ORDER_BY);
                sb.append(' ');

                for (ColumnOrder columnOrder : orderByFields) {
                    sb.append(fieldName(columnOrder.getColumnName()));
                    if (!columnOrder.isAscending())
                        sb.append(" ").append(SOQLBuilder.SOQL_DESC);

                    sb.append(",");
                }

                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    /**
     * Paging is written only for a PaginationBatchContext; any other batch context, or none, adds
     * nothing.
     */
    private String prepareTopAndSkip() {
        StringBuilder sb = new StringBuilder();
        long skip;
        long top;
        if ((context != null) && (context.getBatchContext() != null)
                && (context.getBatchContext() instanceof PaginationBatchContext)) {
            PaginationBatchContext batchContext = (PaginationBatchContext) context.getBatchContext();

            skip = batchContext.getBatchPointerLong();
            top = batchContext.getPageSize();

            // A page size of zero or less leaves out the limit clause.
            if (top > 0) {
                sb.append(" ");
                sb.append(SOQL_LIMIT);
                sb.append(" ");
                sb.append(top);
            }

            // A pointer of zero or less leaves out the offset, so the first page has only a limit.
            if (skip > 0) {
                sb.append(" ");
                sb.append(SOQL_OFFSET);
                sb.append(" ");
                sb.append(skip);
            }
        }

        return sb.toString();
    }
}
