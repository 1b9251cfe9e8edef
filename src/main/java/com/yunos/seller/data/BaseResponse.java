/*
 * Parses a response body; returning false makes doGetRequest return null.
 */
package com.yunos.seller.data;

public abstract class BaseResponse {

    public abstract boolean parseResult(String respText);

}
