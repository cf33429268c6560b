/*
 * Decides when to prompt for feedback, and shows the prompt as a title-less screen built on
 * BaseLocationActivity. maybeShowFeedback keeps a use counter in the app's private preferences and
 * starts this screen on every fifth counted use. Counting happens only while the "feedback" flag
 * is true and NoAdsDialog.isAdFree returns false. The button handling matches FeedbackActivity:
 * remind keeps the flag true, and the other buttons clear it, which also stops the counter.
 * Clearing the flag can also lead to the store page or an email chooser.
 */
package tallaria.android.finderbase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class FeedbackDialog extends BaseLocationActivity implements View.OnClickListener {
    Button remindButton, noButton, marketButton, suggestionButton;

    /**
     * usageCount starts at 1 when absent. The first call stores 2 without prompting, and the call
     * that reads 5 starts this activity and stores 6. Reads of 10, 15 and so on prompt again. Once
     * the flag is false, or the app is ad-free, the counter is neither checked nor advanced.
     */
    public static void maybeShowFeedback(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getString(R.string.prefs), Context.MODE_PRIVATE);
        boolean showFeedback = prefs.getBoolean("feedback", true);
        if (showFeedback && !NoAdsDialog.isAdFree(ctx)) {
            int usageCount = prefs.getInt("usageCount", 1);
            if (usageCount % 5 == 0) {
                // show feedback dialog here
                Intent i = new Intent(ctx, FeedbackDialog.class);
                // When ctx is not an activity, starting an activity this way normally needs
                // FLAG_ACTIVITY_NEW_TASK; callers here are expected to pass an activity context.
                ctx.startActivity(i);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("usageCount", usageCount + 1);
            editor.commit();
        }
    }

    /**
     * Writes the flag that maybeShowFeedback checks first; commit makes the write synchronous.
     */
    private static void setFeedbackEnabled(Context context, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("feedback", enabled);
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        if (v == marketButton) {
            setFeedbackEnabled(this, false);
            finish();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(marketIntent);
        }
        else if (v == noButton) {
            setFeedbackEnabled(this, false);
            finish();
        }
        else if (v == remindButton) {
            // Leaves prompting on, so the counter keeps advancing and the next multiple of five
            // shows this screen again.
            setFeedbackEnabled(this, true);
            finish();
        }
        else if (v == suggestionButton) {
            setFeedbackEnabled(this, false);
            finish();
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            // Kept as the subject's version text if the package lookup throws.
            String version = ".";
            try {
                version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException nnfe) {
            }
            String name =getString(R.string.app_name);
            String subject=String.format(getString(R.string.feedback_subject),name ,version);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android rejects it once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback);
        TextView feedBackTxt = (TextView) findViewById(R.id.FeedbackText);
        String appName = getString(R.string.app_name);
        String msgString=String.format(getString(R.string.feedback_text),appName);
        feedBackTxt.setText(msgString);
        // A layout without one of these buttons fails here at creation with a message naming it,
        // rather than on a later click.
        marketButton = (Button) findViewById(R.id.MarketButton);
        if (marketButton != null)
            marketButton.setOnClickListener(this);
        else
            throw new NullPointerException("Missing Market Button");
        remindButton = (Button) findViewById(R.id.RemindButton);
        if (remindButton != null)
            remindButton.setOnClickListener(this);
        else
            throw new NullPointerException("Missing remind Button");
        suggestionButton = (Button) findViewById(R.id.SuggestionButton);
        if (suggestionButton != null)
            suggestionButton.setOnClickListener(this);
        else
            throw new NullPointerException("Missing feedback Button");
        noButton = (Button) findViewById(R.id.feedback_NoButton);
        if (noButton != null)
            noButton.setOnClickListener(this);
        else
            throw new NullPointerException("Missing No Button");
    }

}
