/*
 * Tests the HTTP client that the app's Settings holds through its ServiceManager, along with the
 * static URL helpers withDetailParams and withDeviceParams. Before each test, reflection takes
 * that client and derives a copy that has a network interceptor. The interceptor appends each
 * outgoing request to sent, so last() shows the request as it finally left, after the app's own
 * interceptors rewrote it. get and post prefix ApiConfig.baseUrl, run the call synchronously and
 * return only the status code. The session tests rely on the copy sharing the original's cookie
 * jar, so a session won by either client is sent by both.
 */
package com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ApiConfig;
import com.AppTest;
import com.services.settings.Settings;
import com.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The app's HTTP client against the backend stand-in, and the URL helpers. */
public class ServiceManagerTest extends AppTest {
    /**
     * Fills during one test only; JUnit creates a fresh instance for each test, so it starts empty
     * every time.
     */
    private final List<Request> sent = new ArrayList<>();
    private OkHttpClient client;

    @Before
    public void watchTheWire() throws Exception {
        // The graph's ServiceManager, whose client the app uses; a network interceptor records
        // what leaves it after the app's own interceptor.
        Field field = Settings.class.getDeclaredField("serviceManager");
        field.setAccessible(true);
        ServiceManager manager = (ServiceManager) field.get(new Settings());
        Field http = ServiceManager.class.getDeclaredField("httpClient");
        http.setAccessible(true);
        // newBuilder keeps the original's interceptors and cookie jar. A network interceptor runs
        // after the application interceptors, so it records the query parameters and headers they
        // added.
        client = ((OkHttpClient) http.get(manager)).newBuilder()
                .addNetworkInterceptor(chain -> {
                    sent.add(chain.request());
                    // Proceeds with the request unchanged, so recording never alters what is sent.
                    return chain.proceed(chain.request());
                }).build();
    }

    private int get(String path) throws IOException {
        // try-with-resources closes the response and frees its connection; the body is never read.
        try (Response response = client.newCall(new Request.Builder().url(ApiConfig.baseUrl + path).build()).execute()) {
            return response.code();
        }
    }

    private int post(String path, RequestBody body) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(ApiConfig.baseUrl + path).post(body).build()).execute()) {
            return response.code();
        }
    }

    private Request last() {
        // Throws if no request has gone out yet; after a retry or redirect, it returns the final
        // attempt.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void addsVersionParametersOnceAndNoCacheHeaders() throws IOException {
        get("/sb/dashboard/type/STB?country=en");
        // The path carries only country=en. Exactly one mdwVer=3.0 is appended, together with
        // aid=as_1.0 and the two Cache-Control values.
        assertEquals(Arrays.asList("3.0"), last().url().queryParameterValues("mdwVer"));
        assertEquals("as_1.0", last().url().queryParameter("aid"));
        assertEquals(Arrays.asList("no-cache", "no-store"), last().headers("Cache-Control"));
        get("/sb/dashboard/type/STB?mdwVer=2.0");
        // A path that already gives mdwVer=2.0 keeps that value and gets no second one.
        assertEquals(Arrays.asList("2.0"), last().url().queryParameterValues("mdwVer"));
        assertEquals("as_1.0", last().url().queryParameter("aid"));
    }

    @Test
    public void keepsTheSessionCookieOfTheLogin() throws IOException {
        assertEquals(200, post("/sb/login?tenantId=1", new FormBody.Builder().add("username", "anna").add("password", "secret1").build()));
        // The login itself carries no cookie; the next request sends the SESSION cookie that the
        // login set.
        assertNull(last().header("Cookie"));
        assertEquals(200, get("/sb/customer"));
        assertTrue(last().header("Cookie").startsWith("SESSION="));
    }

    @Test
    public void a401SignsInAgainExceptOnLoginAndUserPaths() throws IOException {
        AppConfig.setCredentials(1, "anna", "secret1");
        RequestBody pin = RequestBody.create(MediaType.parse("application/json"), "{\"pin\":\"1234\"}");
        // A 401 on a /sb/user/ path is passed through without a new sign-in, so the first
        // /sb/customer call still fails.
        assertEquals(401, post("/sb/user/pin/check", pin));
        device.settle(500);
        // no sign-in followed the refused PIN check, so the session is still missing ...
        assertEquals(401, get("/sb/customer"));
        device.settle(500);
        // ... but one followed this 401, through the graph's client, whose cookie jar this shares
        assertEquals(200, get("/sb/customer"));
    }

    @Test
    public void detailAndDeviceParameters() {
        assertEquals("", ServiceManager.withDetailParams(null));
        // A path without '?' gets '?' and then each parameter with a leading '&', hence
        // "?&detailed".
        assertEquals("/sb/asset/5?&detailed=true&vf=dash&visibilityRights=PREVIEW", ServiceManager.withDetailParams("/sb/asset/5"));
        assertEquals("/sb/x?a=1&detailed=true&vf=dash&visibilityRights=PREVIEW", ServiceManager.withDetailParams("/sb/x?a=1"));
        // A URL that already contains vf=dash comes back unchanged.
        assertEquals("/sb/x?a=1&vf=dash", ServiceManager.withDetailParams("/sb/x?a=1&vf=dash"));
        // Only a path without a query gets deviceType=STB and the given tenant id (3 here) before
        // the detail parameters; a path with a query gets the detail parameters alone.
        assertEquals("/sb/asset/5?deviceType=STB&tenantId=3&detailed=true&vf=dash&visibilityRights=PREVIEW",
                ServiceManager.withDeviceParams("/sb/asset/5", 3));
        assertEquals("/sb/x?a=1&detailed=true&vf=dash&visibilityRights=PREVIEW", ServiceManager.withDeviceParams("/sb/x?a=1", 3));
    }
}
