package com.yunos.seller.data;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class AuthRequest extends BaseRequest {

    private static final String REQUEST_URL = "http://seller-auth.example/mphone/isMerchantPhone";
    private static final String DECRYPT_TEXT_KEY = "ciphertext";
    private static final String VERSION_KEY = "version";

    private String mDecryptText;
    private String mVersion;

    public AuthRequest(String decryptText, String version) {
        mDecryptText = decryptText;
        mVersion = version;
    }

    @Override
    protected void fetchRequestData(ArrayList<BasicNameValuePair> pairs) {
        pairs.add(new BasicNameValuePair(DECRYPT_TEXT_KEY, mDecryptText));
        pairs.add(new BasicNameValuePair(VERSION_KEY, mVersion));
    }

    @Override
    protected String getRequestURL() {
        return System.getProperty("seller.auth.url", REQUEST_URL);
    }

    @Override
    protected BaseResponse createResponse() {
        return new AuthResponse();
    }
}
