package tallaria.android.finderbase;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainMapActivityTest extends AppTest {

    @Test
    public void launcherOpensTheMapWithItsTitle() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainMapActivity.class.getName(), launch.getComponent().getClassName());
        MainMapActivity activity = Robolectric.buildActivity(MainMapActivity.class, launch).setup().get();
        assertEquals("Finder", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle());
    }
}
