// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.model;

import com.wellato.adapter.criteria.BatchContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of one request, with its batch context.
 */
public class Context {

    private final Map<String, Object> values = new HashMap<>();
    private BatchContext batchContext;

    /**
     * @param key the value's name
     * @return the value, or null
     */
    public Object get(String key) {
        return values.get(key);
    }

    /**
     * @param key the value's name
     * @param value the value
     */
    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * @return the batch context, or null for an unbatched request
     */
    public BatchContext getBatchContext() {
        return batchContext;
    }

    /**
     * @param batchContext the batch context
     */
    public void setBatchContext(BatchContext batchContext) {
        this.batchContext = batchContext;
    }
}
