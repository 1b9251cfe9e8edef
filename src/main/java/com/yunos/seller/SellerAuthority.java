/*
 * Decides whether the phone is a seller phone through a challenge round-trip. A random number is
 * encrypted by the system crypt service and sent to the auth server through AuthRequest, and the
 * server's plaintext must start with that number. The crypt service binder is cached in a static
 * field shared by all instances. A missing service, a missing network or a failed request each
 * yield a fixed result instead of the server check.
 */
package com.yunos.seller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.android.server.ICryptService;
import com.yunos.seller.data.AuthRequest;
import com.yunos.seller.data.AuthResponse;

import java.security.SecureRandom;

import org.json.JSONObject;

public class SellerAuthority {

    public static final int NORMAL_PHONE = 1;
    public static final int SELLER_PHONE = 2;
    public static final int ERROR_NETWORK_NOT_AVAILABLE = -1;

    private static final String CRYPT_SERVICE = "CryptService";
    private static final int ENCRYPT_TYPE_UUID = 0;

    /**
     * Stays null while the service is absent, so the lookup is retried on each call; the
     * synchronized getter keeps concurrent first calls from racing.
     */
    private static ICryptService sCryptService = null;

    private Context mContext;

    public SellerAuthority(Context context) {
        mContext = context;
    }

    /**
     * return phone type.
     * @return if phone is NOT a seller phone, return {@link #NORMAL_PHONE};<br/>
     *         if no network, return {@link #ERROR_NETWORK_NOT_AVAILABLE};<br/>
     *         if it is a seller phone,  return {@link #SELLER_PHONE}.
     */
    public int getSystemType() {
        // Without the crypt service there is nothing to send, so the phone counts as normal before
        // any network check.
        ICryptService cryptService = getCryptService();
        if (cryptService == null) {
            return NORMAL_PHONE;
        }

        if (!isNetworkAvailable()) {
            return ERROR_NETWORK_NOT_AVAILABLE;
        }

        String random = generateRandom();
        String encryptInfo;
        try {
             // A binder failure is reported as NORMAL_PHONE, not as a network error.
             encryptInfo = cryptService.getEncryptInfor(getEncryptType(), random);
        } catch (RemoteException e) {
            return NORMAL_PHONE;
        }

        EncryptResult encryptResult = new EncryptResult(encryptInfo);
        AuthRequest request = new AuthRequest(encryptResult.getCipherText(), encryptResult.getVersion());
        // Null covers a non-200 HTTP status, an IOException and an unparsable body, all reported
        // as ERROR_NETWORK_NOT_AVAILABLE.
        AuthResponse response = (AuthResponse) request.doGetRequest();
        if (response == null) {
            return ERROR_NETWORK_NOT_AVAILABLE;
        }

        // With random 12345, plaintext "12345_x" passes while "123456_x" fails because the
        // underscore is part of the prefix; a non-200 status leaves plaintext null and fails too.
        return (response.isSuccess() && response.checkRandom(random)) ? SELLER_PHONE : NORMAL_PHONE;
    }

    private static synchronized ICryptService getCryptService() {
        if (sCryptService == null) {
            sCryptService = ICryptService.Stub.asInterface(ServiceManager
                    .getService(CRYPT_SERVICE));
        }
        return sCryptService;
    }

    private int getEncryptType() {
        return ENCRYPT_TYPE_UUID;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        return (ni != null && ni.isAvailable());
    }

    // five-digit challenge number that the server must echo back
    private String generateRandom() {
        SecureRandom random = new SecureRandom();
        // nextInt(89999) yields 0 to 89998, so the value lies in 10000 to 99998.
        return String.valueOf(random.nextInt(89999) + 10000);
    }

    private static class EncryptResult {
        private String mContent;
        private String mVersion;

        public EncryptResult(String encryptInfo) {
            // encryptInfo is read as semicolon-separated key=value pairs; optString gives an empty
            // string for a missing key, so malformed or null input yields empty cipher text and
            // version rather than an exception.
            JSONObject json = stringToJson(encryptInfo, ";");
            mContent = json.optString("data");
            mVersion = json.optString("version");
        }

        public String getCipherText() {
            return mContent;
        }

        public String getVersion() {
            return mVersion;
        }

        private static JSONObject stringToJson(String string, String split) {
            JSONObject json = new JSONObject();
            try {
                String[] strArray = string.split(split);
                for (int i = 0; i < strArray.length; i++) {
                    String s = strArray[i];
                    // Splits at the first '=', so "data=ab==" keeps "ab==" as the value; segments
                    // without '=' are dropped and a repeated key keeps its last value.
                    int idx = s.indexOf('=');
                    if (idx >= 0) {
                        json.put(s.substring(0, idx), s.substring(idx + 1));
                    }
                }
                return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
