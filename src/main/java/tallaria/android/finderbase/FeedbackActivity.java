/*
 * Shows a screen asking the user to rate the app, and records the answer in the app's private
 * preferences under the "feedback" flag that FeedbackDialog.maybeShowFeedback reads. Every button
 * closes the screen. Remind sets the flag to true, so prompts continue. The other three set it to
 * false, so prompts stop. The market button also opens the store page, and the suggestion button
 * opens an email chooser whose subject carries the app name and version. onCreate must run first,
 * because it assigns the button fields that onClick compares against.
 */
package tallaria.android.finderbase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate; onClick tells the buttons apart by reference, so these must be the
     * exact views that were given this listener.
     */
    Button remindButton, noButton, marketButton, suggestionButton;

    /**
     * commit writes synchronously, so the flag is stored before the activity finishes and before
     * FeedbackDialog.maybeShowFeedback can read it again.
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
            // finish only marks the activity to close, so the store intent on the next lines is
            // still started from this context.
            finish();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(marketIntent);
        }
        else if (v == noButton) {
            setFeedbackEnabled(this, false);
            finish();
        }
        else if (v == remindButton) {
            // Keeping the flag true lets FeedbackDialog.maybeShowFeedback keep counting uses and
            // prompt again at the next multiple of five.
            setFeedbackEnabled(this, true);
            finish();
        }
        else if (v == suggestionButton) {
            setFeedbackEnabled(this, false);
            finish();
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            // Fallback used when the package lookup below throws; the empty catch leaves this
            // value in the subject.
            String version = ".";
            try {
                version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException nnfe) {
            }
            String name =getString(R.string.app_name);
            // The feedback_subject format string receives the app name first and the version
            // second.
            String subject=String.format(getString(R.string.feedback_subject),name ,version);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // The chooser lets the user pick which mail app handles the send intent.
            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        TextView feedBackTxt = (TextView) findViewById(R.id.FeedbackText);
        String appName = getString(R.string.app_name);
        String msgString=String.format(getString(R.string.feedback_text),appName);
        feedBackTxt.setText(msgString);
        // Each lookup below fails at creation with a message naming the button the layout lacks,
        // instead of failing later when it is clicked.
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
