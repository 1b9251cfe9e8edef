/*
 * Sends a GET request to the seller server and turns the answer into JSON. The URL is built from a
 * base address (overridable through the seller.server.url system property), the api name, and the
 * parameters URL-encoded as a query string. A status of 500 or above throws RemoteServerException,
 * and any other status except 200 throws HttpRequestException. A 200 body is parsed into
 * ResponseData, which copies its "status" field into a static value that all instances and callers
 * share.
 */
package com.yunos.boot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    /**
     * Used only when the seller.server.url property is unset. The api name is appended directly,
     * so any override must end with "/".
     */
    private static final String SELLER_SERVER_URL = "http://seller-server.example/seller/";
    /**
     * Both timeouts are in milliseconds, that is 30 seconds each: one for connecting and one for
     * waiting on socket reads.
     */
    private static final int CONNECTION_TIME_OUT = 30000;
    private static final int READ_TIME_OUT = 30000;

    public enum HttpMethod {
        Get
    }

    public static class RemoteServerException extends Exception {
        public RemoteServerException(String message) {
            super(message);
        }
    }

    public static class HttpRequestException extends Exception {
        public HttpRequestException(String message) {
            super(message);
        }
    }

    /**
     * Construction throws JSONException if the body is not JSON or has no integer "status".
     * Because sStatus is static, getStatus returns the value from the most recently constructed
     * response, whichever request produced it.
     */
    public static class ResponseData extends JSONObject {
        private static int sStatus;

        public ResponseData(String body) throws JSONException {
            super(body);
            sStatus = getInt("status");
        }

        /** the status field of the latest response */
        public static int getStatus() {
            return sStatus;
        }
    }

    public static ResponseData requestSellerServer(String api, HttpMethod method, HashMap<String, String> params)
            throws IOException, JSONException, RemoteServerException, HttpRequestException {
        // Each map entry becomes one form pair. HashMap gives no fixed order, so the order of
        // parameters in the query is unspecified.
        ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        // The form entity is used only to produce the encoded text. For example, {seller_id=a b}
        // becomes "seller_id=a+b". Empty params leave the URL ending in "?".
        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(pairs, "utf-8");

        HttpGet httpGet = new HttpGet(System.getProperty("seller.server.url", SELLER_SERVER_URL) + api
                + "?" + EntityUtils.toString(formEntity));
        HttpConnectionParams.setConnectionTimeout(httpGet.getParams(), CONNECTION_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpGet.getParams(), READ_TIME_OUT);

        // A new client is created for each call. A refused or unreachable connection surfaces as
        // an IOException, before any status code exists.
        HttpResponse httpResp = new DefaultHttpClient().execute(httpGet);
        int statusCode = httpResp.getStatusLine().getStatusCode();
        // The 500 check must come first. A 503 therefore throws RemoteServerException, while a 404
        // falls through to HttpRequestException.
        if (statusCode >= 500) {
            throw new RemoteServerException("seller server error: " + statusCode);
        }
        if (statusCode != 200) {
            throw new HttpRequestException("seller server request failed: " + statusCode);
        }
        return new ResponseData(EntityUtils.toString(httpResp.getEntity(), "utf-8"));
    }
}
