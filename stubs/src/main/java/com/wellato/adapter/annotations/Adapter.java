// Stand-in for the host SDK: the host reads this annotation when it loads an adapter.
package com.wellato.adapter.annotations;

import com.wellato.adapter.criteria.BatchContext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an adapter's definition class and describes what the adapter supports.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Adapter {

    /**
     * Criteria parameters a request may carry.
     */
    enum CriteriaParamType {
        $filter, $orderby, $skip, $top, $select
    }

    /**
     * Features an adapter may support.
     */
    enum SupportedFeatureType {
        OBJECT
    }

    /**
     * @return the adapter's name
     */
    String name();

    /**
     * @return the name shown to users
     */
    String displayName();

    /**
     * @return what the adapter does
     */
    String description();

    /**
     * @return the criteria parameters the adapter understands
     */
    CriteriaParamType[] supportedCriteriaParams();

    /**
     * @return the features the adapter supports
     */
    SupportedFeatureType[] supportedFeatures();

    /**
     * @return the batching the adapter prefers
     */
    BatchContext.BATCHTYPE preferredBatchingType();
}
