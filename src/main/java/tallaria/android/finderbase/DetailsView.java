/*
 * Shows one item found by id: onCreate reads the id and shake flag from the intent, looks the item
 * up in the search controller's current results and otherwise in the database, then fills the
 * name, address, description, type, distance and phone views. Rows and buttons then act on that
 * item: dialing, sharing a text with a link, driving directions from the fused location provider,
 * Street View, and a corrections email. The static bumpyRide flag is shared by all instances and
 * start, so the checkbox on one screen decides whether later shake launches open a screen at all.
 * When no item is found, a fatal error dialog is shown and onCreate returns before any listener is
 * set.
 */
package tallaria.android.finderbase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import tallaria.android.finderbase.database.DataItem;
import tallaria.android.finderbase.database.FinderDatabase;

/*
 * Details screen showing a selected item.
 */
public class DetailsView extends BaseLocationActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * The id from the intent extras, kept on its own because the corrections email quotes it.
	 */
	private int itemId;
	/**
	 * Set at the end of the lookup in onCreate and read by the click handlers, including the
	 * directions callback.
	 */
	DataItem item;
	private TableRow phoneRow;

    private TableRow shareRow;
    /**
     * True when the screen was opened by a shake; together with bumpyRide it decides whether the
     * bumpy ride checkbox is shown.
     */
    private boolean shake;

    /**
     * Static, so the value chosen in the checkbox stays in effect for later start calls and new
     * instances while the process lives.
     */
    static public boolean bumpyRide;

    /*
     * Creates an intent with the item id and the shake flag before starting the DetailsView
     * activity. Nothing is started for a shake while bumpy ride is on.
     */
	public static void start(Context context, int id, boolean shake) {

        // Three cases: shake false always starts the screen; shake true with bumpyRide false shows
        // the toast and starts it; shake true with bumpyRide true does nothing.
        if (!shake || !bumpyRide) {

            if (shake) {
                Resources r = context.getResources();
                String message = r.getString(R.string.bumpy_toast);
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.show();
            }
            final Intent intent = new Intent(context, DetailsView.class);
            final Bundle extras = new Bundle();
            extras.putInt("id", id);
            extras.putBoolean("shake", shake);
            intent.putExtras(extras);
            context.startActivity(intent);
        }
	}

	/*
	 * Shows driving directions for the current item in the DetailsView. Google Maps is used
	 * to calculate directions from the current device location to the item.
	 */
	public final void showDirections() {

        // Re-reads permissionGranted after checkLocationPermission and returns when it is still
        // false, so the location lookup below only runs with permission.
        if (!permissionGranted) {
            checkLocationPermission();
            if (!permissionGranted)
                return;
        }

        if (permissionGranted) {

            LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                    .addOnCompleteListener(this, new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            // The last known location arrives asynchronously in this callback; a
                            // failed task or a null location ends it without any feedback.
                            if (task.isSuccessful()) {
                                // Stores the converted location in the inherited lastLocation
                                // field before it is used here.
                                lastLocation = toLatLng(task.getResult());

                                LatLng where = lastLocation;
                                String latitude, longitude;
                                if (where != null) {
                                    latitude = Double.toString(where.latitude);
                                    longitude = Double.toString(where.longitude);
                                } else {
                                    return;
                                }

                                final double lat = item.location.latitude;
                                final double lon = item.location.longitude;
                                String latStr = Double.toString(lat);
                                String lonStr = Double.toString(lon);

                                // The navigation URI needs only the destination; if starting it
                                // throws, for instance because no app handles that scheme, the web
                                // maps URL with both start and destination is used instead.
                                try {
                                    String uri = "google.navigation:q=".concat(latStr + "," + lonStr);
                                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    String uri = "http://maps.google.com/maps?saddr=" + latitude
                                            + "," + longitude + "&daddr=" + latStr + "," + lonStr;
                                    final Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(uri));
                                    startActivity(intent);
                                }
                            }
                        }
                    });
        }
	}

	/*
	 * Handles click events. They can be on the phone number row or share row.
	 */
	@Override public void onClick(View v) {

		// Handles number click.
		
		if(v == phoneRow) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.phone)));
		}
		else
			if(v == shareRow) {
				/*
				 * When the user clicks on the share row, present the options for sharing the item.
				 */
                Resources res = getResources();

                // Types 0 to 2 map to the type0 to type2 strings; any other type leaves typeStr
                // empty, so the subject and message get an empty type name.
                int type = item.type;
                String typeStr = "";

                final String typ0 = res.getString(R.string.type0);
                final String typ1 = res.getString(R.string.type1);
                final String typ2 = res.getString(R.string.type2);

                switch (type) {
                    case 0:
                        typeStr = typ0;
                        break;
                    case 1:
                        typeStr = typ1;
                        break;
                    case 2:
                        typeStr = typ2;
                        break;
                    default:
                        break;
                }

				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
                final String appName = this.getString(R.string.app_name);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        String.format(getString(R.string.share_detail_title), typeStr));
                String msg = this.getString(R.string.share_detail_message);
                String app_link = this.getString(R.string.link_app);
                String url;
                // With an empty link_app resource the item's address is shared; otherwise the link
                // ends with (item.id ^ DataItem.SEED) + 95643 rather than the plain id.
                if (app_link.length() == 0) {
                    url = item.address;
                } else {
                    url = "http://www.developer.example/SM/" + app_link + "/" + Integer.toString((item.id ^ DataItem.SEED) + 95643);
                }
                // share_detail_message takes three arguments in order: the type name, the address
                // or link, and the app name.
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(msg, typeStr, url, appName));
				this.startActivity(Intent.createChooser(emailIntent, this.getString(R.string.share)));
			}
	}

	/*
	 * Handles create event. Sets content view. Creates share and call row handlers. Creates the phone
	 * number, share button, map button listeners. Sets the item data into the content view for display.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {

		/* Initialize */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_view);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setTitle(R.string.app_name);
        setSupportActionBar(myToolbar);

        AdBanner.showAd(this, R.id.detail_adCont);

		/* Read the intent extras */
        Bundle b = getIntent().getExtras();
        itemId = b.getInt("id");
        // The shake flag defaults to false when the extras lack it.
        shake = b.getBoolean("shake", false);

        /* Look the item up in the current results first, then in the database */
        SearchController controller = SearchController.instance;
        DataItem found = null;
        // The current search results are checked first, comparing only the first count entries, so
        // an item from the latest search needs no database query.
        if (controller.result != null) {
            for (int i = 0; i < controller.result.count; i++) {
                if (controller.result.items[i].id == itemId) {
                    found = controller.result.items[i];
                    break;
                }
            }
        }
        if (found == null) {
            FinderDatabase database = new FinderDatabase(this);
            // The id is an int, so the concatenated SQL holds a plain number; the column order
            // here must match the cursor indexes 0 to 8 read below.
            String query = "SELECT id, Name, Address, Phone, Description, Type, lat, lng, Flags FROM DataItems WHERE id="
                    .concat(String.valueOf(itemId));
            Cursor cursor = database.database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                found = new DataItem();
                found.id = cursor.getInt(0);
                found.name = cursor.getString(1);
                found.address = cursor.getString(2);
                found.phone = cursor.getString(3);
                found.description = cursor.getString(4);
                found.type = cursor.getInt(5);
                int lat = cursor.getInt(6);
                int lng = cursor.getInt(7);
                // Coordinates are stored as micro-degrees
                found.location = new LatLng(lat / 1E06, lng / 1E06);
                found.flags = cursor.getInt(8);
            }
            // The cursor is closed whether or not a row matched.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        this.item = found;

        // Returning here leaves every listener unset and the views unfilled, so the handlers below
        // never see a null item.
        if (item == null) {
            DialogHelper.showFatalError(this, R.string.missing_record);
            return;
        }

        // Only the lowest flag bit is tested: flags 3 keeps the unconfirmed warning visible, flags
        // 2 hides it.
        if ((item.flags & 1) == 0)
            ((TextView)findViewById(R.id.warning_uncofirmed)).setVisibility(View.GONE);

        View frame = findViewById(R.id.detail_bumpy_ride);
        boolean show = false;

        // The bumpy ride section is shown when the setting is already on or the screen came from a
        // shake; otherwise both it and the view before it are hidden.
        if (bumpyRide || shake)
            show = true;

        if (!show) {
            frame = findViewById(R.id.detail_bumpy_ride_pre);
            frame.setVisibility(View.GONE);
            frame = findViewById(R.id.detail_bumpy_ride);
            frame.setVisibility(View.GONE);
        }
        else {
            CheckBox cb = (CheckBox)findViewById(R.id.detail_bumpy_check_box);
            // The checkbox starts from the static setting and writes each change straight back to
            // it, which start reads on the next shake.
            cb.setChecked(bumpyRide);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    bumpyRide = isChecked;
                }
            });
        }

        if(item != null) {

			/* Set address snippet text */
			((TextView) findViewById(R.id.detail_address)).setText(item.address);

            Resources res = getResources();

			/* Set description snippet text */
			((TextView) findViewById(R.id.detail_desc)).setText(item.description);

			/* Set share click listener */
			shareRow = (TableRow)findViewById(R.id.detail_share_row);
			shareRow.setOnClickListener(this);
			shareRow.setOnTouchListener(this);

			/*
			 * Initialize the phone layout of the details view with a detail label and the data item
			 * associated with the label.
			 */
			phoneRow = (TableRow)findViewById(R.id.detail_contact_phone_row);
			TextView tv = (TextView)findViewById(R.id.detail_contact_phone);
			// A null or empty phone removes the call rows, so phoneRow gets no listeners and
			// onClick cannot dial an empty number.
			if(item.phone != null && item.phone.length() > 0) {
				tv.setText(item.phone);
				phoneRow.setOnClickListener(this);
				phoneRow.setOnTouchListener(this);
			}
			else {
				/*
				 * If there is no number for this item, hide the call tiles so they can not be
				 * pressed.
				 */
				TableLayout parent = (TableLayout) phoneRow.getParent();
				parent.removeView(phoneRow);
				// Also removes the row that holds the detail_contact_phone_row_post view, so both
				// rows of the phone section leave the table.
				parent.removeView((TableRow) findViewById(R.id.detail_contact_phone_row_post).getParent());
			}
			/*
			 * Initialize the detail name of the details view with a detail label and the data item
			 * associated with the label.
			 */
			((TextView) findViewById(R.id.detail_name)).setText(item.name);
			
			final String type0 = res.getString(R.string.type0);
			final String type1 = res.getString(R.string.type1);
			final String type2 = res.getString(R.string.type2);

			TextView typeView = (TextView) findViewById(R.id.detail_itemType);
			// Same 0 to 2 mapping as the share text; other type values leave the view's text from
			// the layout unchanged.
			switch (this.item.type) {
			case 0:
				typeView.setText(type0);
				break;
			case 1:
				typeView.setText(type1);
				break;
			case 2:
				typeView.setText(type2);
				break;
			}

            /*
             * Show distances
             */
			((TextView)findViewById(R.id.detail_itemDistance)).setText(BaseLocationActivity.formatDistance(item.location, this));
		}

		/*
		 * Set the button handler for the directions button.
		 */
		View btn = findViewById(R.id.directions_button);
		// A layout without this button fails in onCreate with a message naming it, rather than
		// later on a click.
		if (null == btn) {
			throw new NullPointerException("Cannot find directions button");
		} else {
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    showDirections();
                }
			});
		}

        /*
		 * Set the button handler for the streetViewButton.
		 */
        btn = findViewById(R.id.streetview_button);
        if (null == btn) {
            throw new NullPointerException("Cannot find streetViewButton button");
        } else {
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Street View opens at the item's coordinates; when starting it throws, the
                    // exception is swallowed and the tap does nothing.
                    final LatLng where = item.location;
                    final String latitude = Double.toString(where.latitude);
                    final String longitude = Double.toString(where.longitude);

                    String url = "google.streetview:cbll=" + latitude + "," + longitude + "&cbp=1,180,,0,1.0";
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch(Exception e) {
                        // ignored
                    }
                }
            });
        }


        /*
		 * Set the button handler for the corrections button.
		 */
		btn = findViewById(R.id.update_button);
		if (null == btn) {
			throw new NullPointerException("Cannot find corrections button");
		} else {
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
                    // versionString stays "." when the package lookup fails, so the subject is
                    // still formatted with the app name and a version argument.
                    String versionString = ".";
                    try {
                        PackageInfo pInfo = DetailsView.this.getPackageManager().getPackageInfo(
                                DetailsView.this.getPackageName(), 0);
                        versionString = pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
						// ignore
					}
					final String appName = DetailsView.this.getString(R.string.app_name);
					final String subject = String.format(DetailsView.this.getString(R.string.corrections_subject), appName, versionString);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { "android@developer.example" });
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					// The body format receives the numeric itemId, so the mail names the record by
					// its id.
					emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(
							DetailsView.this.getString(R.string.corrections_body), itemId));
					DetailsView.this.startActivity(Intent.createChooser(emailIntent,
							DetailsView.this.getString(R.string.send_email)));
				}
			});
		}
		
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.detail_menu, menu);
        // Returns true so the detail menu is shown, without deferring to the superclass.
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        // The menu entry and the directions button both go through showDirections, so permission
        // handling is the same for both.
        if (item.getItemId() == R.id.menu_detail_directions) {
            this.showDirections();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	/*
	 * Handles pause event.
	 */
	@Override public void onPause() {
		super.onPause();
	}

	/*
	 * Handles the resume event. This happens when the details view is being returned to the user
	 * on display.
	 */
	@Override public void onResume() {
		super.onResume();
	}

	/*
	 * Handles start event. This happens when the details view is still transitioning to a displayed
	 * state.
	 */
	@Override public void onStart() {
		super.onStart();
		getResources().getString(R.string.track);
	}

	/*
	 * Handles stop event.
	 */
	@Override public void onStop() {
		super.onStop();
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the phone and share rows are recolored, and the phone row only has this listener
        // when a number exists; returning false lets the click still reach onClick.
        if(v == phoneRow || v == shareRow) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(Color.GRAY);
            }
            else if(event.getAction() ==MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        return false;
    }
}
