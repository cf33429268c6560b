package tallaria.android.finderbase;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * Sets the splash layout and hands its toolbar to the base class.
 */
public class SplashScreenActivity extends android.support.v7.app.c {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.Layouts.activity_splash_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.Ids.toolbar);
        a(toolbar);
    }

}
