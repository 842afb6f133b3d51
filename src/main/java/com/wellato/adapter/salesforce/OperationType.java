/*
 * Kinds of request an ApiRequestConfig carries; its one-argument constructor defaults to GET.
 */
package com.wellato.adapter.salesforce;

public enum OperationType {
    CREATE, UPDATE, DELETE, GET, PATCH, LOGIN;
}
