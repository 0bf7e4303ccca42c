/*
 * Hosts the weather library's city fragment for the default place from configuration and keeps the
 * library's static activity reference and stop flag in step with this activity's life. onCreate
 * clears the stop flag and registers this activity with the library. finish, the back press and
 * onDestroy each call cancelActivity, which sets the flag and cancels any running weather
 * download.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.jalmevel.util.Intents;
import cz.jalmevel.weatherlib.CityWeatherActivity;
import cz.jalmevel.weatherlib.fragments.CityWeatherFragment;
import cz.jalmevel.weatherlib.utils.WeatherUpdater;

public class WeatherActivity extends BaseActivity {

    public static final String PARAM_INTENT_CITY_NAME = "cityName";
    public static final String PARAM_INTENT_LAT_CORDS = "latitudeCords";
    public static final String PARAM_INTENT_LON_CORDS = "longtitudeCords";

    /**
     * Metoda run pri zapnuti aktivity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_general_fragment);

        actionBar.setTitle(R.string.activity_title_weather);
        // shodi flag ukonceni a preda knihovne pocasi tuto aktivitu
        CityWeatherActivity.isDestroyed = false;
        CityWeatherActivity.localActivity = this;
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null ) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, dispatchHealthyFragment())
                    .commit();
        }

    }


    /**
     * Vytvori CityWeatherFragment pro vychozi misto z konfigurace.
     */
    private CityWeatherFragment dispatchHealthyFragment(){
        CityWeatherFragment fragment;

            // Latitude and longitude come from config strings, and a non-numeric value makes
            // Float.valueOf throw; each is passed twice as a two-element array.
            float lat = Float.valueOf(this.getString(R.string.default_latitude));
            float lon = Float.valueOf(this.getString(R.string.default_longitude));

            fragment = CityWeatherFragment.newInstance(
                    new float[]{lat, lat},
                    new float[]{lon, lon},
                    this.getString(R.string.default_place_name));

        return fragment;
    }

    /**
     * Metoda koncove aktivity
     */
    public void onBackPressed() {
        cancelActivity();
        super.onBackPressed();
    }

    /**
     * Metoda co se vola pri ukonceni aktivity,
     * zastavi stahovani dat o pocasi.
     */
    public static void cancelActivity() {
        CityWeatherActivity.isDestroyed = true;

        // After the first call the downloader is null, so later calls only set the flag again.
        if (WeatherUpdater.getDownloader() != null) {
            WeatherUpdater.getDownloader().cancel(true);
            WeatherUpdater.setDownloader(null);
        }
    }

    @Override
    protected void onDestroy() {
        cancelActivity();
        // Cleared only if no newer instance has registered itself in the meantime.
        if (CityWeatherActivity.localActivity == this) {
            CityWeatherActivity.localActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        cancelActivity();
        super.finish();
    }

    public static Intent intent(Context context) {
        return Intents.intent(context, R.string.activity_weather);
    }
}
