/*
 * Runs one HTTP GET for a subclass: fetchRequestData supplies the parameters, getRequestURL the
 * endpoint and createResponse the object that parses the body. A non-200 status, an IOException or
 * a failed parse each end in null.
 */
package com.yunos.seller.data;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public abstract class BaseRequest {

    private static final int CONNECTION_TIME_OUT = 30000;
    private static final int READ_TIME_OUT = 30000;

    protected abstract String getRequestURL();
    protected abstract void fetchRequestData(ArrayList<BasicNameValuePair> pairs);
    protected abstract BaseResponse createResponse();

    public BaseResponse doGetRequest() {
        try {
            ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            fetchRequestData(pairs);
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(pairs, "utf-8");

            // The form entity only URL-encodes the pairs, e.g. ciphertext "a b" and version "1"
            // become "ciphertext=a+b&version=1" after the '?'.
            HttpGet httpGet = new HttpGet(getRequestURL() + "?" + EntityUtils.toString(formEntity));
            HttpConnectionParams.setConnectionTimeout(httpGet.getParams(), CONNECTION_TIME_OUT);
            HttpConnectionParams.setSoTimeout(httpGet.getParams(), READ_TIME_OUT);

            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse httpResp = client.execute(httpGet);
            // Any status other than 200 is dropped before the body is read.
            if (httpResp.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            BaseResponse resp = createResponse();
            if (resp.parseResult(EntityUtils.toString(httpResp.getEntity(), "utf-8"))) {
                return resp;
            }
        } catch (IOException e) {
            // Only IOException is caught; other exceptions reach the caller.
            e.printStackTrace();
        }

        return null;
    }
}
