/*
 * Tests of the place details screen. Each builds DetailsView with an id and a shake flag, then
 * checks the fields shown, the rows that are removed or hidden, and the intents its rows, buttons
 * and menu start. The place comes from the database or from the current search results. A missing
 * record gives a fatal dialog that closes the screen.
 */
package tallaria.android.finderbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import tallaria.android.finderbase.database.DataItem;
import tallaria.android.finderbase.database.QueryResult;

public class DetailsViewTest extends AppTest {

    /**
     * The id picks the place, and shake controls whether the bumpy-ride box is offered.
     */
    private DetailsView open(int id, boolean shake) {
        Intent intent = new Intent(app, DetailsView.class).putExtra("id", id).putExtra("shake", shake);
        return Robolectric.buildActivity(DetailsView.class, intent).setup().get();
    }

    /**
     * Unwraps the intent inside the latest chooser; it throws NullPointerException if no chooser
     * was started.
     */
    private Intent chosen() {
        return started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsAPlaceFromTheDatabaseWithItsActions() {
        DetailsView activity = open(1, false);
        assertEquals("Harbour Bean Café", text(activity, R.id.detail_name));
        assertEquals("410 Front St W, Toronto", text(activity, R.id.detail_address));
        assertEquals("Café", text(activity, R.id.detail_itemType));
        // With no location fix the distance is shown as unknown.
        assertEquals("unknown", text(activity, R.id.detail_itemDistance));
        assertEquals("Espresso bar by the water.", text(activity, R.id.detail_desc));
        assertEquals(View.GONE, activity.findViewById(R.id.warning_uncofirmed).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.detail_bumpy_ride).getVisibility());

        activity.findViewById(R.id.detail_contact_phone_row).performClick();
        assertEquals("tel:416-555-0101", started(Intent.ACTION_DIAL).getDataString());

        activity.findViewById(R.id.detail_share_row).performClick();
        Intent share = chosen();
        assertEquals("A Café nearby", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Found this Café: http://www.developer.example/SM/finder/" + ((1 ^ DataItem.SEED) + 95643)
                + " (with Finder)", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.streetview_button).performClick();
        assertEquals("google.streetview:cbll=43.637736,-79.400416&cbp=1,180,,0,1.0",
                started(Intent.ACTION_VIEW).getDataString());

        activity.findViewById(R.id.update_button).performClick();
        Intent mail = chosen();
        assertEquals("Finder 1.0 correction", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Correction for place 1:\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noPhoneRemovesTheCallRowsAndFlagBitZeroShowsTheWarning() {
        DetailsView activity = open(4, false);
        // Without a phone, both call rows are removed from the layout, not just hidden.
        assertNull(activity.findViewById(R.id.detail_contact_phone_row));
        assertNull(activity.findViewById(R.id.detail_contact_phone_row_post));
        // Place 3 has flag bit 0 set.
        assertEquals(View.VISIBLE, open(3, false).findViewById(R.id.warning_uncofirmed).getVisibility());
    }

    @Test
    public void placeFromTheCurrentResultsWithTheBumpyRideBoxAfterAShake() {
        DataItem item = new DataItem();
        item.id = 99;
        item.name = "Pop-up Stand";
        item.type = 2;
        item.location = new LatLng(43.6, -79.4);
        // Id 99 exists only in these in-memory results, so the screen must find the place there.
        SearchController.instance.result = new QueryResult();
        SearchController.instance.result.count = 1;
        SearchController.instance.result.items = new DataItem[] {item};

        DetailsView activity = open(99, true);
        assertEquals("Pop-up Stand", text(activity, R.id.detail_name));
        // Type 2 is shown with the label "Bakery".
        assertEquals("Bakery", text(activity, R.id.detail_itemType));
        CheckBox bumpy = (CheckBox) activity.findViewById(R.id.detail_bumpy_check_box);
        // Opened with shake true, the box is visible, and ticking it sets the static flag.
        assertTrue(bumpy.isShown());
        bumpy.performClick();
        assertTrue(DetailsView.bumpyRide);
    }

    @Test
    public void directionsStartFromTheLastFix() throws Exception {
        grantLocation(43.637236, -79.4009157);
        DetailsView activity = open(2, false);
        shadowOf(activity).clickMenuItem(R.id.menu_detail_directions);
        // Waits for the fix to reach lastLocation before reading the started intent.
        idleUntil(() -> BaseLocationActivity.lastLocation != null);
        assertEquals("google.navigation:q=43.640236,-79.404916", started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void missingRecordGivesTheFatalErrorAndItsOkCloses() {
        // Id 999 matches no record, so the error dialog appears and the screen stays open until OK
        // is pressed.
        DetailsView activity = open(999, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.missing_record), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
