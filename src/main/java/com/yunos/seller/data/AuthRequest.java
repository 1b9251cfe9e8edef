/*
 * Describes the seller-phone check for BaseRequest: the cipher text and key version go out as
 * query parameters, and the reply is parsed as an AuthResponse, which getSystemType relies on when
 * it casts.
 */
package com.yunos.seller.data;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class AuthRequest extends BaseRequest {

    private static final String REQUEST_URL = "http://seller-auth.example/mphone/isMerchantPhone";
    private static final String CIPHER_TEXT_KEY = "ciphertext";
    private static final String VERSION_KEY = "version";

    private String mCipherText;
    private String mVersion;

    public AuthRequest(String cipherText, String version) {
        mCipherText = cipherText;
        mVersion = version;
    }

    @Override
    protected void fetchRequestData(ArrayList<BasicNameValuePair> pairs) {
        pairs.add(new BasicNameValuePair(CIPHER_TEXT_KEY, mCipherText));
        pairs.add(new BasicNameValuePair(VERSION_KEY, mVersion));
    }

    @Override
    protected String getRequestURL() {
        // The seller.auth.url system property, when set, replaces the built-in endpoint.
        return System.getProperty("seller.auth.url", REQUEST_URL);
    }

    @Override
    protected BaseResponse createResponse() {
        return new AuthResponse();
    }
}
