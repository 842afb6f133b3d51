/*
 * Checks the SOQL text that SOQLBuilder produces from a Criteria, a described Account and an
 * optional paging context. The cases cover filters, composites, ordering, limit and offset,
 * selecting every described field, and refusing unsafe field names or values.
 */
package com.wellato.adapter.salesforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.wellato.adapter.criteria.ColumnOrder;
import com.wellato.adapter.criteria.CompositeFilter;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.criteria.Filter;
import com.wellato.adapter.criteria.Filter.FilterType;
import com.wellato.adapter.criteria.PaginationBatchContext;
import com.wellato.adapter.model.Context;

import org.junit.Test;

/**
 * The SOQL that SOQLBuilder writes from a criteria.
 */
public class SOQLBuilderTest {

    static SObject account() {
        // Gson accepts the single-quoted JSON here. The field list order is the order the
        // select-all test expects.
        return new Gson().fromJson("{'name': 'Account', 'fields': [{'name': 'Id', 'type': 'id'},"
                + " {'name': 'Name', 'type': 'string'}, {'name': 'AnnualRevenue', 'type': 'double'},"
                + " {'name': 'Founded__c', 'type': 'date'}, {'name': 'CreatedDate', 'type': 'datetime'}]}", SObject.class);
    }

    private static String build(Criteria criteria, Context context) {
        return new SOQLBuilder(criteria, account(), context).build();
    }

    @Test
    public void writesSelectFromWhereOrderByLimitAndOffset() {
        Criteria criteria = new Criteria();
        criteria.addSelectField("Id");
        criteria.addSelectField("Name");
        criteria.getFilters().add(new Filter("Name", FilterType.EQ, "O'Brien \\ Co"));
        criteria.getFilters().add(new Filter("AnnualRevenue", FilterType.GT, "1000.5"));
        criteria.getFilters().add(new CompositeFilter(CompositeFilter.Operator.OR,
                new Filter("Founded__c", FilterType.NE, "null"), new Filter("CreatedDate", FilterType.LE, "NULL"),
                new Filter("Founded__c", FilterType.LT, "2000-01-01")));
        criteria.getOrderByFields().add(new ColumnOrder("AnnualRevenue", false));
        criteria.getOrderByFields().add(new ColumnOrder("Name", true));
        Context context = new Context();
        PaginationBatchContext page = new PaginationBatchContext();
        page.setPageSize(10);
        page.setBatchPointer("20");
        context.setBatchContext(page);
        // The quote and backslash in the string value are escaped and quoted. The double stays
        // bare. NE with "null" becomes "is not NULL", while LE keeps "<= NULL". Page size 10
        // becomes limit 10, and pointer "20" becomes offset 20.
        assertEquals("select Id,Name from Account where Name = 'O\\'Brien \\\\ Co' and AnnualRevenue > 1000.5"
                + " and (  Founded__c is not NULL  or   CreatedDate <= NULL  or   Founded__c < 2000-01-01) "
                + " order by AnnualRevenue desc,Name limit 10 offset 20", build(criteria, context));
    }

    @Test
    public void selectsEveryDescribedFieldWhenNoneIsGiven() {
        // With no select fields, every described field is selected in describe order, and EQ with
        // "null" becomes "is NULL".
        assertEquals("select Id,Name,AnnualRevenue,Founded__c,CreatedDate from Account where Name is NULL ",
                buildWithFilter(new Filter("Name", FilterType.EQ, "null")));
    }

    private static String buildWithFilter(Filter filter) {
        Criteria criteria = new Criteria();
        criteria.getFilters().add(filter);
        return build(criteria, null);
    }

    @Test
    public void refusesInvalidFieldNamesAndBareValues() {
        // The first filter hides extra SOQL in a field name, and the second puts it after a number
        // in a double field's value. The build must throw IllegalArgumentException for each.
        for (Filter filter : new Filter[] {new Filter("Name = 'x' or Id", FilterType.EQ, "y"),
                new Filter("AnnualRevenue", FilterType.EQ, "1 or Name != 'x'")}) {
            try {
                buildWithFilter(filter);
                fail("accepted " + filter.getFilterKey() + " " + filter.getFilterValue());
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }
}
