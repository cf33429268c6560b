/*
 * Activity that shows a notice with an OK button at most once per app version code. showIfNeeded
 * starts it when the "adversion" value saved in the app's preferences is below the installed
 * version code. onCreate saves the current version, so the notice counts as seen as soon as it
 * opens, not when OK is pressed.
 */
package tallaria.android.finderbase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class NoAdsDialog extends AppCompatActivity implements View.OnClickListener {

    Button okButton;

    public static boolean shouldShow(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.prefs), Context.MODE_PRIVATE);
        int currentVersion = getVersionCode(context);
        // The default of -1 makes a first run show the dialog even when the version code lookup
        // falls back to 0; a stored 12 with current 13 shows it, and once onCreate stores 13 it
        // stays hidden.
        return settings.getInt("adversion", -1) < currentVersion;
    }

    /**
     * The app is ad-free when it has no ad code, the same empty acode that turns house ads off.
     */
    public static boolean isAdFree(Context context) {
        return context.getString(R.string.acode).length() == 0;
    }

    public static void showIfNeeded(Context context) {
        if (shouldShow(context)) {
            // Started from the given context, which AdBanner passes as its activity.
            Intent popup = new Intent(context, NoAdsDialog.class);
            context.startActivity(popup);
        }
    }

    private static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Stays 0 if the package lookup fails.
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            // Cannot happen:
        }
        return versionCode;
    }

    @Override
    public void onClick(View view) {
        if (view == okButton) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_ads_dialog);

        okButton = (Button) findViewById(R.id.no_ads_okButton);
        if (okButton == null) {
            // A layout without the button fails here at creation rather than later on click.
            throw new NullPointerException("Missing close Button");
        }
        okButton.setOnClickListener(this);

        // Only show once per current version
        int currentVersion = getVersionCode(this);
        SharedPreferences settings = this.getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
        SharedPreferences.Editor prefedit = settings.edit();
        prefedit.putInt("adversion", currentVersion);
        // commit writes synchronously, so a showIfNeeded right after this already sees the new
        // value.
        prefedit.commit();
    }
}
