/*
 * Shows one house ad for another app in a RelativeLayout container on an activity. showAd either
 * reuses the ad cached in the static pendingAd, or, when the ad code resource is non-empty,
 * fetches an AdList asynchronously and caches the first listed app that is not installed;
 * inflateAd then builds the banner from pendingAd. Because pendingAd and adClicked are static, the
 * cached ad is shared by every activity that calls showAd until it is clicked, after which the
 * next call fetches the list again. Each banner that is added also triggers the once-per-version
 * no-ads dialog.
 */
package tallaria.android.finderbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tallaria.android.finderbase.database.ResultCallback;

public final class AdBanner {

    /**
     * Ad chosen by the last fetch; inflateAd and its click listener read it, so it must be set
     * before inflateAd runs.
     */
    private static AdInfo pendingAd;
    /**
     * Set when the banner is clicked; it makes showAd skip the cached ad and fetch a fresh list.
     */
    private static boolean adClicked;

    /**
     * containerId must name a RelativeLayout in the activity's layout, since inflateAd casts the
     * found view to one.
     */
    public static void showAd(final Activity activity, final int containerId) {

        // Only display the ad if it hasn't previously been clicked on
        if (pendingAd != null && !adClicked) {
            inflateAd(activity, containerId);
            return;
        }

        // Only display app ads if an ad code is set:
        String acode = activity.getResources().getString(R.string.acode);
        if (acode.length() <= 0) {
            return;
        }

        try {
            // Runs when the fetch completes; an empty list returns before any cached state is
            // touched.
            ResultCallback loadedAds = new ResultCallback() {
            @Override
            public final void onResult(Object result) {
                AdInfo[] ads = ((AdList) result).ads;
                if (ads.length == 0) {
                    return;
                }
                // Pick first app that is not already installed:
                pendingAd = null;
                // Both are reset before the scan, so if every listed app is installed nothing
                // stays cached and no banner appears.
                adClicked = false;
                for (int i = 0; i < ads.length; i++) {
                    String packageName = ads[i].packageName;
                    try {
                        // Succeeds for installed apps, which are skipped; only the
                        // NameNotFoundException path selects an ad. With apps A (installed), B and
                        // C (not installed), B is chosen and the loop stops.
                        activity.getPackageManager().getApplicationInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                        // This is the ad to display...
                        pendingAd = ads[i];
                        break;
                    }
                }
                // If we have an available ad, inflate it:
                if (pendingAd != null) {
                    inflateAd(activity, containerId);
                }
            }
        };
            // Fetch the app ad list for this ad code; a connection failure shows the connection error:
            AdList ads = new AdList();
            // Any exception thrown while starting the fetch ends showAd without an ad.
            ApiClient.fetchJsonAsync(activity, "appads/data/" + acode + ".htm", ads, loadedAds);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the banner from pendingAd and adds it to the container; callers must make sure
     * pendingAd is non-null first.
     */
    private static void inflateAd(final Activity activity, final int containerId) {

        // Inflate the app ad banner
        View container = activity.findViewById(containerId);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View adView = inflater.inflate(R.layout.ad_view, null);
        RelativeLayout frameLayout = (RelativeLayout) container;

        TextView adText = (TextView) adView.findViewById(R.id.ad_text);
        String shortTitle = pendingAd.shortTitle;
        // A missing short title (no "Title0" key in the ad data) falls back to a generic string
        // resource.
        if (shortTitle == null) {
            shortTitle =  activity.getResources().getString(R.string.ad_check_other_app);
        }
        adText.setText(shortTitle);

        adText = (TextView) adView.findViewById(R.id.ad_text2);
        adText.setText(pendingAd.title);

        ImageView adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
        // The icon loads in the background from a URL built from the package name, so the banner
        // can appear before its icon.
        ImageLoadTask task = new ImageLoadTask(adIcon);
        task.execute("https://www.adhost.example/appads/" + pendingAd.packageName + ".png");

        // Highlight the banner while it is pressed:
        adView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                int color;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    color = Color.rgb(0xFF, 0x97, 0x30);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    color = Color.BLACK;
                } else {
                    // Other actions, such as moves, leave the colour as it is.
                    return false;
                }
                v.setBackgroundColor(color);
                // Returning false lets the click listener still receive the tap.
                return false;
            }
        });
        // Click the banner to open the app's page:
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {

                // Marks the cached ad as used so the next showAd fetches again instead of reusing
                // it.
                adClicked = true;
                String packageName = pendingAd.packageName;
                // Defaults to the store details link for the package; a "Url" value in the ad data
                // overrides it.
                String url = "market://details?id=" + packageName;
                if (pendingAd.url != null) {
                    url = pendingAd.url;
                }

                Context context = v.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ((Activity) context).startActivity(intent);
            }
        });

        frameLayout.addView(adView);

        // Show the no-ads dialog once per app version:
        NoAdsDialog.showIfNeeded(activity);
    }
}
