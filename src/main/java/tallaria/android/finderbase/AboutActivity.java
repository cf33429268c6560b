/*
 * Builds the about screen: it shows the app version in the title, wires eight tappable rows that
 * open a share chooser, the feedback screen, the FAQ screen or a web page, and gives each row a
 * gray pressed highlight. onCreate must run first, because it fills the row fields that both
 * onClick and onTouch compare the tapped view against by reference. The row for the paid version
 * is hidden when its URL resource is empty.
 */
package tallaria.android.finderbase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * About Screen
 */
public class AboutActivity extends BaseLocationActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Each row field is set once in onCreate and then used as an identity key in onClick and
     * onTouch; a new row needs a field, both listeners and a branch in each of those methods.
     */
    private LinearLayout shareButton;
    private LinearLayout contactButton;
    private LinearLayout visitButton;
    private LinearLayout moreAppsButton;
    private LinearLayout faqButton;
    private LinearLayout nonFreeButton;
    private LinearLayout twitterButton;
    private LinearLayout privacyButton;

    public static void start(Context context) {

        // The ad is shown through the caller's context before the about screen is launched, so
        // each entry through start shows it, while launching the activity any other way does not.
        AdManager.show(context);
        context.startActivity(new Intent(context, AboutActivity.class));
    }

	@Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setTitle(R.string.app_name);
        setSupportActionBar(myToolbar);

        shareButton = (LinearLayout) findViewById(R.id.about_share);
        shareButton.setOnClickListener(this);
        shareButton.setOnTouchListener(this);

        contactButton = (LinearLayout) findViewById(R.id.about_contactus);
        contactButton.setOnClickListener(this);
        contactButton.setOnTouchListener(this);

        visitButton = (LinearLayout) findViewById(R.id.about_visitus);
        visitButton.setOnClickListener(this);
        visitButton.setOnTouchListener(this);

        moreAppsButton = (LinearLayout) findViewById(R.id.about_moreapps);
        moreAppsButton.setOnClickListener(this);
        moreAppsButton.setOnTouchListener(this);

        faqButton = (LinearLayout) findViewById(R.id.about_faq);
        faqButton.setOnClickListener(this);
        faqButton.setOnTouchListener(this);

        privacyButton = (LinearLayout) findViewById(R.id.about_privacy);
        privacyButton.setOnClickListener(this);
        privacyButton.setOnTouchListener(this);

        twitterButton = (LinearLayout) findViewById(R.id.about_twitter);
        twitterButton.setOnClickListener(this);
        twitterButton.setOnTouchListener(this);

        String packageName = getPackageName();
        PackageManager manager = getPackageManager();
        // Falls back to the literal "unknown" when the package manager cannot find this package,
        // so the title is always formatted with some value.
        String version = "unknown";
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            //ignored
        }
		// about_version is a format string taking the version; for versionName "2.1" that text is
		// substituted, or "unknown" after a failed lookup above.
		final String versionText = String.format(getString(R.string.about_version), version);
		TextView textView = ((TextView)findViewById(R.id.about_title));
		textView.setText(versionText);

        nonFreeButton = (LinearLayout) findViewById(R.id.non_free);
        nonFreeButton.setOnClickListener(this);
        nonFreeButton.setOnTouchListener(this);

        final String proUrl = this.getString(R.string.pro_url);
        // Hiding the row when the pro_url resource is empty means the nonFreeButton branch in
        // onClick only runs when there is a URL to open.
        if (proUrl.length() <= 0)
            nonFreeButton.setVisibility(View.GONE);
	}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.about_menu, menu);

        // Returns the superclass result after inflating, so the superclass decides whether the
        // menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

	@Override public void onClick(View v) {

		// Buttons are told apart by reference comparison with the fields from onCreate; a view
		// matching none of them falls through and does nothing.
		if(v == shareButton) {
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getString(R.string.share_title));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.getString(R.string.share_message));
			this.startActivity(android.content.Intent.createChooser(emailIntent, this.getString(R.string.share)));
		} else if(v == contactButton) {
			startActivity(new Intent(this, FeedbackActivity.class));
        } else if(v == visitButton) {
            Uri uri2 = Uri.parse(getString(R.string.our_url));
            final Intent intent = new Intent(Intent.ACTION_VIEW,  uri2);
            startActivity(intent);
        } else if(v == moreAppsButton){
            Uri uri2 = Uri.parse(getString(R.string.apps_url));
            final Intent intent = new Intent(Intent.ACTION_VIEW,  uri2);
            startActivity(intent);
        } else if (v == faqButton) {
            FaqActivity.start(this);
        } else if (v == privacyButton){
            // The privacy page address ends with the application's package name plus ".html", so
            // package a.b gives a page named a.b.html.
            Uri uri2 = Uri.parse("https://www.developer.example/privacy/" + getApplicationContext().getPackageName() + ".html");
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
            startActivity(intent);
        } else if (v == twitterButton){
            Uri uri2 = Uri.parse(getString(R.string.twitter_url));
            final Intent intent = new Intent(Intent.ACTION_VIEW,  uri2);
            startActivity(intent);
        } else if (v == nonFreeButton) {
            final String proUrl = this.getString(R.string.pro_url);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(proUrl));
            startActivity(i);
        }
	}

    // Animation implementation

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the rows registered in onCreate are recolored: gray while pressed, transparent
        // again on release, cancel or an outside touch.
        if(v == contactButton || v == shareButton || v == visitButton || v == moreAppsButton || v == nonFreeButton || v == faqButton || v == privacyButton || v == twitterButton) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(Color.GRAY);
            }
            else if(event.getAction() ==MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // Returning false leaves the event unconsumed, so the view still handles it and the click
        // listener fires on release.
        return false;
    }
}
