package tallaria.android.finderbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdsTest extends AppTest {

    /**
     * Waits until the container has a child whose icon drawable is loaded and returns that child.
     * It returns null if nothing arrives within idleUntil's rounds.
     */
    private View banner(Activity activity, int container) throws Exception {
        final ViewGroup group = (ViewGroup) activity.findViewById(container);
        idleUntil(() -> group.getChildCount() > 0 && ((ImageView) group.findViewById(R.id.ad_icon)).getDrawable() != null);
        return group.getChildAt(0);
    }

    /**
     * Sends an event at (1, 1) to the banner and reads back the background colour it set in
     * response.
     */
    private static int touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Makes the shadow package manager report this package as installed, so the app's
     * installed-app check skips it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void mapShowsTheFirstUninstalledAppAndATapOpensItsMarketPage() throws Exception {
        Activity map = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        View ad = banner(map, R.id.map_adCont);
        assertEquals("Rain or shine?", text(ad, R.id.ad_text));
        assertEquals("Weather Finder", text(ad, R.id.ad_text2));
        // The first map screen also starts the no-ads notice.
        assertNotNull(started(NoAdsDialog.class));

        // A press colours the banner and the release turns it back to black.
        assertEquals(Color.rgb(0xFF, 0x97, 0x30), touch(ad, MotionEvent.ACTION_DOWN));
        assertEquals(Color.BLACK, touch(ad, MotionEvent.ACTION_UP));
        ad.performClick();
        assertEquals("market://details?id=tallaria.android.weather", started(Intent.ACTION_VIEW).getDataString());

        // Once clicked, the next screen fetches the list again and skips the app now installed.
        install("tallaria.android.weather");
        // Building a new screen is the next screen that makes a fresh ad choice.
        Activity list = Robolectric.buildActivity(ItemsListView.class).setup().get();
        View next = banner(list, R.id.list_adCont);
        assertEquals(app.getString(R.string.ad_check_other_app), text(next, R.id.ad_text));
        assertEquals("Parking Finder", text(next, R.id.ad_text2));
        next.performClick();
        assertEquals("https://www.developer.example/parking", started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void laterScreenReusesTheChosenAdAndNoneShowsWhenAllAreInstalled() throws Exception {
        banner(Robolectric.buildActivity(MainMapActivity.class).setup().get(), R.id.map_adCont);
        Activity details = Robolectric.buildActivity(DetailsView.class, new Intent().putExtra("id", 1)).setup().get();
        // The details screen shows the ad already chosen on the map at once, without waiting for a
        // fetch.
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.detail_adCont)).getChildCount());

        // Clearing the kept ad forces the next screen to choose again.
        AppTest.setStatic(AdBanner.class, "pendingAd", null);
        install("tallaria.android.weather");
        install("tallaria.android.parking");
        final ViewGroup container = (ViewGroup) Robolectric.buildActivity(MainMapActivity.class).setup().get()
                .findViewById(R.id.map_adCont);
        // Gives the background fetch time to finish. idleUntil then runs its full rounds, because
        // no banner is ever added while both packages are installed.
        Thread.sleep(500);
        idleUntil(() -> container.getChildCount() > 0);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void noAdsNoticeShowsOncePerVersion() {
        // The first check is true; opening the notice stores version 1 under "adversion", and
        // after that the check is false.
        assertTrue(NoAdsDialog.shouldShow(app));
        NoAdsDialog notice = Robolectric.buildActivity(NoAdsDialog.class).setup().get();
        assertEquals(1, app.getSharedPreferences(app.getString(R.string.prefs), 0).getInt("adversion", 0));
        assertFalse(NoAdsDialog.shouldShow(app));
        notice.findViewById(R.id.no_ads_okButton).performClick();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void feedbackPromptComesEveryFifthCountWhileItsFlagIsSet() {
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        // The prompt comes on counts 5 and 10 and on no other count.
        for (int count = 1; count <= 10; count++) {
            FeedbackDialog.maybeShowFeedback(screen);
            assertEquals(count % 5 == 0, started(FeedbackDialog.class) != null);
        }
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.prefs), 0);
        // The flag is cleared through the same preferences file the app reads.
        prefs.edit().putBoolean("feedback", false).commit();
        for (int count = 11; count <= 15; count++) {
            FeedbackDialog.maybeShowFeedback(screen);
        }
        assertNull(started(FeedbackDialog.class));
        // Over the five calls made with the flag off, the stored count ends at 11 rather than 15.
        assertEquals(11, prefs.getInt("usageCount", 0));
        assertFalse(NoAdsDialog.isAdFree(app));
    }
}
