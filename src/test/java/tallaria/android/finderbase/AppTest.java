package tallaria.android.finderbase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import tallaria.android.finderbase.database.FinderDatabase;
import tallaria.android.finderbase.standin.AdServer;
import tallaria.android.finderbase.standin.Launch;

/**
 * Each test starts the app afresh: the app's static state goes back to a new process's. The house-ad
 * server stand-in runs for all of them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The app's default place, where a first launch centres the map. */
    static final LatLng HOME = new LatLng(43.637236, -79.4009157);
    protected Application app;

    @Before
    public void newProcess() throws Exception {
        // The application instance Robolectric creates for this test.
        app = RuntimeEnvironment.getApplication();
        // A search left running by the previous test would otherwise set FinderDatabase's statics
        // after they are cleared below: AsyncTask runs in order, so this waits for it.
        FutureTask<Void> earlierTasksDone = new FutureTask<>(() -> null);
        // The serial executor runs tasks in order, so this empty task finishes only after every
        // earlier one. get waits up to 30 seconds, then throws a TimeoutException.
        AsyncTask.SERIAL_EXECUTOR.execute(earlierTasksDone);
        earlierTasksDone.get(30, TimeUnit.SECONDS);
        AdServer.start();
        // A fresh controller drops any results left by an earlier test.
        SearchController.instance = new SearchController();
        BaseLocationActivity.lastLocation = null;
        DetailsView.bumpyRide = false;
        // Reflection is used here for statics the tests cannot assign directly.
        setStatic(ShakeDetector.class, "instance", null);
        setStatic(FinderDatabase.class, "dbPath", null);
        setStatic(FinderDatabase.class, "dbReady", false);
        setStatic(AdBanner.class, "pendingAd", null);
        setStatic(FinderSearchProvider.class, "countryName", null);
        PlacesGeocoder.places.clear();
        PlacesGeocoder.country = null;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver is allowed because the field is static.
        field.set(null, value);
    }

    /** Grants the location permission and gives the GPS provider this last known fix. */
    protected void grantLocation(double latitude, double longitude) {
        Launch.allowLocation(app, latitude, longitude);
    }

    /** Runs the main looper until the condition holds, while background work finishes. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of about 20 ms each, roughly two seconds. It returns without failing
        // if the condition never holds, so callers assert afterwards.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with this id in the view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The first activity started since the last call that is of this class, or null. */
    protected Intent started(Class<?> activity) {
        return started(activity.getName());
    }

    /** The first activity started since the last call whose class or action is this, or null. */
    protected Intent started(String classOrAction) {
        Intent found = null;
        // Drains the whole queue, so a later call sees only newer starts; among the drained
        // intents the first match is returned.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Explicit intents match by target class name, implicit ones by action.
            String name = next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
            if (found == null && classOrAction.equals(name)) {
                found = next;
            }
        }
        return found;
    }
}
