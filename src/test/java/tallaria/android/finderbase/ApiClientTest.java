package tallaria.android.finderbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import tallaria.android.finderbase.database.DataItem;
import tallaria.android.finderbase.database.ResultCallback;

public class ApiClientTest extends AppTest {
    /**
     * Set by the async callback; non-null means a callback has run.
     */
    private Object delivered;

    /**
     * Returns the code of the expected failure, and fails the test if the fetch succeeds; the
     * final return only satisfies the compiler.
     */
    private ApiException.ErrorCode failure(String endPoint) {
        try {
            ApiClient.fetchJsonSync(app, endPoint, new AdList());
            fail(endPoint);
        } catch (ApiException e) {
            return e.errorCode;
        }
        return null;
    }

    @Test
    public void syncFetchHandsTheDataObjectToTheParser() throws Exception {
        AdList list = new AdList();
        ApiClient.fetchJsonSync(app, "appads/data/finder.htm", list);
        assertEquals(3, list.ads.length);
        assertEquals("tallaria.android.weather", list.ads[1].packageName);
        assertEquals("Rain or shine?", list.ads[1].shortTitle);
        // Keys in any case.
        assertEquals("Parking Finder", list.ads[2].title);
        assertEquals("https://www.developer.example/parking", list.ads[2].url);
        assertNull(list.ads[2].shortTitle);

        // A body longer than 500 characters is read whole.
        AdList many = new AdList();
        ApiClient.fetchJsonSync(app, "appads/data/long.htm", many);
        assertEquals(12, many.ads.length);
    }

    @Test
    public void failuresGiveTheirErrorCodes() {
        // An unknown endpoint, a malformed body and a body without data all map to the same code.
        assertEquals(ApiException.ErrorCode.CONNECTION_ERROR, failure("appads/data/unknown.htm"));
        assertEquals(ApiException.ErrorCode.CONNECTION_ERROR, failure("appads/data/broken.htm"));
        assertEquals(ApiException.ErrorCode.CONNECTION_ERROR, failure("appads/data/nodata.htm"));
        // With no active network NetworkChecker reports disconnected, so even a good endpoint
        // gives NO_NETWORK.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(ApiException.ErrorCode.NO_NETWORK, failure("appads/data/finder.htm"));
    }

    @Test
    public void asyncFetchCallsBackOnTheMainThreadAndShowsAConnectionError() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        final AdList list = new AdList();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                delivered = result;
            }
        };
        // Both fetches share one callback; the first one fails.
        ApiClient.fetchJsonAsync(screen, "appads/data/unknown.htm", new AdList(), callback);
        ApiClient.fetchJsonAsync(screen, "appads/data/finder.htm", list, callback);
        // Waits for the successful delivery, then sleeps and runs idleUntil's full rounds, since
        // false never holds, so the failed fetch's dialog is also posted.
        idleUntil(() -> delivered != null);
        Thread.sleep(300);
        idleUntil(() -> false);
        // The callback receives the very object passed in, not a copy.
        assertSame(list, delivered);
        assertEquals(app.getString(R.string.connection_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void dataItemReadsItsResultInAnyCase() throws Exception {
        DataItem item = new DataItem();
        // Keys mix upper, lower and title case on purpose.
        item.parse(new JSONObject("{\"GetDataItemResult\":{\"ID\":5,\"name\":\"Kiosk\",\"ADDRESS\":\"1 Main St\","
                + "\"Phone\":\"555\",\"Description\":\"d\",\"Type\":2,\"Latitude\":43637236,\"longitude\":-79400916,"
                + "\"Flags\":1,\"Owner\":\"x\"}}"));
        assertEquals(5, item.id);
        assertEquals("Kiosk", item.name);
        assertEquals("1 Main St", item.address);
        assertEquals(2, item.type);
        assertEquals(1, item.flags);
        // Coordinates arrive as integer millionths of a degree, e.g. 43637236 becomes 43.637236.
        assertEquals(43.637236, item.location.latitude, 1e-9);
        assertEquals(-79.400916, item.location.longitude, 1e-9);

        try {
            // A null result object fails with CONNECTION_ERROR.
            new DataItem().parse(new JSONObject("{\"GetDataItemResult\":null}"));
            fail();
        } catch (HomeActivity expected) {
            assertEquals(ApiException.ErrorCode.CONNECTION_ERROR, expected.errorCode);
        }
        try {
            // A non-numeric Type fails with a plain ApiException, not a subclass.
            new DataItem().parse(new JSONObject("{\"GetDataItemResult\":{\"Type\":\"cafe\"}}"));
            fail();
        } catch (ApiException expected) {
            assertEquals(ApiException.class, expected.getClass());
        }
    }
}
