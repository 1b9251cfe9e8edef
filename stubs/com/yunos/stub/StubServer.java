/*
 * Stand-in for the auth server and the seller server (neither can be had here): a small HTTP
 * server on 127.0.0.1 at a free port. It knows no seller phone and no partner service until a
 * test's own call, or the example's, adds one.
 */
package com.yunos.stub;

import com.android.server.CryptService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public class StubServer {
    private static final int STATUS_OK = 200;
    private static final int STATUS_NOT_SELLER_PHONE = 403;
    private static final int STATUS_ACCOUNT_ERROR = 601;

    private final HttpServer mServer;
    private final Set<String> mSellerPhones = ConcurrentHashMap.newKeySet();
    // seller id + "/" + app name -> activeStatus of that partner service
    private final Map<String, String> mPartnerServices = new ConcurrentHashMap<String, String>();

    public StubServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/mphone/isMerchantPhone", exchange -> answer(exchange, auth(query(exchange))));
        mServer.createContext("/seller/queryPartnerServiceStatus",
                exchange -> answer(exchange, partnerService(query(exchange), false)));
        mServer.createContext("/seller/activePartnerService",
                exchange -> answer(exchange, partnerService(query(exchange), true)));
        mServer.start();
    }

    public String getAuthUrl() {
        return getBaseUrl() + "mphone/isMerchantPhone";
    }

    public String getSellerServerUrl() {
        return getBaseUrl() + "seller/";
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void addSellerPhone(String phoneId) {
        mSellerPhones.add(phoneId);
    }

    public void addPartnerService(String sellerId, String appName, String activeStatus) {
        mPartnerServices.put(sellerId + "/" + appName, activeStatus);
    }

    public void stop() {
        mServer.stop(0);
    }

    private String auth(Map<String, String> params) {
        String plainText = CryptService.decrypt(params.getOrDefault("ciphertext", ""));
        if (plainText == null || !mSellerPhones.contains(plainText.substring(plainText.indexOf('_') + 1))) {
            return "{\"status\":" + STATUS_NOT_SELLER_PHONE + "}";
        }
        return "{\"status\":" + STATUS_OK + ",\"data\":{\"plaintext\":" + JSONObject.quote(plainText) + "}}";
    }

    private String partnerService(Map<String, String> params, boolean activate) {
        String sellerId = params.get("seller_id");
        if (sellerId == null) {
            return "{\"status\":" + STATUS_ACCOUNT_ERROR + "}";
        }
        String key = sellerId + "/" + params.get("app_name");
        if (activate) {
            mPartnerServices.replace(key, "inactive", "active");
        }
        String status = mPartnerServices.get(key);
        String data;
        if (activate) {
            data = "{\"activeStatus\":" + JSONObject.quote(status == null ? "none" : status) + "}";
        } else {
            data = "{\"serviceStatusDataList\":["
                    + (status == null ? "" : "{\"activeStatus\":" + JSONObject.quote(status) + "}") + "]}";
        }
        return "{\"status\":" + STATUS_OK + ",\"data\":" + data + "}";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<String, String>();
        for (NameValuePair pair : URLEncodedUtils.parse(exchange.getRequestURI(), StandardCharsets.UTF_8)) {
            if (pair.getValue() != null) {
                params.put(pair.getName(), pair.getValue());
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
