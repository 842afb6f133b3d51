package com.wellato.adapter.salesforce;

import com.wellato.adapter.annotations.meta.Name;

/**
 * A Salesforce object as the objects list names it; the describe adds its fields in SObject.
 */
public class SObjectBasic {

    /**
     * Salesforce's key name, so Gson fills it from the objects list and from a describe.
     */
    @Name
    private String name;

    /**
     * @return the object's API name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the object's API name
     */
    public void setName(String name) {
        // The host and the tests set the name before fetchDetails, which describes the object by
        // this name.
        this.name = name;
    }

}
