/*
 * Parses the auth server's JSON reply into a status and, only on status 200, the plaintext from
 * data.plaintext; checkRandom then compares that plaintext with the challenge.
 */
package com.yunos.seller.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResponse extends BaseResponse {

    private static final String TAG = AuthResponse.class.getSimpleName();
    private static final String STATUS_KEY = "status";
    private static final String DATA_KEY = "data";
    private static final String PLAINTEXT_KEY = "plaintext";
    public static final int NO_ERROR = 200;

    private int mStatus;
    private String mPlainText;

    public boolean isSuccess() {
        return mStatus == NO_ERROR;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean checkRandom(String random) {
        String plainText = getPlainText();
        if (plainText == null) {
            return false;
        }
        return plainText.startsWith(random + "_");
    }

    public String getPlainText() {
        return mPlainText;
    }

    @Override
    public boolean parseResult(String respText) {
        try {
            JSONObject resp = new JSONObject(respText);
            mStatus = resp.getInt(STATUS_KEY);
            if (isSuccess()) {
                JSONObject data = resp.getJSONObject(DATA_KEY);
                mPlainText = data.getString(PLAINTEXT_KEY);
            }
        } catch (JSONException e) {
            Log.d(TAG, "parse response error.", e);
            return false;
        }

        return true;
    }
}
