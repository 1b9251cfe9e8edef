/*
 * The library's example. Under Robolectric, the Android host here, it does the host's part with
 * the stand-ins from stubs/, then runs every job of SellerAuthority and SellerServiceHandler.
 * Run: mvn test -Dtest=SellerExample
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.aliyun.ams.tyid.TYIDManager;
import com.android.server.CryptService;
import com.android.server.ICryptService;
import com.yunos.boot.SellerServiceHandler;
import com.yunos.seller.SellerAuthority;
import com.yunos.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class SellerExample {
    private static final String PHONE_ID = "phone-0001";
    private static final String SELLER_ID = "seller-0001";
    private static final String APP = "partner-app";
    /**
     * Indexed by the int stored under SellerServiceHandler.KEY_RESULT. A result outside 0 to 5
     * would throw ArrayIndexOutOfBoundsException in print.
     */
    private static final String[] RESULTS = {
        "", "no service", "inactive", "active", "expired", "active error"
    };

    @Test
    public void run() throws Exception {
        // the host's part: the stand-in servers, the phone and its signed-in seller account
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = new StubServer();
        // Both properties must be set before the jobs below run. The server listens on a free port
        // chosen at start-up. HttpClient reads seller.server.url on every request and falls back
        // to its built-in address when it is unset.
        System.setProperty("seller.auth.url", server.getAuthUrl());
        System.setProperty("seller.server.url", server.getSellerServerUrl());
        ShadowServiceManager.addBinderService("CryptService", ICryptService.class, new CryptService(PHONE_ID));
        server.addSellerPhone(PHONE_ID);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // The seller id signed in here is the same key that addPartnerService uses below, so the
        // partner-service jobs find the entry.
        TYIDManager.get(context).signIn(SELLER_ID, 1);
        // The service starts as "inactive". The first query prints inactive, activePartnerService
        // switches the stub's entry to "active", and the second query prints active. Swapping the
        // calls at the end of run changes what is printed.
        server.addPartnerService(SELLER_ID, APP, "inactive");
        // Sends Robolectric's log output to stdout, so the lines from printBundle appear next to
        // the println output.
        ShadowLog.stream = System.out;

        // the library's jobs
        int type = new SellerAuthority(context).getSystemType();
        System.out.println("getSystemType: " + type + (type == SellerAuthority.SELLER_PHONE ? " (seller phone)" : ""));
        SellerServiceHandler handler = new SellerServiceHandler(context);
        System.out.println("isAccountLogin: " + handler.isAccountLogin());
        System.out.println("isSellerAcccountLogin: " + handler.isSellerAcccountLogin() + ", userId: " + handler.userId);
        System.out.println("getImei: " + handler.getImei());
        print("queryPartnerServiceStatus", handler.queryPartnerServiceStatus(APP));
        print("activePartnerService", handler.activePartnerService(APP));
        print("queryPartnerServiceStatus", handler.queryPartnerServiceStatus(APP));
        // Frees the port and stops the server's listener.
        server.stop();
    }

    /**
     * Prints the result name for the bundle's KEY_RESULT value, then has the library log every
     * entry of the bundle.
     */
    private static void print(String job, Bundle bundle) {
        System.out.println(job + "(" + APP + "): " + RESULTS[bundle.getInt(SellerServiceHandler.KEY_RESULT)]);
        SellerServiceHandler.printBundle(bundle);
    }
}
