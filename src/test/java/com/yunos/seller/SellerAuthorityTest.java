package com.yunos.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.server.CryptService;
import com.android.server.ICryptService;
import com.yunos.seller.data.AuthResponse;
import com.yunos.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class SellerAuthorityTest {
    private static final String PHONE_ID = "phone-1";

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        System.setProperty("seller.auth.url", server.getAuthUrl());
        // Registered in setUp so it exists before any SellerAuthority in this class is built.
        ShadowServiceManager.addBinderService("CryptService", ICryptService.class, new CryptService(PHONE_ID));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registeredSellerPhoneIsSellerPhone() {
        server.addSellerPhone(PHONE_ID);
        assertEquals(SellerAuthority.SELLER_PHONE, new SellerAuthority(context).getSystemType());
    }

    @Test
    public void phoneUnknownToServerIsNormalPhone() {
        // The server knows one phone, but not this one, so it answers 403 and the result is
        // NORMAL_PHONE.
        server.addSellerPhone("another-phone");
        assertEquals(SellerAuthority.NORMAL_PHONE, new SellerAuthority(context).getSystemType());
    }

    @Test
    public void noActiveNetworkIsNetworkError() {
        server.addSellerPhone(PHONE_ID);
        // The phone is registered, yet with no active network the result is still
        // ERROR_NETWORK_NOT_AVAILABLE.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals(SellerAuthority.ERROR_NETWORK_NOT_AVAILABLE, new SellerAuthority(context).getSystemType());
    }

    @Test
    public void unreachableAuthServerIsNetworkError() {
        server.addSellerPhone(PHONE_ID);
        // An unreachable server gives the same error code as having no network.
        server.stop();
        assertEquals(SellerAuthority.ERROR_NETWORK_NOT_AVAILABLE, new SellerAuthority(context).getSystemType());
    }

    @Test
    public void authResponseRules() {
        AuthResponse refused = new AuthResponse();
        // A well-formed JSON answer parses successfully (true) even when its status of 403 means a
        // refusal.
        assertTrue(refused.parseResult("{\"status\":403}"));
        assertFalse(refused.isSuccess());

        // A body that is not JSON makes parseResult return false.
        assertFalse(new AuthResponse().parseResult("<html>busy</html>"));

        AuthResponse answered = new AuthResponse();
        assertTrue(answered.parseResult("{\"status\":200,\"data\":{\"plaintext\":\"12345_phone-1\"}}"));
        // checkRandom accepts the random carried in the plaintext, "12345", and rejects any other
        // value.
        assertTrue(answered.checkRandom("12345"));
        assertFalse(answered.checkRandom("54321"));
    }
}
