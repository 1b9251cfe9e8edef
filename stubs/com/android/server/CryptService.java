/*
 * Stand-in for the phone's crypt system service (a part of the device, which can't be had
 * here): one phone with its own id. Its "cipher" is a plain reversible Base64 encoding.
 */
package com.android.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class CryptService extends ICryptService.Stub {
    private static final String VERSION = "1";

    private final String mPhoneId;

    public CryptService(String phoneId) {
        mPhoneId = phoneId;
    }

    @Override
    public String getEncryptInfor(int type, String random) {
        String plainText = random + "_" + mPhoneId;
        return "data=" + Base64.getEncoder().encodeToString(plainText.getBytes(StandardCharsets.UTF_8))
                + ";version=" + VERSION;
    }

    /** the auth server's side: the plaintext of a cipher, or null when it can't be decoded */
    public static String decrypt(String cipherText) {
        try {
            return new String(Base64.getDecoder().decode(cipherText), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
