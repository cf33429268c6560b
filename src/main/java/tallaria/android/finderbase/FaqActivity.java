/*
 * Shows the FAQ layout under a toolbar titled with the app name and reuses the about screen's
 * menu; start launches it without showing an ad, unlike the about screen's start.
 */
package tallaria.android.finderbase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;

public class FaqActivity extends BaseLocationActivity {

    public static void start(Context context) {

        context.startActivity(new Intent(context, FaqActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setTitle(R.string.app_name);
        setSupportActionBar(myToolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.about_menu, menu);
        // Returns the superclass result after inflating, as the about screen does.
        return super.onCreateOptionsMenu(menu);
    }
}
