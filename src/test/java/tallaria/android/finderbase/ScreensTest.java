/*
 * Checks the secondary screens: About rows with their intents and pressed colours, the rounded row
 * drawing under native graphics, the FAQ and splash toolbars, and both feedback screens. The
 * feedback buttons store a flag in preferences and finish the screen. opened(), feedback() and
 * click() build a fresh activity for each check and read what AppTest.started() records.
 */
package tallaria.android.finderbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

public class ScreensTest extends AppTest {

    private String opened(Activity activity, int row) {
        // Clicks a row and returns the data URI of the VIEW intent it started.
        activity.findViewById(row).performClick();
        return started(Intent.ACTION_VIEW).getDataString();
    }

    private static void touch(View view, int action) {
        // A single pointer at (1, 1) stamped with the current uptime. That is enough for a row's
        // touch handler to see a press and a release.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    @Test
    public void aboutShowsTheVersionAndEachRowStartsItsIntent() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", text(about, R.id.about_title));

        about.findViewById(R.id.about_share).performClick();
        // Share wraps the send intent in a chooser, so the subject and text are read from the
        // chooser's EXTRA_INTENT.
        Intent share = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));
        about.findViewById(R.id.about_contactus).performClick();
        assertNotNull(started(FeedbackActivity.class));
        about.findViewById(R.id.about_faq).performClick();
        assertNotNull(started(FaqActivity.class));
        assertEquals(app.getString(R.string.our_url), opened(about, R.id.about_visitus));
        assertEquals(app.getString(R.string.apps_url), opened(about, R.id.about_moreapps));
        assertEquals(app.getString(R.string.twitter_url), opened(about, R.id.about_twitter));
        assertEquals(app.getString(R.string.pro_url), opened(about, R.id.non_free));
        assertEquals("https://www.developer.example/privacy/tallaria.android.finderbase.html",
                opened(about, R.id.about_privacy));

        View row = about.findViewById(R.id.about_visitus);
        touch(row, MotionEvent.ACTION_DOWN);
        // In the default graphics mode the row background is a plain ColorDrawable: grey while
        // pressed, transparent after release.
        assertEquals(Color.GRAY, ((ColorDrawable) row.getBackground()).getColor());
        touch(row, MotionEvent.ACTION_UP);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.getBackground()).getColor());

        shadowOf(about).clickMenuItem(R.id.menu_map);
        assertNotNull(started(MainMapActivity.class));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aboutRowsAreRoundedPanelsThatTurnOrangeWhilePressed() {
        // The test's NATIVE graphics mode draws real pixels, so colours can be read back from a
        // bitmap.
        View row = Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.about_visitus);
        assertTrue(row instanceof RoundedRect);
        row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 300, 60);
        // (290, 30) lies inside the panel near its right end and is white at rest.
        assertEquals(Color.WHITE, pixel(row, 290, 30));
        // The top edge midpoint is not white, so the panel does not fill right up to the edge.
        assertFalse(pixel(row, 150, 0) == Color.WHITE);
        touch(row, MotionEvent.ACTION_DOWN);
        // Pressing paints the panel opaque orange, 0xFFFE9900, and release returns it to white.
        assertEquals(0xFFFE9900, pixel(row, 290, 30));
        touch(row, MotionEvent.ACTION_UP);
        assertEquals(Color.WHITE, pixel(row, 290, 30));
    }

    private static int pixel(View view, int x, int y) {
        // Draws the whole view at its laid-out size. The view must be measured and laid out first,
        // or createBitmap gets a zero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void faqAndSplashShowTheirToolbars() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        assertEquals("Finder", faq.getSupportActionBar().getTitle());
        // The FAQ screen carries the shared menu, including the list item.
        assertNotNull(shadowOf(faq).getOptionsMenu().findItem(R.id.menu_list));

        AppCompatActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNotNull(splash.getSupportActionBar());
        assertEquals("Finder", text(splash, R.id.splash_fragment));
    }

    @Test
    public void feedbackButtonsStoreTheFlagAndOpenTheMarketOrAMail() throws Exception {
        // Both feedback screens share the text and button behaviour, so each one runs the same
        // checks.
        for (Class<? extends Activity> screen : new Class[] {FeedbackActivity.class, FeedbackDialog.class}) {
            assertEquals("Do you like Finder? Please rate it or send us a suggestion.",
                    text(feedback(screen, 0), R.id.FeedbackText));
            // Each click seeds the flag with the opposite of what the button must store, so a
            // button that wrote nothing would fail. Market, No and Suggestion store false, and
            // Remind stores true.
            assertFalse(click(screen, R.id.MarketButton, true));
            assertEquals("market://details?id=tallaria.android.finderbase", started(Intent.ACTION_VIEW).getDataString());
            assertTrue(click(screen, R.id.RemindButton, false));
            assertFalse(click(screen, R.id.feedback_NoButton, true));
            assertFalse(click(screen, R.id.SuggestionButton, true));
            // The suggestion mail also goes through a chooser, and its subject is built from the
            // app name and version.
            Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Finder 1.0 suggestion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }

    private Activity feedback(Class<? extends Activity> screen, int button) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Button 0 only opens the screen. Any other button must also finish the activity.
        if (button != 0) {
            activity.findViewById(button).performClick();
            assertTrue(activity.isFinishing());
        }
        return activity;
    }

    /** Clicks the button on a new screen, with the flag stored as before, and gives the flag after. */
    private boolean click(Class<? extends Activity> screen, int button, boolean before) {
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.prefs), 0);
        prefs.edit().putBoolean("feedback", before).commit();
        feedback(screen, button);
        // Read with the seeded value as the default, so a missing key reads as unchanged.
        return prefs.getBoolean("feedback", before);
    }
}
