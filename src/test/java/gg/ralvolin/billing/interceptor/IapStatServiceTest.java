/*
 * Runs IapStatService under Robolectric against a local MockWebServer whose URL reaches the code
 * through the bst.bluestacks_cloud_url property. Each test builds a stat entity and passes it
 * through a real Parcel round trip, as Android would. It then starts the service and inspects the
 * request the server recorded. Together the tests cover the form fields and USER-AGENT header, the
 * request log written when bst.debug.launcher is true, and that a missing entity sends nothing
 * while a 500 reply gets logged.
 */
package gg.ralvolin.billing.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import gg.ralvolin.billing.interceptor.bean.IapStatEntity;
import gg.ralvolin.billing.interceptor.retrofit.IapStatServiceGenerator;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class IapStatServiceTest {

    /**
     * Holds '?', '&' and '=' so the test proves the form body encodes them; sent raw, arg3 would
     * break into extra fields in the '&' split below.
     */
    private static final String ACTION_DATA = "https://shop.test/buy?pkg=com.example.game&loc=de-DE";

    // IapStatServiceGenerator keeps its Retrofit, and so the cloud URL, while its context lives: one cloud for all tests.
    private static final MockWebServer cloud = new MockWebServer();

    private static String cloudUrl;

    @BeforeClass
    public static void startCloud() throws Exception {
        // Port 0 lets the system choose a free port, so cloudUrl is only known after start
        // returns.
        cloud.start(InetAddress.getByName("127.0.0.1"), 0);
        cloudUrl = "http://127.0.0.1:" + cloud.getPort();
    }

    @Before
    public void setUp() {
        // bst.guid must come back as the guid form field, and bst.debug.launcher true is what the
        // request-logging test expects.
        ShadowSystemProperties.override("bst.bluestacks_cloud_url", cloudUrl);
        ShadowSystemProperties.override("bst.debug.launcher", "true");
        ShadowSystemProperties.override("bst.guid", "guid-1");
    }

    private static Intent statIntent() {
        IapStatEntity stat = new IapStatEntity();
        stat.setEventType("popupButtonClick");
        stat.setTag("webshop");
        stat.setAppPkg("com.example.game");
        stat.setArg1("ProceedActionButton");
        stat.setArg2("WebShop");
        stat.setArg3(ACTION_DATA);
        stat.setArg4("doNotShowAgainChecked");
        Intent intent = new Intent().putExtra(IapStatService.KEY_STAT_ENTITY, stat);
        // Android carries the intent to the service in a Parcel.
        Parcel parcel = Parcel.obtain();
        // The round trip exercises IapStatEntity's writeToParcel and its Parcel constructor
        // together, so a mismatch in their field order shows up here.
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start rather than past the written
        // data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static RecordedRequest send() throws Exception {
        // The reply is queued before the service starts, so the server has an answer ready when
        // the request arrives.
        cloud.enqueue(new MockResponse().setBody("ok"));
        Robolectric.buildService(IapStatService.class, statIntent()).create().startCommand(0, 1);
        // The request may be sent off the test thread, hence the timed wait; takeRequest returns
        // null after 10 seconds, and the caller then fails on it.
        return cloud.takeRequest(10, TimeUnit.SECONDS);
    }

    @Test
    public void postsTheStatFormWithDeviceFields() throws Exception {
        RecordedRequest request = send();

        assertEquals("POST", request.getMethod());
        assertEquals("/app_player/miscellaneousstats", request.getPath());
        assertEquals(IapStatServiceGenerator.PARAM_VALUE_USER_AGENT, request.getHeader("USER-AGENT"));
        Map<String, String> form = new HashMap<>();
        // Splits the urlencoded body at '&' and each field only at its first '=' (limit 2), then
        // decodes it. Because encoded '&' and '=' in ACTION_DATA are decoded only after the split,
        // arg3 comes back whole.
        for (String field : request.getBody().readUtf8().split("&")) {
            String[] pair = field.split("=", 2);
            form.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
        }
        assertEquals("popupButtonClick", form.get("event_type"));
        assertEquals("webshop", form.get("tag"));
        assertEquals("ProceedActionButton", form.get("arg1"));
        assertEquals("WebShop", form.get("arg2"));
        assertEquals(ACTION_DATA, form.get("arg3"));
        assertEquals("doNotShowAgainChecked", form.get("arg4"));
        assertEquals("com.example.game", form.get("app_pkg"));
        // app_pkg and app_package both carry the entity's appPkg.
        assertEquals("com.example.game", form.get("app_package"));
        assertEquals("guid-1", form.get("guid"));
        // A field missing from the body would give null here, so this also checks that android_id
        // is sent.
        assertEquals("", form.get("android_id"));
    }

    @Test
    public void debugLauncherLogsTheExchange() throws Exception {
        send();

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IapStatServiceGenerator")) {
            // |= keeps the flag once any entry matches; the match must be exact, method and full
            // URL included.
            logged |= item.msg.equals("--> POST " + cloudUrl + "/app_player/miscellaneousstats");
        }
        assertTrue(logged);
    }

    @Test
    public void sendsNothingWithoutAnEntityAndLogsAFailedRequest() throws Exception {
        IapStatService service = Robolectric.setupService(IapStatService.class);
        // The server is shared across tests, so the count is taken as a baseline rather than
        // assumed to be zero.
        int sent = cloud.getRequestCount();
        // Calling onHandleIntent directly runs it on the test thread, so no wait is needed before
        // counting.
        service.onHandleIntent(null);
        service.onHandleIntent(new Intent());
        assertEquals(sent, cloud.getRequestCount());

        cloud.enqueue(new MockResponse().setResponseCode(500));
        service.onHandleIntent(statIntent());
        assertEquals("/app_player/miscellaneousstats", cloud.takeRequest().getPath());
        // The failure message is expected as the second IapStatService log entry, after one
        // earlier entry from this test.
        assertEquals("send stat failure", ShadowLog.getLogsForTag("IapStatService").get(1).msg);
    }
}
