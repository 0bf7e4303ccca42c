/*
 * Launch screen that shows the splash layout, starts crash reporting through Fabric with
 * Crashlytics and installs LogcatReporter. It then passes the activity to
 * ShareUtils.handleDeeplink with a callback that opens the dashboard and closes the splash.
 */
package cz.jalmevel.cityguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cat.ereza.logcatreporter.LogcatReporter;

import com.crashlytics.android.Crashlytics;

import cz.jalmevel.cityguide.util.ShareUtils;

import io.fabric.sdk.android.Fabric;

public class SplashScreenActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        Fabric.with(this, new Crashlytics());
        LogcatReporter.install();

        ShareUtils.handleDeeplink(this, new Runnable()
        {
            @Override
            public void run()
            {
                SplashScreenActivity.this.startActivity(DashboardActivity.intent(SplashScreenActivity.this));
                SplashScreenActivity.this.finish();
            }
        });
    }

    /**
     * Only the stored intent is replaced; no deeplink handling runs again here.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        setIntent(intent);
    }
}
