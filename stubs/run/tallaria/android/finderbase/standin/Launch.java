/* Stand-in for the phone: starts the app the way its host does. It starts the house-ad server
 * stand-in, grants the location permission as a user's "Allow" would, gives the GPS provider a last
 * known location, launches the manifest's launcher activity under Robolectric, waits until the
 * first search has put its pins on the map, prints the screen's texts and the map's markers, and
 * saves a screenshot to target/screenshot.png. Run: mvn -q test-compile exec:exec@start */
package tallaria.android.finderbase.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import tallaria.android.finderbase.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static GoogleMap map;

    @Test
    public void start() throws Exception {
        AdServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Unlike a phone, the location comes from no GPS receiver and no permission dialog: the
        // permission is granted with no prompt and the provider's last known fix is set directly
        // to this fixed point.
        allowLocation(app, 43.637236, -79.4009157);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and making it visible within
        // this call, while on a phone the system does these steps as separate events.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        ViewGroup adContainer = (ViewGroup) activity.findViewById(R.id.map_adCont);
        for (int i = 0; i < 200 && (map == null || map.markers.isEmpty() || adContainer.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Time for the banner's icon to arrive and the last marker work to settle.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        System.out.println("Screen " + activity.getClass().getName() + ":");
        printTexts(activity.getWindow().getDecorView());
        System.out.println("Markers on the map (" + map.markers.size() + "):");
        for (Marker marker : map.markers) {
            String icon = marker.icon.bitmap != null ? "cluster icon"
                    : app.getResources().getResourceEntryName(marker.icon.resourceId);
            System.out.println("  " + icon + " at " + marker.getPosition().latitude + ", "
                    + marker.getPosition().longitude + ": " + marker.getTitle() + " / " + marker.getSnippet());
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("Started: " + next.getComponent());
        }

        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /** The user's "Allow" for the location permission, and the GPS provider's last known fix. */
    public static void allowLocation(Application app, double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
