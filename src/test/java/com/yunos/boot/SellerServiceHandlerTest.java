package com.yunos.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.aliyun.ams.tyid.TYIDManager;
import com.yunos.stub.StubServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SellerServiceHandlerTest {
    private static final String SELLER = "seller-7";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for every test, so each test gets its own handler. The sign-in
     * state it reads still comes from the shared TYIDManager.
     */
    private final SellerServiceHandler handler = new SellerServiceHandler(context);
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        // This must be reset for every test, because every new StubServer picks a different free
        // port.
        System.setProperty("seller.server.url", server.getSellerServerUrl());
        // TYIDManager.get returns one shared object, so signing out here clears any login left
        // over from an earlier test.
        TYIDManager.get(context).signOut();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signInSeller() {
        // With tag 0x11 the user counts as a seller. The signIn test shows that tag 0x10 is logged
        // in but not a seller.
        TYIDManager.get(context).signIn(SELLER, 0x11);
        assertTrue(handler.isSellerAcccountLogin());
    }

    @Test
    public void signIn() {
        assertFalse(handler.isAccountLogin());
        assertFalse(handler.isSellerAcccountLogin());

        TYIDManager.get(context).signIn("buyer-1", 0x10);
        assertTrue(handler.isAccountLogin());
        assertFalse(handler.isSellerAcccountLogin());

        signInSeller();
        // userId is checked after isSellerAcccountLogin has already run inside signInSeller.
        assertEquals(SELLER, handler.userId);
    }

    @Test
    public void queryMapsEachServiceStatus() {
        signInSeller();
        server.addPartnerService(SELLER, "inactive-app", "inactive");
        server.addPartnerService(SELLER, "active-app", "active");
        server.addPartnerService(SELLER, "expired-app", "expired");
        assertResult(SellerServiceHandler.RESULT_INACTIVE, handler.queryPartnerServiceStatus("inactive-app"));
        assertResult(SellerServiceHandler.RESULT_ACTIVE, handler.queryPartnerServiceStatus("active-app"));
        assertResult(SellerServiceHandler.RESULT_EXPIRED, handler.queryPartnerServiceStatus("expired-app"));
        // The stub has no entry for "other-app", so it answers with an empty
        // serviceStatusDataList, which must map to RESULT_NO_SERVICE.
        assertResult(SellerServiceHandler.RESULT_NO_SERVICE, handler.queryPartnerServiceStatus("other-app"));
    }

    @Test
    public void queryBeforeSellerSignsInIsAccountError() {
        // The service exists, but no one is signed in. Even so, the test expects
        // CODE_ACCOUNT_ERROR rather than a result.
        server.addPartnerService(SELLER, "app", "inactive");
        assertEquals(SellerServiceHandler.CODE_ACCOUNT_ERROR,
                handler.queryPartnerServiceStatus("app").getInt(SellerServiceHandler.KEY_CODE));
    }

    @Test
    public void activate() {
        signInSeller();
        server.addPartnerService(SELLER, "app", "inactive");
        assertResult(SellerServiceHandler.RESULT_ACTIVE, handler.activePartnerService("app"));
        // Activation changes the stub's stored status, so a later query also sees "active".
        assertResult(SellerServiceHandler.RESULT_ACTIVE, handler.queryPartnerServiceStatus("app"));
        // The stub answers "none" for an unknown app on activation, which must map to
        // RESULT_NO_SERVICE.
        assertResult(SellerServiceHandler.RESULT_NO_SERVICE, handler.activePartnerService("other-app"));
    }

    @Test
    public void serverErrors() {
        signInSeller();
        // The JDK server has no context under "unknown/" and answers 404. The handler is expected
        // to report that as CODE_REMOTE_EXCEPTION.
        System.setProperty("seller.server.url", server.getBaseUrl() + "unknown/");
        assertEquals(SellerServiceHandler.CODE_REMOTE_EXCEPTION,
                handler.queryPartnerServiceStatus("app").getInt(SellerServiceHandler.KEY_CODE));
        // Once the server is stopped, the connection itself fails before any HTTP status arrives,
        // giving CODE_NETWORK_EXCEPTION instead.
        server.stop();
        assertEquals(SellerServiceHandler.CODE_NETWORK_EXCEPTION,
                handler.activePartnerService("app").getInt(SellerServiceHandler.KEY_CODE));
    }

    @Test
    public void imei() {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", handler.getImei());
    }

    @Test
    public void printBundleLogsEachEntry() {
        Bundle bundle = new Bundle();
        bundle.putInt(SellerServiceHandler.KEY_CODE, 200);
        bundle.putInt(SellerServiceHandler.KEY_RESULT, 3);
        SellerServiceHandler.printBundle(bundle);
        // Collects only the messages logged under the tag "boot". containsAll ignores their order
        // and any extra lines; "size:2" reflects the two entries put above.
        List<String> lines = ShadowLog.getLogsForTag("boot").stream().map(item -> item.msg).toList();
        assertTrue(lines.toString(), lines.containsAll(List.of("size:2", "code=200", "result=3")));
    }

    /**
     * Checks both that the call succeeded (CODE_SUCCESS) and which result it reported, so a failed
     * call cannot pass with a default result.
     */
    private static void assertResult(int expected, Bundle bundle) {
        assertEquals(SellerServiceHandler.CODE_SUCCESS, bundle.getInt(SellerServiceHandler.KEY_CODE));
        assertEquals(expected, bundle.getInt(SellerServiceHandler.KEY_RESULT));
    }
}
